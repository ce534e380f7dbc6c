/*
 * Holds the app ID passed when registering with WeChat.
 */
package com.teldedex.wxapi;

public class Constants {

	//APPID  
    public static final String APP_ID = "YOUR_WECHAT_APP_ID"; 
}
