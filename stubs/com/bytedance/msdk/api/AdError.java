// Stand-in for the GroMore (bytedance msdk) ad SDK, which can't be had here: a load/show error, carries nothing.
package com.bytedance.msdk.api;

public class AdError {
}
