/*
 * Outcome of a withdrawal. The constructor turns the int code into a string, so 0 becomes "0", the
 * success value that XSBusiSdk checks for.
 */
package com.valrera.android.xsbusi.gamemodule;

public class WithdrawResult {
    public String code;
    public String msg;
    // 是否需要刷新提现列表
    public boolean refresh;

    public WithdrawResult(int code, String msg, boolean refresh) {
        this.code = String.valueOf(code);
        this.msg = msg;
        this.refresh = refresh;
    }
}
