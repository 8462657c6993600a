/*
 * Exercises Agent's script-facing methods. The game's answers are observed as log lines under the
 * Unity tag, and requests to the eq4096 layer under its own tag. Before each test the app
 * singletons are cleared by reflection, the billing clock is zeroed and PayServer is started.
 * Agent is then set up until login has stored eq_user. Helpers wait on the main looper, open and
 * close PGWebView pages, and fire page-start callbacks.
 */
package com.EvmeNex.YeHuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.EvmeNex.Log.PushRelaxUtils;
import com.EvmeNex.Pay.EvmeNexPay;
import com.EvmeNex.Pay.PaySDKHX;
import com.EvmeNex.Plugins.PGWebView;
import com.EvmeNex.Utils.EvmeNexUtils;
import com.eq4096.up.Sdk;
import com.eq4096.up.core.service;
import com.eq4096.up.server.PayServer;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The calls that the game's scripts make on Agent; each test starts Agent as a fresh process would. */
@RunWith(RobolectricTestRunner.class)
public class AgentTest {
	/**
	 * Kept so tests can drive pause, resume, new intents and destroy on the same Agent.
	 */
	private ActivityController<Agent> controller;
	private Agent agent;
	private Application app;

	@Before
	public void start() throws Exception {
		// the app's singletons live on in this JVM: forget them, as a new process would
		setStatic(EvmeNexPay.class, "mEvmeNexPay");
		setStatic(EvmeNexUtils.class, "mUtils");
		setStatic(PushRelaxUtils.class, "mPushRelaxUtils");
		// Zeroing currentTime clears the last billing time, so a purchase in an earlier test can't
		// make this one too soon.
		EvmeNexPay.currentTime = 0;
		PayServer.start();
		app = RuntimeEnvironment.getApplication();
		controller = Robolectric.buildActivity(Agent.class).setup();
		agent = controller.get();
		// Set-up is complete only once login has written eq_user to the shared config.
		await(() -> service.pthis.config.has("eq_user"));
		// Drops the activities start-up launched, so each test sees only its own.
		shadowOf(app).clearNextStartedActivities();
	}

	private static void setStatic(Class<?> c, String field) throws Exception {
		java.lang.reflect.Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		// A null target selects the static field; setAccessible lets private fields be written.
		f.set(null, null);
	}

	/**
	 * Alternates 50 ms sleeps with main-looper idles up to 100 times, about 5 seconds, then
	 * asserts, so a condition that never holds fails instead of hanging.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static boolean sent(String message) {
		// Idles first so answers posted to the main thread are logged; an answer counts only if a
		// Unity-tag line equals it exactly.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowLog.getLogsForTag("Unity").stream().anyMatch(l -> l.msg.equals(message));
	}

	private static boolean sdkGot(String method) {
		// Matches the request's JSON prefix, so method must be the first key written.
		return ShadowLog.getLogsForTag("eq4096").stream().anyMatch(l -> l.msg.startsWith("req {\"method\":\"" + method + "\""));
	}

	@Test
	public void loginAnswersSuccess() throws Exception {
		agent.Login("Login", "OnLogin");
		// The answer is built from the object and method names passed in, with SUCCESS and an
		// empty field.
		assertTrue(sent("Login.OnLogin(SUCCESS;)"));
	}

	@Test
	public void billingOpensThe360PayScreenAndAnswersUnpaid() throws Exception {
		agent.Billing("112", "Shop", "OnPay");
		// Without a paid result from the pay screen, the answer is FAILED with the pay id last.
		await(() -> sent("Shop.OnPay(FAILED;;112)"));
		Intent screen = shadowOf(app).getNextStartedActivity();
		assertEquals(ContainerActivity.class.getName(), screen.getComponent().getClassName());
		// Entry 112 reaches the pay screen as amount 10, its pack name and product id 1.
		assertEquals("10", screen.getStringExtra("amount"));
		assertEquals("大头新手礼包", screen.getStringExtra("product_name"));
		assertEquals("1", screen.getStringExtra("product_id"));
	}

	@Test
	public void billingPaidUnknownAndTooSoon() throws Exception {
		// 0 makes the pay screen report success, so the answer carries 0 and the pay id.
		Matrix.payErrorCode = 0;
		agent.Billing("112", "Shop", "OnPay");
		await(() -> sent("Shop.OnPay(SUCCESS;0;112)"));
		Matrix.payErrorCode = -1;
		shadowOf(app).clearNextStartedActivities();

		// A bill straight after a success is refused at once, with no pay id and no pay screen.
		agent.Billing("112", "Shop", "OnPay");
		assertTrue(sent("Shop.OnPay(FAILED;;)"));
		assertNull(shadowOf(app).getNextStartedActivity());

		ShadowLog.clear();
		// With the throttle cleared, the unknown id 999 is refused on its own account, giving
		// exactly one answer.
		EvmeNexPay.currentTime = 0;
		agent.Billing("999", "Shop", "OnPay");
		assertTrue(sent("Shop.OnPay(FAILED;;)"));
		assertEquals(1, ShadowLog.getLogsForTag("Unity").size());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/**
	 * InitWebView registers where URL results go; OpenURL starts PGWebView for a result, and the
	 * page is built from that very intent.
	 */
	private PGWebView openPage(String url) {
		agent.InitWebView("Web", "OnUrl");
		agent.OpenURL(url);
		Intent open = shadowOf(agent).peekNextStartedActivityForResult().intent;
		assertEquals(url, open.getStringExtra("url"));
		return Robolectric.buildActivity(PGWebView.class, open).setup().get();
	}

	/**
	 * Passes the page's result code and intent back to Agent, as the platform does after finish.
	 */
	private void returnToAgent(PGWebView page) {
		assertTrue(page.isFinishing());
		Intent open = shadowOf(agent).getNextStartedActivityForResult().intent;
		shadowOf(agent).receiveResult(open, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
	}

	/**
	 * Fires onPageStarted directly on the page's WebViewClient, as loading url would.
	 */
	private static void pageStarts(PGWebView page, String url) {
		WebView web = (WebView) shadowOf(page).getContentView();
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageStarted(web, url, null);
	}

	@Test
	public void openUrlPageAnswersItsCallJavaValue() throws Exception {
		PGWebView page = openPage("http://127.0.0.1/page");
		// A URL carrying call_java ends the page, and its decoded value (%20 becomes a space) is
		// answered as Info|value.
		pageStarts(page, "http://127.0.0.1/done?call_java=abc%20d&x=1");
		returnToAgent(page);
		assertTrue(sent("Web.OnUrl(Info|abc d)"));
	}

	@Test
	public void openUrlBackKeyTimeoutAndNoNetwork() throws Exception {
		PGWebView page = openPage("http://127.0.0.1/page");
		// Back closes the page with no answer to the game.
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		returnToAgent(page);
		assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());

		page = openPage("http://127.0.0.1/slow");
		pageStarts(page, "http://127.0.0.1/slow");
		shadowOf(Looper.getMainLooper()).idle();
		// Thirty seconds with the page still loading bring up the timeout dialog; its positive
		// button closes the page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		AlertDialog timeout = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("访问超时，请稍后再试一下。", shadowOf(timeout).getMessage().toString());
		timeout.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(page.isFinishing());

		shadowOf(app).clearNextStartedActivities();
		// With no active network OpenURL shows a dialog and starts nothing.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		agent.OpenURL("http://127.0.0.1/page");
		assertEquals("未发现可用网络，请检查开启后，再重试操作！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void getConfigNewAnswersThePayConfig() throws Exception {
		// The default config carries paycode 17 and no B pay screen.
		assertTrue(agent.GetGetConfigNew().contains("{\"paycode\":\"17\""));
		assertFalse(agent.GetPayScreenIsB());

		service.pthis.config.put("get_config_new", new JSONObject("{\"payscreen\":\"B\",\"payid_config\":{\"giftconfig\":[]}}"));
		// After funcJsonStr is cleared, the call schedules its refresh on the main thread, so only
		// the call after idling returns payid_config.
		PaySDKHX.funcJsonStr = "";
		agent.GetGetConfigNew();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("{\"giftconfig\":[]}", agent.GetGetConfigNew());
	}

	@Test
	public void phoneAndAppInfo() throws Exception {
		// The default device gives 1; subscriber ids starting 46000, 46001 and 46003 give 1, 2 and
		// 3.
		assertEquals(1, agent.GetPhoneUseMobileType());
		String[] imsi = { "460001234567890", "460011234567890", "460031234567890" };
		for (int i = 0; i < imsi.length; i++) {
			// Cleared so the next call builds new utils that read the new subscriber id.
			setStatic(EvmeNexUtils.class, "mUtils");
			shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId(imsi[i]);
			assertEquals(i + 1, agent.GetPhoneUseMobileType());
		}
		assertEquals("1.2", agent.getVersionName());
		assertEquals("qihoo360", agent.GetTDAppChannel());

		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		qq.applicationInfo = new ApplicationInfo();
		qq.applicationInfo.packageName = qq.packageName;
		qq.applicationInfo.nonLocalizedLabel = "QQ";
		// Once the package is installed, GetAppName returns its label and HasApk is true; an
		// unknown package gives an empty name and false.
		shadowOf(app.getPackageManager()).installPackage(qq);
		assertEquals("QQ", agent.GetAppName("com.tencent.mobileqq"));
		assertTrue(agent.HasApk("com.tencent.mobileqq"));
		assertEquals("", agent.GetAppName("com.missing"));
		assertFalse(agent.HasApk("com.missing"));
	}

	@Test
	public void exitFollowsThe360ExitScreen() throws Exception {
		Matrix.exitWhich = 0;
		agent.Exit();
		// exitWhich 0 opens the exit screen (function code 2050) and leaves Agent running; 2
		// finishes it.
		assertEquals(2050, shadowOf(app).getNextStartedActivity().getIntExtra("function_code", 0));
		assertFalse(agent.isFinishing());

		Matrix.exitWhich = 2;
		agent.Exit();
		assertTrue(agent.isFinishing());
	}

	@Test
	public void moreAndBaiduPauseReachTheSdk() throws Exception {
		agent.More();
		agent.ShowBaiduPause();
		// Both calls reach the SDK layer as requests seen in its log.
		assertTrue(sdkGot("more_game"));
		assertTrue(sdkGot("pause_game"));
	}

	@Test
	public void joinQQGroupOpensTheLinkOrTellsQQIsMissing() throws Exception {
		agent.joinQQGroup();
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("mqqopensdkapi", view.getData().getScheme());

		// With activity checking on, starting an intent nothing handles fails, so the second call
		// shows the toast instead.
		shadowOf(app).checkActivities(true);
		agent.joinQQGroup();
		assertEquals("未安装手Q或安装的版本不支持", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lifecycleReachesSdkAndPlugin() throws Exception {
		// Pause clears SysService.isopen and resume sets it; each is also forwarded to the SDK.
		controller.pause();
		assertFalse(SysService.isopen);
		assertTrue(ShadowLog.getLogsForTag("eq4096").stream().anyMatch(l -> l.msg.equals("onPause")));
		controller.resume();
		assertTrue(SysService.isopen);
		controller.newIntent(new Intent("again"));
		// Request code 7 and result 0 must arrive as onActivityResult 7 0.
		shadowOf(agent).callOnActivityResult(7, 0, null);
		for (String forward : new String[] { "onResume", "onNewIntent", "onActivityResult 7 0" }) {
			assertTrue(forward, ShadowLog.getLogsForTag("eq4096").stream().anyMatch(l -> l.msg.startsWith(forward)));
		}

		ViewGroup unity = (ViewGroup) ((ViewGroup) agent.findViewById(android.R.id.content)).getChildAt(0);
		// The only child is the splash; SplashOver removes it through the main thread.
		assertEquals(1, unity.getChildCount());
		agent.SplashOver();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, unity.getChildCount());

		// Destroy resets 360_init to 0 and has Matrix log destroy.
		controller.pause().stop().destroy();
		assertEquals(0, service.pthis.config.getInt("360_init"));
		assertTrue(ShadowLog.getLogsForTag("Matrix").stream().anyMatch(l -> l.msg.startsWith("destroy")));

		// a new Agent, as after a restart, sets the pay SDK up on itself
		Agent again = Robolectric.buildActivity(Agent.class).setup().get();
		// The SDK must hold the new Agent, not the destroyed one.
		assertSame(again, Sdk.getSdk().act);
	}
}
