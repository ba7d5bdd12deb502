// Stand-in for the WeChat open SDK's sign-in, which can't be had here (no WeChat app, no WeChat
// servers). Only what WxHandler calls: each auth request is answered on the main looper with a
// fresh auth code, as if the user had agreed in WeChat.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI(appId);
    }
}
