/*
 * One page of recordings: total is an int count set separately from items, and items is an
 * ArrayList of Recording entries. Each Recording keeps an id, a title, a raw duration and a
 * display text for it, plain and https MP4 play paths, and an int play state. All values are
 * stored exactly as set, and total is not tied to the list size.
 */
package app.model;

import java.util.ArrayList;

public class RecordPage {
    private int total;
    /**
     * Null until setItems runs; the setter keeps the caller's list rather than a copy, so later
     * edits to that list are visible through getItems.
     */
    private ArrayList<Recording> items;

    public ArrayList<Recording> getItems() {
        return items;
    }

    public int getTotal() {
        return total;
    }

    public void setItems(ArrayList<Recording> items) {
        this.items = items;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public static class Recording {
        private String recordId;
        private String duration;
        private String playpathMp4;
        /**
         * The two play paths are stored independently; neither is derived from the other, so
         * either one may be null while the other is set.
         */
        private String httpsPlaypathMp4;
        private String recordTitle;
        private String durationText;
        private int playState;

        public String getDuration() {
            return duration;
        }

        public String getDurationText() {
            return durationText;
        }

        public String getHttpsPlaypathMp4() {
            return httpsPlaypathMp4;
        }

        public int getPlayState() {
            return playState;
        }

        public String getPlaypathMp4() {
            return playpathMp4;
        }

        public String getRecordTitle() {
            return recordTitle;
        }

        public String getRecordId() {
            return recordId;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public void setDurationText(String durationText) {
            this.durationText = durationText;
        }

        public void setHttpsPlaypathMp4(String httpsPlaypathMp4) {
            this.httpsPlaypathMp4 = httpsPlaypathMp4;
        }

        public void setPlayState(int playState) {
            this.playState = playState;
        }

        public void setPlaypathMp4(String playpathMp4) {
            this.playpathMp4 = playpathMp4;
        }

        public void setRecordTitle(String recordTitle) {
            this.recordTitle = recordTitle;
        }

        public void setRecordId(String recordId) {
            this.recordId = recordId;
        }

        @Override
        public String toString() {
            // Labels follow snake_case keys such as playpath_mp4 and record_title under the prefix
            // RecordlistBean.
            return "RecordlistBean{" +
                    "recordid='" + recordId + '\'' +
                    ", duration='" + duration + '\'' +
                    ", playpath_mp4='" + playpathMp4 + '\'' +
                    ", https_playpath_mp4='" + httpsPlaypathMp4 + '\'' +
                    ", record_title='" + recordTitle + '\'' +
                    ", duration_text='" + durationText + '\'' +
                    ", playState=" + playState +
                    '}';
        }
    }
}
