/*
 * Pairs a position with a PageDetail. PageDetail is a plain field holder that Course.fromDetail
 * reads to build a Course. No setter validates or copies its argument, so the holder shares
 * whatever detail object it is given.
 */
package app.course.model;

public class DetailHolder {
    /**
     * Defaults to 0, and detail to null, until the setters run.
     */
    private int position;
    private PageDetail detail;

    public PageDetail getDetail() {
        return detail;
    }

    public int getPosition() {
        return position;
    }

    public void setDetail(PageDetail detail) {
        this.detail = detail;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Static nested class, so it can be created without a DetailHolder instance; fromDetail
     * accepts it directly.
     */
    public static class PageDetail {
        private String title;
        private String subtitle;
        private String author ;
        private int height ;
        private int width ;
        private String cover ;
        private String tag ;
        private String description;
        /**
         * The int fields default to 0 and the strings to null until set.
         */
        private int rank ;


        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getAuthor() {
            return author;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

        public String getCover() {
            return cover;
        }

        public String getTag() {
            return tag;
        }

        public String getDescription() {
            return description;
        }

        public int getRank() {
            return rank;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }
    }
}
