/*
 * Stores one payload string per order id in the private "iap_payloads" preferences file, using
 * AppState's context, so AppState.init must run first. Writes use apply, and getPayload returns
 * null when nothing is stored.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class PurchaseCache {
    private static SharedPreferences prefs() {
        return AppState.getContext().getSharedPreferences("iap_payloads", Context.MODE_PRIVATE);
    }

    public static void putPayload(String orderId, String payload) {
        prefs().edit().putString(orderId, payload).apply();
    }

    public static String getPayload(String orderId) {
        return prefs().getString(orderId, null);
    }

    public static void removePayload(String orderId) {
        prefs().edit().remove(orderId).apply();
    }
}
