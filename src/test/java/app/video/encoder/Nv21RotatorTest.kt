package app.video.encoder

import org.junit.Assert.assertArrayEquals
import org.junit.Test

class Nv21RotatorTest {
    @Test
    fun theClockwiseRotationTurnsBothPlanesClockwise() {
        // 4x2: Y rows [1 2 3 4] [5 6 7 8], then one VU row holding the pairs (9,10) and (11,12)
        val frame = byteArrayOf(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12)
        // 2x4: Y rows [5 1] [6 2] [7 3] [8 4]; the left pair goes to the top row
        assertArrayEquals(byteArrayOf(5, 1, 6, 2, 7, 3, 8, 4, 9, 10, 11, 12), Nv21Rotator.rotateNv21Clockwise(frame, 4, 2))
    }
}
