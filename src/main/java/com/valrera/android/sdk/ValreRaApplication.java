/*
 * On process start, stores the application globally and hands it to XSBusi. It then initialises ad
 * mediation and starts the init-config, red-packet-config and account refreshes in that order.
 */
package com.valrera.android.sdk;

import android.app.Application;

import com.valrera.android.sdk.mediation.MediationManger;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;

/**
 * 启动 SDK：两个广告聚合初始化，从服务器拉取初始化配置、红包配置和余额。
 */
public class ValreRaApplication extends Application {
    public static ValreRaApplication mApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        mApplication = this;
        // Set before anything else runs, since ChannelTools, UnityNative's storage and WxHandler
        // all read XSBusi.context.
        XSBusi.context = this;
        MediationManger.initMediation(this);
        ServiceManager.getService(InitConfigService.class).checkConfigUpdate();
        ServiceManager.getService(RedPacketServiceV3.class).checkConfigUpdate();
        XSBusiSdk.refreshAccount();
    }
}
