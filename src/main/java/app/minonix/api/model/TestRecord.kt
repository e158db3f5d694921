/*
 * A serializable class with no fields.
 */
package app.minonix.api.model

import java.io.Serializable

class TestRecord : Serializable
