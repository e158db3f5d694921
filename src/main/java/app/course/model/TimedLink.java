/*
 * Named URL with a long time value, each stored through its setter as given. time defaults to 0
 * and the strings to null.
 */
package app.course.model;

public class TimedLink {
    private String name;
    private String url;
    private long time;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public long getTime() {
        return time;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
