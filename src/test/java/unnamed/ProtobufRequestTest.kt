/*
 * Tests ProtobufRequest against a local MockWebServer. Each test builds a request whose message
 * and reply type are NetProtobuf.Response, sends it, and waits until the response listener or the
 * error callback fires. Replies are wrapped in an envelope unless raw mode is set. The tests cover
 * code zero, a nonzero code, a raw body, a retried drop, a refused connection, a missing tag, and
 * the same request on a plain Volley queue.
 */
package unnamed

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.android.volley.DefaultRetryPolicy
import com.android.volley.RequestQueue
import com.android.volley.VolleyError
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.NoCache
import com.yao.guang.base.net.proto.bean.NetProtobuf
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProtobufRequestTest {
    private val server = MockWebServer()
    private val payload = NetProtobuf.Response.newBuilder().setCode(7).setMsg("payload").build()
    private var received: NetProtobuf.Response? = null
    private var error: VolleyError? = null

    @After
    fun tearDown() = server.shutdown()

    private fun builder() = ProtobufRequest.newBuilder(RuntimeEnvironment.getApplication(), NetProtobuf.Response.getDefaultInstance())
        .setRequestMessage(payload)

    private fun send(builder: ProtobufRequest.Builder<NetProtobuf.Response>, body: ByteArray?) {
        // A null body enqueues nothing, for the test whose server is already shut down.
        body?.let { server.enqueue(MockResponse().setBody(Buffer().write(it))) }
        // Every send sets a tag, since a builder without one is refused, as the first test shows.
        builder.setSkipHeaders().setUrl(server.url("/api").toString()).setTag("test")
            .setResponseListener { received = it as NetProtobuf.Response }
            .setErrorCallback { error = it }
            .build().dispatch()
        awaitDelivery()
    }

    /**
     * Waits up to 10 seconds for either outcome while idling the main looper, and returns without
     * asserting, leaving the checks to the caller.
     */
    private fun awaitDelivery() {
        val end = System.currentTimeMillis() + 10_000
        while (received == null && error == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * Wraps payload's bytes with the given code and message; only code 0 delivers them.
     */
    private fun envelope(code: Int, msg: String) =
        NetProtobuf.Response.newBuilder().setCode(code).setMsg(msg).setData(payload.toByteString()).build().toByteArray()

    @Test(expected = IllegalArgumentException::class)
    fun requestWithoutTagIsRefused() {
        builder().create()
    }

    @Test
    fun envelopeWithCodeZeroDeliversItsDataParsed() {
        send(builder(), envelope(0, "ok"))
        assertEquals(payload, received)
        // The body on the wire is the serialized request message.
        assertEquals(payload, NetProtobuf.Response.parseFrom(server.takeRequest().body.readByteArray()))
    }

    @Test
    fun nonZeroCodeReachesTheErrorCallbackWithItsMessage() {
        send(builder(), envelope(3, "refused by server"))
        assertEquals("refused by server", error?.message)
    }

    @Test
    fun rawResponseDeliversTheBodyItselfParsed() {
        send(builder().setRawResponse(), payload.toByteArray())
        assertEquals(payload, received)
    }

    @Test
    fun retryPolicyRetriesADroppedCall() {
        server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START))
        // Allows one retry with a 2000 ms timeout and backoff multiplier 1: the first connection
        // drops at start, and the retry gets the envelope.
        send(builder().apply { setRetryPolicy(DefaultRetryPolicy(2000, 1, 1f)) }, envelope(0, "ok"))
        assertEquals(payload, received)
    }

    @Test
    fun refusedConnectionReachesTheErrorCallback() {
        // Starting and then shutting the server leaves its URL with no listener, so the
        // IOException arrives as the error's cause.
        server.start()
        server.shutdown()
        send(builder(), null)
        assertTrue(error?.cause is java.io.IOException)
    }

    @Test
    fun volleyRequestOnARequestQueueDeliversTheParsedMessage() {
        server.enqueue(MockResponse().setBody(Buffer().write(envelope(0, "ok"))))
        val request = builder().setUrl(server.url("/api").toString()).setTag("test")
            .setResponseListener { received = it as NetProtobuf.Response }.build()
        val queue = RequestQueue(NoCache(), BasicNetwork(HurlStack()))
        queue.start()
        // A null error callback leaves only the listener set; the request runs on Volley's own
        // queue with no cache.
        queue.add(request.createRequest("token", null))
        awaitDelivery()
        queue.stop()
        assertEquals(payload, received)
    }
}
