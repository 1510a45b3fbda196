// Stand-in for the IAP SDK's purchase data, read from its JSON.
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseData {
    private final JSONObject json;

    public InAppPurchaseData(String json) throws JSONException {
        this.json = new JSONObject(json);
    }

    public String getOrderID() {
        return json.optString("orderId");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public int getKind() {
        return json.optInt("kind");
    }

    public String getSubscriptionId() {
        return json.optString("subscriptionId");
    }

    public String getProductName() {
        return json.optString("productName");
    }

    public long getPrice() {
        return json.optLong("price");
    }
}
