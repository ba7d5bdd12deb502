/*
 * Server reply holding one page of withdraw records in data.
 */
package com.valrera.android.xsbusi.module;

import java.util.List;

public class WithdrawRecordList extends BaseRespBean {
    public List<WithdrawRecord> data;
}
