// Stand-in for the classroom SDK's IWBStateCallBack (outside code no registry serves): what the
// whiteboard reports to the classroom screen.
package com.classroomsdk.interfaces;

import com.classroomsdk.bean.ShareDoc;

public interface IWBStateCallBack {
    void onRoomDocChange(boolean isDel, boolean isInList, ShareDoc shareDoc);

    void onWhiteBoradZoom(boolean zoom, boolean animate);

    void onWhiteBoradAction(String action);

    void hideDownload(boolean hide);

    void onDownloadProgress(int progress, int state);
}
