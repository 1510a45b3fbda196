/*
 * Process-wide static holder for the app context, debug flag, current user and server config; init
 * replaces all four together. Before init, getContext returns null and isDebug returns false,
 * while getUserInfo and getConfig return placeholder objects whose fields are null.
 */
package unnamed;

import android.content.Context;

public class AppState {
    private static Context context;
    private static boolean debug;
    private static UserInfo userInfo = new UserInfo(null, null);
    private static Config config = new Config(null, null);

    /**
     * Must run before PurchaseCache is used or PurchaseService sends a request, since both read
     * the context or server URL from here. DebugLog stays silent until this sets debug to true.
     */
    public static void init(Context appContext, boolean isDebug, UserInfo user, Config sdkConfig) {
        context = appContext;
        debug = isDebug;
        userInfo = user;
        config = sdkConfig;
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static UserInfo getUserInfo() {
        return userInfo;
    }

    public static Config getConfig() {
        return config;
    }

    public static class UserInfo {
        private final String userId;
        private final String token;

        public UserInfo(String userId, String token) {
            this.userId = userId;
            this.token = token;
        }

        public String getUserId() {
            return userId;
        }

        public String getToken() {
            return token;
        }
    }

    public static class Config {
        private final String iapPublicKey;
        private final String serverUrl;

        public Config(String iapPublicKey, String serverUrl) {
            this.iapPublicKey = iapPublicKey;
            this.serverUrl = serverUrl;
        }

        public String getIapPublicKey() {
            return iapPublicKey;
        }

        public String getServerUrl() {
            return serverUrl;
        }
    }
}
