/*
 * Moves one drawable sprite along an endless chain of random cubic Bézier curves inside a bounded
 * area, with optional alpha fades. Callers run start to set position and bounds, then setState to
 * choose a phase, then call draw once per frame. Each draw advances the current phase by one step
 * and passes the position and paint to the subclass's drawContent.
 */
package app.floatanim;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;

import java.util.Random;

public abstract class FloatingSprite {
    /**
     * Added to progress each MOVE frame, so with the default duration of 500 one curve takes 500 /
     * 0.4 = 1250 frames.
     */
    private static final float PROGRESS_STEP = 0.4f;
    private static final int ALPHA_STEP = 2;

    public static final int STATE_FADE_IN = 0;
    public static final int STATE_MOVE = 1;
    public static final int STATE_FADE_OUT = 2;
    public static final int STATE_HIDDEN = 3;
    /**
     * Holds one of the STATE_ constants. start sets it to STATE_HIDDEN, so nothing is drawn until
     * a caller changes it.
     */
    private int state;
    private float posX, posY;
    private int alpha;
    public float originX, originY;
    // 移动总步数？
    private float duration = 500;
    // 当前过程
    private float progress = 0;
    // 两点
    private PointF startPoint;
    private Point endPoint;
    // 两个中间点（贝塞尔曲线）
    private Point control1;
    private Point control2;
    /**
     * These are used to clamp curve points. boundWidth must be at least 2, because half of it is
     * passed to Random.nextInt, which rejects a bound of zero or less.
     */
    private int boundWidth, boundHeight;
    private Random random = new Random();
    private Paint paint = new Paint();
    // 透明度最大值
    private int maxAlpha = 255;

    public FloatingSprite(float x, float y) {
        originX = x;
        originY = y;
    }

    public void setMaxAlpha(int alpha) {
        maxAlpha = alpha;
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setDuration(float n) {
        duration = n;
    }

    /**
     * Returns true here, so both fades always run. An override returning false makes each fade
     * phase switch state at once without touching alpha.
     */
    public boolean isActive() {
        return true;
    }

    public void start(int x, int y, int boundWidth, int boundHeight) {
        posX = x;
        posY = y;
        this.boundWidth = boundWidth;
        this.boundHeight = boundHeight;
        paint.setAntiAlias(true);
        setState(STATE_HIDDEN);
    }

    public void setState(int state) {
        this.state = state;
    }

    public abstract void drawContent(Canvas canvas, float x, float y, Paint paint);

    public void draw(Canvas canvas) {
        switch (state) {
            case STATE_FADE_IN:
                if (isActive()) {
                    // Fade-in ends once alpha passes maxAlpha. With maxAlpha 255, alpha reaches
                    // 256, and the last value applied to the paint is 254.
                    if (alpha > maxAlpha) {
                        setState(STATE_MOVE);
                        break;
                    }

                    paint.setAlpha(alpha);
                    alpha += ALPHA_STEP;
                } else {
                    setState(STATE_MOVE);
                }

                break;
            case STATE_MOVE:
                // A progress of 0 starts a new curve from the current position. The end lies
                // roughly duration pixels away before clamping, and each control point lies within
                // half the bound width of its own end.
                if (progress == 0) {
                    this.startPoint = new PointF(posX, posY);
                    this.endPoint = randomPoint((int) startPoint.x, (int) startPoint.y, (int) duration);
                    this.control1 = randomPoint((int) startPoint.x, (int) startPoint.y,
                            random.nextInt(boundWidth / 2));
                    this.control2 = randomPoint(endPoint.x, endPoint.y,
                            random.nextInt(boundWidth / 2));

                }
                PointF curPosition = bezierPoint(progress / duration, startPoint, control1, control2, endPoint);

                posX = curPosition.x;
                posY = curPosition.y;
                progress += PROGRESS_STEP;

                // Resetting to 0 makes the next frame build a fresh curve from where this one
                // stopped, so MOVE never ends by itself.
                if (progress >= duration) { // animate end
                    progress = 0;
                }
                break;
            case STATE_FADE_OUT:
                if (isActive()) {
                    if (alpha > 0) {
                        paint.setAlpha(alpha);
                        alpha -= ALPHA_STEP;
                    } else { // animate end
                        setState(STATE_HIDDEN);
                    }
                } else {
                    setState(STATE_HIDDEN);
                }
                break;
        }

        if (state != STATE_HIDDEN) {
            drawContent(canvas, posX, posY, paint);
        }
    }

    // 贝塞尔曲线
    private PointF bezierPoint(float t, PointF startPoint, Point control1, Point control2, Point endPoint) {
        PointF curPoint = new PointF();
        // Evaluates B(t) = (1-t)³P0 + 3(1-t)²tP1 + 3(1-t)t²P2 + t³P3, with a = 1-t, b = a², c = a³
        // and d = t³. At t = 0.5 the four weights are 0.125, 0.375, 0.375 and 0.125.
        float a, b, c, d;
        float t2 = t * t;
        a = 1.f - t;
        b = a * a;
        c = b * a;
        d = t2 * t;

        curPoint.x = c * startPoint.x;
        curPoint.y = c * startPoint.y;

        curPoint.x += 3 * b * t * control1.x;
        curPoint.y += 3 * b * t * control1.y;

        curPoint.x += 3 * a * t2 * control2.x;
        curPoint.y += 3 * a * t2 * control2.y;

        curPoint.x += d * endPoint.x;
        curPoint.y += d * endPoint.y;

        return curPoint;
    }

    private int randomSign(int n) {
        return random.nextBoolean() ? n : -n ;
    }

    /**
     * Offsets x by a random radius below maxRadius and y by the matching leg sqrt(max² - r²), each
     * with a random sign, so the point sits about maxRadius away. For maxRadius 5 and radius 3
     * this gives start ± (3, 4).
     */
    private Point randomPoint(int startX, int startY, int maxRadius) {
        if (maxRadius <= 0) {
            maxRadius = 1; // too small
        }

        Point p = new Point();
        p.x = startX;
        p.y = startY;

        int radius = random.nextInt(maxRadius);
        int offset = (int) Math.sqrt(maxRadius * maxRadius - radius * radius);

        p.x += randomSign(radius);
        p.y += randomSign(offset);

        // out of bound
        if (p.x > boundWidth) {
            p.x = boundWidth - maxRadius;
        } else if (p.x < 0) {
            p.x = maxRadius;
        }
        if (p.y > boundHeight) {
            p.y = boundHeight - maxRadius;
        } else if (p.y < 0) {
            p.y = maxRadius;
        }

        return p;
    }
}
