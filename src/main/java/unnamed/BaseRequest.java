/*
 * Base for Volley requests built with a builder. The constructor copies the builder's URL, method,
 * tag, retry policy and listeners into final fields, and subclasses turn them into a Volley
 * Request in createRequest and send it in dispatch. The SELF type parameter names the concrete
 * subclass.
 */
package unnamed;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import org.json.JSONObject;

public abstract class BaseRequest<SELF extends BaseRequest<SELF, T>, T> {
    protected final int method;
    protected final String url;
    protected final Object tag;
    protected final DefaultRetryPolicy config;
    protected final Listeners.ResponseListener<T> responseListener;
    protected final Listeners.ErrorCallback errorCallback;

    protected BaseRequest(BaseRequestBuilder builder) {
        this.method = builder.method;
        this.url = builder.url;
        this.tag = builder.tag;
        this.config = builder.config;
        this.responseListener = builder.responseListener;
        this.errorCallback = builder.errorCallback;
    }

    /**
     * Reads the current user's token from AppState, which is null before init.
     */
    protected String getToken(boolean refresh) {
        return AppState.getUserInfo().getToken();
    }

    public abstract Request<?> createRequest(String token, JSONObject params);

    public abstract void dispatch();

    public abstract static class BaseRequestBuilder {
        protected final Context context;
        protected final RequestQueue requestQueue;
        protected JSONObject params;
        protected Object tag;
        /**
         * The method defaults to POST unless setMethod is called.
         */
        private int method = Request.Method.POST;
        private String url;
        private DefaultRetryPolicy config;
        /**
         * The listener fields use raw types, so the response type is not checked when they are
         * copied into the typed request field.
         */
        private Listeners.ResponseListener responseListener;
        private Listeners.ErrorCallback errorCallback;

        protected BaseRequestBuilder(Context context, RequestQueue requestQueue) {
            this.context = context;
            this.requestQueue = requestQueue;
        }

        public abstract BaseRequest build();

        /**
         * Each setter returns the base builder type, so a subclass's own setters must come earlier
         * in a chain; PurchaseService, for example, calls setRequestMessage before setUrl.
         */
        public BaseRequestBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public BaseRequestBuilder setMethod(int method) {
            this.method = method;
            return this;
        }

        public BaseRequestBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public BaseRequestBuilder setRetryPolicy(DefaultRetryPolicy config) {
            this.config = config;
            return this;
        }

        public BaseRequestBuilder setResponseListener(Listeners.ResponseListener responseListener) {
            this.responseListener = responseListener;
            return this;
        }

        public BaseRequestBuilder setErrorCallback(Listeners.ErrorCallback errorCallback) {
            this.errorCallback = errorCallback;
            return this;
        }
    }
}
