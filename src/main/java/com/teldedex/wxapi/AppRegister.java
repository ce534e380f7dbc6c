/*
 * Registers the app with WeChat under Constants.APP_ID whenever this receiver gets a broadcast,
 * using an API instance made without an app ID.
 */
package com.teldedex.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        
        // 将该app注册到微信
        api.registerApp(Constants.APP_ID);
    }
}
