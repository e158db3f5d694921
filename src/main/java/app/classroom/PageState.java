package app.classroom;

/**
 * The page of the member list being requested from the room (user indexes, inclusive).
 */
public class PageState {
    private static final PageState instance = new PageState();
    public static int startIndex;
    public static int endIndex;
    public static long ticks;
    public static long startTicks;
    public static long elapsed;
    public static long roomEndTime;
    public static java.util.Timer classTimer;
    public static java.util.Timer timer;
    public static boolean canTurnPage;

    public static PageState getInstance() {
        return instance;
    }

    public void reset() {
        startIndex = 0;
        endIndex = 0;
    }
}
