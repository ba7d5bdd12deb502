/*
 * Fetches the SDK init config from base/sdk/init through BaseService, which also restores the last
 * saved copy when the service is constructed. Every getter reads through data(), which returns one
 * shared default Data while no config, or no data section, is loaded. Getters therefore never see
 * a null Data, though list and array fields such as forceCfgs, combineRules and uwNum may still be
 * null.
 */
package com.valrera.android.xsbusi.service;

import com.valrera.android.xsbusi.module.AdRule;
import com.valrera.android.xsbusi.module.BaseRespBean;
import com.valrera.android.xsbusi.module.CombineRule;

import java.util.List;

/**
 * SDK 初始化配置：广告聚合、红包规则、弹窗和提现开关。未拉到配置时各项取 Data 的默认值。
 */
public class InitConfigService extends BaseService<InitConfigService.InitConfig> {
    /**
     * Built once per service and returned on every default read, so any write to it would show up
     * in all later default reads.
     */
    private final InitConfig.Data defaults = new InitConfig.Data();

    public static class InitConfig extends BaseRespBean {
        public Data data;

        public static class Data {
            // 0 TopOn, 1 GroMore, -1 未读取
            public int mediation = -1;
            public int voiceIndex;
            public boolean qtsOpen;
            public boolean floatRed;
            public boolean redPopOpen;
            public List<AdRule> forceCfgs;
            /**
             * Initialized to empty, so the default insertion config is "" rather than null.
             */
            public String insertionConfig = "";
            public List<CombineRule> combineRules;
            public boolean uwPop;
            public int[] uwNum;
            public int hwPop;
            public boolean delete;
            // 0 红包提现, 1 2048 提现
            public int withdrawMode;
            public int withdraw3Limit;
            public int login2048;
            public boolean coopChannel;
            public boolean attr;
            public boolean realAttr;
            public int questionMarkNum;
            public boolean interAd;
            public int firstWithdraw;
            public boolean answerInsertion;
            public boolean forecast;
            public int withdrawSecondLimit;
        }
    }

    @Override
    protected String getRequestAction() {
        return "base/sdk/init";
    }

    public InitConfig.Data data() {
        // A reply whose data is null also counts as not loaded; for example, {"code":"0"} with no
        // data yields the defaults.
        return config != null && config.data != null ? config.data : defaults;
    }

    /**
     * Stays -1 when the config omits mediation, because Gson builds Data through its constructor,
     * which keeps the field initializer.
     */
    public int getMediation() {
        return data().mediation;
    }

    public int getVoiceIndex() {
        return data().voiceIndex;
    }

    public boolean isQtsOpen() {
        return data().qtsOpen;
    }

    public boolean floatRed() {
        return data().floatRed;
    }

    public boolean redPopOpen() {
        return data().redPopOpen;
    }

    public List<AdRule> getForceCfgs() {
        return data().forceCfgs;
    }

    public String getInsertionConfig() {
        return data().insertionConfig;
    }

    public List<CombineRule> getCombineRules() {
        return data().combineRules;
    }

    public boolean uwPop() {
        return data().uwPop;
    }

    public int[] uwNum() {
        return data().uwNum;
    }

    public int hwPop() {
        return data().hwPop;
    }
}
