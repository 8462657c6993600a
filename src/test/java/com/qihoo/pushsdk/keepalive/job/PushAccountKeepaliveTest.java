/*
 * Checks that enabling account-sync keep-alive in PushKeepaliveManager turns on the SyncService
 * and AuthenticationService components and adds an account whose type is the package name plus
 * ".push". Disabling it must set both components to the disabled state.
 */
package com.qihoo.pushsdk.keepalive.job;

import static org.junit.Assert.assertEquals;

import android.accounts.AccountManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.qihoo.pushsdk.keepalive.account.AuthenticationService;
import com.qihoo.pushsdk.keepalive.account.SyncService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushAccountKeepaliveTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private int state(Class<?> cls) {
		// Returns one of PackageManager's COMPONENT_ENABLED_STATE values for the component of this
		// app named by cls.
		return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, cls));
	}

	@Test
	public void accountSyncKeepAliveEnablesServicesAndAddsAccountAndDisablesThem() {
		PushKeepaliveManager.getInstance(app).enableAccountSyncKeepAlive(true);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(SyncService.class));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(AuthenticationService.class));
		// Index 0 expects the enable call to have added an account; with none, this throws instead
		// of failing the assertion.
		assertEquals(app.getPackageName() + ".push", AccountManager.get(app).getAccounts()[0].type);

		PushKeepaliveManager.getInstance(app).enableAccountSyncKeepAlive(false);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(SyncService.class));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(AuthenticationService.class));
	}
}
