/*
 * Holds the WeChat app id, API key and merchant id used by the WeChat SDK code.
 */
package com.valnenix.supermarket_user.simcpux;

public class Constants {
	// APP_ID 替换为你的应用从官方网站申请到的合法appID
	public static final String APP_ID = "YOUR_WX_APP_ID";

	public static final String API_KEY = "YOUR_WX_API_KEY";

	public static final String MCH_ID = "YOUR_WX_MCH_ID";
	
}
