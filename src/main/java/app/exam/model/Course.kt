/*
 * Declares the Course type with no fields, properties or methods.
 */
package app.exam.model

class Course
