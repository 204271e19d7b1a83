/*
 * A plain data holder filled by CreditManager's parser; requirePoint is 0 when the server leaves
 * it out.
 */
package com.rendavio.jancartui5.extendapi;

/**
 * A credit (coupon) that can be bought with points. code is null until the credit was redeemed.
 * isLabel marks the section header rows MyCreditActivity puts into its list.
 */
public class Credit {
	public int id;
	public String imageUrl;
	public int requirePoint;
	public String code;
	public boolean isLabel = false;
}
