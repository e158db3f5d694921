package app.sdk.util;

/**
 * Room layout settings shared by the classroom screens.
 */
public class LayoutSettings {
    /** The side the video row sits on beside the whiteboard: 1 puts it on the left, so moved videos are shifted right by the row; any other value leaves them unshifted. */
    public static int videoSide;
}
