/*
 * Process-wide singleton that switches two keep-alive paths on or off: the scheduled jobs through
 * PushJobServiceHelper, and account sync by enabling SyncService and AuthenticationService and
 * adding an account through PushAccountManager. The public static flags are plain mutable
 * settings; persistedJobs is read by PushJobServiceHelper.scheduleJob each time a job is built.
 * Failures in either path are caught and logged or printed, never passed to the caller.
 */
package com.qihoo.pushsdk.keepalive.job;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.qihoo.pushsdk.keepalive.account.AuthenticationService;
import com.qihoo.pushsdk.keepalive.account.PushAccountManager;
import com.qihoo.pushsdk.keepalive.account.SyncService;
import com.qihoo.pushsdk.log.PushLog;

public class PushKeepaliveManager {
    /**
     * job保活
     */
    public static boolean persistedJobs = false;//持久化

    public static boolean accountSyncEnabled = true;

    public static boolean jobKeepAliveEnabled = true;


    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile PushKeepaliveManager instance;

    private Context context;

    private PushKeepaliveManager(Context context) {
        this.context = context;
    }

    /**
     * Only the first call's context is kept for the life of the process; contexts passed to later
     * calls are ignored.
     */
    public static PushKeepaliveManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PushKeepaliveManager.class) {
                if (instance == null) {
                    instance = new PushKeepaliveManager(context);
                }
            }
        }
        return instance;
    }

    public void enableJobServiceKeepAlive(boolean flag) {
        PushLog.debug("PushKeepaliveManager", String.format("enableJobServiceKeepAlive enable:%b", flag));
        initJobService(context, flag);
    }

    private static void initJobService(Context context, boolean enabled) {
        try {
            PushLog.debug("PushKeepaliveManager", "initJobService sdk int:" + Build.VERSION.SDK_INT);
            // Below API 21 the flag is ignored and the component with this fixed class name is
            // always disabled.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                PackageManager pm = context.getPackageManager();
                pm.setComponentEnabledSetting(new ComponentName(context.getPackageName(),
                                "com.qihoo.pushsdk.cx.keepalive.PushJobSerivce"),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
            } else {
                PushJobServiceHelper.setEnabled(context, enabled);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void enableAccountSyncKeepAlive(boolean flag) {
        PushLog.debug("PushKeepaliveManager", String.format("enableAccountSyncKeepAlive enable:%b", flag));
        // When enabling, the components are switched on before the account is added; disabling
        // does not remove an existing account here.
        setSyncServicesEnabled(flag);
        if (flag) {
            PushLog.debug("PushKeepaliveManager","enableAccountSyncKeepAlive addPushAccount");
            PushAccountManager.addPushAccount(context);
        }
    }

    /**
     * Both services receive the same state, and the result is true whether or not an exception was
     * caught.
     */
    private boolean setSyncServicesEnabled(boolean enable) {
        try {
            PackageManager pm = context.getApplicationContext().getPackageManager();
            int stat = enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
            pm.setComponentEnabledSetting(new ComponentName(context.getApplicationContext().getPackageName(), SyncService.class.getName()), stat, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(new ComponentName(context.getApplicationContext().getPackageName(), AuthenticationService.class.getName()), stat, PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
            PushLog.debug("PushKeepaliveManager", e.getLocalizedMessage(), e);
        }
        return true;
    }
}
