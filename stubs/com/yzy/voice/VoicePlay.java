// Stand-in for the voice-announcement library, which can't be had here: speaks the red packet
// amount with Android's own TextToSpeech.
package com.yzy.voice;

import android.content.Context;
import android.speech.tts.TextToSpeech;

public class VoicePlay {
    private static TextToSpeech speech;

    private final Context context;

    private VoicePlay(Context context) {
        this.context = context.getApplicationContext();
    }

    public static VoicePlay with(Context context) {
        return new VoicePlay(context);
    }

    public void play(final String amount) {
        final String text = "红包到账" + amount + "元";
        synchronized (VoicePlay.class) {
            cancelPlay();
            final TextToSpeech[] holder = new TextToSpeech[1];
            holder[0] = new TextToSpeech(context, status -> {
                if (status == TextToSpeech.SUCCESS) {
                    holder[0].speak(text, TextToSpeech.QUEUE_FLUSH, null, "red_packet");
                }
            });
            speech = holder[0];
        }
    }

    public static synchronized void cancelPlay() {
        if (speech != null) {
            speech.stop();
            speech.shutdown();
            speech = null;
        }
    }
}
