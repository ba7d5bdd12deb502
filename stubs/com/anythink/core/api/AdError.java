// Stand-in for the TopOn (AnyThink) ad SDK, which can't be had here: a load/show error, carries nothing.
package com.anythink.core.api;

public class AdError {
}
