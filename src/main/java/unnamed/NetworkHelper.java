/*
 * Shared OkHttp plumbing that follows Volley conventions. methodName maps Volley method constants
 * to HTTP verbs, and getClient lazily builds one client whose interceptor applies per-request
 * timeout and retry tags. The notify methods wrap failures in VolleyError and hand them to an
 * ErrorCallback on the main thread.
 */
package unnamed;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class NetworkHelper {
    private static OkHttpClient client;

    public static String methodName(int method) {
        switch (method) {
            case Request.Method.GET:
                return "GET";
            case Request.Method.PUT:
                return "PUT";
            case Request.Method.DELETE:
                return "DELETE";
            case Request.Method.HEAD:
                return "HEAD";
            case Request.Method.OPTIONS:
                return "OPTIONS";
            case Request.Method.TRACE:
                return "TRACE";
            case Request.Method.PATCH:
                return "PATCH";
            // POST and any constant not listed above map to POST.
            default:
                return "POST";
        }
    }

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            // Synchronized lazy creation gives one shared client, so every request made through it
            // passes the tag interceptor.
            client = new OkHttpClient.Builder().addInterceptor(NetworkHelper::proceedWithTags).build();
        }
        return client;
    }

    // Volley's retry policy on OkHttp: each retry waits longer by the backoff multiplier
    private static okhttp3.Response proceedWithTags(Interceptor.Chain chain) throws IOException {
        okhttp3.Request request = chain.request();
        TimeoutTag timeoutTag = request.tag(TimeoutTag.class);
        RetryTag retryTag = request.tag(RetryTag.class);
        // Without a TimeoutTag, the chain's read timeout is reused for connect, read and write.
        int timeout = timeoutTag != null ? timeoutTag.timeoutMs : chain.readTimeoutMillis();
        int retries = retryTag != null ? retryTag.retries : 0;
        for (int attempt = 0; ; attempt++) {
            try {
                return chain.withConnectTimeout(timeout, TimeUnit.MILLISECONDS)
                        .withReadTimeout(timeout, TimeUnit.MILLISECONDS)
                        .withWriteTimeout(timeout, TimeUnit.MILLISECONDS)
                        .proceed(request);
            } catch (IOException e) {
                if (attempt >= retries) {
                    throw e;
                }
                // retryTag is non-null here, because without it retries is 0 and the first failure
                // rethrows. For example, a timeout of 2500 with retries 2 and backoff 1.0 gives
                // attempts of 2500, 5000 and 10000 ms.
                timeout += (int) (timeout * retryTag.backoff);
            }
        }
    }

    public static void notifyFailure(Listeners.ErrorCallback errorCallback, Throwable cause) {
        deliver(errorCallback, new VolleyError(cause));
    }

    public static void notifyError(Listeners.ErrorCallback errorCallback, int code, String msg) {
        deliver(errorCallback, new VolleyError(msg));
    }

    private static void deliver(Listeners.ErrorCallback errorCallback, VolleyError error) {
        // A null callback drops the error. Otherwise delivery runs inline when already on the main
        // thread and is posted there from any other thread.
        if (errorCallback != null) {
            MainThreadExecutor.execute(() -> errorCallback.onError(error));
        }
    }

    public static class TimeoutTag {
        final int timeoutMs;

        public TimeoutTag(int timeoutMs) {
            this.timeoutMs = timeoutMs;
        }
    }

    public static class RetryTag {
        final int retries;
        final float backoff;

        public RetryTag(int retries, float backoff) {
            this.retries = retries;
            this.backoff = backoff;
        }
    }
}
