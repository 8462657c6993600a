/*
 * Holds the current pay type as a mutable static shared across the program, along with the
 * constants it can take.
 */
package com.EvmeNex.Pay;

public class PayConfig {
	
	public static int PayType = PayConfig.YD;
	
	public static final int HX = 0;
	/**
	 * 中国移动
	 */
	public static final int YD = 1;
	/**
	 * 中国联通  
	 */
	public static final int LT = 2;
	/**
	 * 中国电信
	 */
	public static final int DX = 3;
	
	public static String getChargeType() {
		String chargeType = "";
		// Any value outside 0 to 3 yields an empty label.
		switch (PayType) {
		case HX:
			chargeType = "HX";
			break;

		case YD:
			chargeType = "YD";
			break;
			
		case LT:
			chargeType = "LT";
			break;
			
		case DX:
			chargeType = "DX";
			break;
			
		default:
			break;
		}
		return chargeType;
	}
}
