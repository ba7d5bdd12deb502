/*
 * One withdraw history entry, with every field kept as a string.
 */
package com.valrera.android.xsbusi.module;

public class WithdrawRecord {
    public String date;
    public String amount;
    public String msg;
    public String info;
}
