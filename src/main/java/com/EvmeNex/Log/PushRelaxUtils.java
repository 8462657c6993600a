/*
 * Gathers device, app and network facts, keeps small typed values in one private SharedPreferences
 * file, parses bundled XML resources and posts form data to a server. The shared instance is
 * created once by getInstance with the application context. The constructor opens the preferences
 * file and its editor, so every get, commit and remove method relies on that step having run. Most
 * other methods are independent queries of system services or the package manager that return a
 * fallback value when the lookup fails.
 */
package com.EvmeNex.Log;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.WindowManager;

import com.EvmeNex.Utils.EvmeNexUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

public class PushRelaxUtils {
	private static final String TAG = "Utils";
	/**
	 * Set by the first getInstance call and never cleared.
	 */
	private static PushRelaxUtils mPushRelaxUtils;
	private Context mContext;
	/**
	 * Both this and the editor come from initSp; the editor is reused by every commit overload.
	 */
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;

	/**
	 * Public, so extra instances can exist besides the shared one; each opens the same preferences
	 * file.
	 */
	public PushRelaxUtils(Context context) {
		this.mContext = context;
		initSp(PushConstant.PUSH_SHARED_FILE);
	}

	/**
	 * The application context of the first caller is kept for the life of the process; later
	 * contexts are ignored.
	 */
	public static PushRelaxUtils getInstance(Context context) {
		if (mPushRelaxUtils == null) {
			mPushRelaxUtils = new PushRelaxUtils(context.getApplicationContext());
		}

		return mPushRelaxUtils;
	}

	/**
	 * Returns the hash of the app's first signing certificate, or -1 if the package lookup fails.
	 * Signature.hashCode is computed from the certificate bytes, so the value stays the same for
	 * one signing key.
	 */
	public int GetHashCode() {
		int _result = -1;
		// 得到signatures数值
		// 当前应用的包名
		String pkName = this.mContext.getPackageName();
		// 返回包括在包中的Signature信息
		// 此信息的的返回值根据getPackageManager().GET_SIGNATURES的位掩码有所不同
		PackageInfo packageinfo;
		try {
			packageinfo = this.mContext.getPackageManager().getPackageInfo(
					pkName, PackageManager.GET_SIGNATURES);
			// Only index 0 is read, so a package with several signers reports its first.
			_result = packageinfo.signatures[0].hashCode();
			Log.e(TAG, "GetHashCode:" + _result);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return _result;
	}

	/**
	 * Returns true when the package manager knows the name, including packages that are
	 * uninstalled but still have data, which GET_UNINSTALLED_PACKAGES includes.
	 * NameNotFoundException gives false.
	 */
	public boolean checkApkExist(String packageName) {
		try {

			mContext.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Each overload writes one key through the shared editor and commits synchronously, so the
	 * value is on disk when the call returns; a value of another type under the same key is
	 * replaced.
	 */
	public void commit(final String Key, int value) {
		editor.putInt(Key, value).commit();
	}

	public void commit(final String Key, long value) {
		editor.putLong(Key, value).commit();
	}

	public void commit(final String Key, String value) {
		editor.putString(Key, value).commit();
	}

	public void commit(final String Key, boolean value) {
		editor.putBoolean(Key, value).commit();
	}

	public boolean getBooleanValueFromSp(String key, boolean defValue) {
		return sharedPreferences.getBoolean(key, defValue);
	}

	/**
	 * 从打包时配置文件获取用户编辑的渠道
	 * 
	 * @return 渠道名
	 */
	public String getChannel() {
		// Reads mmiap.xml through the class loader and returns the text of the first channel
		// element. It returns an empty string when the resource is absent, the tag is absent or
		// parsing fails.
		String channel = "";
		InputStream ins = mContext.getClass().getClassLoader()
				.getResourceAsStream("mmiap.xml");
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(ins, "UTF-8");
			int type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				switch (type) {
				case XmlPullParser.START_TAG:
					if (parser.getName().equals("channel")) {
						// nextText moves past the closing tag; returning here skips the rest of
						// the document while the finally block still closes the stream.
						channel = parser.nextText();
						return channel;
					}
					break;
				}
				type = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (ins != null) {
					ins.close();
				}
			} catch (IOException e) {
			}
		}
		return channel;
	}

	public String getConfigChannel() {
		// Returns the manifest's UMENG_CHANNEL meta-data as text, falling back to EditorTest when
		// it is absent or empty or the lookup throws. An app with no meta-data has a null
		// metaData, and the resulting exception is caught into the same fallback.
		String channel = "EditorTest";
		try {
			ApplicationInfo appInfo = mContext.getPackageManager()
					.getApplicationInfo(mContext.getPackageName(),
							PackageManager.GET_META_DATA);
			Object umengChannel = appInfo.metaData
					.get("UMENG_CHANNEL");
			if (umengChannel != null) {
				channel = umengChannel.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (channel == null || channel.equals("")) {
			channel = "EditorTest";
		}
		EvmeNexUtils.Debug_e(TAG, "CHANNEL:" + channel);

		return channel;
	}

	public String getDensity() {
		// Returns the screen's pixel size as width*height, for example 720*1280; getPhoneScreen is
		// queried once for each dimension.
		return new StringBuffer().append(getPhoneScreen().widthPixels)
				.append("*").append(getPhoneScreen().heightPixels).toString();
	}

	// 取得设备ID
	public String getImeiNum() {
		TelephonyManager manage = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		return manage.getDeviceId();
	}

	// 取得用户SIM卡号
	public String getImsiNum() {
		TelephonyManager manage = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		return manage.getSubscriberId();
	}

	public int getIntValueFromSp(String key, int defValue) {
		return sharedPreferences.getInt(key, defValue);
	}

	public String getLanguage() {
		return mContext.getResources().getConfiguration().locale.getLanguage();
	}

	// 取得本机Mac地址
	public String getLocalMacAddress() {
		WifiManager wifi = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	public long getLongValueFromSp(String key, long defValue) {
		return sharedPreferences.getLong(key, defValue);
	}

	// 读取计费配置文件
	public HashMap<String, String> getPGPayInfo(String filename) {
		// Flattens a bundled XML resource into a tag-name to text map, ignoring attributes. A
		// failed parse returns whatever was collected before the failure, which may be an empty
		// map.
		HashMap<String, String> _infomap = new HashMap<String, String>();
		String key = "";
		String value = "";
		InputStream ins = mContext.getClass().getClassLoader()
				.getResourceAsStream(filename);
		XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
		try {
			parser.setInput(ins, "UTF-8"); // 设置输入流 并指明编码方式

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					// A key is taken from the most recent start tag and consumed by the first
					// non-whitespace text that follows it, so only leaf text is stored; a later
					// duplicate tag overwrites the earlier value.
					key = parser.getName();
					break;
				case XmlPullParser.TEXT:
					if (key != null && !(key.equals(""))
							&& parser.getText() != null
							&& !parser.isWhitespace()) {
						value = parser.getText();
						_infomap.put(key, value);
						// Example: in <a><b>1</b>2</a> only b=1 is stored, because the text 2
						// finds the key already cleared and is skipped.
						key = null;
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (ins != null) {
					ins.close();
				}
			} catch (IOException e) {
			}
		}
		return _infomap;
	}

	public String getPhoneAppVersion() {
		String versionName;
		PackageManager packageManager = mContext.getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = packageManager.getPackageInfo(
					mContext.getPackageName(), 0);
			// A caught lookup failure returns 1.0; a package with no versionName returns null.
			versionName = packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			versionName = "1.0";
		}
		return versionName;
	}

	public int getPhoneAppVersionCode() {
		int code = 0;
		PackageManager packageManager = mContext.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(
					mContext.getPackageName(), 0);
			// Stays 0 when the package lookup throws.
			code = packageInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return code;
	}

	public String getPhoneModle() {
		// Spaces become underscores, so a model reported as Model X 2 yields Model_X_2.
		return android.os.Build.MODEL.replace(" ", "_");
	}

	public DisplayMetrics getPhoneScreen() {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	// 取得 SIM 运营商类型
	public String getPhoneUseMobileType() {
		// Maps the SIM operator code to one of three short tags. Any other code, an empty code or
		// no operator returns null. The second service name is tried only when the standard
		// telephony lookup returns null.
		String ret = null;
		TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) {
			tm = (TelephonyManager) mContext
					.getSystemService("phone2");
		}
		String operator = tm.getSimOperator();
		if (operator != null && operator.length() > 0) {
			if (operator.equals("46000") || operator.equals("46002")
					|| operator.equals("46007")) {
				ret = "YD";
			} else if (operator.equals("46001") || operator.equals("46006")) {
				ret = "LT";
			} else if (operator.equals("46003") || operator.equals("46005")) {
				ret = "DX";
			}
		}

		return ret;
	}

	public String getPhoneUseNetWorkType() {
		String ret = null;
		// Calls through the static instance rather than this, so getInstance must have run before
		// this method is used.
		boolean wifiopen = mPushRelaxUtils.isPhoneCurrWifiOpen();
		if (wifiopen) {
			ret = "WIFI";
		} else {
			TelephonyManager tm = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			switch (tm.getNetworkType()) {
			// 未知网络类型
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				ret = "UNKNOW";
				break;
			case TelephonyManager.NETWORK_TYPE_GPRS:
				ret = "GPRS";
				break;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				ret = "EDGE";
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
				ret = "UMTS";
				break;
			// CDMA: Either IS95A or IS95B
			case TelephonyManager.NETWORK_TYPE_CDMA:
				ret = "CDMA";
				break;
			// EVDO revision 0
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				ret = "EVDO_0";
				break;
			// EVDO revision A
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				ret = "EVDO_A";
				break;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				ret = "HSDPA";
				break;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				ret = "HSUPA";
				break;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				ret = "HSPA";
				break;
			case TelephonyManager.NETWORK_TYPE_IDEN:
				ret = "IDEN";
				break;
			default:
				// A type not listed above becomes UNKNOW followed by its number, e.g. type 13
				// gives UNKNOW13.
				ret = "UNKNOW" + tm.getNetworkType();
				break;
			}

		}
		return ret;
	}

	public String getProgramNameByPackageName(String pkgName) {
		PackageManager pm = mContext.getPackageManager();
		// Stays empty when the package is not installed; otherwise it holds the app's display
		// label.
		String name = "";
		try {
			name = pm.getApplicationLabel(
					pm.getApplicationInfo(pkgName,
							PackageManager.GET_META_DATA)).toString();
		} catch (PackageManager.NameNotFoundException e) {
		}
		return name;
	}

	public String getStringValueFromSp(String key, String defValue) {
		return sharedPreferences.getString(key, defValue);
	}

	/**
	 * Replaces both the preferences and the editor, so calling this with another name sends every
	 * later get and commit on this object to that file.
	 */
	public void initSp(String filename) {
		sharedPreferences = mContext.getSharedPreferences(filename,
				Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
	}

	// WIFI是否打开
	public boolean isPhoneCurrWifiOpen() {
		// True only when Wi-Fi is enabled and the connection has a non-zero IPv4 address, so an
		// enabled radio that is not yet connected gives false. A failure reading the connection
		// info counts as address 0.
		boolean net = false;
		WifiManager wiFiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);

		int ipAddress = 0;
		WifiInfo wifiInfo = null;
		try {
			wifiInfo = wiFiManager.getConnectionInfo();
		} catch (Exception e) {
		}
		if (wifiInfo == null) {
			ipAddress = 0;
		} else {
			ipAddress = wifiInfo.getIpAddress();
		}

		if ((wiFiManager.isWifiEnabled()) && (ipAddress != 0)) {
			net = true;
		}
		return net;
	}

	/**
	 * Hashes the UTF-8 bytes of the input and returns 32 lowercase hex digits.
	 */
	public String md5(String string) {
		byte[] hash;
		try {
			hash = MessageDigest.getInstance("MD5").digest(
					string.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}

		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			// toHexString drops leading zeros, so bytes below 0x10 get a padding 0; e.g. byte 0x0A
			// becomes 0a, not a.
			if ((b & 0xFF) < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}
		return hex.toString();
	}

	public void removeSpValueByKey(final String Key) {
		// Uses a fresh editor rather than the shared one, and commits synchronously.
		sharedPreferences.edit().remove(Key).commit();
	}

	// 以POST方式向服务器发送数据，返回响应内容
	public String sendMessageToServerByPostFun(String destUrl,
			List<? extends NameValuePair> nameValuePairs)
			throws ClientProtocolException, IOException {
		EvmeNexUtils.Debug_e(TAG, "destUrl----------:" + destUrl);
		EvmeNexUtils.Debug_e(TAG, "params------------:" + nameValuePairs.toString());

		HttpEntityEnclosingRequestBase requestBase;
		HttpResponse httpResponse;
		HttpClient httpClient;

		// Connect and read timeouts are both 15 seconds; a new client is built for each call and
		// the parameters are form-encoded as UTF-8.
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 1000 * 15);
		HttpConnectionParams.setSoTimeout(httpParams, 1000 * 15);

		httpClient = new DefaultHttpClient(httpParams);
		requestBase = new HttpPost(destUrl);
		requestBase.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));

		try {
			httpResponse = httpClient.execute(requestBase);
			// Any status other than 200 returns an empty string rather than throwing; network
			// failures still throw. Either way the client's connections are shut down.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// With no charset given, EntityUtils uses the charset the response declares and
				// falls back to ISO-8859-1.
				return EntityUtils.toString(httpResponse.getEntity());
			}
			return "";
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
}
