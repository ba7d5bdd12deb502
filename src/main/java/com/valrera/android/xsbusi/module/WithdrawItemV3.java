/*
 * One withdraw option in the list held by WithdrawConfigBean.
 */
package com.valrera.android.xsbusi.module;

public class WithdrawItemV3 {
    public int id;
    public int type;
    public int residue;
    public String balance;
    public String tipBar1;
    public int daysLogin;
    public int totalDdays;
    public int totalLevel;
}
