// Stand-in for the classroom SDK's WhiteBoradManager (outside code no registry serves): the current
// document and media file of the whiteboard, held in memory; the blank board is document 0.
package com.classroomsdk.manage;

import com.classroomsdk.bean.ShareDoc;

public class WhiteBoradManager {
    private static WhiteBoradManager instance;
    private final ShareDoc blankShareDoc = new ShareDoc();
    private ShareDoc currentFileDoc = blankShareDoc;
    private ShareDoc currentMediaDoc = new ShareDoc();

    public static synchronized WhiteBoradManager getInstance() {
        if (instance == null) instance = new WhiteBoradManager();
        return instance;
    }

    public synchronized void resetInstance() {
        instance = null;
    }

    public ShareDoc getCurrentFileDoc() {
        return currentFileDoc;
    }

    public void setCurrentFileDoc(ShareDoc doc) {
        currentFileDoc = doc == null ? blankShareDoc : doc;
    }

    public ShareDoc getCurrentMediaDoc() {
        return currentMediaDoc;
    }

    public void setCurrentMediaDoc(ShareDoc doc) {
        currentMediaDoc = doc == null ? new ShareDoc() : doc;
    }

    public ShareDoc getmBlankShareDoc() {
        return blankShareDoc;
    }
}
