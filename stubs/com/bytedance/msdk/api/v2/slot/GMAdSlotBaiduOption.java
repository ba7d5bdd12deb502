// Stand-in for the GroMore (bytedance msdk) ad SDK, which can't be had here: Baidu options of a slot; keeps nothing.
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlotBaiduOption {
    public static class Builder {
        public GMAdSlotBaiduOption build() {
            return new GMAdSlotBaiduOption();
        }
    }
}
