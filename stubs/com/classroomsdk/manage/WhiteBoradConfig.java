// Stand-in for the classroom SDK's WhiteBoradConfig (outside code no registry serves): creates the
// whiteboard fragments and keeps the whiteboard's settings and the room's file list in memory. There
// is no web whiteboard, so getWebView() is null.
package com.classroomsdk.manage;

import android.webkit.WebView;

import com.classroomsdk.bean.ShareDoc;
import com.classroomsdk.common.ToolsFormType;
import com.classroomsdk.common.ToolsPenType;
import com.classroomsdk.fragment.FaceShareFragment;
import com.classroomsdk.fragment.WBFragment;
import com.classroomsdk.interfaces.IWBStateCallBack;

import java.util.ArrayList;

public class WhiteBoradConfig {
    private static WhiteBoradConfig instance;

    private final ArrayList<ShareDoc> docList = new ArrayList<>();
    private IWBStateCallBack callBack;
    private WBFragment wbFragment;
    private FaceShareFragment faceShareFragment;
    private double scaleValue = 1.0;
    private boolean playBack;
    private boolean liuHaiping;
    private boolean walkViewHidden;
    private boolean faceShareFullScreen;
    private boolean pageFullScreen;
    private boolean playbackPlaying;
    private int faceShareWidth;
    private int faceShareHeight;
    private int transmitWidth;
    private int transmitHeight;
    private ToolsPenType penType = ToolsPenType.fountainPen;
    private int penColor;
    private int penProgress;
    private ToolsFormType formType = ToolsFormType.hollow_rectangle;
    private int formColor;
    private int formWidth;

    public static synchronized WhiteBoradConfig getsInstance() {
        if (instance == null) instance = new WhiteBoradConfig();
        return instance;
    }

    public synchronized void resetInstance() {
        instance = null;
    }

    public WBFragment CreateWhiteBorad(IWBStateCallBack callBack) {
        this.callBack = callBack;
        if (wbFragment == null) wbFragment = new WBFragment();
        WBSession.isPageFinish = true;
        return wbFragment;
    }

    public FaceShareFragment CreateWhiteBoardView(double scaleValue) {
        this.scaleValue = scaleValue;
        if (faceShareFragment == null) faceShareFragment = new FaceShareFragment();
        return faceShareFragment;
    }

    public void clear() {
        docList.clear();
        callBack = null;
        wbFragment = null;
        faceShareFragment = null;
        WBSession.isPageFinish = false;
        WhiteBoradManager.getInstance().resetInstance();
    }

    public WebView getWebView() {
        return null;
    }

    public ArrayList<ShareDoc> getDocList() {
        return docList;
    }

    public ShareDoc getCurrentFileDoc() {
        return WhiteBoradManager.getInstance().getCurrentFileDoc();
    }

    public ShareDoc getCurrentMediaDoc() {
        return WhiteBoradManager.getInstance().getCurrentMediaDoc();
    }

    public void setCurrentMediaDoc(ShareDoc doc) {
        WhiteBoradManager.getInstance().setCurrentMediaDoc(doc);
    }

    /** Shows a document on this board: it becomes the current file and joins the file list. */
    public void localChangeDoc(ShareDoc doc) {
        boolean known = false;
        for (ShareDoc d : docList) {
            if (d.getFileid() == doc.getFileid()) known = true;
        }
        if (!known) docList.add(doc);
        WhiteBoradManager.getInstance().setCurrentFileDoc(doc);
    }

    /** Removes a file from the room's list; a removed current file or media falls back to blank. */
    public void delRoomFile(String roomId, long fileid, boolean isMedia, boolean sync) {
        ShareDoc removed = null;
        for (ShareDoc d : docList) {
            if (d.getFileid() == fileid) removed = d;
        }
        if (removed == null) return;
        docList.remove(removed);
        WhiteBoradManager manager = WhiteBoradManager.getInstance();
        if (isMedia && manager.getCurrentMediaDoc().getFileid() == fileid) manager.setCurrentMediaDoc(null);
        if (!isMedia && manager.getCurrentFileDoc().getFileid() == fileid) manager.setCurrentFileDoc(null);
    }

    public String getFileServierUrl() {
        return SharePadMgr.getInstance().getDocServerAddr();
    }

    public int getFileServierPort() {
        return 443;
    }

    public void closeNewPptVideo() {
        WhiteBoradManager.getInstance().setCurrentMediaDoc(null);
    }

    public void hideWalkView(boolean hide) {
        walkViewHidden = hide;
    }

    public void isLiuHaiping(boolean liuHaiping) {
        this.liuHaiping = liuHaiping;
    }

    public void setPlayBack(boolean playBack) {
        this.playBack = playBack;
    }

    public void playbackPlayAndPauseController(boolean playing) {
        playbackPlaying = playing;
    }

    public void sendJSPageFullScreen(boolean fullScreen) {
        pageFullScreen = fullScreen;
    }

    public void setPaintFaceShareFullScreen(boolean fullScreen) {
        faceShareFullScreen = fullScreen;
    }

    public void SetFaceShareSize(int width, int height) {
        faceShareWidth = width;
        faceShareHeight = height;
    }

    public void SetTransmitWindowSize(int width, int height) {
        transmitWidth = width;
        transmitHeight = height;
    }

    public void setmToolsPenType(ToolsPenType penType) {
        this.penType = penType;
    }

    public void setmToolsPenColor(int penColor) {
        this.penColor = penColor;
    }

    public void setmToolsPenProgress(int penProgress) {
        this.penProgress = penProgress;
    }

    public void setmToolsFormType(ToolsFormType formType) {
        this.formType = formType;
    }

    public void setmToolsFormColor(int formColor) {
        this.formColor = formColor;
    }

    public void setmToolsFormWidth(int formWidth) {
        this.formWidth = formWidth;
    }
}
