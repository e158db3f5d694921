/*
 * Holds a position and an Object array; both fields are public, so they can be read or changed
 * directly as well as through the accessors.
 */
package app.model;

public class Selection {
    public int position;
    public Object[] items;

    public int getPosition() {
        return position;
    }

    public Object[] getItems() {
        return items;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setItems(Object[] items) {
        this.items = items;
    }
}
