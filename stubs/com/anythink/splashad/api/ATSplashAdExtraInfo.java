// Stand-in for the TopOn (AnyThink) ad SDK, which can't be had here: extra info passed on splash dismiss, carries nothing.
package com.anythink.splashad.api;

public class ATSplashAdExtraInfo {
}
