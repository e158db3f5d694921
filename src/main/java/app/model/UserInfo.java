/*
 * User profile holding a name, level, rank, avatar, tag and online state. Its two constructors
 * fill disjoint fields, so whichever one is used leaves the rest at Java defaults until a setter
 * runs.
 */
package app.model;

public class UserInfo {

    /**
     * Sets only avatar, online and tag; name stays null, and level and rank stay 0.
     */
    public UserInfo(String avatar, boolean online, String tag) {
        this.avatar = avatar;
        this.online = online;
        this.tag = tag;
    }

    private String name;
    private int level;
    private int rank;
    private String avatar;
    private String tag;
    private boolean online;

    public String getName() {
        return name;
    }

    public int getLevel() {
        return level;
    }

    public int getRank() {
        return rank;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getTag() {
        return tag;
    }

    public boolean isOnline() {
        return online;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Sets only name, level and rank; avatar and tag stay null, and online stays false.
     */
    public UserInfo(String name, int level, int rank) {
        this.name = name;
        this.level = level;
        this.rank = rank;
    }

}
