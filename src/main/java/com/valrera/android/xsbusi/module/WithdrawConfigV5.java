/*
 * Server reply that wraps a WithdrawConfigBean in its data field.
 */
package com.valrera.android.xsbusi.module;

public class WithdrawConfigV5 extends BaseRespBean {
    public WithdrawConfigBean data;
}
