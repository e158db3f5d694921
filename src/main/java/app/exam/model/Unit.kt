/*
 * Declares the Unit type with no fields, properties or methods.
 */
package app.exam.model

class Unit
