/*
 * Empty Serializable class that carries no fields.
 */
package app.ring.model

import java.io.Serializable

class RingDetail : Serializable
