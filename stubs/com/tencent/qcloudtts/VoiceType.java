// Stand-in for the Tencent Cloud TTS SDK (com.tencent.qcloudtts): only what the app calls.
package com.tencent.qcloudtts;

public enum VoiceType {
    VOICE_TYPE_AFFNITY_FEMALE(0);

    private final int num;

    VoiceType(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }
}
