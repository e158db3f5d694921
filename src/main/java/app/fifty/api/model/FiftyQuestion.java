package app.fifty.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One kana question: a reading choice (type 1 shows the kana, type 3 plays it) or a writing one
 * (type 2, category 2). Choice answers are the option numbers "1" to "4".
 */
public class FiftyQuestion implements Serializable {
    private int id;
    /** The question's id within the test; answers are sent under it. */
    @SerializedName("testId")
    private int rowId;
    private int type;
    private int category;
    private String title = "";
    @SerializedName("kana")
    private String word = "";
    private List<String> options = new ArrayList<>();
    private String answer = "";
    private String userAnswer = "";
    private boolean isRight;
    private boolean answered;
    @SerializedName("coordinate")
    private String path = "";
    private String imageUrl;
    private String audioName = "";
    private String wordAudioName = "";
    /** The model strokes of the kana, each a list of [x, y] points scaled to 0..1. */
    private ArrayList<List<List<Float>>> strokes = new ArrayList<>();
    private String imagePath;
    /** Set by the app once a writing answer is judged: 1 right, 0 wrong, -1 not yet. */
    private int rightState = -1;

    public FiftyQuestion() {
    }

    public FiftyQuestion(int id, int type, int category, String title, String path) {
        this.id = id;
        this.type = type;
        this.category = category;
        this.title = title;
        this.path = path;
    }

    public int getId() { return id; }
    public int getRowId() { return rowId; }
    public int getType() { return type; }
    public int getCategory() { return category; }
    public String getTitle() { return title; }
    public String getWord() { return word; }
    public String getAnswer() { return answer; }
    public String getPath() { return path; }
    public String getImageUrl() { return imageUrl; }
    public String getAudioName() { return audioName; }
    public String getWordAudioName() { return wordAudioName; }
    public ArrayList<List<List<Float>>> getStrokes() { return strokes; }
    public String getImagePath() { return imagePath; }
    public void setImagePath(String imagePath) { this.imagePath = imagePath; }
    public int getRightState() { return rightState; }
    public void setRightState(int rightState) { this.rightState = rightState; }

    private String option(int index) { return options != null && index < options.size() ? options.get(index) : ""; }
    public String getOption1() { return option(0); }
    public String getOption2() { return option(1); }
    public String getOption3() { return option(2); }
    public String getOption4() { return option(3); }

    public String getCorrectAnswer() { return answer; }
    public String getUserAnswer() { return userAnswer; }
    public void setUserAnswer(String userAnswer) { this.userAnswer = userAnswer; }

    public boolean isAnswered() {
        return answered || (userAnswer != null && !userAnswer.isEmpty()) || rightState >= 0;
    }

    public boolean isRight() {
        if (rightState >= 0) return rightState == 1;
        if (userAnswer != null && !userAnswer.isEmpty() && type != 2) return userAnswer.equals(answer);
        return isRight;
    }

    /** True once answered: the test may go on to the next question. */
    public boolean getHasMore() { return isAnswered(); }
}
