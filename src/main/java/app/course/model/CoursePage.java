/*
 * One page of a course list: its courses, page number and total count, each stored by setters
 * without validation. courses stays null until set.
 */
package app.course.model;

import java.util.List;

public class CoursePage {
    private int total;
    private int pageNum;
    private List<Course> courses ;

    public int getTotal() {
        return total;
    }

    public List<Course> getCourses() {
        return courses;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setTotal(int total) {
        this.total = total ;
    }

    public void setCourses(List<Course> courses) {
        this.courses = courses;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }
}
