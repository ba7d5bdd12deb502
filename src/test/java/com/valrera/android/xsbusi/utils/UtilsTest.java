package com.valrera.android.xsbusi.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilsTest {

    @Test
    public void parsesAndFormatsAmounts() {
        assertEquals(0.3f, Utils.getFloatValue(" 0.30 "), 0);
        assertEquals(0f, Utils.getFloatValue(null) + Utils.getFloatValue("元"), 0);
        assertEquals(6, Utils.getIntValue("6") + Utils.getIntValue(null) + Utils.getIntValue("x"));
        assertEquals(0.31f, Utils.formatFloatValue(0.305f), 0);
        assertEquals("2.5", Utils.formatFloatStr(2.50f));
        assertEquals("3", Utils.formatFloatStr(3f));
        assertEquals("14.7", Utils.formatFloatStr(20f - 5.3f));
    }
}
