package com.iflytek.cloud;

import android.content.Context;

/**
 * Stand-in for the iFlytek speech synthesizer (the cloud text-to-speech): nothing is played.
 * startSpeaking keeps the text it was asked to speak in lastText (for tests); speaking ends at
 * once.
 */
public class SpeechSynthesizer {

    /** The text of the last startSpeaking, of any synthesizer. */
    public static volatile String lastText;

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        return new SpeechSynthesizer();
    }

    public boolean setParameter(String key, String value) {
        return true;
    }

    public int startSpeaking(String text, SynthesizerListener listener) {
        lastText = text;
        return 0;
    }

    /**
     * Always false here, unlike the SDK during playback.
     */
    public boolean isSpeaking() {
        return false;
    }

    public void stopSpeaking() {
    }
}
