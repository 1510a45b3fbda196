// Stand-in for the IAP checkout page: cancelled (60000), or paid with what a test's IapClient.pay set.
package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class IapCheckoutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] paid = IapClient.paid;
        IapClient.paid = null;
        setResult(paid == null ? RESULT_CANCELED : RESULT_OK, paid == null
                ? new Intent().putExtra("returnCode", 60000).putExtra("errMsg", "cancelled")
                : new Intent().putExtra("returnCode", 0).putExtra("inAppPurchaseData", paid[0]).putExtra("inAppDataSignature", paid[1]));
        finish();
    }
}
