/*
 * Checks RealNameUtils' real-name decisions, which depend on the static policy code
 * ApkPluggingManager.paySMZcode and on the per-user verified flag and status in RealNameStore.
 * Before each test, q1 is logged in with a token. check() runs checkRealNameOnLogin on a new
 * activity and returns the Intent it started, or null. The status-query test serves replies from a
 * local HTTP server and joins the request's thread before reading the store.
 */
package com.qihoo.gamecenter.sdk.social.plugin.realname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.login.plugin.register.realname.RealNameStatusRequest;
import com.qihoo.gamecenter.sdk.login.plugin.store.RealNameStore;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.sdkplugging.host.ApkPluggingManager;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RealNameUtilsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void login() {
		LoginInfo.set("q1", "token", "auth");
	}

	private Intent check(int code, String[] answer) {
		// paySMZcode is static and stays set after the call, so each check and table row sets it
		// before acting.
		ApkPluggingManager.paySMZcode = code;
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		boolean shown = RealNameUtils.checkRealNameOnLogin(activity, data -> answer[0] = data);
		// The method's return value must match whether it finished the calling activity, which
		// happens when it opens the verification screen.
		assertEquals(shown, activity.isFinishing());
		// getNextStartedActivity removes the Intent it returns and gives null when nothing was
		// started.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void checkRealNameOnLoginOpensVerificationAndMarksUserVerified() {
		String[] answer = new String[1];
		Intent screen = check(1, answer);

		assertEquals(ContainerActivity.class.getName(), screen.getComponent().getClassName());
		assertEquals(260, screen.getIntExtra("function_code", 0));
		assertEquals("q1", screen.getStringExtra("qihoo_user_id"));
		assertEquals(1, screen.getIntExtra("smrzCode_", 0));
		assertNull(answer[0]);
		// The callback stays unset until the verification screen finishes. Finishing the screen
		// delivers {"errno":0} and marks q1 verified.
		Robolectric.buildActivity(ContainerActivity.class, screen).setup().get().finish();
		assertEquals("{\"errno\":0}", answer[0]);
		assertTrue(RealNameStore.isRealNameVerified(app, "q1"));
	}

	@Test
	public void checkRealNameOnLoginFollowsPolicyCode() {
		// With q1 verified, code 1 opens nothing, code 3 still opens the screen and passes 3 as
		// smrzCode_, and code 0 opens nothing.
		RealNameStore.setRealNameVerified(app, true, "q1");
		assertNull(check(1, new String[1]));
		assertEquals(3, check(3, new String[1]).getIntExtra("smrzCode_", 0));
		assertNull(check(0, new String[1]));
	}

	@Test
	public void isRealNameRequiredFollowsPolicyCodeAndLogin() {
		// Each row is {code, verified, required}. For example, {1,1,0} means code 1 with a
		// verified user needs nothing. Codes 2 and 3 require verification even when the user is
		// verified, and codes 0 and 4 require none here.
		int[][] codeVerifiedRequired = {{1, 0, 1}, {1, 1, 0}, {2, 1, 1}, {3, 1, 1}, {0, 0, 0}, {4, 0, 0}};
		for (int[] c : codeVerifiedRequired) {
			ApkPluggingManager.paySMZcode = c[0];
			RealNameStore.setRealNameVerified(app, c[1] == 1, "q1");
			assertEquals("code " + c[0], c[2] == 1, RealNameUtils.isRealNameRequired(app, "q1"));
		}
		LoginInfo.set("q1", null, "auth");
		assertFalse(RealNameUtils.isRealNameRequired(app, "q1"));
	}

	@Test
	public void queryRealNameStatusSavesServerStatusAndKeepsItOnError() throws Exception {
		// The body sits in an array so the handler picks up the later error reply without a new
		// server.
		String[] body = {"{\"error_code\":0,\"content\":{\"ret\":[{\"status\":2}]}}"};
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] b = body[0].getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		// RealNameStatusRequest.url is static; this points the status request at the local server.
		RealNameStatusRequest.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/status";
		ApkPluggingManager.paySMZcode = 2;
		try {
			// Under code 2, with no status yet stored, verification counts as pending. Once a
			// query stores status 2, it no longer does.
			assertTrue(RealNameUtils.isRealNameVerificationPending(app, "q1"));
			query();
			assertEquals(2, RealNameStore.getRealNameStatus(app, "q1"));
			assertFalse(RealNameUtils.isRealNameVerificationPending(app, "q1"));

			// With error_code 1, the reply's status 5 is ignored and the stored 2 is kept.
			body[0] = "{\"error_code\":1,\"content\":{\"ret\":[{\"status\":5}]}}";
			query();
			assertEquals(2, RealNameStore.getRealNameStatus(app, "q1"));
		} finally {
			// Stopping the server in finally releases the port even when an assertion fails.
			server.stop(0);
		}
	}

	/** Runs the query and waits for the request's own thread to end. */
	private void query() throws InterruptedException {
		// Snapshots the live threads, then joins every new non-daemon thread for up to 5 seconds
		// each, so the query has written the store before the test reads it.
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		RealNameUtils.queryRealNameStatus(app);
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(t) && !t.isDaemon()) t.join(5000);
		}
	}
}
