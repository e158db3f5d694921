/*
 * Holds one picker entry: label is displayed, and selected marks the initial choice.
 */
package app.lorrinex;

public class IdentityItem {
    public String name;
    public String label;
    public int id;
    public boolean selected;
}
