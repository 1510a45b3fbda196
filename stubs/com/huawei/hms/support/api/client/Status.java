// Stand-in for the HMS call status: a successful one's resolution starts the IAP stand-in's checkout.
package com.huawei.hms.support.api.client;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import com.huawei.hms.iap.IapCheckoutActivity;

public class Status {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Here code 0 alone counts, while HMS checks for a pending intent.
     */
    public boolean hasResolution() {
        return statusCode == 0;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        activity.startActivityForResult(new Intent(activity, IapCheckoutActivity.class), requestCode);
    }
}
