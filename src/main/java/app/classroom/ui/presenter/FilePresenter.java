package app.classroom.ui.presenter;

import com.velmeren.room.TKRoomManager;

/** A shared file stream (a file the teacher plays as a stream), shown in the share container. */
public class FilePresenter extends StreamPresenter {
    private static FilePresenter instance;

    public static FilePresenter getInstance() {
        if (instance == null) {
            instance = new FilePresenter();
        }
        return instance;
    }

    public void openFile(String fileId) {
        openStream(fileId);
    }

    @Override
    protected void stopShare() {
        TKRoomManager.getInstance().unPlayFile(peerId);
    }
}
