/*
 * Empty Serializable class that carries no fields.
 */
package app.schedule.model

import java.io.Serializable

class Experience : Serializable
