// Stand-in for the CC (bokecc) video SDK downloader: fetches the video from
// http://p.bokecc.com/cc/video/<videoId> with OkHttp through app.http.BackendOverride (so under
// tests the stand-in server serves it), writes it to the given file on a background thread, and
// reports status (100 wait, 200 downloading, 300 paused, 400 finished), progress, format and
// errors through the DownloadListener, as the SDK does.
package com.bokecc.sdk.mobile.download;

import com.bokecc.sdk.mobile.exception.HuodeException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.http.BackendOverride;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class Downloader {
    public static final int WAIT = 100, DOWNLOAD = 200, PAUSE = 300, FINISH = 400;

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder().addInterceptor(BackendOverride.INSTANCE).build();

    private final File file;
    private final String videoId;
    private DownloadListener listener;
    private int reconnectLimit;
    private volatile boolean paused;
    private volatile Thread worker;

    /**
     * userId, apiKey and verificationCode are ignored in this stub, which fetches by video id
     * alone, while the CC SDK uses the account's user id and API key to authorize the download.
     */
    public Downloader(File file, String videoId, String userId, String apiKey, String verificationCode) {
        this.file = file;
        this.videoId = videoId;
    }

    public void setReconnectLimit(int limit) {
        reconnectLimit = limit;
    }

    public void setDownloadListener(DownloadListener listener) {
        this.listener = listener;
    }

    public synchronized void start() {
        if (worker != null) return;
        paused = false;
        status(WAIT);
        worker = new Thread(this::run, "cc-download-" + videoId);
        worker.start();
    }

    public void pause() {
        paused = true;
    }

    private void run() {
        try {
            for (int attempt = 0; ; attempt++) {
                try {
                    if (download()) {
                        if (listener != null) listener.getFormat(".mp4");
                        status(FINISH);
                    } else {
                        status(PAUSE);
                    }
                    return;
                } catch (Exception e) {
                    if (paused) { status(PAUSE); return; }
                    if (attempt >= reconnectLimit) {
                        if (listener != null) listener.handleException(new HuodeException(e.getMessage(), e), PAUSE);
                        return;
                    }
                }
            }
        } finally {
            worker = null;
        }
    }

    /** Returns false when paused before the end; resumes from what the file already holds. */
    private boolean download() throws Exception {
        long have = file.exists() ? file.length() : 0;
        Request.Builder request = new Request.Builder().url("http://p.bokecc.com/cc/video/" + videoId);
        if (have > 0) request.header("Range", "bytes=" + have + "-");
        try (Response response = CLIENT.newCall(request.build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) throw new java.io.IOException("HTTP " + response.code());
            boolean append = have > 0 && response.code() == 206;
            if (!append) have = 0;
            long total = have + body.contentLength();
            status(DOWNLOAD);
            File parent = file.getParentFile();
            if (parent != null) parent.mkdirs();
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file, append)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    have += n;
                    if (listener != null) listener.handleProcess(have, Math.max(total, have), videoId);
                    if (paused) return false;
                }
            }
            return true;
        }
    }

    private void status(int status) {
        if (listener != null) listener.handleStatus(videoId, status);
    }
}
