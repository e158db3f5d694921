// Stand-in for the Tencent Cloud TTS SDK (com.tencent.qcloudtts): only what the app calls.
package com.tencent.qcloudtts;

public enum VoiceLanguage {
    VOICE_LANGUAGE_ENGLISH(2);

    private final int num;

    VoiceLanguage(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }
}
