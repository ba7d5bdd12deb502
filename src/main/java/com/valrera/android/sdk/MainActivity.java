/*
 * Starts the Unity game screen, lays a full-screen container over it for the splash ad, and
 * removes that container when the splash times out, fails or is dismissed. It also records itself
 * in AdVideoHelper as a weak reference and asks MediationManger to preload ads.
 */
package com.valrera.android.sdk;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashAdExtraInfo;
import com.anythink.splashad.api.ATSplashAdListener;
import com.unity3d.player.UnityPlayerActivity;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.mediation.MediationManger;

import java.lang.ref.WeakReference;

/**
 * 游戏的启动页：开屏广告盖在游戏画面上，结束后移除，然后预加载视频广告。
 */
public class MainActivity extends UnityPlayerActivity {
    private FrameLayout splashContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A weak reference lets other code reach this activity without keeping it alive after it
        // is destroyed.
        AdVideoHelper.mainActivity = new WeakReference<>(this);
        splashContainer = new FrameLayout(this);
        // The container is added on top of the Unity player's content and fills the screen, so the
        // splash covers the game until it is removed.
        addContentView(splashContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        MediationManger.showSplashAd(this, splashContainer, new ATSplashAdListener() {
            @Override
            public void onAdLoaded(boolean isTimeout) {
            }

            @Override
            public void onAdLoadTimeout() {
                closeSplash();
            }

            @Override
            public void onNoAdError(AdError adError) {
                closeSplash();
            }

            @Override
            public void onAdShow(ATAdInfo atAdInfo) {
            }

            @Override
            public void onAdClick(ATAdInfo atAdInfo) {
            }

            @Override
            public void onAdDismiss(ATAdInfo atAdInfo, ATSplashAdExtraInfo extraInfo) {
                closeSplash();
            }
        });
        // The preload is requested in onCreate right after the splash request is made, not from
        // the splash callbacks.
        MediationManger.adPreLoad(this);
    }

    private void closeSplash() {
        // Once removed the container has no parent, so a second call from another splash callback
        // does nothing.
        ViewGroup parent = (ViewGroup) splashContainer.getParent();
        if (parent != null) {
            parent.removeView(splashContainer);
        }
    }
}
