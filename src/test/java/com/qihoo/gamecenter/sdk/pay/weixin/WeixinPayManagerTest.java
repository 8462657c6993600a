/*
 * Drives WeixinPayManager.startPay under Robolectric against a local HTTP server that stands in
 * for the order server. Each test calls pay(), which sets the server's reply body, starts a
 * payment and returns the callback's status, order id and message joined by bars. setUp points
 * OrderRequestTask.url at the server and installs a package named com.tencent.mm so the WeChat
 * check passes unless a test removes it. The tests then assert on that string, the latest toast
 * and the Intent the flow started.
 */
package com.qihoo.gamecenter.sdk.pay.weixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.iapppay.sdk.main.IAppPay;
import com.junnet.heepay.ui.activity.WelcomeActivity;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.pay.callback.PayStatus;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeixinPayManagerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private HttpServer server;
	private int httpCode = 200;
	private String answer;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system choose a free port; the real port is read back when the order URL
		// is built.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The handler reads answer and httpCode at request time, so pay() and the tests can change
		// them between calls; the length sent is the UTF-8 byte count, not the character count.
		server.createContext("/", ex -> {
			byte[] b = answer.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(httpCode, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		// OrderRequestTask.url is static, so this sends every order request in the run to the
		// local server; the "/" context also matches the /order path.
		OrderRequestTask.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/order";
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		PackageInfo weixin = new PackageInfo();
		weixin.packageName = "com.tencent.mm";
		// With this package present, startPay gets past its WeChat-installed check; the no-WeChat
		// test deletes it again.
		shadowOf(app.getPackageManager()).installPackage(weixin);
	}

	@After
	public void tearDown() {
		// A delay of 0 frees the port at once instead of waiting for open exchanges to finish.
		server.stop(0);
	}

	/** Gives "status|orderId|msg" for the order server's answer. */
	private String pay(String orderAnswer) throws InterruptedException {
		answer = orderAnswer;
		// A one-element array lets the lambda store the result, since it cannot assign a local
		// variable.
		String[] result = new String[1];
		new WeixinPayManager().startPay(activity, "amount=100", (s, id, msg) -> result[0] = s + "|" + id + "|" + msg);
		// Polls for up to 5 seconds, idling the main looper each round so that callbacks posted to
		// the main thread run; on timeout it returns null and the caller's assertion fails instead
		// of hanging.
		for (long end = System.currentTimeMillis() + 5000; result[0] == null && System.currentTimeMillis() < end; ) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return result[0];
	}

	private static String order(String paydata) {
		// Builds a successful order reply: code "S", order id o1 and the given paydata inserted as
		// raw JSON.
		return "{\"code\":\"S\",\"order_id\":\"o1\",\"paydata\":" + paydata + "}";
	}

	@Test
	public void startPayOrdersAndOpensHeepayScreen() throws Exception {
		String result = pay(order("{\"channel_type\":\"HEEPAY_WEIXIN\",\"bank_trade_code\":\"t9\",\"inner_trade_code\":\"b7\"}"));

		// The message is the fixed in-progress text with the channel type appended, and the Heepay
		// screen receives bank_trade_code as tid and inner_trade_code as bn.
		assertEquals(PayStatus.ONGOING + "|o1|支付进行中HEEPAY_WEIXIN", result);
		Intent screen = shadowOf(app).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), screen.getComponent().getClassName());
		assertEquals("t9", screen.getStringExtra("tid"));
		assertEquals("b7", screen.getStringExtra("bn"));
	}

	@Test
	public void startPayWithoutWeChatFailsWithToast() throws Exception {
		shadowOf(app.getPackageManager()).deletePackage("com.tencent.mm");
		assertEquals(PayStatus.FAILURE + "||请先安装微信", pay("{}"));
		assertEquals("您需要先安装微信", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void orderServerAnswersGiveTheirStatuses() throws Exception {
		// The error_code mapping: 0 gives SUCCESS with the order id, 4010201 gives TOKEN_INVALID,
		// 4009911 gives QT_INVALID, and any other code gives ORDER_FAILURE with the error text. A
		// reply with neither code nor error_code gives ORDER_FAILURE with an empty id, even when
		// it has an order_id.
		assertEquals(PayStatus.SUCCESS + "|o2|", pay("{\"error_code\":0,\"order_id\":\"o2\"}"));
		assertTrue(pay("{\"error_code\":4010201,\"error\":\"e\"}").startsWith(PayStatus.TOKEN_INVALID + "|"));
		assertTrue(pay("{\"error_code\":4009911,\"error\":\"e\"}").startsWith(PayStatus.QT_INVALID + "|"));
		assertEquals(PayStatus.ORDER_FAILURE + "||bad order", pay("{\"error_code\":400,\"error\":\"bad order\"}"));
		assertEquals(PayStatus.ORDER_FAILURE + "||", pay("{\"order_id\":\"o3\"}"));
		// JUnit builds a new test instance per method, so this 500 only affects the rest of this
		// test; it must yield LOCERROR.
		httpCode = 500;
		assertTrue(pay("{}").startsWith(PayStatus.LOCERROR + "||"));
	}

	@Test
	public void iapppayAnswersGiveFailure() throws Exception {
		// The IAppPay result is set before each pay() call. Codes 3 and 4 both give FAILURE with
		// IAppPay's message, including for paydata with no channel_type.
		IAppPay.setPayResult(3, null, "支付未完成");
		assertEquals(PayStatus.FAILURE + "||支付未完成", pay(order("{\"channel_type\":\"IPAY_WEIXIN\",\"bank_trade_code\":\"t1\"}")));
		IAppPay.setPayResult(4, null, "用户取消");
		assertEquals(PayStatus.FAILURE + "||用户取消", pay(order("{\"bank_trade_code\":\"t1\"}")));

		// With code 0, the sign value in this reply does not verify, so the flow reports a retry
		// failure and shows a toast with the signature-error text.
		IAppPay.setPayResult(0, "transdata=%7B%22transid%22%3A%22t1%22%7D&sign=c2lnbg%3D%3D&signtype=RSA", "");
		assertEquals(PayStatus.FAILURE + "||支付失败，请重新充值", pay(order("{\"channel_type\":\"IPAY_WEIXIN\"}")));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("签名错误"));
	}

	@Test
	public void wapPayOpensWebPayScreenOrOnlyToastsWithoutNetwork() throws Exception {
		// In the WAP channel, paydata's url opens ContainerActivity with function code 263 and
		// that URL as an extra, and the flow sets the weixin_wap_pay flag in the qihoo_pay
		// preferences.
		String result = pay(order("{\"channel_type\":\"HEEPAY_WEIXIN_WAP\",\"url\":\"http://pay.test/wap\"}"));

		assertEquals(PayStatus.ONGOING + "|o1|支付进行中HEEPAY_WEIXIN", result);
		assertTrue(app.getSharedPreferences("qihoo_pay", Context.MODE_PRIVATE).getBoolean("weixin_wap_pay", false));
		Intent screen = shadowOf(app).getNextStartedActivity();
		assertEquals(ContainerActivity.class.getName(), screen.getComponent().getClassName());
		assertEquals(263, screen.getIntExtra("function_code", 0));
		assertEquals("http://pay.test/wap", screen.getStringExtra("WEBVIEW_LAYER_EXTRA_URL"));

		// With no active network, openWebPay starts nothing and only shows the no-network toast.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		WeixinPayManager.openWebPay(activity, false, "http://pay.test/wap");
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("网络未连接，请检查网络设置", ShadowToast.getTextOfLatestToast());
	}
}
