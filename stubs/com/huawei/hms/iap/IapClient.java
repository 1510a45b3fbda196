// Stand-in for the IAP client: nothing is paid or owned unless a test sets it here.
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.*;
import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class IapClient {
    // {purchase data, signature}: what the next checkout pays with, and owned purchases by purchase token
    public static String[] paid;
    public static final Map<String, String[]> owned = new LinkedHashMap<>();

    public static void own(String data, String signature) throws JSONException {
        owned.put(new InAppPurchaseData(data).getPurchaseToken(), new String[]{data, signature});
    }

    public static void pay(String data, String signature) throws JSONException {
        own(data, signature);
        paid = new String[]{data, signature};
    }

    /**
     * Ignores the request and always succeeds with status 0, unlike the SDK's client, which asks
     * the IAP server and can fail.
     */
    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        return new Task<>(new PurchaseIntentResult(new Status(0)), null);
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        return new PurchaseResultInfo(data);
    }

    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        if (owned.remove(req.getPurchaseToken()) == null) {
            return new Task<>(null, new IapApiException(new Status(-1), "not owned"));
        }
        return new Task<>(new ConsumeOwnedPurchaseResult(), null);
    }

    /**
     * Ignores the requested price type and lists every owned purchase, unlike the SDK's client,
     * which filters by it.
     */
    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        List<String> data = new ArrayList<>();
        List<String> signatures = new ArrayList<>();
        for (String[] purchase : owned.values()) {
            data.add(purchase[0]);
            signatures.add(purchase[1]);
        }
        return new Task<>(new OwnedPurchasesResult(data, signatures, null), null);
    }
}
