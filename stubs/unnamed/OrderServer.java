// Stand-in for the SDK's order server on 127.0.0.1: records submitted orders and checks purchases against them.
package unnamed;

import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.yao.guang.base.net.proto.bean.NetProtobuf;
import com.yao.guang.base.net.proto.bean.OrderProtobuf;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;

public class OrderServer {
    public final List<OrderProtobuf.SubmitOrder> orders = new CopyOnWriteArrayList<>();
    private final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);

    public OrderServer() throws IOException {
        server.createContext("/order/submit", exchange -> {
            orders.add(OrderProtobuf.SubmitOrder.parseFrom(exchange.getRequestBody()));
            answer(exchange, null);
        });
        server.createContext("/order/check", exchange -> answer(exchange, check(OrderProtobuf.CheckOrder.parseFrom(exchange.getRequestBody()))));
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // passes when an order with its payload was submitted as paid with the order id its purchase data names
    private String check(OrderProtobuf.CheckOrder check) {
        try {
            String orderId = new InAppPurchaseData(check.getPurchaseData()).getOrderID();
            for (OrderProtobuf.SubmitOrder order : orders) {
                if (order.getNeedPad() && order.getPayload().equals(check.getPayload()) && order.getOrderId().equals(orderId)) {
                    return null;
                }
            }
            return "no paid order " + orderId;
        } catch (JSONException e) {
            return e.getMessage();
        }
    }

    private static void answer(HttpExchange exchange, String error) throws IOException {
        byte[] body = NetProtobuf.Response.newBuilder().setCode(error == null ? 0 : 1)
                .setMsg(error == null ? "" : error).build().toByteArray();
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
