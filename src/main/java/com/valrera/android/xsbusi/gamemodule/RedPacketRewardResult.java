/*
 * Result of one red-packet reward: a status code and message, plus the reward's configId, type,
 * value and source. The constructor does not set huanChongStatus or showWDGuide, so both start
 * false.
 */
package com.valrera.android.xsbusi.gamemodule;

public class RedPacketRewardResult {
    public int code;
    public String msg;
    public String configId;
    public int type;
    public float value;
    public int source;
    public boolean huanChongStatus;
    public boolean showWDGuide;

    public RedPacketRewardResult(int code, String msg, String configId, int type, float value, int source) {
        this.code = code;
        this.msg = msg;
        this.configId = configId;
        this.type = type;
        this.value = value;
        this.source = source;
    }
}
