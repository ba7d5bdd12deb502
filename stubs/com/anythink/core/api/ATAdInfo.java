// Stand-in for the TopOn (AnyThink) ad SDK, which can't be had here: info about the shown ad, carries nothing.
package com.anythink.core.api;

public class ATAdInfo {
}
