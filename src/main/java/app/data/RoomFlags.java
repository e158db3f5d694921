/*
 * Holds two global flags shared through public static fields.
 */
package app.data;

public class RoomFlags {

    public static boolean roomFlag = false;

    public static boolean hideEmptyVideoArea;
}
