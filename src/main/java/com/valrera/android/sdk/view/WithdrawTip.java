/*
 * Holds one withdraw tip text in its public value field.
 */
package com.valrera.android.sdk.view;

public class WithdrawTip {
    public String value;
}
