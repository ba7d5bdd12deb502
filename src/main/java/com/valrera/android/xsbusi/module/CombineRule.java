package com.valrera.android.xsbusi.module;

/**
 * One combine rule; InitConfig carries a list of them as combineRules.
 */
public class CombineRule {
    // 红包次数区间 [开始, 结束]，-1 不限
    public int[] times;
    // 每个红包需要的合成次数
    public int rate;
}
