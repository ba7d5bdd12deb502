// Stand-in for Unity's player activity: the game engine that loads this SDK isn't rebuilt here.
// A plain Activity whose content is an empty view where the game would draw.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }
}
