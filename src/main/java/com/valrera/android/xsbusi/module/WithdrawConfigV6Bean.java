/*
 * V6 withdraw configuration, nested as the server sends it: a level and a list of withdraw options
 * under xiGuaExplainV3. Each option has the same fields as WithdrawItemV3 plus spTotalGates and
 * daysUp.
 */
package com.valrera.android.xsbusi.module;

import java.util.List;

public class WithdrawConfigV6Bean {
    public XiGuaExplainV3 xiGuaExplainV3;

    public static class XiGuaExplainV3 {
        public int level;
        public List<WithdrawConfigs> withdrawConfigs;

        public static class WithdrawConfigs {
            public int id;
            public int type;
            public int residue;
            public String balance;
            public String tipBar1;
            public int spTotalGates;
            public int daysLogin;
            public int totalDdays;
            public int totalLevel;
            public int daysUp;
        }
    }
}
