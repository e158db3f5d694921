/*
 * Declares the Appointment type with no fields, properties or methods.
 */
package app.exam.model

class Appointment
