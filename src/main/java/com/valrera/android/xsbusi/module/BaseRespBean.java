/*
 * Common code and msg fields of a server reply; BaseService treats only code "0" as success.
 */
package com.valrera.android.xsbusi.module;

public class BaseRespBean {
    public String code;
    public String msg;
}
