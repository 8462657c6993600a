/*
 * Checks that getChargeType maps the static PayType to its label, and an unknown type such as 9 to
 * an empty string.
 */
package com.EvmeNex.Pay;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PayConfigTest {
	@Test
	public void chargeTypeFollowsPayType() {
		int[] types = {PayConfig.HX, PayConfig.YD, PayConfig.LT, PayConfig.DX, 9};
		String[] names = {"HX", "YD", "LT", "DX", ""};
		for (int i = 0; i < types.length; i++) {
			PayConfig.PayType = types[i];
			assertEquals(names[i], PayConfig.getChargeType());
		}
	}
}
