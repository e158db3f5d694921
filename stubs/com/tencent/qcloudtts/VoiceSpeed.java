// Stand-in for the Tencent Cloud TTS SDK (com.tencent.qcloudtts): only what the app calls.
package com.tencent.qcloudtts;

public enum VoiceSpeed {
    VOICE_SPEED_NORMAL(0);

    private final int num;

    VoiceSpeed(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }
}
