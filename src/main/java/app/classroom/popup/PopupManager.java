package app.classroom.popup;

import android.widget.PopupWindow;

/**
 * Keeps the popups laid over the whiteboard, so the room screen can move or resize them when the
 * whiteboard size changes.
 */
public class PopupManager {

    private static volatile PopupManager instance;

    /** The tool window shown over the whiteboard, if one is open. */
    public BoardPopup toolsPopup;
    /** The list window beside the whiteboard, if one is open. */
    public BoardPopup listPopup;

    public static PopupManager getInstance() {
        if (instance == null) {
            synchronized (PopupManager.class) {
                if (instance == null) {
                    instance = new PopupManager();
                }
            }
        }
        return instance;
    }

    /** Gives a showing list window the new whiteboard height. */
    public void updateListPopupHeight(int height) {
        if (listPopup == null) {
            return;
        }
        PopupWindow window = listPopup.getPopupWindow();
        if (window != null && window.isShowing()) {
            window.update(window.getWidth(), height);
        }
    }

    /** A popup placed over the whiteboard. */
    public interface BoardPopup {
        PopupWindow getPopupWindow();

        /** Shows the popup sized width x height at the screen location {x, y}. */
        void show(int width, int height, int[] location);
    }
}
