// Stand-in for the video SDK's EglBase (outside code no registry serves): an EGL base whose context
// a renderer is initialised with; no GL work is done here.
package org.tkwebrtc;

public class EglBase {
    public static class Context {
    }

    private final Context context = new Context();

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }

    public void release() {
    }
}
