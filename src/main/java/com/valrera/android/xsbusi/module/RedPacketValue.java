/*
 * Server reply for a red packet's value: a string amount plus tag, level and status fields in
 * data.
 */
package com.valrera.android.xsbusi.module;

public class RedPacketValue extends BaseRespBean {
    public Data data;

    public static class Data {
        public String amount;
        public int antiTag;
        public int videoMultipleTag;
        public int nextLevelTitleCount;
        public int level;
        public boolean huanChongStatus;
    }
}
