/*
 * Runs MyCrashHandler end to end. A local HttpServer records each request in a queue, and the
 * handler is installed as the JVM default uncaught-exception handler, aimed at that server.
 * Exceptions are passed to the handler directly. The test splits the multipart body into its parts
 * and checks them, then idles the main looper until the saved screenshot is deleted and the dialog
 * is up. A second crash, with the screenshot folder replaced by a plain file, shows the report
 * still goes out without the image.
 */
package com.EvmeNex.Log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.EvmeNex.YeHuo.Agent;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The crash handler: screenshot and crash JSON uploaded as one multipart POST, then the crash dialog. */
@RunWith(RobolectricTestRunner.class)
public class MyCrashHandlerTest {
	@Test
	public void crashUploadsReportAndScreenshotThenShowsDialog() throws Exception {
		// Capacity one is enough because each crash is polled before the next, and add would throw
		// on a full queue.
		BlockingQueue<String> posts = new ArrayBlockingQueue<>(1);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/bug", ex -> {
			// ISO-8859-1 maps each byte to one char, so PNG bytes survive as text and the bug part
			// can later be re-decoded as UTF-8.
			posts.add(ex.getRequestMethod() + "\n" + ex.getRequestHeaders().getFirst("Content-Type") + "\n"
					+ new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		server.start();
		// init replaces the JVM-wide default handler, so the finally block puts this one back for
		// later tests.
		Thread.UncaughtExceptionHandler jvm = Thread.getDefaultUncaughtExceptionHandler();
		try {
			Agent agent = Robolectric.buildActivity(Agent.class).setup().get();
			MyCrashHandler.instance().init(agent, "http://127.0.0.1:" + server.getAddress().getPort() + "/bug");
			// Calling the handler directly reports a crash without really throwing on the test
			// thread.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("boom"));
			String post = posts.poll(10, TimeUnit.SECONDS);
			assertNotNull("no upload", post);
			assertTrue(post.startsWith("POST\nmultipart/form-data"));
			JSONObject bug = new JSONObject(new String(part(post, "bug").getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			assertEquals("boom", bug.getString("reason"));
			assertTrue(bug.getString("callStackSymbols").contains("MyCrashHandlerTest"));
			assertTrue(bug.has("name") && bug.has("time"));
			assertTrue(part(post, "fileField").startsWith("\u0089PNG"));

			File pic = new File(agent.getFilesDir(), "crash/" + bug.getString("time") + ".png");
			assertTrue(pic.exists());
			// The picture is removed by work posted to the main looper, so the looper is idled in
			// 20 ms steps for at most 5 seconds until the file is gone.
			for (long end = System.currentTimeMillis() + 5000; pic.exists() && System.currentTimeMillis() < end; Thread.sleep(20)) {
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertFalse(pic.exists());
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("程序崩溃了...", shadowOf(dialog).getMessage().toString());
			assertEquals("确定", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());

			// a screenshot that cannot be saved: the report goes up alone
			File dir = pic.getParentFile();
			// A plain file named like the folder makes saving the next screenshot fail.
			assertTrue(dir.delete() && dir.createNewFile());
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("boom2"));
			post = posts.poll(10, TimeUnit.SECONDS);
			assertNotNull("no upload without screenshot", post);
			assertTrue(part(post, "bug").contains("boom2"));
			assertFalse(post.contains("name=\"fileField\""));
			// About half a second of idling lets the second crash's queued main-looper work run
			// before the handler is restored.
			for (int i = 0; i < 25; i++, Thread.sleep(20)) {
				shadowOf(Looper.getMainLooper()).idle();
			}
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(jvm);
			server.stop(0);
		}
	}

	/** The body of the multipart part named name. */
	private static String part(String post, String name) {
		// Finds the part's name header, skips past its blank line (+4 for CRLF CRLF) and stops at
		// the next CRLF plus boundary dashes, so name="bug" CRLF CRLF {} CRLF --x gives {}.
		int from = post.indexOf("\r\n\r\n", post.indexOf("name=\"" + name + "\"")) + 4;
		return post.substring(from, post.indexOf("\r\n--", from));
	}
}
