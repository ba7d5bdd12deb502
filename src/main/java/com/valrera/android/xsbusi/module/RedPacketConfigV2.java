/*
 * Server reply whose data holds task reward amounts and the full-screen video settings.
 */
package com.valrera.android.xsbusi.module;

public class RedPacketConfigV2 extends BaseRespBean {
    public Data data;

    public static class Data {
        public float[] achiveTaskReward;
        // 前 fullvideo 个红包用全屏视频
        public int fullvideo;
        // 全屏视频需播放的秒数
        public int playTime;
    }
}
