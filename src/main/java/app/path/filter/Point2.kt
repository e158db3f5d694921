package app.path.filter

/** A point of a drawn stroke, in view pixels. */
data class Point2(val x: Float, val y: Float)
