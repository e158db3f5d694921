package app.crop.util;

import android.graphics.Rect;

/**
 * Provides common linear algebra functions for 2D computations. All functions defined here are independent
 * of class state.
 */
public class LinearMath {

    // Aspect Ratio ===================================================================================================

    /**
     * Get aspect ratio of rect
     * @param r rect to compute the aspect ratio of
     * @return (float) Aspect ratio of rect = width / height
     */
    public static float getAspectRatio(Rect r) {
        // The integer width is cast to float before dividing, so the fraction is kept: a 300x200
        // rect gives 1.5, not 1. A zero height gives Infinity or NaN, not an exception.
        return (float) r.width() / r.height();
    }

    // Linear Math ====================================================================================================

    /**
     * Given 2 point (x1, y1) and (x2, y2) compute (x2 - x1) / (y2 - y1)
     * @param x1 point one x
     * @param y1 point one y
     * @param x2 point two x
     * @param y2 point two y
     * @return (float) ratio of x to y, equivalent of inverse slope
     */
    public static float slopeRatio(float x1, float y1, float x2, float y2) {
        // Float division never throws. Equal y values give ±Infinity, and two equal points give
        // NaN. Example: (0,0) to (4,2) gives 2.
        return (x2 - x1) / (y2 - y1);
    }

    /**
     * Divides the difference between SCALED_VALUE and UNSCALED_VALUE by FACTOR and shifts the result by OFFSET
     * @param OFFSET value to shift the quotient by
     * @param UNSCALED_VALUE value before scaling occurs
     * @param SCALED_VALUE value after scaling occurs
     * @param FACTOR scaling factor to divide by
     * @return (float) (SCALED_VALUE - UNSCALED_VALUE) / FACTOR + OFFSET
     */
    public static float scaleAndShift(float UNSCALED_VALUE, float OFFSET, float SCALED_VALUE, float FACTOR) {
        // Arguments come in the order (UNSCALED, OFFSET, SCALED, FACTOR). Example: unscaled 10,
        // scaled 30, factor 4, offset 5 gives (30 - 10) / 4 + 5 = 10.
        return (SCALED_VALUE - UNSCALED_VALUE) / FACTOR + OFFSET;
    }

    /**
     * Gets the distance of a value from an origin relative to some normalization factor
     * @param ORIGIN value the distance is measured from
     * @param UNNORMALIZED_VALUE value to normalize
     * @param NORMALIZATION_FACTOR factor to divide the distance by
     * @return (float) (UNNORMALIZED_VALUE - ORIGIN) / NORMALIZATION_FACTOR
     */
    public static float normalizeValue(float ORIGIN, float UNNORMALIZED_VALUE, float NORMALIZATION_FACTOR) {
        // Example: origin 100, value 150, factor 200 gives 0.25.
        return (UNNORMALIZED_VALUE - ORIGIN) / NORMALIZATION_FACTOR;
    }

    /**
     * Gets value to subtract from X to get some value Y after scaling
     *
     * @param SCALED_VALUE to scale to
     * @param UNSCALED_VALUE to be scale to correct ratio
     * @param ORIGINAL_VALUE of both UNSCALED and SCALED values
     * @param FACTOR scaling factor
     * @return (float) UNSCALED_VALUE - FACTOR * (ORIGINAL_VALUE - SCALED_VALUE)
     */
    public static float offsetFromScaled(float SCALED_VALUE, float UNSCALED_VALUE, float ORIGINAL_VALUE, float FACTOR) {
        // Example: unscaled 50, original 20, scaled 10, factor 2 gives 50 - 2 * 10 = 30.
        return (UNSCALED_VALUE) - FACTOR * (ORIGINAL_VALUE - SCALED_VALUE);
    }

    /**
     * Converts X from relative to reference to absolute
     *
     * @param NEW_REFERENCE to be added to the scaled offset to get the resulting position
     * @param OFFSET subtracted from OLD_REFERENCE before scaling
     * @param OLD_REFERENCE from which a position offset is computed
     * @param ZOOM_FACTOR ratio relative change between of one point to another
     * @return (float) NEW_REFERENCE + ZOOM_FACTOR * (OLD_REFERENCE - OFFSET)
     */
    public static float scaleFrom(float NEW_REFERENCE, float OFFSET, float OLD_REFERENCE, float ZOOM_FACTOR) {
        // Example: new reference 10, old reference 30, offset 20, zoom 1.5 gives 10 + 1.5 * 10 =
        // 25.
        return NEW_REFERENCE + ZOOM_FACTOR * (OLD_REFERENCE - OFFSET);
    }

    /**
     * Converts vector relative ratio to absolute value
     * @param X0 start value of relative vector
     * @param RATIO end value of relative vector
     * @param X1 value the scaled difference is subtracted from
     * @param ZERO factor the difference is divided by
     * @return (float) X1 - (RATIO - X0) / ZERO
     */
    public static float reverseRatio(float X0, float RATIO, float X1, float ZERO) {
        // Example: X1 8, RATIO 6, X0 2, ZERO 2 gives 8 - 2 = 6.
        return X1 - (RATIO - X0) / ZERO;
    }

    /**
     * Scales the difference between two positions by a factor
     */
    public static float scaleDelta(float oldPos, float newPos, float factor) {
        // Example: from 3 to 7 with factor 0.5 gives 2. Moving toward smaller positions gives a
        // negative result.
        return factor * (newPos - oldPos);
    }
}
