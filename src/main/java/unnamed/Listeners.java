/*
 * Two callbacks: one receives a typed response, the other receives a VolleyError.
 */
package unnamed;

import com.android.volley.VolleyError;

public class Listeners {
    public interface ResponseListener<T> {
        void onResponse(T response);
    }

    public interface ErrorCallback {
        void onError(VolleyError error);
    }
}
