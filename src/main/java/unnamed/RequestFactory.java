/*
 * Wraps a protobuf exchange as a Volley request. The request message is serialized as the body,
 * and an optional token is sent as the only header. The reply is parsed into a message of the
 * prototype's type, which is then handed to the listener on delivery. Unless raw mode is set, the
 * reply is first read as a NetProtobuf.Response envelope: a nonzero code becomes an error carrying
 * its message, and the envelope's data field holds the real message.
 */
package unnamed;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.yao.guang.base.net.proto.bean.NetProtobuf;

import java.util.Collections;
import java.util.Map;

public class RequestFactory {

    /** A protobuf request as a Volley request, read as ProtobufRequest.sendRequest reads its answer. */
    public static class ProtobufVolleyRequest<T extends Message> extends Request<T> {
        private final String token;
        private final Message requestMessage;
        private final T responsePrototype;
        private final boolean rawResponse;
        private final Listeners.ResponseListener<T> responseListener;

        public ProtobufVolleyRequest(int method, String url, String token, Message requestMessage, T responsePrototype,
                                     boolean rawResponse, Listeners.ResponseListener<T> responseListener,
                                     Listeners.ErrorCallback errorCallback) {
            // A null error callback leaves Volley with no error listener, so failures reach no
            // one; otherwise the callback is adapted by method reference.
            super(method, url, errorCallback == null ? null : errorCallback::onError);
            this.token = token;
            this.requestMessage = requestMessage;
            this.responsePrototype = responsePrototype;
            this.rawResponse = rawResponse;
            this.responseListener = responseListener;
        }

        @Override
        public Map<String, String> getHeaders() {
            // No token means no headers at all; otherwise exactly one header, its name taken from
            // StringDecoder, carries the token.
            return token == null ? Collections.emptyMap() : Collections.singletonMap(StringDecoder.decode(""), token);
        }

        @Override
        public String getBodyContentType() {
            return StringDecoder.decode("");
        }

        @Override
        public byte[] getBody() {
            return requestMessage.toByteArray();
        }

        @Override
        protected Response<T> parseNetworkResponse(NetworkResponse response) {
            try {
                // Held as a ByteString so that raw mode parses the body unchanged, while envelope
                // mode replaces it with the envelope's data field.
                ByteString data = ByteString.copyFrom(response.data);
                if (!rawResponse) {
                    NetProtobuf.Response protoResponse = NetProtobuf.Response.parseFrom(data);
                    // Code 0 is the only success: an envelope with code 3 and msg "refused by
                    // server" yields a VolleyError with that message.
                    if (protoResponse.getCode() != 0) {
                        return Response.error(new VolleyError(protoResponse.getMsg()));
                    }
                    data = protoResponse.getData();
                }
                // The prototype only supplies the type, since a fresh builder of that type merges
                // the bytes. Malformed bytes here or in the envelope end in the catch as a
                // ParseError.
                T message = (T) responsePrototype.newBuilderForType().mergeFrom(data).build();
                return Response.success(message, HttpHeaderParser.parseCacheHeaders(response));
            } catch (InvalidProtocolBufferException e) {
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(T response) {
            // Without a listener the parsed message is discarded.
            if (responseListener != null) {
                responseListener.onResponse(response);
            }
        }
    }
}
