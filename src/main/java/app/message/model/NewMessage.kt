/*
 * A class with no fields or members.
 */
package app.message.model

class NewMessage
