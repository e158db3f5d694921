/*
 * Cleans up hand-drawn strokes and checks them against a model drawing. normalize runs each
 * non-empty stroke of pixel points through DuplicateRemover and then DistanceThinner, both with a
 * 15-pixel closeness test, and then divides by width and height. checkStrokes normalizes this way
 * and compares stroke ends with the model.
 */
package app.path.filter

import kotlin.math.hypot

class PathFilters {
    companion object {
        /**
         * Drops near-duplicate points of each stroke (in pixels), then scales the rest to 0..1 of
         * the drawing area.
         */
        fun normalize(width: Int, height: Int, list: ArrayList<ArrayList<FloatArray>>): List<List<FloatArray>> =
            list.filter { it.isNotEmpty() }.map { stroke ->
                val points = ArrayList(stroke.map { Point2(it[0], it[1]) })
                // Thinning happens before the division, so the 15-unit thresholds are in pixels.
                // DistanceThinner needs a non-empty list; the filter above ensures this, and
                // DuplicateRemover always keeps a stroke's first point.
                DistanceThinner(ProximityCheck)(DuplicateRemover(NearbyCheck)(points))
                    .map { floatArrayOf(it.x / width, it.y / height) }
            }

        /**
         * The drawing is right when it has as many strokes as the model and each stroke starts and
         * ends within [scale] (a share of the drawing area) of the model stroke's ends.
         */
        fun checkStrokes(width: Int, height: Int, points: ArrayList<*>, strokes: List<List<List<Float>>>, scale: Float): Boolean {
            @Suppress("UNCHECKED_CAST")
            val drawn = normalize(width, height, points as ArrayList<ArrayList<FloatArray>>)
            // zip would silently drop unmatched strokes, so a count mismatch fails first.
            if (drawn.size != strokes.size) return false
            // Units mix: x is a share of width and y a share of height. Example: width 1000,
            // height 500, drawn start (500,250) becomes (0.5,0.5); a model start of (0.55,0.5) is
            // 0.05 away, which passes when scale is 0.1.
            return drawn.zip(strokes).all { (stroke, model) ->
                model.isNotEmpty() &&
                    hypot(stroke.first()[0] - model.first()[0], stroke.first()[1] - model.first()[1]) <= scale &&
                    hypot(stroke.last()[0] - model.last()[0], stroke.last()[1] - model.last()[1]) <= scale
            }
        }
    }

    /**
     * Mutates and returns the given list. Each surviving point removes every later point the
     * predicate matches, not only its neighbour. Example with threshold 15 and x at 0, 10, 20:
     * point 0 removes 10 but keeps 20, giving [0, 20].
     */
    class DuplicateRemover(private val predicate: (Point2, Point2) -> Boolean): (ArrayList<Point2>) -> ArrayList<Point2> {
        override fun invoke(list: ArrayList<Point2>): ArrayList<Point2> {
            var i = 0
            // The size is re-read on each pass because removals shrink the list.
            while (i < list.size - 1) {
                val point1 = list[i]
                i++
                var j = i
                while (j < list.size) {
                    val point2 = list[j]

                    if (predicate(point1, point2)) {
                        // Removal shifts the next point into index j, so j is not advanced.
                        list.removeAt(j)
                        continue
                    }
                    j++
                }
            }

            return list
        }
    }

    /**
     * Checks selectedPoints are very close to each other.
     */
    object ProximityCheck: (Point2, Point2) -> Boolean {
        override fun invoke(p1: Point2, p2: Point2): Boolean {
            return this.isClose(p1, p2)
        }

        /**
         * Inclusive: points exactly 15 apart count as close.
         */
        private fun isClose(p1: Point2, p2: Point2): Boolean {
            return hypot(p1.x - p2.x, p1.y - p2.y) <= 15.0f
        }
    }

    /**
     * Same in-place algorithm as DuplicateRemover.
     */
    class NearDuplicateRemover(private val predicate: (Point2, Point2) -> Boolean): (ArrayList<Point2>) -> ArrayList<Point2> {
        override fun invoke(list: ArrayList<Point2>): ArrayList<Point2> {
            var i = 0
            while (i < list.size - 1) {
                val point1 = list[i]
                i++
                var j = i
                while (j < list.size) {
                    val point2 = list[j]

                    if (predicate(point1, point2)) {
                        // Removal shifts the next point into index j, so j is not advanced.
                        list.removeAt(j)
                        continue
                    }
                    j++
                }
            }

            return list
        }
    }

    /**
     * Same inclusive 15-unit test as ProximityCheck.
     */
    object NearbyCheck: (Point2, Point2) -> Boolean {
        override fun invoke(p1: Point2, p2: Point2): Boolean {
            return this.isClose(p1, p2)
        }

        private fun isClose(p1: Point2, p2: Point2): Boolean {
            return hypot(p1.x - p2.x, p1.y - p2.y) <= 15.0f
        }
    }

    /**
     * Throws on an empty list because of list.first().
     */
    class DistanceThinner(private val predicate: (Point2, Point2) -> Boolean): (ArrayList<Point2>) -> ArrayList<Point2> {
        override fun invoke(list: ArrayList<Point2>): ArrayList<Point2> {
            var prevPoint: Point2? = null
            val holder = arrayListOf<Point2>()
            holder.add(list.first())

            for ((i, selectedPoint) in list.withIndex()) {
                prevPoint = holder.last()

                // && binds tighter than ||, so the last point is always added. Example with
                // threshold 15 and x at 0, 20, 30, 50: 20 is kept, 30 is skipped because it is 10
                // from 20, and 50 is kept as the last point.
                if (i != 0 && !predicate(prevPoint, selectedPoint) || i == list.size - 1) {
                    holder.add(selectedPoint)
                }
            }

            return holder
        }
    }

    object PathLength: (ArrayList<Point2>) -> Float {
        override fun invoke(list: ArrayList<Point2>): Float {
            return this.pathLength(list)
        }

        private fun pathLength(list: ArrayList<Point2>): Float {
            val len = list.size
            var total = 0.0f

            // The range is empty for zero or one point, so the result is 0.
            for (i in 1..len - 1) {
                val point1 = list[i - 1]
                val point2 = list[i]
                val v1 = point1.x - point2.x
                val v2 = point1.y - point2.y

                total += hypot(v1, v2).toFloat()
            }

            return total
        }
    }
}
