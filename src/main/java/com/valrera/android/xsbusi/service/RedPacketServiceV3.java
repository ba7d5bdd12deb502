/*
 * Runs the red-packet (cash reward) flow of a merging game: it counts merges toward the next
 * packet, asks the server for a packet, plays a reward or full-screen video when the packet can be
 * multiplied, then claims it and reports the result. Data flows from reportSynthetic to
 * getWinRewardConfig, whose server answer becomes a RedPacketRewardConfig stored in
 * rewardConfigMap under its configId. The public getRedPacketReward later looks that config up and
 * passes it to the private claim request. In-memory guards (doingRewardTimes, rewardTimes,
 * rewardDoingIds) block duplicate requests, while DataCenter keeps counters that outlive the
 * process, some of them reset each day. A config must be loaded (isConfigReady) before packets are
 * requested, and a packet can only be claimed after its config call has stored it.
 */
package com.valrera.android.xsbusi.service;

import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.utils.ChannelTools;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.sdk.view.RewardToast;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.XSSdk;
import com.valrera.android.xsbusi.bridge.BridgeHelper;
import com.valrera.android.xsbusi.bridge.android.RedPacketConfigCallback;
import com.valrera.android.xsbusi.bridge.android.RewardCallback;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.gamemodule.RedPacketRewardResult;
import com.valrera.android.xsbusi.module.AdRule;
import com.valrera.android.xsbusi.module.BaseRespBean;
import com.valrera.android.xsbusi.module.CombineRule;
import com.valrera.android.xsbusi.module.RedPacketConfigResult;
import com.valrera.android.xsbusi.module.RedPacketConfigV2;
import com.valrera.android.xsbusi.module.RedPacketGetResult;
import com.valrera.android.xsbusi.module.RedPacketRewardConfig;
import com.valrera.android.xsbusi.module.RedPacketValue;
import com.valrera.android.xsbusi.utils.Utils;
import com.yzy.voice.VoicePlay;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * config, inherited from BaseService, holds the loaded RedPacketConfigV2; reads of config.data are
 * guarded by isConfigReady.
 */
public class RedPacketServiceV3 extends BaseService<RedPacketConfigV2> {

    /**
     * The day key: the TimeService time is formatted with this pattern and compared by string
     * equality with the stored date to detect a new day.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");

    /**
     * KEY_DAILY_DATE is written both by addDailySUCCount and by setAntiMode, so the daily success
     * count and the anti mode share one date stamp.
     */
    private static final String KEY_DAILY_SUC_COUNT = "SUC_DAILY_COUNT";
    private static final String KEY_DAILY_DATE = "SUC_DAILY_DATE";
    private static final String KEY_DAILY_TASK = "DAILY_TASK_INDEX";

    /**
     * Merges left before the next packet; the default -1 means no round has started yet.
     */
    private static final String KEY_REMAINING_COUNT = "remaining_count";
    /**
     * Merge total of the current round, sent to the bridge as allPro.
     */
    private static final String KEY_ALL_SYNTHETIC_COUNT = "all_synthetic_count";
    /**
     * Lifetime count of packets whose config was received; this count plus one is the gate number
     * of the next packet.
     */
    private static final String KEY_SUC_COUNT = "DT_SUC_COUNT";

    /**
     * Daily 2048 counter, with a date key of its own that is separate from KEY_DAILY_DATE.
     */
    private static final String KEY_DAILY_2048_COUNT = "key_bear_count";
    private static final String KEY_DAILY_2048_DATE = "key_bear_date";

    /**
     * Holds "node_index_time" as written by saveLastForce and parsed by hasExtraReward.
     */
    private static final  String LAST_FORCE_INFO ="LAST_FORCE_INFO";

    /**
     * Last antiTag from the server, 1 meaning on; dropped on the first read of a new day.
     */
    private static final String KEY_ANTI_MODE = "anti_mode";
    private static final String KEY_2048_COUNT = "2048_count";
    /**
     * In the shown code it is only ever set to false, by both reward-callback senders.
     */
    private volatile boolean redPacketOpen;
    /**
     * Stays true until the first successful config update.
     */
    private boolean expired = true;

    @Override
    protected boolean isExpired() {
        return expired;
    }

    @Override
    protected String getRequestAction() {
        return "base/tv/config/v4";
    }

    @Override
    protected void onUpdateConfigSuccess() {
        super.onUpdateConfigSuccess();
        expired = false;
    }

    @Override
    protected boolean isUpdateBlocked() {
        return true;
    }

    /**
     * Packets waiting to be claimed, keyed by configId. getWinRewardConfig and
     * getAchiveTaskRewardConfig add entries; an entry is removed only after a claim returns both
     * an amount and a balance.
     */
    private Map<String, RedPacketRewardConfig> rewardConfigMap = new HashMap<>();

    /**
     * Holds the configIds whose claim has started but not finished.
     */
    private Set<String> rewardDoingIds = new HashSet<>();

    /**
     * Holds the times value of the gate request in flight; -1 means none.
     */
    private int doingRewardTimes = -1;
    public String KEY_USER_LEVEL = "USER_LEVEL";
    public String KEY_NEXT_LEVEL_COUNT = "NEXT_LEVEL_TITLE_COUNT";
    /**
     * Success count at which a claim was last started; -1 means no claim is pending.
     */
    private int rewardTimes = -1;
    public String KEY_EXTRA_REWARD_COUNT = "EXTRA_REWARD_COUNT";

    public String getConfig() {
        return JSON.toJSONString(config);
    }

    /**
     * Overwrites the lifetime success count; getWinRewardConfig sets it to times when a config
     * arrives.
     */
    public void setSUCCCount(int count) {
        DataCenter.putInt(KEY_SUC_COUNT, count);
    }

    public int getSUCCCOUNT() {
        return DataCenter.getInt(KEY_SUC_COUNT, 0);
    }
    /**
     * Resetting doingRewardTimes here lets the next gate request through after any answer, success
     * or failure.
     */
    private void sendWinRedPacketConfigCallback(RedPacketConfigResult result) {
        doingRewardTimes = -1;
        BridgeHelper.getBridge().XSSdkCallback("redpacket_config", JSON.toJSONString(result));
    }

    // 合成一次后上报：剩余合成次数用完时获取红包
    public void reportSynthetic() {
        // Trace with a combine rate of 3: the first merge turns -1 into 2 and sends progress 1;
        // the next sends 2; the third reaches 0, stores 3 as remaining and total, and requests a
        // packet. Later rounds start from 3, so each round also takes three merges.
        int remaining = DataCenter.getInt(KEY_REMAINING_COUNT, -1);
        // 如果是第一次合成：剩余getCombineRateNew()-1
        // 否则，剩余remaining-1
        if (remaining == -1) {
            remaining = getCombineRateNew() - 1;
        } else {
            remaining--;
        }
        // Using <= 0 also covers a combine rate of 1 or less on the very first merge.
        if (remaining <= 0) {
            int combineRate = getCombineRateNew();
            DataCenter.putInt(KEY_REMAINING_COUNT, combineRate);
            // The combine rate is read before the packet request raises the success count, so the
            // new round uses the rule for the current count.
            DataCenter.putInt(KEY_ALL_SYNTHETIC_COUNT,combineRate);
            // 尚未领取过红包时为新人红包
            getWinRewardConfig(getSUCCCOUNT() <= 0 ? 7 : 1);
        } else {
            // Progress is the total for this round minus what remains. For example, a total of 5
            // with 3 remaining sends currentPro 2. Before any total is stored, the current combine
            // rate is the total.
            int currentPro =  DataCenter.getInt(KEY_ALL_SYNTHETIC_COUNT,getCombineRateNew()) -remaining;
            putRedPackPro(currentPro);
            DataCenter.putInt(KEY_REMAINING_COUNT, remaining);
            // The interstitial is only offered on merges that do not finish a round.
            if (XSBusiSdk.hasInterAd()) XSAdSdk.showIntersitial(1);
        }
    }


    /**
     * Sends the round total and the current progress under "redpacket_progress";
     * getWinRewardConfig sends 0 after a packet arrives so the bar restarts.
     */
    public void putRedPackPro(int currentPro) {

        HashMap<String, Object> result = new HashMap<>();
        result.put("allPro",DataCenter.getInt(KEY_ALL_SYNTHETIC_COUNT,getCombineRateNew()));
        result.put("currentPro",currentPro);
        BridgeHelper.getBridge().XSSdkCallback("redpacket_progress", JSON.toJSONString(result));

    }

    
    /**
     * Stops voice playback while the success count is at or below the voice index; any exception
     * from that lookup is swallowed so the request still goes out.
     */
    public void getWinRewardConfig() {
        try {
            if (getSUCCCOUNT()<=ServiceManager.getService(InitConfigService.class).getVoiceIndex()){
                VoicePlay.cancelPlay();
            }
        }catch (Exception e){

        }
        // Source 7 asks for the newcomer packet when no packet has been received yet; otherwise
        // source 1 asks for a normal gate packet.
        int source = getSUCCCOUNT() > 0 ? 1 : 7;
        getWinRewardConfig(source);
    }

    /**
     * Sources 7 and 1 go to the gate endpoint with gateNumber and questionId set to times, and
     * only these are deduplicated. Any other source is sent as redPackType to the packet endpoint.
     * Every outcome ends in sendWinRedPacketConfigCallback.
     */
    public void getWinRewardConfig(final int source) {
        if (!isConfigReady()) {
            sendWinRedPacketConfigCallback(new RedPacketConfigResult(-1, "\u7ea2\u5305\u914d\u7f6e\u8bfb\u53d6\u5931\u8d25", null));
            return;
        }
        String API_GATE_REWARD = "xigua/gate/reportV1";
        final String API_REWARD = "xigua/redpack/info/show/v1";
        final Map<String, Object> reqData = new HashMap<>();
        // For example, after four received packets times is 5, which becomes both the gate number
        // and later config.times.
        final int times = getSUCCCOUNT() + 1;
        String action;
        if (source == 7 || source == 1) {
            // doingRewardTimes holds the times value of the gate request in flight, so a repeated
            // call for the same gate is dropped until a config callback resets it to -1.
            if (times == doingRewardTimes) {
                return;
            }
            doingRewardTimes = times;
            // doingRewardTimes is set before this rejection, but the callback resets it to -1
            // right away, so the rejection does not block later calls.
            if (times > 1 && source == 7) {
                sendWinRedPacketConfigCallback(new RedPacketConfigResult(-1, "\u60a8\u5df2\u9886\u53d6\u8fc7\u65b0\u4eba\u5956\u52b1", null));
                return;
            }
            reqData.put("gateNumber",times);
            reqData.put("questionId",times);
            action = API_GATE_REWARD;
        } else {
            reqData.put("redPackType", source);
            action = API_REWARD;
        }


        postRequest(action, reqData, new RequestHandler<RedPacketValue>() {
            @Override
            public void onPostRequestSuccess(String action, final RedPacketValue response, String msg) {
                // A success without data is reported like a network failure.
                if (response.data != null) {
                    // The success count rises when the config arrives, not when it is claimed; the
                    // claim reuses config.times, so it still targets this gate.
                    RedPacketServiceV3.this.setSUCCCount(times);
                    // addDailySUCCount runs before setAntiMode below; both stamp the shared date
                    // key, so the reverse order would hide a day change from checkDailyData.
                    addDailySUCCount();
                    reportRedAmount();
                    putRedPackPro(0);
                    // source 1001 marks a gate or packet-type packet for the claim step, while
                    // realSource keeps the requested source; configId comes from the config object
                    // and keys rewardConfigMap.
                    RedPacketRewardConfig config = new RedPacketRewardConfig();
                    config.realSource = source;
                    config.source = 1001;
                    config.value = Utils.getFloatValue(response.data.amount);
                    config.type = 3;
                    config.antiMode = (response.data.antiTag == 1);
                    setAntiMode(response.data.antiTag);
                    // With the Qts switch on, the server's videoMultipleTag decides the
                    // multiplier; otherwise hasExtraReward decides locally. hasExtraReward also
                    // saves LAST_FORCE_INFO, so it must run only once per packet.
                    if (ServiceManager.getService(InitConfigService.class).isQtsOpen()) {
                        config.hasExtraRewardv2 = response.data.videoMultipleTag==1;
                    }else{
                        config.hasExtraRewardv2 = hasExtraReward(times);
                    }

                    // The extra-reward counter is raised before getUWAmount and hasWithdrawPop
                    // read it, so both see the count including this packet.
                    if (config.hasExtraRewardv2) {
                        setExtraRewardCount();
                        config.isFullVideo = isFullVideoMode(times);
                        config.uwAmount = getUWAmount();
                        // The withdraw popup is only considered when no withdraw-amount milestone
                        // was hit.
                        if (TextUtils.isEmpty(config.uwAmount)) {
                            config.hasWithdrawPop = hasWithdrawPop();
                        }
                    }
                    // These overrides come after the counter increment, so a packet whose
                    // multiplier is switched off here has still been counted.
                    if (XSBusiSdk.isCoopChannel() && !XSBusiSdk.hasAttr()) {
                        config.hasExtraRewardv2 = false;
                    }
                    // ee渠道关闭全部翻倍
                    if ("EE_DEFAUL".equals(ChannelTools.getChannel())) {
                        config.hasExtraRewardv2 = false;
                    }
                    // 余额小于300时下移
                    if (ServiceManager.getService(GameDataService.class).getAmount() < 300) {
                        config.isMoveDown = true;
                    }

                    config.times = times;
                    config.index = times;
                    // The UI type is picked by priority: newcomer 3, buffered packet 4,
                    // multipliable 5, then 1 when floatRed is off, else 2. For example, a source-1
                    // packet with huanChongStatus false and an extra reward gets 5.
                    if (source == 7) {
                        config.redUIType = 3;
                    } else if (response.data.huanChongStatus) {
                        config.redUIType = 4;
                    }else if (config.hasExtraRewardv2) {
                        config.redUIType = 5;
                    }else if (!ServiceManager.getService(InitConfigService.class).floatRed()) {
                        config.redUIType = 1;
                    }else{
                        config.redUIType = 2;
                    }

                    if(ServiceManager.getService(InitConfigService.class).redPopOpen() && ServiceManager.getService(GameDataService.class).getAmount()<200){
                        config.showRedPop = true;
                    }
                    int value =  response.data.nextLevelTitleCount;
                    config.nextLevelTitleCount =value ;
                    DataCenter.putInt(KEY_NEXT_LEVEL_COUNT,  value);
                    int level =  response.data.level;
                    config.level = level;
                    // The level is written only when it differs from the stored one.
                    if( DataCenter.getInt(KEY_USER_LEVEL, 0)!= level){
                        DataCenter.putInt(KEY_USER_LEVEL,  level);
                    }
                    config.huanChongStatus = response.data.huanChongStatus;
                    // The config is stored before the callback so that the receiver can claim it
                    // at once with its configId.
                    rewardConfigMap.put(config.configId, config);
                    sendWinRedPacketConfigCallback(new RedPacketConfigResult(0, "", config));
                    onRedPacketEvent("RP_CONFIG", source);
                } else {
                    // Each failure path also resets doingRewardTimes through the callback, so the
                    // same gate can be retried.
                    sendWinRedPacketConfigCallback(new RedPacketConfigResult(-1, "\u7ea2\u5305\u914d\u7f6e\u8bfb\u53d6\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u94fe\u63a5", null));
                }
            }

            @Override
            public void onPostRequestFail(String action, int status, String msg) {
                sendWinRedPacketConfigCallback(new RedPacketConfigResult(-1, "\u7ea2\u5305\u914d\u7f6e\u8bfb\u53d6\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u94fe\u63a5", null));
            }

            @Override
            public void onPostRequestServerError(String action, String code, String msg) {
                sendWinRedPacketConfigCallback(new RedPacketConfigResult(-1, msg, null));
            }
        });
    }

    /**
     * Logs the success count, already raised for this packet, together with the account amount.
     */
    public void reportRedAmount(){
        HashMap<String,Object>map= new HashMap<>();
        map.put("redCount",getSUCCCOUNT());
        map.put("amount",XSBusiSdk.getUserAmount());
        XSSdk.onEvent("Main_PR_05", new Gson().toJson(map));

    }

    /**
     * 是否拥有额外奖励资格
     */
    private boolean hasExtraReward(int times) {
        // Each rule covers times[0]..times[1] (-1 leaves an end open) and lists gaps in rate. With
        // rule [1,-1] and rate [3,5] and nothing stored, times 3 qualifies (1+3-1) and saves
        // "1_0_3". The next gap is 5, so times 8 saves "1_1_8". The index then wraps to 0 and
        // needs 8+3=11.
        List<AdRule> list = ServiceManager.getService(InitConfigService.class).getForceCfgs();
        if (list == null || list.isEmpty())
            return false;
        // Rules are checked in list order and the first one that grants wins; a covering rule that
        // is not yet due lets later rules be checked.
        for (AdRule rule : list) {
            if ((rule.times[0] == -1 || times >= rule.times[0]) && (rule.times[1] == -1 || times <= rule.times[1])) {
                String value = getLastForce();
                int lastNode = -1;
                int index = -1;
                int lastTime = 0;
                // With nothing stored, lastNode stays -1, so a rule whose start is -1 takes the
                // first branch: the index becomes 0 and lastTime is 0, so it grants once times
                // reaches rate[0].
                if (!TextUtils.isEmpty(value)) {
                    String[] values = value.split("_");
                    lastNode = Utils.getIntValue(values[0]);
                    index = Utils.getIntValue(values[1]);
                    lastTime = Utils.getIntValue(values[2]);
                }
                if (lastNode == rule.times[0]) {
                    index++;
                    if (index > rule.rate.length - 1) {
                        index = 0;
                    }
                    if (times >= (lastTime + rule.rate[index])) {
                        saveLastForce(rule.times[0], index, times);
                        return true;
                    }
                } else {
                    if (times >= (rule.times[0] + rule.rate[0] - 1)) {
                        saveLastForce(rule.times[0], 0, times);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Writes the cursor that hasExtraReward reads back: rule start, gap index and the times value
     * of the grant.
     */
    private void saveLastForce(int node, int index, int time) {
        StringBuilder sb = new StringBuilder();
        sb.append(node);
        sb.append("_");
        sb.append(index);
        sb.append("_");
        sb.append(time);
        DataCenter.putString(LAST_FORCE_INFO, sb.toString());
    }

    private String getLastForce() {
        return DataCenter.getString(LAST_FORCE_INFO, null);
    }

    /**
     * Full-screen video is used for the first fullvideo packets, for example times 1 to 3 when
     * fullvideo is 3.
     */
    private boolean isFullVideoMode(int times) {
        if (!isConfigReady())
            return false;
        return times <= config.data.fullvideo;
    }

    //领取红包
    public void getRedPacketReward(final String configId, final boolean ignoreAdCallback, final RewardCallback rewardCallback) {
        // A repeated call while the success count is unchanged returns without any callback, until
        // a reward callback resets rewardTimes to -1.
        if(rewardTimes == getSUCCCOUNT()){
            return;
        }
        rewardTimes = getSUCCCOUNT();
        final RedPacketRewardConfig rewardConfig = rewardConfigMap.get(configId);
        // An unknown configId answers -1 with realSource 0, because no config is available to
        // supply it.
        if (rewardConfig == null) {
            sendRedPacketRewardCallback(rewardCallback, new RedPacketRewardResult(-1, "\u672a\u627e\u5230\u7ea2\u5305\u914d\u7f6e", configId, 1, 0, 0));
            return;
        }
        // rewardDoingIds marks a configId as claimed in flight. Every end path below (success,
        // request failure, server error, ad error, ad CD) removes it again.
        if (rewardDoingIds.contains(configId)) {
            sendRedPacketRewardCallback(rewardCallback, new RedPacketRewardResult(-1, "\u7ea2\u5305\u6b63\u5728\u9886\u53d6\u4e2d", configId, 1, 0, rewardConfig.realSource));
            return;
        }

        // Buffered packets are refused here unless the caller ignores the ad step; this check
        // comes before rewardDoingIds is marked.
        if(!ignoreAdCallback&&rewardConfig.huanChongStatus){
            sendRedPacketRewardCallback(rewardCallback, new RedPacketRewardResult(-1, "", configId, 1, 0, rewardConfig.realSource));
            return;
        }

        rewardDoingIds.add(configId);
        // 首次领取特殊
        if (rewardConfig.realSource == 7) {
            // The newcomer packet is claimed at once as a non-ad claim, with no video.
            getRedPacketReward(rewardConfig, false, rewardCallback);
            return;
        }
        // A packet without a multiplier is claimed without video unless the caller ignores the ad
        // step.
        if (!ignoreAdCallback && !rewardConfig.hasExtraRewardv2) {
            // 回答插屏
            if (XSBusiSdk.isAnswerInsertion() && rewardConfig.huanChongStatus && rewardConfig.source == 1001 && (hasInsertionAd(rewardConfig.times) || UnityNative.getAdMeet())) {
                UnityNative.setAdMeet(false);
                showInsertionAd(rewardConfig.times);
            }
            getRedPacketReward(rewardConfig, false, rewardCallback);
            return;
        }
        // The toast is shown only for normal gate packets with forecast on and a balance below
        // 300.
        if (!ignoreAdCallback
                && XSBusiSdk.getForecast()
                &&rewardConfig.hasExtraRewardv2
                &&rewardConfig.realSource == 1
                && Double.parseDouble(XSBusiSdk.getUserAmount()) < 300) {
            RewardToast.showRewardToast(rewardConfig.isFullVideo);
        }
        // Every path that reaches this point plays a video, including calls with ignoreAdCallback
        // set; the video id and source carry realSource.
        final AdData adData = new AdData();
        adData.setId("" + rewardConfig.realSource);
        adData.setSource("" + rewardConfig.realSource);
        // Full-screen videos skip the ad cooldown.
        if (rewardConfig.isFullVideo) {
            adData.setType("full_video");
            adData.setCdIgnor(true);
        } else {
            adData.setType("reward_video");
        }
        adData.setRedPacket(true);
        //红包视频
        SafeToast.show(XSBusi.context,"看完视频，现金奖励即可翻倍",Toast.LENGTH_LONG);
        XSAdSdk.showAd(adData, new XSAdSdk.VideoRewardCallback() {
            // Set when playback starts, so it is only meaningful if onAdPlay fires before
            // onAdOver.
            private long playTime = 0L;
            @Override
            public void onAdPlay() {
                playTime = SystemClock.elapsedRealtime();
            }

            @Override
            public void onAdOver() {
                // A full-screen video closed before config.data.playTime seconds (15 gives 15000
                // ms) claims as a non-ad claim; a watched one, or any reward video, claims with
                // isAd true.
                if (rewardConfig.isFullVideo && (SystemClock.elapsedRealtime() - playTime < config.data.playTime * 1000)) {
                    // 全屏视频未播放完成
                    getRedPacketReward(rewardConfig, false, rewardCallback);
                } else {
                    getRedPacketReward(rewardConfig, true, rewardCallback);
                }
            }

            @Override
            public void onAdError() {
                // Releasing the mark lets the user retry; the -2 code separates playback failure
                // from the -3 cooldown case below.
                rewardDoingIds.remove(configId);
                sendRedPacketRewardCallback(rewardCallback, new RedPacketRewardResult(-2, "\u89c6\u9891\u64ad\u653e\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\u9886\u53d6", configId, 1, 0, rewardConfig.realSource));
            }

            @Override
            public void onAdCD() {
                rewardDoingIds.remove(configId);
                sendRedPacketRewardCallback(rewardCallback, new RedPacketRewardResult(-3, "", configId, 1, 0, rewardConfig.realSource));
            }
        });
    }

    /**
     * Picks the endpoint from source: 1001 with realSource 7 or 1 goes to the gate reward endpoint
     * with times and index, other 1001 packets send redPackType, and 1006 sends taskId. rewardType
     * is 1 only when a video was watched.
     */
    private void getRedPacketReward(final RedPacketRewardConfig rewardConfig, final boolean isAd, final RewardCallback rewardCallback) {
        String action;
        final Map<String, Object> reqData = new HashMap<>();

        if (rewardConfig.source == 1001) {
            final String API_REWARD = "xigua/redpack/info/draw";
            String API_GATE_REWARD = "xigua/gate/rewardV1";
            if (rewardConfig.realSource == 7
                    || rewardConfig.realSource == 1) {
                action = API_GATE_REWARD;
                reqData.put("gateNumber",rewardConfig.times);
                reqData.put("questionId",rewardConfig.index);
            } else {
                reqData.put("redPackType",rewardConfig.realSource);
                action = API_REWARD;
            }
        } else if (rewardConfig.source == 1006) {
            final String API_TASK_REWARD = "xigua/redpack/task/reward";
            action = API_TASK_REWARD;
            reqData.put("taskId", rewardConfig.index);
        } else {
            sendRedPacketRewardCallback(rewardCallback, new RedPacketRewardResult(-1, "\u4e0d\u652f\u6301\u7684\u7ea2\u5305\u7c7b\u578b", rewardConfig.configId, 1, 0, rewardConfig.realSource));
            return;
        }
        reqData.put("rewardType", isAd ? 1 : 0);

        postRequest(action, reqData, new RequestHandler<RedPacketGetResult>() {
            @Override
            public void onPostRequestSuccess(String action, RedPacketGetResult response, String msg) {
                // The in-flight mark is released first, so every success outcome, including the
                // empty-data one below, frees the packet.
                rewardDoingIds.remove(rewardConfig.configId);
                // 回答插屏
                if (XSBusiSdk.isAnswerInsertion() && rewardConfig.source ==  1001) {
                    if(isAd && hasInsertionAd(rewardConfig.times)){
                        UnityNative.setAdMeet(true);
                    }else if((hasInsertionAd(rewardConfig.times) || UnityNative.getAdMeet())){
                        UnityNative.setAdMeet(false);
                        showInsertionAd(rewardConfig.times);
                    }
                }
                // The rewardDoingIds entry is already released here, but the config stays in
                // rewardConfigMap, so an empty amount or balance lets the same packet be claimed
                // again.
                if(TextUtils.isEmpty(response.data.amount) ||TextUtils.isEmpty(response.data.balance)){
                    UnityNative.OnEvent("REDPACKET_SERVER_ERROR_"+rewardConfig.source);
                    sendRedPacketRewardCallback(rewardCallback, new RedPacketRewardResult(-1, "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u94fe\u63a5", rewardConfig.configId, 1, 0, rewardConfig.realSource));
                    return;
                }
                // Removing the config only now means a failed claim can be retried with the same
                // configId.
                rewardConfigMap.remove(rewardConfig.configId);
                if (rewardConfig.realSource == 1 || rewardConfig.realSource == 7) {
                    reqData.put("amount",response.data.amount);
                    // The withdraw config is fetched again when the balance is at least 300 and
                    // today's 2048 count equals the second withdraw limit.
                    if (Double.parseDouble(XSBusiSdk.getUserAmount()) >= 300&&getDaily2048Count()==XSBusiSdk.getWithdrawSecondLimit()) {
                        ServiceManager.getService(WithdrawServiceV5.class).getWithdrawConfig();
                    }
                }
                // The balance changed, so both withdraw services must reload their data.
                WithdrawServiceV5.isExpired = true;
                WithdrawServiceV6.isExpired = true;
                // The game data receives the server's amount and balance as strings.
                ServiceManager.getService(GameDataService.class).onReward(rewardConfig.source,response.data.amount,response.data.balance);
                XSBusiSdk.refreshAccount();
                RedPacketRewardResult redpacketRewardResult = new RedPacketRewardResult(0, "", rewardConfig.configId, 1, Utils.formatFloatValue(Utils.getFloatValue(response.data.amount)), rewardConfig.realSource);
                redpacketRewardResult.huanChongStatus = rewardConfig.huanChongStatus;
                // The withdraw guide is shown when the success count equals the first-withdraw
                // point.
                redpacketRewardResult.showWDGuide = (getSUCCCOUNT() == XSBusiSdk.getFirstWithdraw());
                sendRedPacketRewardCallback(rewardCallback, redpacketRewardResult);
                onRedPacketRewardSuccess();
                onRedPacketEvent("RP_OVER_0:" + (isAd ? 1 : 0), rewardConfig.realSource);
                ServiceManager.getService(WithdrawServiceV5.class).check300Withdraw();

                try {
                    // The amount is spoken for gate packets while the success count is at or below
                    // the voice index; failures, such as a missing activity, are swallowed so the
                    // claim result stands.
                    if ((rewardConfig.realSource==1||rewardConfig.realSource==7)&&getSUCCCOUNT()<=ServiceManager.getService(InitConfigService.class).getVoiceIndex()){
                        VoicePlay.with(AdVideoHelper.mainActivity.get()).play(response.data.amount);
                    }
                }catch (Exception e){

                }

            }

            @Override
            public void onPostRequestFail(String action, int status, String msg) {
                rewardDoingIds.remove(rewardConfig.configId);
                sendRedPacketRewardCallback(rewardCallback, new RedPacketRewardResult(-1, "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u94fe\u63a5", rewardConfig.configId, 1, 0, rewardConfig.realSource));
            }

            @Override
            public void onPostRequestServerError(String action, String code, String msg) {
                rewardDoingIds.remove(rewardConfig.configId);
                sendRedPacketRewardCallback(rewardCallback, new RedPacketRewardResult(-1, msg, rewardConfig.configId, 1, 0, rewardConfig.realSource));
            }
        });
    }

    private void onRedPacketRewardSuccess() {
        // reportLevel has an empty body, so this call currently has no effect.
        reportLevel( getSUCCCOUNT());

    }

    /**
     * Both reward callbacks reset doingRewardTimes and redPacketOpen so that the next packet can be
     * requested.
     */
    private void sendRedPacketRewardCallback(RedPacketRewardResult result) {
        doingRewardTimes = -1;
        redPacketOpen = false;
        BridgeHelper.getBridge().XSSdkCallback("redpacket_got", JSON.toJSONString(result));
    }

    /**
     * Also resets rewardTimes so a new claim can start. A null callback sends the result to the
     * bridge as "redpacket_got"; otherwise only the given callback receives it.
     */
    private void sendRedPacketRewardCallback(RewardCallback rewardCallback, RedPacketRewardResult result) {
        doingRewardTimes = -1;
        rewardTimes = -1;
        redPacketOpen = false;
        if (rewardCallback == null) {
            BridgeHelper.getBridge().XSSdkCallback("redpacket_got", JSON.toJSONString(result));
        } else {
            rewardCallback.onRedPacketReward(result);
        }
    }

    // 关卡 , 间隔样式：times_gap,times_gap
    private boolean hasInsertionAd(int times) {
        // The config lists cumulative "range_gap" pairs. With "10_2,30_5", times 4 falls in the
        // first range and 4%2==0 gives true; times 20 uses (20-10)%5==0, also true; times 31 is
        // past every range and gives false. A config without a comma is never used.
        String adCfg = ServiceManager.getService(InitConfigService.class).getInsertionConfig();
        if (adCfg.length() > 0 && adCfg.contains(",")) {
            String[] segments = adCfg.split(",");
            for (int i = 0; i < segments.length; i++) {
                String[] segment = segments[i].split("_");
                int range = Integer.parseInt(segment[0]);
                int gap = Integer.parseInt(segment[1]);
                if (times <= range) {
                    if (i == 0) {
                        return times % gap == 0;
                    } else {
                        int previousRange = Integer.parseInt(segments[i - 1].split("_")[0]);
                        return (times - previousRange) % gap == 0;
                    }
                }
            }
        }
        return false;
    }
    private void showInsertionAd(int times) {
        // The placement name includes times so each level gets its own tag.
        XSAdSdk.showInterVideo("answer_insertion_1001_"+times, null);
    }
    public boolean isConfigReady(){
        return config!=null&&config.data!=null;
    }

    /**
     * A day change is checked before reading, so a count from an earlier day reads as 0.
     */
    public int getDailySUCCount() {
        checkDailyData();
        return DataCenter.getInt(KEY_DAILY_SUC_COUNT, 0);
    }

    public void addDailySUCCount() {
        // If the stored date is older, the stale count is cleared first, so the first success of a
        // new day stores 1 rather than old+1.
        DataCenter.putInt(KEY_DAILY_SUC_COUNT, getDailySUCCount() + 1);
        DataCenter.putString(KEY_DAILY_DATE, sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime())));
    }

    /**
     * A new day clears the daily success count and the daily task index but leaves the date key,
     * which the next add rewrites.
     */
    private synchronized void checkDailyData() {
        String today = sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime()));
        String date = DataCenter.getString(KEY_DAILY_DATE, null);
        if (!today.equals(date)) {
            DataCenter.remove(KEY_DAILY_SUC_COUNT);
            DataCenter.remove(KEY_DAILY_TASK);
        }
    }

    public boolean getAntiMode(){
        checkDailyAntiMode();
        // Any stored value other than 1 counts as off.
        return DataCenter.getInt(KEY_ANTI_MODE, 0)==1;
    }

    public void setAntiMode(int mode){
        DataCenter.putInt(KEY_ANTI_MODE, mode);
        // Stamping the shared date here keeps the anti mode valid for today, but it also marks the
        // daily success count as current.
        DataCenter.putString(KEY_DAILY_DATE, sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime())));
    }

    /**
     * Only the anti mode is cleared on a new day; the date key is left in place.
     */
    private synchronized void checkDailyAntiMode() {
        String today = sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime()));
        String date = DataCenter.getString(KEY_DAILY_DATE, null);
        if (!today.equals(date)) {
            DataCenter.remove(KEY_ANTI_MODE);
        }
    }

    // 获取成就任务奖励配置
    public void getAchiveTaskRewardConfig(final int index, final RedPacketConfigCallback callback) {
        // A loaded config is required even though the request does not read it. Results go
        // straight to the given callback, not the bridge, and repeated calls are not deduplicated.
        if (!isConfigReady()) {
            callback.onRedPacketConfigGet(new RedPacketConfigResult(-1, "\u7ea2\u5305\u914d\u7f6e\u8bfb\u53d6\u5931\u8d25", null));
            return;
        }
        final String API_REWARD = "xigua/redpack/task/show";
        final Map<String, Object> reqData = new HashMap<>();
        reqData.put("taskId", index);

        postRequest(API_REWARD, reqData, new RequestHandler<RedPacketValue>() {
            @Override
            public void onPostRequestSuccess(String action, final RedPacketValue response, String msg) {
                if (response.data != null) {
                    RedPacketRewardConfig config = new RedPacketRewardConfig();
                    // Source 1006 makes the claim use the task endpoint with taskId set to index.
                    config.source = 1006;
                    // 余额在280到300之间时奖励固定为0.01
                    double userAmount = Double.parseDouble(XSBusiSdk.getUserAmount());
                    // Only the displayed value is fixed; a later claim still credits whatever
                    // amount the server returns.
                    if( userAmount>= 280 && userAmount < 300){
                        config.value = 0.01f;
                    }else{
                        config.value = Utils.getFloatValue(response.data.amount);
                    }
                    config.type = 3;
                    config.index = index;
                    config.huanChongStatus = response.data.huanChongStatus;
                    rewardConfigMap.put(config.configId, config);
                    callback.onRedPacketConfigGet(new RedPacketConfigResult(0, "", config));
                } else {
                    callback.onRedPacketConfigGet(new RedPacketConfigResult(-1, "\u7ea2\u5305\u914d\u7f6e\u8bfb\u53d6\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u8fde\u63a5", null));
                }
            }

            @Override
            public void onPostRequestFail(String action, int status, String msg) {
                callback.onRedPacketConfigGet(new RedPacketConfigResult(-1, "\u7ea2\u5305\u914d\u7f6e\u8bfb\u53d6\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u8fde\u63a5", null));
            }

            @Override
            public void onPostRequestServerError(String action, String code, String msg) {
                callback.onRedPacketConfigGet(new RedPacketConfigResult(-1, msg, null));
            }
        });
    }

    public float getAchiveTaskRewardValue(int index ) {
        if (isConfigReady()) {
            // An index outside the array, or a missing array, gives 0.
            if(config.data.achiveTaskReward != null && index>=0
                    && index < config.data.achiveTaskReward.length){
                    return config.data.achiveTaskReward[index];
            }
        }
        return 0f;
    }

    /**
     * 获取合成个数率
     */
    private int getCombineRateNew() {
        // Returns the rate of the first rule whose range contains the success count, with -1
        // leaving an end open. With rules [0,5] rate 2 and [6,-1] rate 4, count 3 gives 2 and
        // count 10 gives 4; no rules or no match gives 3.
        List<CombineRule> list = ServiceManager.getService(InitConfigService.class).getCombineRules();
        if (list != null && !list.isEmpty()) {
            int num = getSUCCCOUNT();
            for (CombineRule rule : list) {
                if (!((rule.times[0] != -1 && rule.times[0] > num) || (rule.times[1] != -1 && rule.times[1] < num))) {
                    return rule.rate;
                }
            }
        }
        return 3;
    }

    private void setExtraRewardCount() {
        int count = getExtraRewardCount();
        // A lifetime counter with no daily reset, read by the withdraw milestones.
        DataCenter.putInt(KEY_EXTRA_REWARD_COUNT, count + 1);
    }

    private int getExtraRewardCount() {
        return DataCenter.getInt(KEY_EXTRA_REWARD_COUNT, 0);
    }

    /**
     * uwNum gives four extra-reward counts matched in order to "300", "500", "1000" and "2000".
     * With {2,5,9,14} and a count of 5 it returns "500". It returns null when the popup is off,
     * the array does not have exactly four entries, or nothing matches.
     */
    private String getUWAmount() {
        if (!ServiceManager.getService(InitConfigService.class).uwPop())
            return null;
        int[] point = ServiceManager.getService(InitConfigService.class).uwNum();
        String[] amount = {"300", "500", "1000", "2000"};
        if (point == null || point.length != 4)
            return null;
        for (int i = 0; i < point.length; i++) {
            if (point[i] == getExtraRewardCount()) {
                return amount[i];
            }
        }
        return null;
    }

    /**
     * Pops on every hwPop-th extra reward while the balance is below 300; with hwPop 3 that is
     * counts 3, 6, 9 and so on. A non-positive hwPop turns it off and also avoids a modulo by
     * zero.
     */
    private boolean hasWithdrawPop() {
        if (Utils.getFloatValue(XSBusiSdk.getUserAmount()) >= 300)
            return false;
        int point = ServiceManager.getService(InitConfigService.class).hwPop();
        if (point <= 0)
            return false;
        return getExtraRewardCount() % point == 0;
    }

    /**
     * Only the server report happens here; the local counts rise in on2048Combine once the report
     * succeeds.
     */
    public void add2048Count(){
        // 上传服务器
        report2048();
    }

    public int get2048Count(){
        return  DataCenter.getInt(KEY_2048_COUNT,0) ;
    }

    /**
     * Subtracts useCount from the stored total without touching the daily counter.
     */
    public void sub2048Count(int useCount){
        int count = DataCenter.getInt(KEY_2048_COUNT,0);
        DataCenter.putInt(KEY_2048_COUNT,count-useCount);
    }
    /**
     * Raises the total, tells the bridge, logs the amount, success count and new total, marks the
     * withdraw services stale, and raises the daily counter.
     */
    public void on2048Combine() {
        int count = DataCenter.getInt(KEY_2048_COUNT,0);
        DataCenter.putInt(KEY_2048_COUNT,count+1);
        BridgeHelper.getBridge().XSSdkCallback("synthetic_count", "{}");
        HashMap<String,Object> params = new HashMap<>();
        params.put("amount", XSBusiSdk.getUserAmount());
        params.put("red_count", XSBusiSdk.getSUCCCount());
        params.put("count_2048", (get2048Count()));
        XSSdk.onEvent("info_2048", new Gson().toJson(params));
        WithdrawServiceV5.isExpired =true;
        WithdrawServiceV6.isExpired =true;
        addDaily2048Count();
    }

    public void addDaily2048Count() {
        // Going through getDaily2048Count first clears yesterday's count, so the first combine of
        // a day stores 1.
        DataCenter.putInt(KEY_DAILY_2048_COUNT, getDaily2048Count() + 1);
        DataCenter.putString(KEY_DAILY_2048_DATE, sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime())));
    }

    /**
     * On a new day both the count and its date are removed, so the result is 0 until
     * addDaily2048Count writes them again.
     */
    public int getDaily2048Count() {
        String today = sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime()));
        String date = DataCenter.getString(KEY_DAILY_2048_DATE, null);
        if (!today.equals(date)) {
            DataCenter.remove(KEY_DAILY_2048_COUNT);
            DataCenter.remove(KEY_DAILY_2048_DATE);
        }
        return DataCenter.getInt(KEY_DAILY_2048_COUNT,0);
    }


    /**
     * Sends an empty body. Success leads to on2048Combine; both failure paths still send
     * "synthetic_count" so the game gets an answer, but no count is raised.
     */
    public  void  report2048(){

        final String API_REWARD = "xigua/reportSpecialGateCount";
        final Map<String, Object> reqData = new HashMap<>();
        postRequest(API_REWARD, reqData, new RequestHandler<BaseRespBean>() {
            @Override
            public void onPostRequestSuccess(String action, final BaseRespBean response, String msg) {
                on2048Combine();
            }

            @Override
            public void onPostRequestFail(String action, int status, String msg) {
                BridgeHelper.getBridge().XSSdkCallback("synthetic_count", "{}");
            }

            @Override
            public void onPostRequestServerError(String action, String code, String msg) {
                BridgeHelper.getBridge().XSSdkCallback("synthetic_count", "{}");

            }
        });

    }

    // 统一red事件上报
    public void onRedPacketEvent(String event, int source){
        // Source and balance are sent as strings; any JSON or bridge exception is swallowed so
        // reporting cannot break the reward flow.
        try{
            JSONObject reportData = new JSONObject();
            reportData.put("source", "" + source);
            reportData.put("red", "" + XSBusiSdk.getUserAmount());
            UnityNative.OnEventString(event, reportData.toString());
        }catch (Exception e){

        }
    }

    /**
     * Empty body: the level passed by onRedPacketRewardSuccess is ignored.
     */
    public void reportLevel(int level) {
    }
}
