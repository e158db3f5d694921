package app.classroom.ui.presenter;

import com.velmeren.room.TKRoomManager;

/** The screen a user shares, shown in the share container. */
public class ScreenPresenter extends StreamPresenter {
    private static ScreenPresenter instance;

    public static ScreenPresenter getInstance() {
        if (instance == null) {
            instance = new ScreenPresenter();
        }
        return instance;
    }

    public void openScreen(String screenId) {
        openStream(screenId);
    }

    @Override
    protected void stopShare() {
        TKRoomManager.getInstance().unPlayScreen(peerId);
    }
}
