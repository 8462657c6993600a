/*
 * Builds EvmeNexPay on an activity whose SIM subscriber id sets the operator, then looks pay
 * entries up by id.
 */
package com.EvmeNex.Pay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.telephony.TelephonyManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The pay list of EvmeNexPay on a China Unicom SIM (ids offset by 100). */
@RunWith(RobolectricTestRunner.class)
public class PayListTest {
	@Test
	public void packsAreFoundByIdWithTheOperatorOffset() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		// The subscriber id must be set before getInstance, which reads the operator when it
		// builds the list.
		shadowOf(act.getApplicationContext().getSystemService(TelephonyManager.class)).setSubscriberId("460010123456789");
		EvmeNexPay pay = EvmeNexPay.getInstance(act);
		assertEquals("大头新手礼包", pay.GetPayBeanByPayID("212").getPayName());
		// The unshifted id 112 now misses, as does the unknown 999; both return null rather than
		// throwing.
		assertNull(pay.GetPayBeanByPayID("112"));
		assertNull(pay.GetPayBeanByPayID("999"));
	}
}
