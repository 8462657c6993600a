/*
 * Holds fixed strings shared by the logging code: endpoints for payment, login and
 * channel-configuration requests, a preferences file name, an environment tag, a key and an
 * identifier.
 */
package com.EvmeNex.Log;

public class PushConstant {

	// **********支付传回********************
	public static final String FIR_INSTALL_ACTION = "login_hjdt";
	public static final String FIR_INSTALL_CLIENT = "fir_install_client";
	public static final String Pay_address_prefix = "http://stats.example/order_manager/pay_hjdt.php";
	// **********  登录信息传回  ********************
	public static final String Login_address_prefix = "http://stats.example/order_manager/login.php";
	// **********  Android获取ChannelID*****************
	public static final String Config_address_prefix = "http://config.example/1.5/get_channel_iap_status.php";

	/**
	 * Name of the preferences file that PushRelaxUtils opens in its constructor; no other constant
	 * here is read by the code shown.
	 */
	public static final String PUSH_SHARED_FILE = "shared_file";
	public static final String ENVTYPE = "PRD";//环境类型
	public static final String K = "YOUR_SECRET_KEY";//秘钥
	public static final String IDG = "20160118";  
}
