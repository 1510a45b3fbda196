/*
 * Contract for a payment flow: start from an intent, handle activity results and timeouts, and
 * tear down.
 */
package unnamed;

import android.content.Intent;

public interface PayResultHandler {
    boolean isResolutionRequest(int requestCode);

    void startPurchaseFromIntent(Intent data);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();

    void onTimeout();
}
