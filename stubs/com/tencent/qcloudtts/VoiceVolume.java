// Stand-in for the Tencent Cloud TTS SDK (com.tencent.qcloudtts): only what the app calls.
package com.tencent.qcloudtts;

public enum VoiceVolume {
    VOICE_VOLUME_ZERO(0);

    private final int num;

    VoiceVolume(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }
}
