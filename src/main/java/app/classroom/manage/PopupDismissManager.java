/*
 * A lazily created singleton holds one dismiss listener; notifyDismiss() calls it when one is set
 * and does nothing otherwise.
 */
package app.classroom.manage;

/**
 * Holds the one listener told when a classroom popup closes; popups call notifyDismiss().
 */
public class PopupDismissManager {

    private static volatile PopupDismissManager instance;
    private DismissListener listener;

    public static PopupDismissManager getInstance() {
        if (instance == null) {
            synchronized (PopupDismissManager.class) {
                if (instance == null) {
                    instance = new PopupDismissManager();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces any earlier listener, so only the last one set is told; passing null stops the
     * notifications.
     */
    public void setListener(DismissListener listener) {
        this.listener = listener;
    }

    public void notifyDismiss() {
        if (listener != null) {
            listener.onDismiss();
        }
    }

    public interface DismissListener {
        void onDismiss();
    }
}
