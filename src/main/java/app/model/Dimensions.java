/*
 * Mutable width and height pair held as ints; both are 0 until a setter runs, and no range is
 * enforced.
 */
package app.model;

public class Dimensions {

    private int width;
    private int height;

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
