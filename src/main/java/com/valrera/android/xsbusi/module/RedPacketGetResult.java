/*
 * Server reply carrying an amount and a balance; GameDataService stores the balance.
 */
package com.valrera.android.xsbusi.module;

public class RedPacketGetResult extends BaseRespBean {
    public Data data;

    public static class Data {
        public String amount;
        public String balance;
    }
}
