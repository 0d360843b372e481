/*
 * Zone codes: each nonzero value is a single bit from 1 to 8, and ALL_ZONE is 0.
 */
package com.alvotro.njs;

public class Zone {
	public static final int ALL_ZONE = 0;		//所有区域
	public static final int FREE_ZONE = 1;		//免费区域
	public static final int AD_ZONE = 2;		//广告区域
	public static final int PAY_ZONE = 4;		//收费区域
	public static final int MONTHLY_PAYMENT_ZONE = 8;  //包月会员区域
}
