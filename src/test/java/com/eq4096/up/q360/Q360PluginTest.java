/*
 * Drives Q360Plugin through the Sdk request API against a local HttpServer, whose single handler
 * parses the JSON body into asked and replies with answer. Each set-up resets those fields and the
 * Matrix switches: logged-in account, pay result and exit choice. It also starts a fresh activity,
 * inits the Sdk, and registers a main-looper Handler that copies every reply into got. Finally it
 * points api_url at the server. Tests issue requests, then read the reply Message, whose what is
 * the result code and whose obj is a JSON string.
 */
package com.eq4096.up.q360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.eq4096.up.Sdk;
import com.eq4096.up.core.service;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

/** Q360Plugin hosted by the eq4096 Sdk stand-in, against a pay server of the test's own on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class Q360PluginTest {
	/**
	 * The user the server returns on login; tests compare its exact JSON text.
	 */
	static final String USER = "{\"id\":7,\"plat_id\":\"3607\",\"access_token\":\"t7\",\"username\":\"p7\",\"uid\":\"7\"}";
	/**
	 * Created in the first set-up and shared by every test in the class.
	 */
	static HttpServer server;
	/**
	 * Volatile because the server thread reads answer and writes asked while the test thread does
	 * the opposite.
	 */
	static volatile String answer;
	static volatile JSONObject asked;
	/**
	 * Replies in arrival order, oldest removed first.
	 */
	final List<Message> got = new CopyOnWriteArrayList<Message>();
	Activity act;

	@Before
	public void setUp() throws Exception {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", ex -> {
				InputStream in = ex.getRequestBody();
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				// Reads the body byte by byte to end of stream.
				for (int b; (b = in.read()) >= 0; ) buf.write(b);
				try {
					asked = new JSONObject(buf.toString("UTF-8"));
				} catch (Exception e) {
					// A body that isn't JSON leaves asked null.
					asked = null;
				}
				byte[] out = answer.getBytes("UTF-8");
				ex.sendResponseHeaders(200, out.length);
				ex.getResponseBody().write(out);
				ex.close();
			});
			server.start();
		}
		// Default reply: ret 0 with USER as data.
		answer = "{\"ret\":0,\"data\":" + USER + "}";
		asked = null;
		Matrix.account = "3600001";
		Matrix.payErrorCode = -1;
		Matrix.exitWhich = 2;
		// A fresh activity per test, so started intents and finishing state don't carry over.
		act = Robolectric.buildActivity(Activity.class).setup().get();
		Sdk.init(act);
		Sdk.registerHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message m) {
				// Message.obtain copies the message, because the original is recycled once
				// handleMessage returns.
				got.add(Message.obtain(m));
			}
		});
		// The server's root context answers every path, so only host and port matter.
		service.pthis.config.put("api_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/pay/api.php");
	}

	private Message poll(long ms) throws Exception {
		// Idles the main looper so posted replies are handled, sleeping 20 ms between tries until
		// one arrives or ms passes; null on timeout.
		for (long end = System.currentTimeMillis() + ms; got.isEmpty() && System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			if (got.isEmpty()) Thread.sleep(20);
		}
		return got.isEmpty() ? null : got.remove(0);
	}

	/** The next answer on the Handler, which must have the given what. */
	private JSONObject answer(int what) throws Exception {
		// Without a reply m is null and the test fails here.
		Message m = poll(5000);
		assertEquals(what, m.what);
		return new JSONObject((String) m.obj);
	}

	private JSONObject login() throws Exception {
		Sdk.req("{\"method\":\"login\"}");
		// A successful login replies with what 0.
		return answer(0);
	}

	@Test
	public void loginAsksPayServerKeepsUserAndAnswersSecondFromIt() throws Exception {
		JSONObject a = login();
		assertEquals(0, a.getInt("ret"));
		assertEquals(USER, a.getJSONObject("data").toString());
		// The plugin asks the server with op 360login, passing the SDK's auth token inside
		// accesstoken.data.
		assertEquals("360login", asked.getString("op"));
		assertEquals(LoginInfo.getAuthToken(), asked.getJSONObject("accesstoken").getJSONObject("data").getString("access_token"));
		JSONObject config = service.pthis.config;
		// Login stores the user, its id 7 and login platform 360 in the shared config.
		assertEquals(USER, config.getJSONObject("eq_user").toString());
		assertEquals(7, config.getInt("userId"));
		assertEquals("360", config.getString("login_plat"));

		asked = null;
		// With no account the second login still succeeds from the stored user and makes no server
		// call.
		Matrix.account = null;
		JSONObject again = login();
		assertEquals(USER, again.getJSONObject("data").toString());
		assertNull(asked);
	}

	@Test
	public void loginCancelledRefusedEmptyOrBrokenGivesMinus2() throws Exception {
		Matrix.account = null;
		Sdk.req("{\"method\":\"login\"}");
		// No account counts as a cancel: error cancel, and the server is never asked.
		assertEquals("cancel", answer(-2).getString("error"));
		assertNull(asked);

		Matrix.account = "3600001";
		// A nonzero ret, an empty body and a non-JSON body each give -2 and store no user.
		for (String refusal : new String[] { "{\"ret\":1}", "", "<html>" }) {
			answer = refusal;
			Sdk.req("{\"method\":\"login\"}");
			assertEquals(-2, answer(-2).getInt("ret"));
		}
		assertFalse(service.pthis.config.has("eq_user"));
	}

	@Test
	public void payGivesUserAndOrderToPayScreen() throws Exception {
		login();
		Matrix.payErrorCode = 0;
		// Arguments are fee id, amount and product fields; payErrorCode 0 makes the screen pay, so
		// the reply is pay_result 0.
		Sdk.pay("fee1", 600, "buy", "Gold", "100 gold");
		JSONObject a = answer(0);
		assertEquals("pay_result", a.getString("method"));
		assertEquals(0, a.getInt("ret"));

		Intent screen = shadowOf(act).getNextStartedActivity();
		// Function code 1025 opens the pay screen with the user's plat_id 3607 and token t7, not
		// its id 7.
		assertEquals(1025, screen.getIntExtra("function_code", 0));
		assertEquals("3607", screen.getStringExtra("qihoo_user_id"));
		assertEquals("t7", screen.getStringExtra("access_token"));
		assertEquals("600", screen.getStringExtra("amount"));
		assertEquals("Gold", screen.getStringExtra("product_name"));
		assertEquals("fee1", screen.getStringExtra("product_id"));
		assertEquals(service.pthis.config.getString("callbackurl"), screen.getStringExtra("notify_uri"));
		// The order id in the reply is the one handed to the pay screen.
		assertEquals(a.getString("orderId"), screen.getStringExtra("app_order_id"));
	}

	@Test
	public void payScreenCodesOtherThan0GiveMinus2AndUnknownRelogin() throws Exception {
		login();
		// Every nonzero code gives -2; only 5 adds error relogin, the others leave error empty.
		for (int code : new int[] { -2, -1, 1, 5 }) {
			Matrix.payErrorCode = code;
			Sdk.pay("fee1", 600, "buy", "Gold", "100 gold");
			JSONObject a = answer(-2);
			assertEquals("pay_result", a.getString("method"));
			assertEquals(-2, a.getInt("ret"));
			assertEquals(code == 5 ? "relogin" : "", a.optString("error"));
		}
	}

	@Test
	public void payWithoutUserOrderIdOrDataGivesMinus2WithError() throws Exception {
		Matrix.payErrorCode = 0;
		// Before login a pay is refused.
		Sdk.pay("fee1", 600, "buy", "Gold", "100 gold");
		assertPayRefused();
		login();
		// A pay with data but no orderId, and one with orderId but no data, are both refused.
		Sdk.req("{\"method\":\"pay\",\"data\":{\"price\":1}}");
		assertPayRefused();
		Sdk.req("{\"method\":\"pay\",\"orderId\":\"9\"}");
		assertPayRefused();
	}

	/**
	 * A refusal is -2 with a nonempty error and no pay screen started.
	 */
	private void assertPayRefused() throws Exception {
		JSONObject a = answer(-2);
		assertEquals("pay_result", a.getString("method"));
		assertEquals(-2, a.getInt("ret"));
		assertFalse(a.getString("error").isEmpty());
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	@Test
	public void getUserInfoAsksPayServerAfterLoginAndIsNotLoginBefore() throws Exception {
		Sdk.req("{\"method\":\"get_user_info\"}");
		// Before login the plugin answers not_login without asking the server.
		assertEquals("not_login", answer(-2).getString("error"));
		assertNull(asked);

		login();
		answer = "{\"ret\":0,\"data\":{\"id\":7,\"username\":\"renamed\"}}";
		// After login the server's data is the reply, and the request carries the stored eq_user
		// in its config.
		Sdk.req("{\"method\":\"get_user_info\"}");
		JSONObject a = answer(0);
		assertEquals(0, a.getInt("ret"));
		assertEquals("renamed", a.getJSONObject("data").getString("username"));
		assertEquals("360login", asked.getString("op"));
		assertEquals(USER, asked.getJSONObject("config").getJSONObject("eq_user").toString());

		// An empty or non-JSON body gives -2.
		for (String refusal : new String[] { "", "<html>" }) {
			answer = refusal;
			Sdk.req("{\"method\":\"get_user_info\"}");
			assertEquals(-2, answer(-2).getInt("ret"));
		}
	}

	@Test
	public void setUserInfoGoesToStatEventInfo() throws Exception {
		// set_user_info replies 0 and forwards its data's keys and values to statEventInfo.
		Sdk.req("{\"method\":\"set_user_info\",\"data\":{\"roleId\":\"r1\",\"level\":3}}");
		assertEquals(0, answer(0).getInt("ret"));
		String stat = ShadowLog.getLogsForTag("Matrix").stream().map(l -> l.msg)
				.filter(s -> s.startsWith("statEventInfo")).findFirst().get();
		assertTrue(stat, stat.contains("roleId=r1") && stat.contains("level=3"));
	}

	@Test
	public void exitGameCancelAnswersAndQuitFinishesActivity() throws Exception {
		// 0 cancels exit: the exit screen (2050) opens and the activity stays.
		Matrix.exitWhich = 0;
		Sdk.req("{\"method\":\"exit_game\"}");
		assertEquals("cancel", answer(-2).getString("error"));
		assertEquals(2050, shadowOf(act).getNextStartedActivity().getIntExtra("function_code", 0));
		assertFalse(act.isFinishing());

		// 2 quits: the activity finishes, the process is killed, and no reply is sent.
		Matrix.exitWhich = 2;
		Sdk.req("{\"method\":\"exit_game\"}");
		assertTrue(act.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertNull(poll(200));
	}

	@Test
	public void getSupportListsThePluginsJobs() throws Exception {
		Sdk.req("{\"method\":\"get_support\"}");
		// The exact methods the plugin supports, in order.
		assertEquals("[\"pay\",\"login\",\"logout\",\"exit_game\",\"set_user_info\",\"get_user_info\"]",
				answer(0).getString("data"));
	}

	@Test
	public void destroyResumeAndAutoLogin() throws Exception {
		JSONObject config = service.pthis.config;
		assertEquals(1, config.getInt("360_init"));
		// An unparsable 360_params makes the next resume skip init.
		config.put("360_params", "{broken");
		// close destroys Matrix and sets 360_init to 0.
		Sdk.close();
		assertEquals(0, config.getInt("360_init"));
		assertTrue(ShadowLog.getLogsForTag("Matrix").stream().anyMatch(l -> l.msg.startsWith("destroy")));

		Sdk.onResume();
		assertEquals(0, config.getInt("360_init"));
		// Valid params with auto_login re-init on resume and log in, answering with USER.
		config.put("360_params", new JSONObject("{\"screen\":true,\"auto_login\":true}"));
		Sdk.onResume();
		assertEquals(1, config.getInt("360_init"));
		assertEquals(USER, answer(0).getJSONObject("data").toString());

		// A further resume once initialised makes no new setActivity call.
		long setups = ShadowLog.getLogsForTag("Matrix").stream().filter(l -> l.msg.startsWith("setActivity")).count();
		Sdk.onResume();
		assertEquals(setups, ShadowLog.getLogsForTag("Matrix").stream().filter(l -> l.msg.startsWith("setActivity")).count());
	}
}
