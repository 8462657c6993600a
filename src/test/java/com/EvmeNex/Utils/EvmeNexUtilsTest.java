package com.EvmeNex.Utils;

import static org.junit.Assert.*;

import com.EvmeNex.BigHeadBattle.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
		assertEquals(0, u.getResources("logo9", "drawable"));
	}
}
