package com.valrera.android.xsbusi.module;

/**
 * One ad rule; InitConfig carries a list of them as forceCfgs.
 */
public class AdRule {
    // 红包次数区间 [开始, 结束]，-1 不限
    public int[] times;
    // 翻倍间隔，循环使用
    public int[] rate;
}
