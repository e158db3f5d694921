package app.core.model;

/**
 * One trophy the room hands out as a reward: its name, picture and the sound played with it.
 */
public class TrophyInfo {
    public String name;
    public String imageUrl;
    public String soundUrl;

    public TrophyInfo(String name, String imageUrl, String soundUrl) {
        this.name = name;
        this.imageUrl = imageUrl;
        this.soundUrl = soundUrl;
    }
}
