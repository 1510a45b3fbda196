/*
 * Initializes MMKV and its default instance once, under a lock, on the first call; later calls
 * ignore the context.
 */
package unnamed;

import android.content.Context;

import com.tencent.mmkv.MMKV;

public class MmkvManager {
    private static MMKV mmkv;

    public static synchronized MMKV mmkv(Context context) {
        if (mmkv == null) {
            MMKV.initialize(context);
            mmkv = MMKV.defaultMMKV();
        }
        return mmkv;
    }
}
