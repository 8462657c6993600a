/*
 * Checks PushRelaxUtils under Robolectric. Typed values round-trip through the shared_file
 * preferences. The SIM operator code and the Wi-Fi or telephony state decide the mobile and
 * network labels, and the channel is read from mmiap.xml. md5 hex-encodes digests, and a form POST
 * to a local HttpServer returns the body only on status 200.
 */
package com.EvmeNex.Log;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class PushRelaxUtilsTest {
	/** The singleton keeps the first test's Application: later tests reach its services through it. */
	private static Context app;
	private PushRelaxUtils u;

	@Before
	public void bind() {
		// Because the context is static, every test passes getInstance the same object the
		// singleton was first built with.
		if (app == null) app = RuntimeEnvironment.getApplication();
		u = PushRelaxUtils.getInstance(app);
	}

	@Test
	public void valuesAreCommittedToSharedFileAndRemoved() {
		u.commit("i", 7);
		u.commit("l", 8L);
		u.commit("s", "v");
		u.commit("b", true);
		assertEquals(7, u.getIntValueFromSp("i", 0));
		assertEquals(8L, u.getLongValueFromSp("l", 0));
		assertEquals("v", u.getStringValueFromSp("s", ""));
		assertTrue(u.getBooleanValueFromSp("b", false));
		// Reading the file directly in private mode (0) proves commit really wrote to shared_file.
		assertEquals("v", app.getSharedPreferences("shared_file", 0).getString("s", null));
		u.removeSpValueByKey("s");
		// After removal the caller's default comes back instead of the old value.
		assertEquals("gone", u.getStringValueFromSp("s", "gone"));
	}

	@Test
	public void mobileTypeFollowsSimOperator() {
		TelephonyManager tm = app.getSystemService(TelephonyManager.class);
		// Each pair is an operator code and its expected label; a code outside the known sets, or
		// an empty operator, gives null.
		String[][] cases = {{"46000", "YD"}, {"46002", "YD"}, {"46007", "YD"}, {"46001", "LT"}, {"46006", "LT"},
				{"46003", "DX"}, {"46005", "DX"}, {"46011", null}, {"", null}};
		for (String[] c : cases) {
			shadowOf(tm).setSimOperator(c[0]);
			// The operator code is the assertion message, so a failure names its case.
			assertEquals(c[0], c[1], u.getPhoneUseMobileType());
		}
	}

	@Test
	public void networkTypeIsWifiWithAnAddressElseTheMobileName() throws Exception {
		WifiManager wm = app.getSystemService(WifiManager.class);
		TelephonyManager tm = app.getSystemService(TelephonyManager.class);
		WifiInfo info = ShadowWifiInfo.newInstance();
		// Wi-Fi counts only when enabled and the connection has an address; the later blank
		// WifiInfo has none.
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.2"));
		shadowOf(wm).setConnectionInfo(info);
		wm.setWifiEnabled(true);
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_HSPA);
		assertEquals("WIFI", u.getPhoneUseNetWorkType());
		wm.setWifiEnabled(false);
		// With Wi-Fi off the label is the telephony network type's name.
		assertEquals("HSPA", u.getPhoneUseNetWorkType());
		wm.setWifiEnabled(true);
		shadowOf(wm).setConnectionInfo(ShadowWifiInfo.newInstance());
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		// LTE has no name in the method's table, so it yields UNKNOW followed by the numeric type,
		// 13 here; type 0 yields plain UNKNOW.
		assertEquals("UNKNOW13", u.getPhoneUseNetWorkType());
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_UNKNOWN);
		assertEquals("UNKNOW", u.getPhoneUseNetWorkType());
	}

	@Test
	public void channelAndPayInfoComeFromMmiapXml() {
		assertEquals("1000000000", u.getChannel());
		assertEquals(Collections.singletonMap("channel", "1000000000"), u.getPGPayInfo("mmiap.xml"));
		// A missing file gives an empty map rather than an exception.
		assertTrue(u.getPGPayInfo("absent.xml").isEmpty());
	}

	@Test
	public void md5GivesThirtyTwoPaddedHexDigits() {
		// Known MD5 digests; the second starts with 0, proving each byte is padded to two hex
		// digits.
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", u.md5(""));
		assertEquals("0cc175b9c0f1b6a831c399e269772661", u.md5("a"));
	}

	@Test
	public void postReturnsTheBodyOnlyFor200() throws Exception {
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A one-slot array lets the handler lambda hand the request body back to the test.
		String[] got = new String[1];
		s.createContext("/ok", x -> {
			got[0] = new String(x.getRequestBody().readAllBytes(), "UTF-8");
			byte[] b = "done".getBytes();
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		s.createContext("/no", x -> {
			x.sendResponseHeaders(404, 2);
			x.getResponseBody().write("no".getBytes());
			x.close();
		});
		s.start();
		try {
			String base = "http://127.0.0.1:" + s.getAddress().getPort();
			assertEquals("done", u.sendMessageToServerByPostFun(base + "/ok",
					Arrays.asList(new BasicNameValuePair("a", "1"), new BasicNameValuePair("n", "大头"))));
			// The form is URL-encoded as UTF-8, so each of the two Chinese characters becomes
			// three percent-escaped bytes.
			assertEquals("a=1&n=%E5%A4%A7%E5%A4%B4", got[0]);
			// A non-200 answer yields an empty string even though the server sent a body.
			assertEquals("", u.sendMessageToServerByPostFun(base + "/no", Arrays.asList(new BasicNameValuePair("a", "1"))));
		} finally {
			s.stop(0);
		}
	}
}
