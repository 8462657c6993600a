/*
 * Runs the push service with Agent as the game. Settings made through Agent reach SysService by
 * replaying each started-service intent. The wall clock is moved to chosen times of day, and a
 * minute-tick broadcast makes the service check its entries. Each tick takes and cancels one
 * notification id, so later ticks start clean.
 */
package com.EvmeNex.YeHuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.Time;

import com.EvmeNex.BigHeadBattle.R;
import com.EvmeNex.Log.PushRelaxUtils;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** Pushes: Agent's SetPushSwitch/SetPushTime start SysService, which posts on the minute tick. */
@RunWith(RobolectricTestRunner.class)
public class SysServiceTest {
	/**
	 * Milliseconds in a day, used to fold the zone offset into range.
	 */
	private static final long DAY = 86_400_000L;
	/**
	 * Saved so restoreZone can undo the zone that clock installs.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<Agent> game;
	private ServiceController<SysService> service;
	/**
	 * Grows by one for each delivered start, as the platform numbers them.
	 */
	private int startId;

	@Before
	public void startGame() {
		game = Robolectric.buildActivity(Agent.class).setup();
		service = Robolectric.buildService(SysService.class).create();
		deliver();
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** Hands the services that the app started to SysService, as Android does. */
	private void deliver() {
		Intent it;
		while ((it = shadowOf(app).getNextStartedService()) != null) {
			// Starting with the app's own intent makes the service act on exactly what Agent sent.
			service.withIntent(it).startCommand(0, ++startId);
		}
	}

	/** Sets the device's wall clock to hh:mm:30 (time zone for the app's own clock, Robolectric's clock for Time). */
	private void clock(int hh, int mm) {
		// For clock(10, 0): 600 minutes is 36,000,000 ms, plus 30,000 gives 36,030,000 ms after
		// midnight.
		long wall = (hh * 60 + mm) * 60_000L + 30_000;
		// The offset that makes the current UTC instant read as that wall time, folded into 0 up
		// to one day.
		long off = Math.floorMod(wall - System.currentTimeMillis(), DAY);
		// Offsets over half a day become negative, keeping the zone within twelve hours either
		// side.
		TimeZone.setDefault(new SimpleTimeZone((int) (off > DAY / 2 ? off - DAY : off), "test"));
		Time t = new Time();
		// Time's month is zero-based, so month 0 with day 1 is the first day of the year.
		t.set(30, mm, hh, 1, 0, 2030);
		SystemClock.setCurrentTimeMillis(t.toMillis(false));
	}

	private Notification tick(int id) {
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		// Idling delivers the broadcast to the service on the main thread.
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(id);
		// Cancelling makes the next tick show only a newly posted notification.
		nm.cancel(id);
		return n;
	}

	/** Moves a stored entry's due time back, as if that many minutes had passed. */
	private void minutesPass(int slot, int minutes) {
		PushRelaxUtils sp = PushRelaxUtils.getInstance(app);
		// Slot 3 is stored under Push3Time.
		String key = "Push" + slot + "Time";
		// Subtracting 5 minutes, 300,000 ms, makes an entry set 5 minutes ahead due now.
		sp.commit(key, sp.getLongValueFromSp(key, 0) - minutes * 60_000L);
	}

	@Test
	public void storedEntryIsPostedOnceWhenDueAndOpensAgent() throws Exception {
		game.get().SetPushSwitch(1);
		// Fields are slot, minutes, title and text: slot 3 is due 5 minutes later.
		game.get().SetPushTime("3;5;标题;正文");
		// Pausing puts the game in the background, where posting is allowed.
		game.pause();
		deliver();
		clock(10, 0);
		assertNull(tick(3));
		minutesPass(3, 5);
		Notification n = tick(3);
		assertEquals("标题", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("正文", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.app_icon, n.icon);
		// Sending the content intent opens Agent.
		n.contentIntent.send();
		assertEquals(Agent.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// Once posted, the entry is not posted again.
		assertNull(tick(3));
	}

	@Test
	public void nothingPostedWhenSwitchOffInForegroundBeforeSevenOrEntryShort() throws Exception {
		game.get().SetPushSwitch(1);
		game.get().SetPushTime("3;5;标题;正文");
		deliver();
		minutesPass(3, 5);
		clock(6, 59);
		game.pause();
		// 6:59 is too early, so even a due entry in the background stays unposted.
		assertNull(tick(3));
		clock(10, 0);
		game.resume();
		// In the foreground nothing is posted.
		assertNull(tick(3));
		game.pause();
		game.get().SetPushSwitch(0);
		deliver();
		// With the switch off the due entry waits; switching back on posts it.
		assertNull(tick(3));
		game.get().SetPushSwitch(1);
		deliver();
		assertNotNull(tick(3));
		game.get().SetPushTime("4;0;标题");
		deliver();
		// An entry missing its text is never posted.
		assertNull(tick(4));
	}

	@Test
	public void dailyMessagesAtSevenNoonAndEight() {
		game.get().SetPushSwitch(1);
		game.pause();
		deliver();
		// Hour and notification id pairs: 7 gives 100, 12 gives 101, 20 gives 102.
		int[][] at = { { 7, 100 }, { 12, 101 }, { 20, 102 } };
		for (int[] a : at) {
			clock(a[0], 0);
			assertNotNull(tick(a[1]));
		}
	}
}
