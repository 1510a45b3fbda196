/*
 * Returns Glide's request manager for the given context and serves as the app's image-loading
 * entry point.
 */
package unnamed;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public class ImageLoader {
    public static RequestManager with(Context context) {
        return Glide.with(context);
    }
}
