package app.classroom.state;

/**
 * Keeps the gift count of the current user across room sessions, so a user who enters the room
 * again gets the same count back.
 */
public class GiftManager {
    private static GiftManager instance;
    private int giftMode;
    private int giftCount;

    public static synchronized GiftManager getInstance() {
        if (instance == null) instance = new GiftManager();
        return instance;
    }

    /** 1 once a count of this user has been kept, 0 before. */
    public int getGiftMode() {
        return giftMode;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public void setGiftCount(int giftCount) {
        this.giftCount = giftCount;
        giftMode = 1;
    }
}
