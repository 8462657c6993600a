/*
 * Keeps a single instance bound to the application context and answers device and packaging
 * questions from it. It sorts the SIM subscriber ID into a MobileType by prefix and caches the
 * answer in a static field. It also reads a channel and a device name from the name of a marker
 * file under assets/opLib. Resource IDs are looked up by name in the app's own package.
 */
package com.EvmeNex.Utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.telephony.TelephonyManager;
import android.util.Log;

//工具类
public class EvmeNexUtils {
	private static final String TAG = "EvmeNexUtils";
	/**
	 * Turns Debug_e output on or off for the whole class.
	 */
	private static boolean debug_flag = true;
	//移动 1 联通 2 电信 3 没获取到 4
	public enum MobileType {
		MOBILE_TYPE_YD(1),
		MOBILE_TYPE_LT(2),
		MOBILE_TYPE_DX(3),
		MOBILE_TYPE_NONE(4);
		/**
		 * The numeric code from the comment above, exposed through value().
		 */
		private int value = 0;
		private MobileType(int value) {
			this.value = value;
		}

		public int value() {
			return this.value;
		}
	}
	private static EvmeNexUtils mUtils;

	private Context mContext;

	/**
	 * Static, so all instances share it; the constructor resets it to MOBILE_TYPE_NONE, which
	 * makes the next GetMobileType call detect the type again.
	 */
	private static MobileType mMobileType;

	public EvmeNexUtils(Context context) {
		mContext = context;
		mMobileType = MobileType.MOBILE_TYPE_NONE;
	}

	public static void Debug_e(String tag, String msg) {
		if (debug_flag) {
			Log.e(tag, msg);
		}
	}

	/**
	 * The application context of the first context passed is kept for the process lifetime; later
	 * calls ignore their argument.
	 */
	public static EvmeNexUtils getInstance(Context context) {
		if (mUtils == null) {
			mUtils = new EvmeNexUtils(context.getApplicationContext());
		}
		return mUtils;
	}

	public MobileType GetMobileType() {
		// MOBILE_TYPE_NONE means the type is not yet detected; every branch below stores another
		// value, so detection runs once until the constructor resets it.
		if (EvmeNexUtils.mMobileType != MobileType.MOBILE_TYPE_NONE) {
			return EvmeNexUtils.mMobileType;
		}
		TelephonyManager manager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// Reading the subscriber ID needs the phone state permission; without it the type is
		// undetermined. Only the operator prefix (MCC and MNC) is logged.
		String imsi = null;
		try {
			imsi = manager.getSubscriberId();
		} catch (SecurityException e) {
		}
		Debug_e(TAG, imsi == null ? "" : imsi.substring(0, Math.min(5, imsi.length())));
		if (imsi != null && !imsi.equals("")) {
			if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
				EvmeNexUtils.mMobileType = MobileType.MOBILE_TYPE_YD;
			}
			else if (imsi.startsWith("46001") || imsi.startsWith("46006")) {
				EvmeNexUtils.mMobileType = MobileType.MOBILE_TYPE_LT;
			}
			else if (imsi.startsWith("46003") || imsi.startsWith("46005")) {
				EvmeNexUtils.mMobileType = MobileType.MOBILE_TYPE_DX;
			}
			else {
				// An unknown prefix falls back to MOBILE_TYPE_YD, as does a missing ID below, so
				// this method never returns MOBILE_TYPE_NONE.
				EvmeNexUtils.mMobileType = MobileType.MOBILE_TYPE_YD;
			}
		}
		else {
			EvmeNexUtils.mMobileType = MobileType.MOBILE_TYPE_YD;
		}
		return EvmeNexUtils.mMobileType;
	}
	
	// 通过assets/opLib目录下的文件命名规则获取渠道和机型
	public String[] gainChannelDeviceZip() {
		String[] result = null;
		final AssetManager assetManager = mContext.getAssets();
		final String OP_MARK_SOURCE = "opChannelDeviceMark_";
		final String OP_MARK_END = ".xml";
		
		boolean hasOpMark = false;
		// 查找是否有运营标记
		try {
			String[] fileNames = assetManager.list("opLib");
			int counter = 0;
			for (; counter < fileNames.length; counter ++) {
				String name = fileNames[counter];
				// The marker may occur anywhere in the name, but the parse below assumes the name
				// begins with it.
				if (name.lastIndexOf(OP_MARK_SOURCE) != -1) {
					hasOpMark = true;
					break;
				}
			}
			
			// 无运营标记
			if (!hasOpMark) {
				return result;
			}
			
			// 有运营标记：从标记文件名中解析渠道和机型
			String zipName = fileNames[counter];
			String channelAndDevice = zipName.substring(OP_MARK_SOURCE.length(), 
					zipName.length() - OP_MARK_END.length());
			if (channelAndDevice != null) {
				int lineIndex = channelAndDevice.indexOf("_");
				String channel = channelAndDevice.substring(0, lineIndex);
				String device = channelAndDevice.substring(lineIndex + 1, channelAndDevice.length());
				if (channel != null && device != null) {
					result = new String[]{channel, device};
				}
			}
		} catch (Exception e) {
		}

		return result;
	}
	
	/**
	 * Looks a resource up by name and type in the app's own package; getIdentifier returns 0 when
	 * no such resource exists.
	 */
	public int getResources(String name,String type){
		String packageName = mContext.getPackageName();
		return mContext.getResources().getIdentifier(name, type, packageName);
	}
	
	
}
