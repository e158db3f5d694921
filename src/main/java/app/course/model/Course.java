/*
 * Course record holding its metadata, its size and a list of CourseItem entries. Identity depends
 * only on the id: equals compares ids, and hashCode hashes the id (0 when it is null). fromDetail
 * builds a Course from a DetailHolder.PageDetail by assigning fields directly.
 */
package app.course.model;

import java.util.List;

public class Course {
    private String id;
    private String title;
    private int rank ;
    private String description;
    private int height ;
    private int width ;
    private String cover ;
    private String tag ;
    private List<CourseItem> items;

    public String getCover() {
        return cover;
    }

    public String getTag() {
        return tag;
    }

    public String getId() {
        return id;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public List<CourseItem> getItems() {
        return items;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getRank() {
        return rank;
    }

    /**
     * Two courses with the same id are equal whatever their other fields hold, so sets and maps
     * treat them as duplicates.
     */
    @Override
    public boolean equals(Object obj) {
        if (null == obj) {
            return false;
        }
        if (!(obj instanceof Course)) {
            return false;
        }
        return ((Course) obj).id.equals(id);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal ids give equal hashes.
        return id == null ? 0 : id.hashCode();
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setItems(List<CourseItem> items) {
        this.items = items;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    /**
     * Returns a new Course filled from the detail's getters as assigned below. items is never set,
     * so getItems returns null for a course built this way.
     */
    public static Course fromDetail(DetailHolder.PageDetail pageDetail) {
        Course course = new Course();

        course.id = pageDetail.getAuthor();
        course.title = pageDetail.getTag();
        course.rank = pageDetail.getRank();
        course.description = pageDetail.getDescription();
        course.width = pageDetail.getHeight();
        course.height = pageDetail.getWidth();
        course.cover = pageDetail.getTitle();
        course.tag = pageDetail.getSubtitle();

        return course;
    }
}
