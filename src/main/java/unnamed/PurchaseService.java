/*
 * Sends order messages to the server and reads owned purchases from the Huawei IAP client.
 * submitOrder and checkOrder build protobuf messages and pass them to send, which posts to the
 * configured server URL plus a path and expects an empty protobuf reply. queryOwnedPurchases pairs
 * each owned purchase string with its signature.
 */
package unnamed;

import android.app.Activity;

import com.google.protobuf.Empty;
import com.google.protobuf.Message;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.yao.guang.base.net.proto.bean.OrderProtobuf;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class PurchaseService {
    private final Activity activity;

    public PurchaseService(Activity activity) {
        this.activity = activity;
    }

    public void submitOrder(String payload, String orderId, String subscriptionId, boolean needPad, String errorMessage,
                            Listeners.ResponseListener<Empty> onSuccess, Listeners.ErrorCallback onError) {
        // Protobuf setters reject null, so every string goes through orEmpty. The user id is read
        // from AppState at call time.
        send("/order/submit", OrderProtobuf.SubmitOrder.newBuilder().setUserId(orEmpty(AppState.getUserInfo().getUserId()))
                .setPayload(orEmpty(payload)).setOrderId(orEmpty(orderId)).setSubscriptionId(orEmpty(subscriptionId))
                .setNeedPad(needPad).setErrorMessage(orEmpty(errorMessage)).build(), onSuccess, onError);
    }

    public void checkOrder(String userId, String orderId, String purchaseData,
                           Listeners.ResponseListener<Empty> onSuccess, Listeners.ErrorCallback onError) {
        send("/order/check", OrderProtobuf.CheckOrder.newBuilder().setUserId(orEmpty(userId))
                .setPayload(orEmpty(orderId)).setPurchaseData(orEmpty(purchaseData)).build(), onSuccess, onError);
    }

    public void queryOwnedPurchases(Activity activity, Listeners.ResponseListener<List<OwnedPurchase>> listener) {
        Iap.getIapClient(activity).obtainOwnedPurchases(new OwnedPurchasesReq()).addOnSuccessListener(result -> {
            List<OwnedPurchase> purchases = new ArrayList<>();
            // Entry i pairs purchase data i with signature i. An entry whose JSON fails to parse
            // is printed and left out, so the list may be shorter than the IAP result.
            for (int i = 0; i < result.getInAppPurchaseDataList().size(); i++) {
                try {
                    purchases.add(new OwnedPurchase(result.getInAppPurchaseDataList().get(i),
                            result.getInAppSignature().get(i), result.getSignatureAlgorithm()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The listener runs only on success; no failure listener is attached to the task.
            listener.onResponse(purchases);
        });
    }

    private void send(String path, Message message, Listeners.ResponseListener<Empty> onSuccess, Listeners.ErrorCallback onError) {
        // The path doubles as the request tag, for example "/order/submit", and is appended to the
        // server URL from AppState.
        ProtobufRequest.newBuilder(activity, Empty.getDefaultInstance()).setRequestMessage(message).setSkipHeaders()
                .setUrl(AppState.getConfig().getServerUrl() + path).setTag(path)
                .setResponseListener(onSuccess).setErrorCallback(onError).build().dispatch();
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
