// Stand-in for the WeChat open SDK's sign-in (see WXAPIFactory).
package com.tencent.mm.opensdk.openapi;

import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.UUID;

public class IWXAPI {
    public interface EventHandler {
        void onResp(SendAuth.Resp resp);
    }

    private final String appId;

    IWXAPI(String appId) {
        this.appId = appId;
    }

    public boolean sendReq(SendAuth.Req req, EventHandler handler) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = SendAuth.Resp.ERR_OK;
        // Not issued by WeChat: app id, a dash and a random UUID.
        resp.code = appId + "-" + UUID.randomUUID();
        resp.state = req.state;
        new Handler(Looper.getMainLooper()).post(() -> handler.onResp(resp));
        return true;
    }
}
