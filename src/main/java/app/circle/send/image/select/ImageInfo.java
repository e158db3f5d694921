package app.circle.send.image.select;

/** A picture of the device's gallery in the picker, and whether it is picked. */
public class ImageInfo {
    public String path = "";
    public boolean selected;

    public boolean isSelected() {
        return selected;
    }
}
