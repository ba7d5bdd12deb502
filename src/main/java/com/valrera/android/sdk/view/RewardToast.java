/*
 * Shows a short toast on the XSBusi context saying that finishing the video, or the full-screen
 * video when isFullVideo is true, doubles the red-packet reward.
 */
package com.valrera.android.sdk.view;

import android.widget.Toast;

import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.xsbusi.XSBusi;

public class RewardToast {

    public static void showRewardToast(boolean isFullVideo) {
        SafeToast.show(XSBusi.context, isFullVideo ? "看完全屏视频，红包奖励翻倍" : "看完视频，红包奖励翻倍", Toast.LENGTH_SHORT);
    }
}
