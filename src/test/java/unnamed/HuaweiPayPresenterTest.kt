/*
 * Robolectric tests for the IAP purchase flow. Each test starts HuaWeiLoginMiddlePage with a
 * product, price type and payload, lets IapCheckoutActivity pay or cancel, and feeds its result
 * back to the page. The presenter's callback records success or the failure code, OrderServer
 * records each submitted order, and IapClient.owned shows whether a purchase was consumed. A key
 * pair generated per test signs the purchase data, and its public half goes to AppState.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.huawei.hms.iap.*
import com.yao.guang.base.beans.huawei.IHuaweiPayCallback
import com.yao.guang.base.services.IHuaWeiSdkProvider
import com.yao.guang.support.commonsdk.huawei.HuaWeiLoginMiddlePage
import java.security.KeyPairGenerator
import java.security.Signature
import java.util.Base64
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HuaweiPayPresenterTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = OrderServer()
    private val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.genKeyPair()
    private val data = """{"orderId":"o1","purchaseToken":"t1","kind":0}"""
    private var failure: Int? = null
    private var success = false

    @Before
    fun setUp() {
        val publicKey = Base64.getEncoder().encodeToString(keys.public.encoded)
        // The public key goes in as base64 X.509 bytes, and orders go to this test's server URL.
        AppState.init(app, true, AppState.UserInfo("u1", "token"), AppState.Config(publicKey, server.url))
        ServiceLocator.register(IHuaWeiSdkProvider::class.java, IHuaWeiSdkProvider { false })
        HuaweiPayPresenter.setCallback(object : IHuaweiPayCallback {
            override fun payFail(errCode: Int, message: String?) { failure = errCode }
            override fun paySuccess() { success = true }
        })
        // Both are static fields, so the next checkout and the owned purchases are reset before
        // each test.
        IapClient.paid = null
        IapClient.owned.clear()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * PKCS#1 SHA256WithRSA over UTF-8 bytes, matching the non-PSS branch of SignatureVerifier.
     */
    private fun sign(text: String) = Signature.getInstance("SHA256WithRSA").run {
        initSign(keys.private)
        update(text.toByteArray())
        Base64.getEncoder().encodeToString(sign())
    }

    // the page as the SDK's caller starts it, and the checkout it started for a result
    private fun startPage(): Pair<HuaWeiLoginMiddlePage, Intent> {
        val intent = Intent(app, HuaWeiLoginMiddlePage::class.java)
            .putExtra(HuaweiPayPresenter.EXTRA_PRODUCT_ID, "coins")
            .putExtra(HuaweiPayPresenter.EXTRA_PRICE_TYPE, 0)
            .putExtra(HuaweiPayPresenter.EXTRA_DEVELOPER_PAYLOAD, "pay-1")
        val page = Robolectric.buildActivity(HuaWeiLoginMiddlePage::class.java, intent).setup().get()
        // The page starts the checkout for a result as soon as it is set up, so that intent is
        // taken from its started-for-result queue.
        return page to shadowOf(page).nextStartedActivityForResult.intent
    }

    private fun pay(): HuaWeiLoginMiddlePage {
        val (page, checkoutIntent) = startPage()
        // create() runs IapCheckoutActivity.onCreate, which sets its result from IapClient.paid
        // and finishes; that result is then delivered to the page.
        val checkout = shadowOf(Robolectric.buildActivity(IapCheckoutActivity::class.java, checkoutIntent).create().get())
        shadowOf(page).receiveResult(checkoutIntent, checkout.resultCode, checkout.resultIntent)
        return page
    }

    /**
     * Polls for up to 10 seconds, idling the main looper between 10 ms sleeps. It then asserts the
     * condition, so a timeout fails the test.
     */
    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(done())
    }

    @Test
    fun cancelledPurchaseFailsAndSubmitsTheOrderWithItsError() {
        val page = pay()
        await { page.isFinishing && server.orders.size == 1 }
        // With nothing paid, the checkout returns 60000 with "cancelled"; the order is still
        // submitted, with needPad false and that error.
        assertEquals(60000, failure)
        with(server.orders[0]) { assertEquals(listOf("pay-1", false, "cancelled"), listOf(payload, needPad, errorMessage)) }
    }

    @Test
    fun paidConsumableIsSubmittedCheckedAndConsumed() {
        // pay both adds the purchase to the owned map and makes the next checkout pay with it.
        IapClient.pay(data, sign(data))
        val page = pay()
        await { success && page.isFinishing }
        assertNull(failure)
        with(server.orders.single()) { assertTrue(needPad && orderId == "o1") }
        // With kind 0 the purchase is consumed and leaves the owned map; with kind 1 in the next
        // test it stays.
        assertTrue(IapClient.owned.isEmpty())
    }

    @Test
    fun paidNonConsumableIsSubmittedAndCheckedButNotConsumed() {
        val data = """{"orderId":"o2","purchaseToken":"t2","kind":1}"""
        IapClient.pay(data, sign(data))
        val page = pay()
        await { success && page.isFinishing }
        assertTrue(server.orders.single().needPad && IapClient.owned.size == 1)
    }

    @Test
    fun badSignatureFailsAndSubmitsAFailedOrder() {
        // Data signed over other text fails verification. -6 is reported, and the submitted order
        // has needPad false.
        IapClient.pay(data, sign("another purchase"))
        val page = pay()
        await { page.isFinishing && server.orders.size == 1 }
        assertEquals(-6, failure)
        assertFalse(server.orders[0].needPad || success)
    }

    @Test
    fun resultWithoutDataFails() {
        val (page, checkoutIntent) = startPage()
        // A cancelled result with no data intent gives failure -4.
        shadowOf(page).receiveResult(checkoutIntent, Activity.RESULT_CANCELED, null)
        await { page.isFinishing }
        assertEquals(-4, failure)
    }

    @Test
    fun failedPurchaseReSuppliesAnOwnedPaidPurchase() {
        val (page, checkoutIntent) = startPage()
        // an earlier purchase: its paid order submitted and its payload cached, interrupted before consumption
        var submitted = false
        PurchaseService(page).submitOrder("pay-1", "o1", null, true, null, { submitted = true }, null)
        await { submitted }
        PurchaseCache.putPayload("o1", "pay-1")
        IapClient.own(data, sign(data))
        // The return code 60051 reaches payFail. The owned purchase o1 is submitted again as a
        // second order with needPad, and then consumed.
        shadowOf(page).receiveResult(checkoutIntent, Activity.RESULT_CANCELED, Intent().putExtra("returnCode", 60051))
        await { page.isFinishing && server.orders.size == 2 && IapClient.owned.isEmpty() }
        assertEquals(60051, failure)
        with(server.orders[1]) { assertTrue(needPad && orderId == "o1") }
    }
}
