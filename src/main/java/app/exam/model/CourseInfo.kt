/*
 * Declares CourseInfo with a nested CourseTableEntry type; neither has any members.
 */
package app.exam.model

class CourseInfo {
    class CourseTableEntry
}
