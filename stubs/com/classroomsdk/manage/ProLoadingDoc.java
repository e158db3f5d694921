// Stand-in for the classroom SDK's document preloader (outside code no registry serves): remembers
// whether the user skipped the preload; there is nothing to download here.
package com.classroomsdk.manage;

public class ProLoadingDoc {
    private static ProLoadingDoc instance;
    private boolean skipped;

    public static synchronized ProLoadingDoc getInstance() {
        if (instance == null) instance = new ProLoadingDoc();
        return instance;
    }

    public synchronized void resetInstance() {
        instance = null;
    }

    public void postTksdk() {
        skipped = true;
    }

    public boolean isSkipped() {
        return skipped;
    }
}
