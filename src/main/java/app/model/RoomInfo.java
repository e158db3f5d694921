/*
 * Chat room record holding a title, label, description and URL, an optional FormData pair, and an
 * owner given as a UserAttribute. It also keeps a count, flags for locked, muted, visible and
 * pinned, a priority and a timestamp. Rooms order themselves by timestamp alone through compareTo,
 * so sorting a list of RoomInfo arranges them from smallest to largest timestamp.
 */
package app.model;

import androidx.annotation.NonNull;

import java.util.Objects;

/**
 * 聊天室
 */

public class RoomInfo implements Comparable<RoomInfo> {

    private String title;
    /**
     * label and desc start as empty strings rather than null, so reading them before a setter runs
     * never gives null; a setter can still store null.
     */
    private String label = "";
    private String desc = "";
    private String url;
    private FormData extra;
    private UserAttribute owner;
    private int count = 0;

    private boolean locked;
    private boolean muted;
    private boolean visible = false;
    private boolean pinned = false;
    private int priority = 0;
    private long timestamp = 0;

    public RoomInfo() {
    }

    public void setOwner(UserAttribute owner) {
        this.owner = owner;
    }

    /**
     * Long.compare avoids the overflow that subtracting two longs and casting to int could cause.
     * For example, timestamps 5 and 9 give -1, so the room with 5 sorts first. Rooms with equal
     * timestamps return 0 and keep their relative order under a stable sort such as
     * Collections.sort, and priority and pinned take no part in the order. o must not be null, or
     * o.getTimestamp() throws NullPointerException.
     */
    @Override
    public int compareTo(@NonNull RoomInfo o) {
        return Long.compare(this.getTimestamp(), o.getTimestamp());
    }

    public int getCount() {
        return count;
    }

    public String getLabel() {
        return label;
    }

    public FormData getExtra() {
        return extra;
    }

    public String getTitle() {
        return title;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getPriority() {
        return priority;
    }

    public String getUrl() {
        return url;
    }

    public String getDesc() {
        return desc;
    }

    public UserAttribute getOwner() {
        return owner;
    }

    public boolean isPinned() {
        return pinned;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setExtra(FormData extra) {
        this.extra = extra;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public static class FormData {
        private String formId;
        private String formNum;

        public String getFormId() {
            return formId;
        }

        public String getFormNum() {
            return formNum;
        }

        public void setFormId(String formId) {
            this.formId = formId;
        }

        public void setFormNum(String formNum) {
            this.formNum = formNum;
        }

        /**
         * Two FormData are equal when both formId and formNum match, with null matching null
         * through Objects.equals. hashCode hashes the same two fields, so equal values produce
         * equal hashes.
         */
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof FormData)) return false;
            FormData formData = (FormData) obj;
            return Objects.equals(formId, formData.formId)
                    && Objects.equals(formNum, formData.formNum);
        }

        @Override
        public int hashCode() {
            return Objects.hash(formId, formNum);
        }

        @Override
        public String toString() {
            return "LiveFormData{" +
                    "formId='" + formId + '\'' +
                    ", formNum='" + formNum + '\'' +
                    '}';
        }
    }
}
