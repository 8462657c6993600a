/*
 * Decides whether a logged-in user must pass real-name verification, launches the verification
 * screen, and syncs the verification status from the server into RealNameStore. The decision rests
 * on an integer code from ApkPluggingManager together with the stored per-user verified flag. The
 * user id comes from LoginInfo's static login fields or from the caller. When the launched screen
 * finishes, the user is recorded as verified before the caller's callback runs.
 */
package com.qihoo.gamecenter.sdk.social.plugin.realname;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.log.LogUtil;
import com.qihoo.gamecenter.sdk.common.request.RequestCallback;
import com.qihoo.gamecenter.sdk.login.plugin.register.realname.RealNameStatusRequest;
import com.qihoo.gamecenter.sdk.login.plugin.store.RealNameStore;
import com.qihoo.gamecenter.sdk.login.plugin.util.ActivityLauncher;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.login.plugin.util.StatReporter;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RealNameUtils {

    /**
     * 判断是否弹出实名认证dialog
     */
    public static boolean isRealNameRequired(Context context, String userId) {
        // Code 1 requires verification only when the user is not yet verified. Codes 2 and 3
        // always require it, and any other code never does. A null context or incomplete login
        // info returns false before the code is read.
        boolean hasShow = false;
        if (context == null || !isLoginInfoComplete()) {
            return false;
        }
        int paySMZcode = ApkPluggingManager.getInstance().getPaySMZcode();
        switch (paySMZcode) {
            case 1:
                // 用户尚未认证时才需要认证
                if (!RealNameStore.isRealNameVerified(context, userId)) {
                    hasShow = true;
                }
                break;
            case 2:
                hasShow = true;
                break;
            case 3:
                hasShow = true;
                break;
            default:
                break;
        }
        return hasShow;
    }

    public static boolean isRealNameVerificationPending(Context context, String userid) {
        // Short-circuit evaluation means shouldPrompt is consulted only when verification is
        // actually required.
        return (isRealNameRequired(context, userid) && RealNameStore.shouldPrompt(context, userid));
    }

    /**
     * Uses the same code mapping as isRealNameRequired, but takes the user id from LoginInfo and
     * skips the login-completeness check. It returns true exactly when a verification launch was
     * started.
     */
    public static boolean checkRealNameOnLogin(Activity activity, final IDispatcherCallback callback) {
        boolean hasShow = false;
        int paySMZcode = ApkPluggingManager.getInstance().getPaySMZcode();
        switch (paySMZcode) {
            case 1:
                // 用户尚未认证时才需要认证
                if (!RealNameStore.isRealNameVerified(activity, LoginInfo.getQihooId())) {
                    hasShow = true;
                    if (activity != null && activity instanceof Activity) {
                        // The activity is finished before the launch, yet the same activity is
                        // still passed as the context for launching and for stats.
                        activity.finish();
                    }
                    launchRealNameVerify(LoginInfo.getQihooId(), activity, paySMZcode, callback);
                }
                break;
            case 2:
            case 3: {
                LogUtil.debug("RealNameRegisterUtils", "每次登录认证和不可直接跳过");
                hasShow = true;
                if (activity != null && activity instanceof Activity) {
                    activity.finish();
                }
                launchRealNameVerify(LoginInfo.getQihooId(), activity, paySMZcode, callback);
                break;
            }

            default:
                break;
        }
        return hasShow;
    }

    /**
     * 实名认证入口
     */
    protected static void launchRealNameVerify(final String qihooId, final Activity activity, final int smrzCode, final IDispatcherCallback callback) {
        // 投放统计日志
        StatReporter.reportWithValue(activity, 3, smrzCode + "");
        // The completion callback captures qihooId, so the verified flag goes to the user the
        // screen was opened for, whatever data comes back.
        ActivityLauncher.launch(activity, buildRealNameIntent(activity, qihooId, smrzCode), new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                RealNameStore.setRealNameVerified(activity, true, qihooId);
                StatReporter.report(activity, 1);
                if (callback != null) {
                    callback.onFinished(data);
                }
            }
        });
    }

    private static Intent buildRealNameIntent(Context context, String qihooId, int smrzCode) {
        Bundle bundle = new Bundle();
        // True only for landscape; portrait or an undefined orientation gives false. Context must
        // be non-null because its resources are read here.
        bundle.putBoolean("screen_orientation", context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        bundle.putString("qihoo_user_id", qihooId);
        bundle.putString("ui_background_pictrue", "");
        bundle.putInt("function_code", 260);
        bundle.putInt("smrzCode_", smrzCode);
        bundle.putInt("smrzCode_style", 1);
        Intent intent = new Intent();
        // Only this flag goes directly on the intent; every other value travels in the bundle
        // merged below.
        intent.putExtra("is_in_sdk_call", true);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * 判断是否可请求实名状态
     */
    protected static boolean isLoginInfoComplete() {

        String authtoken = LoginInfo.getAuthToken();
        String authorize = LoginInfo.getAuthorize();
        String qhid = LoginInfo.getQihooId();
        // All three values must be non-empty. Null or "" for any of them makes this false.
        return !TextUtils.isEmpty(authtoken) && !TextUtils.isEmpty(authorize) && !TextUtils.isEmpty(qhid);
    }

    public static void queryRealNameStatus(final Context context) {
        if (context == null) {
            return;
        }
        // The authorize value and id are read once, when the request is built.
        RealNameStatusRequest realNameRequest = new RealNameStatusRequest(context,
                LoginInfo.getAuthorize(), LoginInfo.getQihooId());
        try {
            realNameRequest.request(new RequestCallback() {
                @Override
                public void onResult(String result, Context context) {
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject json = new JSONObject(result);
                            // optInt returns 0 when error_code is absent, so a response without
                            // that key is treated as success.
                            if (json.optInt("error_code") == 0) {
                                // getJSONObject and getJSONArray throw JSONException when the key
                                // is missing, and the catch below handles that.
                                JSONObject content = json.getJSONObject("content");
                                if (null != content) {
                                    JSONArray ret = content.getJSONArray("ret");
                                    if (null != ret && ret.length() > 0) {
                                        // Only the first entry's status is used. A missing status
                                        // reads as 0.
                                        int status = ret.getJSONObject(0).optInt("status");
                                        // The id is read again when the response arrives, so the
                                        // status is saved under whoever is logged in at that
                                        // moment.
                                        RealNameStore.saveRealNameStatus(context, status, LoginInfo.getQihooId());
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Failures while sending the request are printed and swallowed, and nothing is stored.
            e.printStackTrace();
        }

    }

}
