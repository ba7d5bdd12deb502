/*
 * Settings for one red-packet reward. Each instance draws a random UUID as its configId when it is
 * created, the same kind of id that RedPacketRewardResult carries.
 */
package com.valrera.android.xsbusi.module;

import java.util.UUID;

public class RedPacketRewardConfig {
    public final String configId = UUID.randomUUID().toString();
    public int realSource;
    public int source;
    public float value;
    public int type;
    public boolean antiMode;
    public boolean hasExtraRewardv2;
    public boolean isFullVideo;
    public String uwAmount;
    public boolean hasWithdrawPop;
    public boolean isMoveDown;
    public int times;
    public int index;
    public int redUIType;
    public boolean showRedPop;
    public int nextLevelTitleCount;
    public int level;
    public boolean huanChongStatus;
}
