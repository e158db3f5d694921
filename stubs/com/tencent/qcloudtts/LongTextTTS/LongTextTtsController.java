// Stand-in for the Tencent Cloud TTS SDK long-text controller (com.tencent.qcloudtts.LongTextTTS):
// no synthesis; it "speaks" the text word by word on the main looper and reports each step
// through the caller's callbacks (start, progress per word, end; pause/resume/stop).
package com.tencent.qcloudtts.LongTextTTS;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.qcloudtts.callback.QCloudPlayerCallback;
import com.tencent.qcloudtts.callback.TtsExceptionHandler;
import com.tencent.qcloudtts.exception.TtsException;

public class LongTextTtsController {
    /** Time one word takes to "speak". */
    static final long WORD_MS = 200;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean initialized;
    private String[] words = new String[0];
    private int index;
    private boolean paused;
    private QCloudPlayerCallback callback;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (paused || callback == null) return;
            if (index < words.length) {
                callback.onTTSPlayProgress(words[index], index);
                index++;
                handler.postDelayed(this, WORD_MS);
            } else {
                QCloudPlayerCallback c = callback;
                callback = null;
                c.onTTSPlayEnd();
            }
        }
    };

    /**
     * Ignores the app id and keys, which the SDK needs to reach Tencent Cloud; any call marks the
     * controller ready.
     */
    public void init(Context context, long appId, String secretId, String secretKey) {
        initialized = true;
    }

    /**
     * This and the other voice setters keep nothing, so speed, voice type, volume, language and
     * project id have no effect here, whereas the SDK applies them to its synthesis.
     */
    public void setVoiceSpeed(int speed) {
    }

    public void setVoiceType(int type) {
    }

    public void setVoiceVolume(int volume) {
    }

    public void setVoiceLanguage(int language) {
    }

    public void setProjectId(long projectId) {
    }

    public void startTts(String text, TtsExceptionHandler exceptionHandler, QCloudPlayerCallback playerCallback) {
        handler.removeCallbacks(step);
        if (!initialized || text == null || text.trim().isEmpty()) {
            exceptionHandler.onRequestException(new TtsException(-1, initialized ? "empty text" : "not initialized"));
            return;
        }
        words = text.trim().split("\\s+");
        index = 0;
        paused = false;
        callback = playerCallback;
        playerCallback.onTTSPlayStart();
        handler.post(step);
    }

    public void pause() {
        if (callback == null || paused) return;
        paused = true;
        handler.removeCallbacks(step);
        callback.onTTSPlayWait();
    }

    public void resume() {
        if (callback == null || !paused) return;
        paused = false;
        callback.onTTSPlayResume();
        handler.post(step);
    }

    public void stop() {
        handler.removeCallbacks(step);
        if (callback != null) {
            QCloudPlayerCallback c = callback;
            callback = null;
            c.onTTSPlayStop();
        }
    }
}
