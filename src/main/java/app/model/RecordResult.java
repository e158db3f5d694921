/*
 * List of replay recordings with a separate int total. Each ReplayItem holds an id, title, cover,
 * thumbnail, a raw duration and its display text, a play URL, a play count, an int status and a
 * long creation time. Every field is set through its own setter with no checks. ReplayItem defines
 * no toString, so logging one prints only the class name and hash code.
 */
package app.model;

import java.util.List;

public class RecordResult {
    private int total;
    /**
     * Declared as List, so any List implementation can be set; the reference is kept as given and
     * is null until setRecords runs.
     */
    private List<ReplayItem> records;

    public List<ReplayItem> getRecords() {
        return records;
    }

    public int getTotal() {
        return total;
    }

    public void setRecords(List<ReplayItem> records) {
        this.records = records;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public static class ReplayItem {
        private String recordId;
        private String title;
        private String cover;
        private String thumbnail;
        /**
         * duration and durationText are separate strings; changing one does not update the other,
         * so both need setting together to stay consistent.
         */
        private String duration;
        private String durationText;
        private String playUrl;
        private int playCount;
        private int status;
        /**
         * A long, unlike the string durations; this class fixes no unit for it, and it defaults to
         * 0.
         */
        private long createTime;

        public String getTitle() {
            return title;
        }

        public String getDurationText() {
            return durationText;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public String getPlayUrl() {
            return playUrl;
        }

        public String getDuration() {
            return duration;
        }

        public String getCover() {
            return cover;
        }

        public int getStatus() {
            return status;
        }

        public String getRecordId() {
            return recordId;
        }

        public long getCreateTime() {
            return createTime;
        }

        public int getPlayCount() {
            return playCount;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setDurationText(String durationText) {
            this.durationText = durationText;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }

        public void setPlayUrl(String playUrl) {
            this.playUrl = playUrl;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setRecordId(String recordId) {
            this.recordId = recordId;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public void setPlayCount(int playCount) {
            this.playCount = playCount;
        }
    }
}
