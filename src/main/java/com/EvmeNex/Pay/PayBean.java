/*
 * Data holder for one purchasable item: a lookup ID, a display name, a price kept as text,
 * per-carrier codes, four reserved codes and a repeatPay flag. The first constructor sets
 * repeatPay and leaves the reserved codes null. The second sets the reserved codes and leaves
 * repeatPay false. equals compares payID alone.
 */
package com.EvmeNex.Pay;

public class PayBean {
	/**
	 * 道具ID。Example  ToolID = 1
	 */
	String payID;
	/**
	 * 道具名称。Example  ToolID = "金币;Gold"
	 */
	String payName;
	/**
	 * 道具单价。Example ToolID = 100
	 */
	String payPrice;
	boolean repeatPay;
	
	
	/**
	 * Codes per carrier; PaySDKHX sends payIDForYD to the SDK whichever carrier the device uses.
	 */
	String payIDForYD;
	String payIDForLT;
	String payIDForDX;
	
	/**
	 * Set only by the ten-argument constructor or the setters; otherwise null.
	 */
	String payIDForReserved1;
	String payIDForReserved2;
	String payIDForReserved3;
	String payIDForReserved4;
	
	/**
	 * Used by EvmeNexPay's catalog, e.g. payID "124", price "600" and codes "2", "002", "TOOL2"
	 * for YD, LT and DX in that order.
	 */
	public PayBean(String payID, String payName, String payPrice,
			String payIDForYD, String payIDForLT, String payIDForDX, boolean repeatPay) {
		super();
		this.payID = payID;
		this.payName = payName;
		this.payPrice = payPrice;
		this.payIDForYD = payIDForYD;
		this.payIDForLT = payIDForLT;
		this.payIDForDX = payIDForDX;
		this.repeatPay = repeatPay;
	}

	
	
	public PayBean(String payID, String payName, String payPrice,
			String payIDForYD, String payIDForLT, String payIDForDX,
			String payIDForReserved1, String payIDForReserved2,
			String payIDForReserved3, String payIDForReserved4) {
		super();
		this.payID = payID;
		this.payName = payName;
		this.payPrice = payPrice;
		this.payIDForYD = payIDForYD;
		this.payIDForLT = payIDForLT;
		this.payIDForDX = payIDForDX;
		this.payIDForReserved1 = payIDForReserved1;
		this.payIDForReserved2 = payIDForReserved2;
		this.payIDForReserved3 = payIDForReserved3;
		this.payIDForReserved4 = payIDForReserved4;
	}



	public String getPayID() {
		return payID;
	}


	public void setPayID(String payID) {
		this.payID = payID;
	}


	public String getPayName() {
		return payName;
	}


	public void setPayName(String payName) {
		this.payName = payName;
	}


	public String getPayPrice() {
		return payPrice;
	}


	public void setPayPrice(String payPrice) {
		this.payPrice = payPrice;
	}


	public boolean isRepeatPay() {
		return repeatPay;
	}


	public void setRepeatPay(boolean repeatPay) {
		this.repeatPay = repeatPay;
	}


	public String getPayIDForYD() {
		return payIDForYD;
	}



	public void setPayIDForYD(String payIDForYD) {
		this.payIDForYD = payIDForYD;
	}



	public String getPayIDForLT() {
		return payIDForLT;
	}



	public void setPayIDForLT(String payIDForLT) {
		this.payIDForLT = payIDForLT;
	}



	public String getPayIDForDX() {
		return payIDForDX;
	}



	public void setPayIDForDX(String payIDForDX) {
		this.payIDForDX = payIDForDX;
	}



	@Override
	public String toString() {
		// Lists all ten fields, including reserved ones that stay null after the seven-argument
		// constructor.
		return "PayBean [payID=" + payID + ", payName=" + payName
				+ ", payPrice=" + payPrice + ", repeatPay=" + repeatPay
				+ ", payIDForYD=" + payIDForYD + ", payIDForLT=" + payIDForLT
				+ ", payIDForDX=" + payIDForDX + ", payIDForReserved1="
				+ payIDForReserved1 + ", payIDForReserved2="
				+ payIDForReserved2 + ", payIDForReserved3="
				+ payIDForReserved3 + ", payIDForReserved4="
				+ payIDForReserved4 + "]";
	}


	public String getPayIDForReserved1() {
		return payIDForReserved1;
	}



	public void setPayIDForReserved1(String payIDForReserved1) {
		this.payIDForReserved1 = payIDForReserved1;
	}



	public String getPayIDForReserved2() {
		return payIDForReserved2;
	}



	public void setPayIDForReserved2(String payIDForReserved2) {
		this.payIDForReserved2 = payIDForReserved2;
	}



	public String getPayIDForReserved3() {
		return payIDForReserved3;
	}



	public void setPayIDForReserved3(String payIDForReserved3) {
		this.payIDForReserved3 = payIDForReserved3;
	}



	public String getPayIDForReserved4() {
		return payIDForReserved4;
	}



	public void setPayIDForReserved4(String payIDForReserved4) {
		this.payIDForReserved4 = payIDForReserved4;
	}

	
	/**
	 * Two beans match when their payID strings are equal, whatever their names or prices; the
	 * argument is cast to PayBean and its payID must not be null.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		} else {
			PayBean other = (PayBean) o;
			return other.getPayID().equals(this.getPayID());
		}
	}
}
