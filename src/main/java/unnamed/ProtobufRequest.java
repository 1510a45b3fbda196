package unnamed;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.blankj.utilcode.util.ReflectUtils;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.googlecode.protobuf.format.JsonFormat;
import com.yao.guang.base.net.proto.bean.NetProtobuf;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class ProtobufRequest<T extends Message> extends BaseRequest<ProtobufRequest<T>, T> {
    private final Message requestMessage;
    private final T responsePrototype;
    private final boolean rawResponse;
    private final boolean skipHeaders;

    public ProtobufRequest(Builder<T> builder) {
        super(builder);
        this.requestMessage = Builder.getRequestMessage(builder);
        this.responsePrototype = (T) Builder.getResponsePrototype(builder);
        this.rawResponse = Builder.isRawResponse(builder);
        this.skipHeaders = Builder.isSkipHeaders(builder);
    }

    public static boolean isRawResponse(ProtobufRequest request) {
        return request.rawResponse;
    }

    public static void deliverBytes(ProtobufRequest request, Listeners.ResponseListener responseListener, ByteString byteString) throws InvalidProtocolBufferException {
        request.parseAndDeliver(responseListener, byteString);
    }

    private void deliverSuccess(long startTime, String token, Message message) {
        if (DebugLog.isEnabled()) {
            DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));
            DebugLog.log(StringDecoder.decode(""), StringDecoder.decode("") + (SystemClock.elapsedRealtime() - startTime), 2);
            DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + method);
            DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + url);
            DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + (this.requestMessage != null ? JsonFormat.printToString(this.requestMessage) : ""));
            DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + token);
            if (message == null || message.getClass().getSimpleName().equals(StringDecoder.decode("")) || message.getClass().getSimpleName().equals(StringDecoder.decode(""))) {
                DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));
            } else {
                DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + JsonFormat.printToString(message));
            }
            DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));
        }
        if (this.responseListener != null) {
            ((Listeners.ResponseListener) this.responseListener).onResponse(message);
        }
    }

    private void deliverError(long startTime, String token, VolleyError volleyError) {
        if (DebugLog.isEnabled()) {
            DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));
            DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + (SystemClock.elapsedRealtime() - startTime));
            DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + method);
            DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + url);
            DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + (this.requestMessage != null ? JsonFormat.printToString(this.requestMessage) : ""));
            DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + token);
            DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + (volleyError != null ? volleyError.getMessage() : ""));
            DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));
        }
        if (this.errorCallback != null) {
            this.errorCallback.onError(volleyError);
        }
    }

    private void parseAndDeliver(final Listeners.ResponseListener<T> responseListener, ByteString byteString) throws InvalidProtocolBufferException {
        if (responseListener != null) {
            final Message response = this.responsePrototype.newBuilderForType().mergeFrom(byteString).build();
            MainThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    ((Listeners.ResponseListener) responseListener).onResponse(response);
                }
            });
        }
    }

    public static <T extends Message> Builder<T> newBuilder(Context context, T prototype) {
        return (Builder<T>) Builder.withPrototype(new Builder(context, null), prototype);
    }

    @Override
    public Request<?> createRequest(String token, JSONObject params) {
        return new RequestFactory.ProtobufVolleyRequest<>(this.method, this.url, token, this.requestMessage, this.responsePrototype, this.rawResponse, this.responseListener, this.errorCallback);
    }

    @Override
    public void dispatch() {
        if (Looper.myLooper() == null || Looper.myLooper() != Looper.getMainLooper()) {
            sendRequest();
        } else {
            // Network calls must not run on the main thread
            WorkerThreadRunner.run(new Runnable() {
                @Override
                public void run() {
                    ProtobufRequest.this.sendRequest();
                }
            });
        }
    }

    public Pair<Listeners.ResponseListener<T>, Listeners.ErrorCallback> createListeners(String token, JSONObject params) {
        final long elapsedRealtime = SystemClock.elapsedRealtime();
        Listeners.ResponseListener<T> responseListener = message -> deliverSuccess(elapsedRealtime, token, message);
        Listeners.ErrorCallback errorCallback = volleyError -> deliverError(elapsedRealtime, token, volleyError);
        if (DebugLog.isEnabled()) {
            DebugLog.log(StringDecoder.decode(""), StringDecoder.decode(""), 2);
            DebugLog.log(StringDecoder.decode(""), StringDecoder.decode(""), 2);
            DebugLog.log(StringDecoder.decode(""), StringDecoder.decode("") + method, 2);
            DebugLog.log(StringDecoder.decode(""), StringDecoder.decode("") + url, 2);
            if (this.tag != null) {
                DebugLog.log(StringDecoder.decode(""), StringDecoder.decode("") + this.tag.toString(), 2);
            } else {
                DebugLog.log(StringDecoder.decode(""), StringDecoder.decode("") + (this.requestMessage != null ? JsonFormat.printToString(this.requestMessage) : ""), 2);
            }
            DebugLog.log(StringDecoder.decode(""), StringDecoder.decode("") + token, 2);
            DebugLog.log(StringDecoder.decode(""), StringDecoder.decode(""), 2);
        }
        return new Pair<>(responseListener, errorCallback);
    }

    @WorkerThread
    public void sendRequest() {
        try {
            String token = getToken(false);
            Pair<Listeners.ResponseListener<T>, Listeners.ErrorCallback> listeners = createListeners(token, null);
            final Listeners.ResponseListener<T> responseListener = listeners.first;
            final Listeners.ErrorCallback errorCallback = listeners.second;
            RequestBody body = RequestBody.create(MediaType.parse(StringDecoder.decode("")), this.requestMessage.toByteArray());
            okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder().url(this.url).method(NetworkHelper.methodName(this.method), body);
            if (!this.skipHeaders) {
                requestBuilder.headers(new Headers.Builder().addUnsafeNonAscii(StringDecoder.decode(""), token).build());
            }
            if (this.config != null) {
                if (this.config.getCurrentTimeout() > 0) {
                    requestBuilder.tag(NetworkHelper.TimeoutTag.class, new NetworkHelper.TimeoutTag(this.config.getCurrentTimeout()));
                }
                Integer maxRetries = 1;
                try {
                    maxRetries = ReflectUtils.reflect(this.config).field(StringDecoder.decode("")).get();
                } catch (Throwable unused) {
                }
                if (maxRetries != null && maxRetries > 0) {
                    requestBuilder.tag(NetworkHelper.RetryTag.class, new NetworkHelper.RetryTag(maxRetries, this.config.getBackoffMultiplier()));
                }
            }
            NetworkHelper.getClient().newCall(requestBuilder.build()).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    NetworkHelper.notifyFailure(errorCallback, e);
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    if (response.body() == null) {
                        NetworkHelper.notifyError(errorCallback, -1, StringDecoder.decode(""));
                        return;
                    }
                    try {
                        if (ProtobufRequest.isRawResponse(ProtobufRequest.this)) {
                            ProtobufRequest.deliverBytes(ProtobufRequest.this, responseListener, ByteString.copyFrom(response.body().bytes()));
                        } else {
                            NetProtobuf.Response protoResponse = NetProtobuf.Response.parseFrom(response.body().bytes());
                            if (DebugLog.isEnabled()) {
                                int size = protoResponse.getData().size() / 1000;
                                if (size > 7) {
                                    DebugLog.info(StringDecoder.decode(""), StringDecoder.decode("") + size + StringDecoder.decode(""));
                                } else {
                                    DebugLog.info(StringDecoder.decode(""), StringDecoder.decode("") + JsonFormat.printToString(protoResponse) + StringDecoder.decode("") + ProtobufRequest.this.url);
                                }
                            }
                            if (protoResponse.getCode() == 0) {
                                ProtobufRequest.deliverBytes(ProtobufRequest.this, responseListener, protoResponse.getData());
                            } else {
                                DebugLog.info(StringDecoder.decode(""), StringDecoder.decode(""));
                                NetworkHelper.notifyError(errorCallback, protoResponse.getCode(), protoResponse.getMsg());
                            }
                        }
                    } catch (Throwable e) {
                        NetworkHelper.notifyFailure(errorCallback, e);
                    }
                }
            });
        } catch (Throwable e) {
            NetworkHelper.notifyFailure(this.errorCallback, e);
        }
    }

    public static class Builder<T extends Message> extends BaseRequest.BaseRequestBuilder {
        private Message requestMessage;
        private T responsePrototype;
        private boolean skipHeaders;
        private boolean rawResponse = false;

        private Builder<T> setResponsePrototype(T prototype) {
            this.responsePrototype = prototype;
            return this;
        }

        public static Builder withPrototype(Builder builder, Message prototype) {
            return builder.setResponsePrototype(prototype);
        }

        public static Message getRequestMessage(Builder builder) {
            return builder.requestMessage;
        }

        public static Message getResponsePrototype(Builder builder) {
            return builder.responsePrototype;
        }

        public static boolean isRawResponse(Builder builder) {
            return builder.rawResponse;
        }

        public static boolean isSkipHeaders(Builder builder) {
            return builder.skipHeaders;
        }

        @Override
        public BaseRequest build() {
            return create();
        }

        public <M extends Message> Builder<T> setRequestMessage(M message) {
            this.requestMessage = message;
            return this;
        }

        public ProtobufRequest<T> create() {
            if (this.params == null) {
                this.params = new JSONObject();
            }
            if (this.tag != null) {
                return new ProtobufRequest<>(this);
            }
            throw new IllegalArgumentException(StringDecoder.decode(""));
        }

        public Builder<T> setRawResponse() {
            this.rawResponse = true;
            return this;
        }

        public Builder<T> setSkipHeaders() {
            this.skipHeaders = true;
            return this;
        }

        private Builder(Context context, RequestQueue requestQueue) {
            super(context, requestQueue);
        }
    }
}
