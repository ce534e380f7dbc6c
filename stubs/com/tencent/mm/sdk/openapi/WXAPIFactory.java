// Stand-in for the WeChat SDK: its API talks to the WeChat app (package com.tencent.mm) through
// Android, in intent extras named after the fields.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            public boolean registerApp(String appId) {
                context.sendBroadcast(new Intent("com.tencent.mm.REGISTER_APP").setPackage("com.tencent.mm")
                        .putExtra("appId", appId));
                return true;
            }

            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                String transaction = intent.getStringExtra("transaction");
                if (transaction == null) return false;
                if (intent.hasExtra("errCode")) {
                    BaseResp resp = new BaseResp();
                    resp.errCode = intent.getIntExtra("errCode", 0);
                    resp.transaction = transaction;
                    handler.onResp(resp);
                } else {
                    BaseReq req = new BaseReq();
                    req.transaction = transaction;
                    handler.onReq(req);
                }
                return true;
            }

            // Returns true without checking anything and throws ClassCastException for any request
            // that is not a SendMessageToWX.Req, unlike the SDK, whose sendReq returns false when
            // the request fails checkArgs or WeChat cannot take it.
            public boolean sendReq(BaseReq req) {
                SendMessageToWX.Req send = (SendMessageToWX.Req) req;
                context.startActivity(new Intent(Intent.ACTION_SEND).setPackage("com.tencent.mm")
                        .putExtra("transaction", send.transaction).putExtra("scene", send.scene)
                        .putExtra("title", send.message.title).putExtra("description", send.message.description)
                        .putExtra("imageData", send.message.mediaObject.imageData)
                        .putExtra("thumbData", send.message.thumbData));
                return true;
            }
        };
    }
}
