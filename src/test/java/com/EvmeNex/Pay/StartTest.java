/*
 * Launches Agent the way the platform does, with PayServer running, and waits until login has
 * stored eq_user in the shared service config. It then checks the first screen: the splash image
 * above the game view, 360_init set to 1, the pay SDK's exit flag and function JSON, and the
 * access token. Finally the SysService start request is delivered to a built service.
 */
package com.EvmeNex.Pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.EvmeNex.BigHeadBattle.R;
import com.EvmeNex.YeHuo.Agent;
import com.EvmeNex.YeHuo.SysService;
import com.eq4096.up.core.service;
import com.eq4096.up.server.PayServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The start: Agent launched as Android launches it, with the pay-server stand-in up; its log goes to stdout. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startShowsSplashSetsUp360AndLogsIn() throws Exception {
		ShadowLog.stream = System.out;
		PayServer.start();
		// Proves Robolectric created MyApplication, so its start-up code ran before Agent.
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
		Agent agent = Robolectric.buildActivity(Agent.class).setup().get();
		// Polls up to 200 times at 50 ms, 10 seconds in all, for eq_user to appear in the config.
		for (int i = 0; i < 200 && !service.pthis.config.has("eq_user"); i++) {
			Thread.sleep(50);
		}
		// Runs main-thread work queued during start-up, such as adding the splash.
		shadowOf(Looper.getMainLooper()).idle();

		ViewGroup unity = (ViewGroup) ((ViewGroup) agent.findViewById(android.R.id.content)).getChildAt(0);
		ImageView splash = (ImageView) unity.getChildAt(0);
		assertEquals(R.drawable.logo1, shadowOf(splash.getDrawable()).getCreatedFromResId());
		assertEquals(1, service.pthis.config.getInt("360_init"));
		assertTrue(PaySDKHX.isSupportExit);
		assertFalse(PaySDKHX.funcJsonStr.isEmpty());
		assertTrue(service.pthis.config.getJSONObject("eq_user").has("access_token"));

		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(SysService.class.getName(), started.getComponent().getClassName());
		// Delivering the recorded intent shows SysService accepts the start Agent asked for.
		Robolectric.buildService(SysService.class, started).create().startCommand(0, 1);
	}
}
