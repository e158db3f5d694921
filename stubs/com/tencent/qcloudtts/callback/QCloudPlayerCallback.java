// Stand-in for the Tencent Cloud TTS SDK (com.tencent.qcloudtts): playback callback.
package com.tencent.qcloudtts.callback;

public interface QCloudPlayerCallback {
    void onTTSPlayStart();

    void onTTSPlayWait();

    void onTTSPlayResume();

    void onTTSPlayStop();

    void onTTSPlayEnd();

    void onTTSPlayNext();

    void onTTSPlayProgress(String currentWord, int currentIndex);
}
