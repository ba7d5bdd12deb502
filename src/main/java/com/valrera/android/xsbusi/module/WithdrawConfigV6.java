/*
 * Server reply that wraps a WithdrawConfigV6Bean in its data field.
 */
package com.valrera.android.xsbusi.module;

public class WithdrawConfigV6 extends BaseRespBean {
    public WithdrawConfigV6Bean data;
}
