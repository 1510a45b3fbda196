// Stand-in for the IAP SDK's purchase result, read from the checkout's result intent.
package com.huawei.hms.iap.entity;

import android.content.Intent;

public class PurchaseResultInfo {
    private final Intent data;

    public PurchaseResultInfo(Intent data) {
        this.data = data;
    }

    public int getReturnCode() {
        return data.getIntExtra("returnCode", -1);
    }

    public String getInAppPurchaseData() {
        return data.getStringExtra("inAppPurchaseData");
    }

    public String getInAppDataSignature() {
        return data.getStringExtra("inAppDataSignature");
    }

    public String getSignatureAlgorithm() {
        return data.getStringExtra("signatureAlgorithm");
    }

    public String getErrMsg() {
        return data.getStringExtra("errMsg");
    }
}
