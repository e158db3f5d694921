/*
 * Serializable record with no fields, so it carries no data.
 */
package app.comment.model

import java.io.Serializable

class TaskDetail : Serializable
