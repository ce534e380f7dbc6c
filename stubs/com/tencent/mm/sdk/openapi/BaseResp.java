// Stand-in for the WeChat SDK's response.
package com.tencent.mm.sdk.openapi;

public class BaseResp {
    public int errCode;
    public String transaction;
}
