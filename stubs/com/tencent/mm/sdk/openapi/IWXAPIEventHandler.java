// Stand-in for the WeChat SDK's callbacks for what an intent from WeChat carries.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
