/*
 * Binds WeChat in two steps: it asks WeChat for an auth code, then posts that code to the server's
 * "user/wx/bind". Only a successful server reply saves the bound flag through UnityNative. Every
 * outcome reaches the callback on the main thread, and a failure at either step passes on an error
 * message.
 */
package com.valrera.android.sdk.utils;

import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.module.BaseRespBean;
import com.valrera.android.xsbusi.service.BaseService;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信绑定：微信登录拿到授权码，交给服务器绑定，成功后记下绑定标记。回调在主线程。
 */
public class WxHandler {
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";

    public interface WXLoginResultCallback {
        void onWxBindSuccess();

        void onWxBindError(String errMsg);
    }

    public static void bind(final WXLoginResultCallback callback) {
        // The handler targets the main looper whatever thread calls bind, so every callback lands
        // on the main thread.
        final Handler main = new Handler(Looper.getMainLooper());
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wx_bind";
        WXAPIFactory.createWXAPI(XSBusi.context, WX_APP_ID).sendReq(req, resp -> {
            // Any non-OK auth result ends here, so the server is never asked to bind.
            if (resp.errCode != SendAuth.Resp.ERR_OK) {
                main.post(() -> callback.onWxBindError("微信授权失败"));
                return;
            }
            Map<String, Object> params = new HashMap<>();
            params.put("code", resp.code);
            BaseService.postRequest("user/wx/bind", params, new BaseService.RequestHandler<BaseRespBean>() {
                @Override
                public void onPostRequestSuccess(String action, BaseRespBean response, String msg) {
                    // The flag is stored before success is posted, so hasRegister is already true
                    // when onWxBindSuccess runs.
                    UnityNative.setRegister();
                    main.post(callback::onWxBindSuccess);
                }

                @Override
                public void onPostRequestFail(String action, int status, String msg) {
                    // A request failure gets a fixed network message, since no server message is
                    // available.
                    main.post(() -> callback.onWxBindError("绑定失败，请检查您的网络连接"));
                }

                @Override
                public void onPostRequestServerError(String action, String code, String msg) {
                    // Server-side errors pass the server's own message through to the callback.
                    main.post(() -> callback.onWxBindError(msg));
                }
            });
        });
    }
}
