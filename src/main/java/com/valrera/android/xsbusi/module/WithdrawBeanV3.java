/*
 * Server reply that carries only the common code and msg fields.
 */
package com.valrera.android.xsbusi.module;

public class WithdrawBeanV3 extends BaseRespBean {
}
