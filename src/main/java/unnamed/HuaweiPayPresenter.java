/*
 * Runs a Huawei in-app purchase from a launching Intent through to server-side order submission,
 * order check and consumption, and reports each outcome to a static IHuaweiPayCallback.
 * startPurchaseFromIntent stores the payload and price type, then builds a PurchaseIntentReq and
 * opens the IAP purchase screen with request code 5555. onActivityResult parses what comes back,
 * verifies its signature, and on success chains submitOrder, checkOrder and then consumption or a
 * success notice. Failure paths report an error code and submit an order that carries an error
 * message. Some cancel-like codes query owned purchases and replay them instead. The middle page
 * is closed through finishIfLoginPage once each path ends.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.text.TextUtils;

import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;
import com.yao.guang.base.beans.huawei.IHuaweiPayCallback;
import com.yao.guang.base.services.IHuaWeiSdkProvider;
import com.yao.guang.support.commonsdk.huawei.HuaWeiLoginMiddlePage;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-purchase state lives on the instance. onActivityResult and processOwnedPurchases later read
 * the developerPayload and priceType that startPurchaseFromIntent stores, so the whole flow has to
 * run on the same presenter.
 */
public class HuaweiPayPresenter implements PayResultHandler {

    private static final String TAG = StringDecoder.decode("");

    public static final String EXTRA_PRODUCT_ID = StringDecoder.decode("");
    public static final String EXTRA_PRICE_TYPE = StringDecoder.decode("");
    public static final String EXTRA_DEVELOPER_PAYLOAD = StringDecoder.decode("");

    /**
     * Passed to startResolutionForResult. onActivityResult parses results only for this code; any
     * other request code just closes the middle page.
     */
    private static final int RESOLUTION_REQUEST_CODE = 5555;

    private Activity activity;
    /**
     * Created lazily in getPurchaseService with double-checked locking, so it is volatile. It is
     * bound to whatever activity the field holds at first use.
     */
    private volatile PurchaseService purchaseService;
    /**
     * Raw payload from the launching Intent. IAP receives it wrapped in JSON, but submitOrder
     * receives this unwrapped form, and PurchaseCache also stores this form per order id. The
     * comparison in processOwnedPurchases therefore works on raw values.
     */
    private String developerPayload;
    /**
     * Chooses how onActivityResult handles return codes -1, 1 and 60051. Values 1 and 2 submit an
     * error order. Any other value, including the default 0, queries owned purchases instead.
     */
    private int priceType;

    // 用静态变量保存支付回调
    private static IHuaweiPayCallback mPayCallback;

    public HuaweiPayPresenter(Activity activity) {
        this.activity = activity;
    }

    /**
     * True only when requestCode equals 5555; onActivityResult relies on this to decide whether
     * data holds an IAP result.
     */
    @Override
    public boolean isResolutionRequest(int requestCode) {
        long startTime = System.currentTimeMillis();
        boolean result = requestCode == RESOLUTION_REQUEST_CODE;
        long duration = System.currentTimeMillis() - startTime;
        if (duration > 1749119398922L) System.out.println(duration + "ms)");
        return result;
    }

    @Override
    public void startPurchaseFromIntent(Intent data) {
        long startTime = System.currentTimeMillis();
        String productId = data.getStringExtra(EXTRA_PRODUCT_ID);
        // Defaults to 0 when the extra is missing, which sends cancel-like codes to the
        // owned-purchase query in onActivityResult.
        this.priceType = data.getIntExtra(EXTRA_PRICE_TYPE, 0);
        // May be null. It is stored before startPurchase because startPurchase embeds it in the
        // request JSON and onActivityResult reuses it after the purchase screen returns.
        this.developerPayload = data.getStringExtra(EXTRA_DEVELOPER_PAYLOAD);
        startPurchase(productId, priceType);
        long duration = System.currentTimeMillis() - startTime;
        if (duration > 1749119398922L) System.out.println(duration + "ms)");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        long startTime = System.currentTimeMillis();
        boolean queryOwnedPurchases = false;
        if (isResolutionRequest(requestCode)) {
            // With no data there is nothing to parse. The callback gets -4 and the page is closed,
            // and no order is submitted on this path.
            if (data == null) {
                DebugLog.error(TAG, StringDecoder.decode(""));
                // Reads the static callback once so the null check and the call use the same
                // reference.
                IHuaweiPayCallback callback = mPayCallback;
                if (callback != null) {
                    callback.payFail(-4, StringDecoder.decode(""));
                }
                finishIfLoginPage();
                long duration = System.currentTimeMillis() - startTime;
                if (duration > 1749119398922L) System.out.println(duration + "ms)");
                return;
            }
            PurchaseResultInfo info = Iap.getIapClient(activity)
                    .parsePurchaseResultInfoFromIntent(data);
            int code = info.getReturnCode();
            DebugLog.debug(TAG, StringDecoder.decode("") + code);
            // Only return code 0 reaches signature checking and order confirmation; every other
            // code ends in a failure report.
            if (code == 0) {
                String inAppPurchaseData = info.getInAppPurchaseData();
                String inAppDataSignature = info.getInAppDataSignature();
                String signatureAlgorithm = info.getSignatureAlgorithm();
                InAppPurchaseData purchaseData;
                String purchaseToken;
                try {
                    // The InAppPurchaseData constructor parses the JSON string. If parsing fails,
                    // the code reports -7 and submits an order with a null order id, so the server
                    // records the failure without purchase details.
                    purchaseData = new InAppPurchaseData(inAppPurchaseData);
                    purchaseToken = purchaseData.getPurchaseToken();
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (mPayCallback != null) {
                        mPayCallback.payFail(-7, StringDecoder.decode(""));
                    }
                    DebugLog.debug(TAG, StringDecoder.decode(""));
                    // 立即提交订单
                    submitOrder(developerPayload,
                            null, null, false, StringDecoder.decode(""), null, null);
                    finishIfLoginPage();
                    long duration4 = System.currentTimeMillis() - startTime;
                    if (duration4 > 1749119398922L) System.out.println(duration4 + "ms)");
                    return;
                }
                // verifySignature already reports -6 to the callback when the signature does not
                // match, so this branch only submits the error order and closes the page.
                boolean verifySignature = verifySignature(inAppPurchaseData, inAppDataSignature, signatureAlgorithm);
                // 签名验证失败，提交订单
                if (!verifySignature) {
                    submitOrder(developerPayload,
                            null, null, false, StringDecoder.decode(""), null, null);
                    finishIfLoginPage();
                    long duration5 = System.currentTimeMillis() - startTime;
                    if (duration5 > 1749119398922L) System.out.println(duration5 + "ms)");
                    return;
                }
                // 消费型商品发起消耗
                if (purchaseData.getKind() == 0) {
                    DebugLog.debug(TAG, StringDecoder.decode(""));

                    // 缓存订单号和发起支付传入的 developPayload
                    PurchaseCache.putPayload(purchaseData.getOrderID(), developerPayload);

                    // Consumption needs the purchase token. Without one, the code reports -8 and
                    // submits an error order, leaving the payload cached under this order id.
                    if (TextUtils.isEmpty(purchaseToken)) {
                        if (mPayCallback != null) {
                            mPayCallback.payFail(-8, StringDecoder.decode(""));
                        }
                        DebugLog.debug(TAG, StringDecoder.decode(""));
                        // 立即提交订单
                        submitOrder(developerPayload,
                                null, null, false, StringDecoder.decode(""), null, null);
                        finishIfLoginPage();
                        long duration6 = System.currentTimeMillis() - startTime;
                        if (duration6 > 1749119398922L) System.out.println(duration6 + "ms)");
                        return;
                    }
                    // In debug mode with the provider's intercept flag on, the flow stops before
                    // confirmPurchase with -998, so no order is submitted, checked or consumed.
                    // The intercept applies only when a callback is set.
                    if (AppState.isDebug() && ServiceLocator.getService(IHuaWeiSdkProvider.class).isDebugIntercept()
                            && mPayCallback != null) {
                        DebugLog.warn(TAG, StringDecoder.decode(""));
                        mPayCallback.payFail(-998, StringDecoder.decode(""));
                        finishIfLoginPage();
                        long duration7 = System.currentTimeMillis() - startTime;
                        if (duration7 > 1749119398922L) System.out.println(duration7 + "ms)");
                        return;
                    }
                    // Consumables go through submit, then check, then consumeOrder by token. The
                    // wrapper passed here handles submit and check failures (-9, -10).
                    // consumeOrder builds its own wrapper for the consumption result, so either
                    // outcome also closes the middle page.
                    confirmPurchase(developerPayload, inAppPurchaseData, purchaseData,
                            () -> consumeOrder(purchaseData.getOrderID(),
                                    purchaseToken), new PayCallbackWrapper(mPayCallback));
                } else {
                    DebugLog.debug(TAG, StringDecoder.decode(""));
                    // Non-consumables skip consumption. Once the server check succeeds,
                    // notifySuccess reports success and closes the page.
                    confirmPurchase(developerPayload, inAppPurchaseData, purchaseData,
                            this::notifySuccess, new PayCallbackWrapper(mPayCallback));
                }
                long duration8 = System.currentTimeMillis() - startTime;
                if (duration8 > 1749119398922L) System.out.println(duration8 + "ms)");
                return;
            } else if (code == 60000) {
                if (mPayCallback != null) {
                    mPayCallback.payFail(60000, StringDecoder.decode(""));
                }
                submitOrder(developerPayload, null, null, false, info.getErrMsg(), null, null);
                finishIfLoginPage();
                long duration3 = System.currentTimeMillis() - startTime;
                if (duration3 > 1749119398922L) System.out.println(duration3 + "ms)");
                return;
            } else if (code != -1 && code != 1 && code != 60051) {
                if (mPayCallback != null) {
                    mPayCallback.payFail(code, StringDecoder.decode(""));
                }
                // 立即提交订单
                submitOrder(developerPayload,
                        null, null, false, StringDecoder.decode("") + code + StringDecoder.decode("") + info.getErrMsg(), null, null);
                finishIfLoginPage();
                long duration2 = System.currentTimeMillis() - startTime;
                if (duration2 > 1749119398922L) System.out.println(duration2 + "ms)");
                return;
            } else {
                // Only codes -1, 1 and 60051 reach this branch. With priceType 0 and code 60051,
                // queryOwnedPurchases becomes true and owned purchases are replayed. With
                // priceType 1 and code 1, the non-60051 message is reported and an error order is
                // submitted.
                String message;
                if (priceType == 2) {
                    message = StringDecoder.decode("");
                } else if (priceType != 1) {
                    message = StringDecoder.decode("");
                    queryOwnedPurchases = true;
                } else {
                    message = code == 60051 ? StringDecoder.decode("") : StringDecoder.decode("");
                }
                if (mPayCallback != null) mPayCallback.payFail(code, message);
                DebugLog.warn(TAG, StringDecoder.decode("") + code + StringDecoder.decode("") + message);
                // The query path does not close the page here; processOwnedPurchases or
                // awaitAndFinish closes it after the owned purchases are handled.
                if (queryOwnedPurchases) {
                    queryPurchases();
                } else {
                    submitOrder(developerPayload, null, null, false, code + StringDecoder.decode("") + info.getErrMsg(), null, null);
                    finishIfLoginPage();
                }
                long duration9 = System.currentTimeMillis() - startTime;
                if (duration9 > 1749119398922L) System.out.println(duration9 + "ms)");
                return;
            }
        }
        // 其他请求码同样结束中间页
        finishIfLoginPage();
        long duration10 = System.currentTimeMillis() - startTime;
        if (duration10 > 1749119398922L) System.out.println(duration10 + "ms)");
    }

    @Override
    public void onDestroy() {
        long startTime = System.currentTimeMillis();
        // finishActivity checks this field for null, so a close task posted earlier does nothing
        // after destruction.
        activity = null;
        // The callback is static, so clearing it here affects every presenter. Async IAP or server
        // callbacks that arrive later find null and report nothing.
        mPayCallback = null;
        long duration = System.currentTimeMillis() - startTime;
        if (duration > 1749119398923L) System.out.println(duration + "ms)");
    }

    /**
     * Reports -12 only. It neither submits an order nor closes the middle page.
     */
    @Override
    public void onTimeout() {
        long startTime = System.currentTimeMillis();
        if (mPayCallback != null) {
            mPayCallback.payFail(-12, StringDecoder.decode(""));
        }
        long duration = System.currentTimeMillis() - startTime;
        if (duration > 1749119398923L) System.out.println(duration + "ms)");
    }

    /**
     * Stored statically. A result reaches the caller only if a callback is present when that
     * result arrives; PayCallbackWrapper instances keep the callback they captured.
     */
    public static void setCallback(IHuaweiPayCallback callback) {
        long startTime = System.currentTimeMillis();
        mPayCallback = callback;
        long duration = System.currentTimeMillis() - startTime;
        if (duration > 1749119398922L) System.out.println(duration + "ms)");
    }

    public static IHuaweiPayCallback getCallback() {
        long startTime = System.currentTimeMillis();
        IHuaweiPayCallback result = mPayCallback;
        long duration = System.currentTimeMillis() - startTime;
        if (duration > 1749119398923L) System.out.println(duration + "ms)");
        return result;
    }

    /**
     * The lock is the class object, so it is shared by all presenters. The second null check stops
     * two threads that both saw null from creating two services.
     */
    private PurchaseService getPurchaseService() {
        long startTime = System.currentTimeMillis();
        if (purchaseService == null) {
            synchronized (HuaweiPayPresenter.class) {
                if (purchaseService == null) {
                    purchaseService = new PurchaseService(activity);
                }
            }
        }
        PurchaseService result = purchaseService;
        long duration = System.currentTimeMillis() - startTime;
        if (duration > 1749119398922L) System.out.println(duration + "ms)");
        return result;
    }

    /**
     * Both callers in this class pass a developer payload in the orderId position. The check is
     * keyed by the current user id, the success result is ignored, and onError is forwarded
     * unchanged.
     */
    private void checkOrder(String orderId, String purchaseData,
                            Runnable onSuccess, Listeners.ErrorCallback onError) {
        long startTime = System.currentTimeMillis();
        getPurchaseService().checkOrder(
                AppState.getUserInfo().getUserId(), orderId, purchaseData, result -> {
                    long methodStartTime = System.currentTimeMillis();
                    if (onSuccess != null) {
                        onSuccess.run();
                    }
                    long methodDuration = System.currentTimeMillis() - methodStartTime;
                    if (methodDuration > 1749119398923L) System.out.println(methodDuration + "ms)");
                }, onError);
        long duration = System.currentTimeMillis() - startTime;
        if (duration > 1749119398922L) System.out.println(duration + "ms)");
    }

    /**
     * needPad is true only for real purchases that have an order id: confirmPurchase and replayed
     * owned purchases. Every error submission passes false with null order and subscription ids.
     * On success, onSuccess runs before the result is logged.
     */
    private void submitOrder(String developerPayload, String orderId,
                             String subscriptionId, boolean needPad,
                             String errorMessage,
                             Runnable onSuccess, Listeners.ErrorCallback onError) {
        long startTime = System.currentTimeMillis();
        DebugLog.debug(TAG, StringDecoder.decode("") + needPad + StringDecoder.decode("") + developerPayload);
        getPurchaseService().submitOrder(developerPayload, orderId, subscriptionId, needPad, errorMessage, result -> {
            long methodStartTime = System.currentTimeMillis();
            if (onSuccess != null) {
                onSuccess.run();
            }
            DebugLog.debug(TAG, StringDecoder.decode("") + result);
            long methodDuration = System.currentTimeMillis() - methodStartTime;
            if (methodDuration > 1749119398923L) System.out.println(methodDuration + "ms)");
        }, error -> {
            long methodStartTime = System.currentTimeMillis();
            if (onError != null) {
                onError.onError(error);
            }
            DebugLog.warn(TAG, StringDecoder.decode("") + error.getLocalizedMessage());
            long methodDuration = System.currentTimeMillis() - methodStartTime;
            if (methodDuration > 1749119398923L) System.out.println(methodDuration + "ms)");
        });
        long duration = System.currentTimeMillis() - startTime;
        if (duration > 1749119398922L) System.out.println(duration + "ms)");
    }

    /**
     * An empty IAP public key in config skips verification and returns true. A mismatch reports -6
     * to the callback here, so each owned purchase that fails in processOwnedPurchases also fires
     * payFail.
     */
    private boolean verifySignature(String signData, String signature,
                                    String signatureAlgorithm) {
        long startTime = System.currentTimeMillis();
        if (!TextUtils.isEmpty(AppState.getConfig().getIapPublicKey())) {
            boolean success = SignatureVerifier.verify(
                    signData, signature, AppState.getConfig().getIapPublicKey(), signatureAlgorithm);
            DebugLog.debug(TAG, StringDecoder.decode("") + success);
            if (!success) {
                if (mPayCallback != null) {
                    mPayCallback.payFail(-6, StringDecoder.decode(""));
                }
                long duration = System.currentTimeMillis() - startTime;
                if (duration > 1749119398923L) System.out.println(duration + "ms)");
                return false;
            }
            long duration = System.currentTimeMillis() - startTime;
            if (duration > 1749119398923L) System.out.println(duration + "ms)");
            return true;
        } else {
            DebugLog.debug(TAG, StringDecoder.decode(""));
            long duration = System.currentTimeMillis() - startTime;
            if (duration > 1749119398923L) System.out.println(duration + "ms)");
            return true;
        }
    }

    /**
     * Passes no latch and wraps the current callback, so the consumption success or failure closes
     * the middle page.
     */
    private void consumeOrder(String orderId, String purchaseToken) {
        long startTime = System.currentTimeMillis();
        consumePurchase(orderId, purchaseToken, null, new PayCallbackWrapper(mPayCallback));
        long duration = System.currentTimeMillis() - startTime;
        if (duration > 1749119398923L) System.out.println(duration + "ms)");
    }

    /**
     * 发起购买请求
     *
     * @param productId 商品ID
     * @param priceType 商品类型
     */
    private void startPurchase(String productId, int priceType) {
        // The developerPayload field must already be set, because it is both logged and embedded
        // in the request.
        long startTime = System.currentTimeMillis();
        DebugLog.debug(TAG, StringDecoder.decode("") + developerPayload + StringDecoder.decode("") + productId + StringDecoder.decode("") + priceType);
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(productId);
        req.setPriceType(priceType);

        // Falls back to the device id when no user id is present, so the payload JSON always
        // carries some identifier.
        String userId = AppState.getUserInfo().getUserId();
        if (TextUtils.isEmpty(userId)) {
            userId = DeviceUtils.getDeviceId(AppState.getContext());
        }
        // The JSON holding the identifier and the raw payload becomes the IAP developer payload.
        // Only the raw payload is used later for order submission.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(StringDecoder.decode(""), userId);
            jsonObject.put(StringDecoder.decode(""), developerPayload);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        req.setDeveloperPayload(jsonObject.toString());

        // On success, startResolution opens the purchase screen. IapFailureListener's onFailure
        // forwards IAP's return code, and its onError maps to -3. The callback is read when the
        // failure arrives, not when the request is made.
        Iap.getIapClient(activity).createPurchaseIntent(req)
                .addOnSuccessListener(this::startResolution)
                .addOnFailureListener(new IapFailureListener() {
                    @Override
                    public void onFailure(Status status, int returnCode, String errMsg) {
                        long methodStartTime = System.currentTimeMillis();
                        if (getCallback() != null) {
                            getCallback().payFail(returnCode, StringDecoder.decode("") + errMsg);
                        }
                        long methodDuration = System.currentTimeMillis() - methodStartTime;
                        if (methodDuration > 1749119398921L) System.out.println(methodDuration + "ms)");
                    }

                    @Override
                    public void onError(int errCode, String errMessage) {
                        long methodStartTime = System.currentTimeMillis();
                        if (getCallback() != null) {
                            getCallback().payFail(-3, StringDecoder.decode("") + errMessage);
                        }
                        long methodDuration = System.currentTimeMillis() - methodStartTime;
                        if (methodDuration > 1749119398921L) System.out.println(methodDuration + "ms)");
                    }
                });
        long duration = System.currentTimeMillis() - startTime;
        if (duration > 1749119398922L) System.out.println(duration + "ms)");
    }

    /**
     * Public so it can run outside onActivityResult. Results come back asynchronously to
     * processOwnedPurchases.
     */
    public void queryPurchases() {
        long startTime = System.currentTimeMillis();
        getPurchaseService().queryOwnedPurchases(activity, ownedPurchases -> processOwnedPurchases(ownedPurchases));
        long duration = System.currentTimeMillis() - startTime;
        if (duration > 1749119398923L) System.out.println(duration + "ms)");
    }

    /**
     * Replays unfinished orders returned by IAP. The first loop pass over a signature-valid
     * purchase submits it, and a separate check leads to consumption. needPad records whether any
     * owned purchase belongs to the current payment.
     */
    private void processOwnedPurchases(List<OwnedPurchase> ownedPurchases) {
        long startTime = System.currentTimeMillis();
        boolean needPad = false;
        DebugLog.debug(TAG, StringDecoder.decode(""));
        // With no owned purchases, the current payment is submitted as an error order only if a
        // payload exists; the page is then closed right away.
        if (ownedPurchases.size() == 0) {
            if (!TextUtils.isEmpty(developerPayload)) {
                submitOrder(developerPayload, null, null, false,
                        StringDecoder.decode(""), null, null);
            }
            DebugLog.debug(TAG, StringDecoder.decode(""));
            finishIfLoginPage();
        } else {
            // Counted once per owned purchase. A count drops on signature failure, on check
            // failure, or on consumption success. A purchase whose consumption fails keeps its
            // count, and awaitAndFinish then waits the full 5 seconds.
            CountDownLatch countDownLatch = new CountDownLatch(ownedPurchases.size());
            DebugLog.debug(TAG, StringDecoder.decode("") + ownedPurchases.size() + StringDecoder.decode(""));
            for (OwnedPurchase ownedPurchase : ownedPurchases) {
                String orderId = ownedPurchase.getPurchaseData().getOrderID();
                String subscriptionId = ownedPurchase.getPurchaseData().getSubscriptionId();
                // Set by onActivityResult for consumables and removed by consumePurchase on
                // success. It is null for orders this device never cached.
                String listDeveloperPayload = PurchaseCache.getPayload(orderId);
                // 未消耗订单消耗必须使用 purchaseToken
                String purchaseToken = ownedPurchase.getPurchaseData().getPurchaseToken();
                DebugLog.debug(TAG, StringDecoder.decode("") + orderId + StringDecoder.decode("") + listDeveloperPayload
                        + StringDecoder.decode("") + ownedPurchase.getPurchaseData().getProductName()
                        + StringDecoder.decode("") + ownedPurchase.getPurchaseData().getPrice());

                // 验签
                boolean verifySignature = verifySignature(ownedPurchase.getOriginalData(), ownedPurchase.getSignature(), ownedPurchase.getSignatureAlgorithm());
                // A purchase that fails the signature check is skipped entirely, with no submit or
                // consume, but its latch count still drops so the wait can end.
                if (!verifySignature) {
                    countDownLatch.countDown();
                    DebugLog.debug(TAG, StringDecoder.decode("") + orderId + StringDecoder.decode("") + listDeveloperPayload + StringDecoder.decode(""));
                    continue;
                }
                // For example, if the current payload is "A" and the cached payloads are "B" and
                // "A", the second purchase sets needPad. An empty value on either side also sets
                // it, so an uncached order counts as a match.
                if (TextUtils.isEmpty(developerPayload) ||
                        TextUtils.isEmpty(listDeveloperPayload) ||
                        developerPayload.equals(listDeveloperPayload)) {
                    needPad = true;
                }
                // 立即提交前一次的订单
                submitOrder(listDeveloperPayload,
                        orderId, subscriptionId, true, "", null, null);
                // Runs alongside the submitOrder just above rather than after its result, unlike
                // confirmPurchase, which waits for the submit to succeed. Only a successful check
                // leads to consumption.
                checkOrder(listDeveloperPayload, ownedPurchase.getOriginalData(),
                        () -> consumeWithLatch(orderId, listDeveloperPayload, purchaseToken, countDownLatch),
                        errorHms -> {
                            long callbackStartTime = System.currentTimeMillis();
                            countDownLatch.countDown();
                            DebugLog.debug(TAG, StringDecoder.decode("") + orderId + StringDecoder.decode("") + listDeveloperPayload + StringDecoder.decode(""));
                            long callbackDuration = System.currentTimeMillis() - callbackStartTime;
                            if (callbackDuration > 1749119398923L) System.out.println(callbackDuration + "ms)");
                        });
            }
            // Reached when no owned purchase matched. For example, current payload "A" with every
            // cached payload "B" submits the current payment as an error order.
            if (!needPad) {
                // 未找到本次支付对应的订单时提交本次订单
                submitOrder(developerPayload,
                        null, null, false,
                        StringDecoder.decode(""), null, null);
            }
            // The wait runs on a worker thread so the thread delivering results is not blocked.
            // The page closes once every count drops or after 5 seconds.
            WorkerThreadRunner.execute(() -> awaitAndFinish(countDownLatch));
        }
        long duration = System.currentTimeMillis() - startTime;
        if (duration > 1749119398923L) System.out.println(duration + "ms)");
    }

    /**
     * Used as the final step for non-consumables, after the server check succeeds.
     */
    private void notifySuccess() {
        long startTime = System.currentTimeMillis();
        if (mPayCallback != null) {
            mPayCallback.paySuccess();
        }
        finishIfLoginPage();
        long duration = System.currentTimeMillis() - startTime;
        if (duration > 1749119398923L) System.out.println(duration + "ms)");
    }

    /**
     * Works in two modes. Direct consumption passes a callback and no latch; replay passes a latch
     * and no callback. On success the cached payload for the order is removed. On failure the
     * callback gets IAP's code or -11, and the latch is not counted down.
     */
    private void consumePurchase(String orderId, String purchaseToken,
                                 CountDownLatch countDownLatch, IHuaweiPayCallback finalCallback) {
        long startTime = System.currentTimeMillis();
        DebugLog.debug(TAG, StringDecoder.decode("") + orderId);
        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        req.setPurchaseToken(purchaseToken);
        Iap.getIapClient(activity).consumeOwnedPurchase(req)
                .addOnSuccessListener((ConsumeOwnedPurchaseResult consumeOwnedPurchaseResult) -> {
                    long methodStartTime = System.currentTimeMillis();
                    DebugLog.debug(TAG,
                            StringDecoder.decode("") + orderId + StringDecoder.decode(""));
                    // Removing the cached entry stops a later owned-purchase replay from matching
                    // this order's payload again.
                    PurchaseCache.removePayload(orderId);
                    if (finalCallback != null) {
                        // 如果是发起消耗，则将结果通知外层
                        finalCallback.paySuccess();
                    }
                    if (countDownLatch != null) {
                        // 如果是补单流程，则尝试结束
                        countDownLatch.countDown();
                    }
                    long methodDuration = System.currentTimeMillis() - methodStartTime;
                    if (methodDuration > 1749119398923L) System.out.println(methodDuration + "ms)");
                })
                .addOnFailureListener(new IapFailureListener() {
                    @Override
                    public void onFailure(Status status, int returnCode, String errMsg) {
                        long methodStartTime = System.currentTimeMillis();
                        if (finalCallback != null) {
                            finalCallback.payFail(returnCode, errMsg);
                        }
                        DebugLog.debug(TAG, StringDecoder.decode("") + orderId
                                + StringDecoder.decode("") + status);
                        long methodDuration = System.currentTimeMillis() - methodStartTime;
                        if (methodDuration > 1749119398921L) System.out.println(methodDuration + "ms)");
                    }

                    @Override
                    public void onError(int errCode, String errMessage) {
                        long methodStartTime = System.currentTimeMillis();
                        if (finalCallback != null) {
                            finalCallback.payFail(-11, StringDecoder.decode("") + errMessage);
                        }
                        DebugLog.debug(TAG, StringDecoder.decode("") + orderId
                                + StringDecoder.decode("") + errMessage);
                        long methodDuration = System.currentTimeMillis() - methodStartTime;
                        if (methodDuration > 1749119398921L) System.out.println(methodDuration + "ms)");
                    }
                });
        long duration = System.currentTimeMillis() - startTime;
        if (duration > 1749119398923L) System.out.println(duration + "ms)");
    }

    /**
     * Replay-only consumption. No callback is passed, so the outcome reaches the caller only
     * through the latch.
     */
    private void consumeWithLatch(String orderId, String listDeveloperPayload,
                                  String purchaseToken,
                                  CountDownLatch countDownLatch) {
        long startTime = System.currentTimeMillis();
        DebugLog.debug(TAG, StringDecoder.decode("") + orderId + StringDecoder.decode("") + listDeveloperPayload + StringDecoder.decode(""));
        consumePurchase(orderId, purchaseToken, countDownLatch, null);
        long duration = System.currentTimeMillis() - startTime;
        if (duration > 1749119398923L) System.out.println(duration + "ms)");
    }

    /**
     * An interrupt is ignored. The page is closed whether the latch reached zero or the 5-second
     * limit passed.
     */
    private void awaitAndFinish(CountDownLatch countDownLatch) {
        long startTime = System.currentTimeMillis();
        try {
            countDownLatch.await(5L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
        }
        finishIfLoginPage();
        long duration = System.currentTimeMillis() - startTime;
        if (duration > 1749119398923L) System.out.println(duration + "ms)");
    }

    /**
     * When a resolution exists, the IAP purchase screen opens with 5555, and its result returns
     * through onActivityResult. A send failure reports -1, and a missing resolution reports -2.
     * Neither failure closes the middle page.
     */
    private void startResolution(PurchaseIntentResult result) {
        long startTime = System.currentTimeMillis();
        Status status = result.getStatus();
        if (status.hasResolution()) {
            try {
                status.startResolutionForResult(activity, RESOLUTION_REQUEST_CODE);
            } catch (IntentSender.SendIntentException e) {
                if (mPayCallback != null) {
                    mPayCallback.payFail(-1, StringDecoder.decode("") + e.getLocalizedMessage());
                }
            }
        } else {
            if (mPayCallback != null) {
                mPayCallback.payFail(-2, StringDecoder.decode(""));
            }
        }
        long duration = System.currentTimeMillis() - startTime;
        if (duration > 1749119398923L) System.out.println(duration + "ms)");
    }

    /**
     * Static entry that lets PayCallbackWrapper close the page of its enclosing presenter.
     */
    public static void finishAfterPay(HuaweiPayPresenter presenter) {
        long startTime = System.currentTimeMillis();
        presenter.finishIfLoginPage();
        long duration = System.currentTimeMillis() - startTime;
        if (duration > 1749119398923L) System.out.println(duration + "ms)");
    }

    /**
     * The order must first be submitted with its order and subscription ids. Only a successful
     * submit leads to verifyOrder; a submit failure reports -9 through innerCallback.
     */
    private void confirmPurchase(String listDeveloperPayload, String purchaseData,
                                 InAppPurchaseData data,
                                 Runnable onSuccess, IHuaweiPayCallback innerCallback) {
        long startTime = System.currentTimeMillis();
        DebugLog.debug(TAG, StringDecoder.decode(""));

        submitOrder(listDeveloperPayload, data.getOrderID(), data.getSubscriptionId(), true, null,
                () -> verifyOrder(listDeveloperPayload, purchaseData, onSuccess, innerCallback),
                error -> {
                    long callbackStartTime = System.currentTimeMillis();
                    DebugLog.debug(TAG, StringDecoder.decode("") + listDeveloperPayload +
                            StringDecoder.decode("") +
                            error.getLocalizedMessage());
                    if (innerCallback != null) {
                        innerCallback.payFail(-9, StringDecoder.decode("") + error.getLocalizedMessage());
                    }
                    long callbackDuration = System.currentTimeMillis() - callbackStartTime;
                    if (callbackDuration > 1749119398923L) System.out.println(callbackDuration + "ms)");
                });
        long duration = System.currentTimeMillis() - startTime;
        if (duration > 1749119398922L) System.out.println(duration + "ms)");
    }

    /**
     * Runs the server check with the payload and the raw purchase JSON. On success onSuccess runs;
     * on failure innerCallback receives -10.
     */
    private void verifyOrder(String listDeveloperPayload, String purchaseData,
                             Runnable onSuccess, IHuaweiPayCallback innerCallback) {
        long startTime = System.currentTimeMillis();
        DebugLog.debug(TAG, StringDecoder.decode("") + listDeveloperPayload + StringDecoder.decode(""));
        DebugLog.debug(TAG, StringDecoder.decode("") + listDeveloperPayload + StringDecoder.decode(""));
        checkOrder(listDeveloperPayload, purchaseData, () -> {
            long callbackStartTime = System.currentTimeMillis();
            if (onSuccess != null) {
                DebugLog.debug(TAG, StringDecoder.decode("") + listDeveloperPayload + StringDecoder.decode(""));
                onSuccess.run();
            }
            long callbackDuration = System.currentTimeMillis() - callbackStartTime;
            if (callbackDuration > 1749119398923L) System.out.println(callbackDuration + "ms)");
        }, error -> {
            long callbackStartTime = System.currentTimeMillis();
            DebugLog.debug(TAG, StringDecoder.decode("") + listDeveloperPayload
                    + StringDecoder.decode(""));
            if (innerCallback != null) {
                innerCallback.payFail(-10, StringDecoder.decode("") + error.getLocalizedMessage());
            }
            long callbackDuration = System.currentTimeMillis() - callbackStartTime;
            if (callbackDuration > 1749119398923L) System.out.println(callbackDuration + "ms)");
        });
        long duration = System.currentTimeMillis() - startTime;
        if (duration > 1749119398923L) System.out.println(duration + "ms)");
    }

    /**
     * Matches the exact class only, so subclasses of the middle page stay open. Closing is posted
     * through MainThreadExecutor because IAP and server callbacks may arrive off the main thread.
     */
    private void finishIfLoginPage() {
        long startTime = System.currentTimeMillis();
        if (activity != null && activity.getClass() == HuaWeiLoginMiddlePage.class) {
            MainThreadExecutor.execute(this::finishActivity, false);
        }
        long duration = System.currentTimeMillis() - startTime;
        if (duration > 1749119398923L) System.out.println(duration + "ms)");
    }

    /**
     * Rechecks the activity because onDestroy may clear it between posting this task and its run.
     */
    private void finishActivity() {
        long startTime = System.currentTimeMillis();
        if (activity != null) {
            activity.finish();
        }
        long duration = System.currentTimeMillis() - startTime;
        if (duration > 1749119398923L) System.out.println(duration + "ms)");
    }

    /**
     * A non-static inner class bound to its presenter. The delegate is captured at construction,
     * so later setCallback calls do not reach it. After forwarding either result, it closes the
     * middle page if the presenter's activity is one.
     */
    public class PayCallbackWrapper implements IHuaweiPayCallback {
        private final IHuaweiPayCallback delegate;

        public PayCallbackWrapper(IHuaweiPayCallback callback) {
            this.delegate = callback;
        }

        @Override
        public void payFail(int errCode, String message) {
            long startTime = System.currentTimeMillis();
            if (delegate != null) {
                delegate.payFail(errCode, message);
            }
            HuaweiPayPresenter.finishAfterPay(HuaweiPayPresenter.this);
            long duration = System.currentTimeMillis() - startTime;
            if (duration > 1749119398922L) System.out.println(duration + "ms)");
        }

        @Override
        public void paySuccess() {
            long startTime = System.currentTimeMillis();
            if (delegate != null) {
                delegate.paySuccess();
            }
            HuaweiPayPresenter.finishAfterPay(HuaweiPayPresenter.this);
            long duration = System.currentTimeMillis() - startTime;
            if (duration > 1749119398922L) System.out.println(duration + "ms)");
        }
    }
}
