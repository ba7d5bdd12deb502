/*
 * Withdraw configuration holding the withdraw options, a level and the tip bar texts.
 */
package com.valrera.android.xsbusi.module;

import java.util.List;

public class WithdrawConfigBean {
    public List<WithdrawItemV3> withdrawConfigs;
    public int level;
    public String[] tipBarList;
}
