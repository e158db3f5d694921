package app.crop.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;

import com.edmodo.cropper.cropwindow.CropOverlayView;

import app.crop.cropwindow.handle.CropHandle;

/**
 * Holds the common functions for determining a crop handle state.
 */
public class CropHandleHelper {

    // Member Variables ===================================================================================================

    // For deciding if a touch is in the target zone
    private static final int DEFAULT_TOUCH_TOLERANCE_DP = 24;

    /**
     * @return the distances of the current touch position to the closest point.
     * @param targetHandle the handle or edge targeted
     * @param x the x coordinate of the current touch
     * @param y the y coordinate of the current touch
     * @param left the left edge of the Crop Rect
     * @param top the top edge of the Crop Rect
     * @param right the right edge of the Crop Rect
     * @param bottom the bottom edge of the Crop Rect
     */
    public static Pair<Float, Float> getHandleDelta(CropHandle targetHandle, float x, float y, float left, float top, float right, float bottom) {

        float dX = 0;
        float dY = 0;

        // A null handle means nothing was hit, so the caller gets null rather than a zero pair.
        if (targetHandle == null) {
            return null;
        }

        // Each delta is the tracked point minus the touch, so touch + delta lands back on that
        // point. Example: TOP_LEFT at left 100, top 50, touched at (110, 45), gives (-10, 5).
        switch (targetHandle) {

            case TOP_LEFT:

                dX = left - x;
                dY = top - y;
                break;

            case TOP_RIGHT:

                dX = right - x;
                dY = top - y;
                break;

            case BOTTOM_LEFT:

                dX = left - x;
                dY = bottom - y;
                break;

            case BOTTOM_RIGHT:

                dX = right - x;
                dY = bottom - y;
                break;

            // Edge handles track one axis only, and the other delta stays 0.
            case LEFT:
                dX = left - x;
                dY = 0;
                break;

            case TOP:
                dX = 0;
                dY = top - y;
                break;

            case RIGHT:
                dX = right - x;
                dY = 0;
                break;

            case BOTTOM:
                dX = 0;
                dY = bottom - y;
                break;

            // CENTER tracks the midpoint. For left 0, right 200, top 0, bottom 100 and a touch at
            // (90, 40), the delta is (10, 10).
            case CENTER:

                dX = (right + left) / 2 - x;
                dY = (bottom + top) / 2 - y;
                break;
        }

        return new Pair<>(dX, dY);
    }

    /**
     * Gets the distances of the current touch position to the closest point
     * @param x the x coordinate of the current touch
     * @param y the y coordinate of the current touch
     * @param left the left edge of the Crop Rect
     * @param top the top edge of the Crop Rect
     * @param right the right edge of the Crop Rect
     * @param bottom the bottom edge of the Crop Rect
     * @return closest handle if it's within touch tolerance, null otherwise
     */
    public static CropHandle getTouchedHandle(float x, float y, float left, float top, float right, float bottom, float mHandleRadius) {

        // The first match wins. A point where a corner square overlaps an edge band is reported as
        // the corner, and an edge wins over the CENTER branch that follows the edges.
        CropHandle targetedHandle;

        // Note: Order matters when comparing to the touch location;
        // must check corners first.
        if (isNearPoint(x, y, left, top, mHandleRadius)) {
            targetedHandle = CropHandle.TOP_LEFT;
        } else if (isNearPoint(x, y, right, top, mHandleRadius)) {
            targetedHandle = CropHandle.TOP_RIGHT;
        } else if (isNearPoint(x, y, left, bottom, mHandleRadius)) {
            targetedHandle = CropHandle.BOTTOM_LEFT;
        } else if (isNearPoint(x, y, right, bottom, mHandleRadius)) {
            targetedHandle = CropHandle.BOTTOM_RIGHT;
        } else if (isInsideRect(x, y, left, top, right, bottom) && areGuidelinesHidden()) {
            // With guidelines hidden, the center is checked before the edges
            targetedHandle = CropHandle.CENTER;

        } else if (isOnHorizontalEdge(x, y, left, right, top, mHandleRadius)) {
            // With guidelines hidden, any touch strictly inside the rect was already taken as
            // CENTER. An edge can then be grabbed only from outside the rect or exactly on its
            // line.
            targetedHandle = CropHandle.TOP;
        } else if (isOnHorizontalEdge(x, y, left, right, bottom, mHandleRadius)) {
            targetedHandle = CropHandle.BOTTOM;
        } else if (isOnVerticalEdge(x, y, left, top, bottom, mHandleRadius)) {
            targetedHandle = CropHandle.LEFT;
        } else if (isOnVerticalEdge(x, y, right, top, bottom, mHandleRadius)) {
            targetedHandle = CropHandle.RIGHT;
        } else if (isInsideRect(x, y, left, top, right, bottom) && !areGuidelinesHidden()) {
            // Center with guidelines shown
            targetedHandle = CropHandle.CENTER;

        } else {
            // Outside the rect and beyond every corner square and edge band, no handle is
            // targeted.
            targetedHandle = null;
        }

        return targetedHandle;
    }

    // Utility Functions ==============================================================================================

    /**
     * Gets the touch tolerance for handles in pixels
     * @param context used to read the display metrics
     * @return tolerance
     */
    public static float dpToPx(Context context) {

        // Only DEFAULT_TOUCH_TOLERANCE_DP is converted. At a display density of 2.0 this returns
        // 48 px.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();


        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                DEFAULT_TOUCH_TOLERANCE_DP,
                displayMetrics
        );
    }

    /**
     * Determines if the specified coordinates are close to the target point.
     * @param x1 the x-coodinate of the test point
     * @param y1 the y-coordinate of the test point
     * @param x2 the x-coodinate of the target point
     * @param y2 the y-coordinate of the target point
     * @param targetRadius the maximum distance from the target to return true
     * @return true if (x1, y1) is within the target radius of (x2, y2), false otherwise
     */
    private static boolean isNearPoint(float x1, float y1, float x2, float y2, float targetRadius) {
        // The test is a square, not a circle. Each axis is checked on its own, so a point radius
        // away on both axes (about 1.41 times the radius in distance) still counts. The bounds are
        // inclusive.
        return Math.abs(x1 - x2) <= targetRadius && Math.abs(y1 - y2) <= targetRadius;

    }

    /**
     * Determines if the specified x-y coordinates are near to the specified vertical line segment.
     * @param x the x-coodinate of the test point
     * @param y the y-coordinate of the test point
     * @param xBound the x-coordinate of the line containing the vertical line segment
     * @param topBound the top y-coordinate of the line segment
     * @param bottomBound the bottom y-coordinate of the line segment
     * @param targetRadius the maximum distance from the line segment to return true
     * @return true if (x1, y1) is within the target radius of the target vertical line segment, false otherwise
     */
    private static boolean isOnVerticalEdge(float x,
                                         float y,
                                         float xBound,
                                         float topBound,
                                         float bottomBound,
                                         float targetRadius) {
        // The band is inclusive across the line but strictly exclusive at the segment ends. A
        // touch level with top or bottom is left to the corner squares checked earlier.
        return Math.abs(x - xBound) <= targetRadius
                && y > topBound
                && y < bottomBound;

    }

    /**
     * Determines if the specified x-y coordinates are near to the specified horizontal line segment.
     * @param x the x-coordinate of the test point
     * @param y the y-coordinate of the test point
     * @param leftBound the left x-coordinate of the line segment
     * @param rightBound the right x-coordinate of the line segment
     * @param yBound the y-coordinate of the line containing the horizontal line segment
     * @param targetRadius the maximum distance from the line segment to return true
     * @return true if (x1, y1) is within the target radius of the target horizontal line segment, false otherwise
     */
    private static boolean isOnHorizontalEdge(float x,
                                           float y,
                                           float leftBound,
                                           float rightBound,
                                           float yBound,
                                           float targetRadius) {
        // Strict on x so the band ends where the corner squares take over; inclusive within the
        // radius on y.
        return x > leftBound
                && x < rightBound
                && Math.abs(y - yBound) <= targetRadius;
    }

    /**
     * @return true if the specified xy-coordinates fall strictly inside this rectangle
     */
    private static boolean isInsideRect(float x, float y, float left, float top, float right, float bottom) {
        // The bounds are strict: a touch exactly on an edge line is not inside.
        return x > left && x < right && y > top && y < bottom;
    }

    /**
     * @return true if the Crop View identifies the guidelines as HIDDEN, false otherwise
     */
    private static boolean areGuidelinesHidden() {
        // This is evaluated on every call, so a change in guideline visibility affects the very
        // next touch.
        return !CropOverlayView.showGuidelines();
    }
}
