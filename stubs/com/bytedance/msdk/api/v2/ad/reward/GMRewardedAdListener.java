// Stand-in for the GroMore (bytedance msdk) ad SDK, which can't be had here: reward video show callbacks.
package com.bytedance.msdk.api.v2.ad.reward;

public interface GMRewardedAdListener {
    void onRewardedAdShow();

    void onRewardVerify();

    void onRewardedAdClosed();
}
