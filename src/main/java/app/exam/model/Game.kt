/*
 * Declares the Game type with no fields, properties or methods.
 */
package app.exam.model

class Game
