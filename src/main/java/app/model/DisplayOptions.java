/*
 * Mutable display settings, defaulting to an empty title, unmuted, volume 5 and visible.
 */
package app.model;

public class DisplayOptions {
    public String title = "";
    public boolean muted = false;
    public int volume = 5;

    public boolean visible = true; //是否显示
}
