/*
 * Checks EvmeNexUtils: the channel and device pair from gainChannelDeviceZip, resource lookup by
 * name and type, and the operator chosen from the subscriber id.
 */
package com.EvmeNex.Utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.telephony.TelephonyManager;

import com.EvmeNex.BigHeadBattle.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class EvmeNexUtilsTest {
	private final EvmeNexUtils u = EvmeNexUtils.getInstance(RuntimeEnvironment.getApplication());

	@Test
	public void channelAndDeviceComeFromTheOpLibMarkName() {
		assertArrayEquals(new String[] {"qihoo360", "common"}, u.gainChannelDeviceZip());
	}

	@Test
	public void resourcesResolveToRIdsAndUnknownNamesToZero() {
		assertEquals(R.drawable.logo2, u.getResources("logo2", "drawable"));
		// An unknown name gives 0 rather than an exception.
		assertEquals(0, u.getResources("logo9", "drawable"));
	}

	@Test
	public void mobileTypeLogsNoImsiAndIsChinaMobileWithoutThePhonePermission() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowTelephonyManager tm = shadowOf(app.getSystemService(TelephonyManager.class));
		tm.setSubscriberId("460031234567890");
		// A new instance, not the singleton, so the current subscriber id is read.
		assertEquals(EvmeNexUtils.MobileType.MOBILE_TYPE_DX, new EvmeNexUtils(app).GetMobileType());
		// The subscriber id itself must never reach the log.
		assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("460031234567890")));

		// Without permission to read phone state the id can't be read, and the type falls back to
		// MOBILE_TYPE_YD.
		tm.setReadPhoneStatePermission(false);
		assertEquals(EvmeNexUtils.MobileType.MOBILE_TYPE_YD, new EvmeNexUtils(app).GetMobileType());
	}
}
