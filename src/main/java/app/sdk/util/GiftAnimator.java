/*
 * A single static call builds a trophy ImageView, adds it to parent and chains two AnimatorSets on
 * it. The listener removes the trophy when the chain ends, so no state is kept between calls.
 */
package app.sdk.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalnotra.R;

import java.util.Map;

/**
 * The reward animation: a trophy grows in the middle of the screen, then flies into the
 * rewarded user's gift icon and disappears.
 */
public class GiftAnimator {

    private static final long GROW_MS = 500;
    private static final long FLY_MS = 700;

    /**
     * target is the view the trophy flies into; parent (laid over the screen) holds the trophy
     * while it moves. properties are the user properties that changed (giftnumber).
     */
    public static void playGiftAnimation(View target, Map<String, Object> properties, Activity activity,
                                         int screenWidth, int screenHeight, final ViewGroup parent) {
        // Nothing is added when a view is missing or the activity is closing, so no trophy is put
        // on a screen that is going away.
        if (target == null || parent == null || activity == null || activity.isFinishing()) {
            return;
        }
        // The trophy's side is a quarter of the shorter screen side; on a 1080x1920 screen it is
        // 270 px.
        int size = Math.min(screenWidth, screenHeight) / 4;
        final ImageView trophy = new ImageView(activity);
        trophy.setImageResource(R.drawable.tk_trophy_gift);
        parent.addView(trophy, new RelativeLayout.LayoutParams(size, size));

        int[] parentPos = new int[2];
        parent.getLocationOnScreen(parentPos);
        int[] targetPos = new int[2];
        target.getLocationOnScreen(targetPos);
        // setX and setY are relative to the parent, so the parent's screen offset is subtracted.
        // With the parent at (0, 100), a 1080x1920 screen and size 270: startX = 540-135-0 = 405
        // and startY = 960-135-100 = 725.
        float startX = screenWidth / 2f - size / 2f - parentPos[0];
        float startY = screenHeight / 2f - size / 2f - parentPos[1];
        // These values put the trophy's centre on the target's centre, again in parent
        // coordinates.
        float endX = targetPos[0] - parentPos[0] + target.getWidth() / 2f - size / 2f;
        float endY = targetPos[1] - parentPos[1] + target.getHeight() / 2f - size / 2f;
        trophy.setX(startX);
        trophy.setY(startY);
        // Starting at scale 0 keeps the trophy invisible until grow runs. The pivot defaults to
        // the view's centre, so the trophy grows in place.
        trophy.setScaleX(0f);
        trophy.setScaleY(0f);

        AnimatorSet grow = new AnimatorSet();
        grow.playTogether(ObjectAnimator.ofFloat(trophy, "scaleX", 0f, 1f),
                ObjectAnimator.ofFloat(trophy, "scaleY", 0f, 1f));
        grow.setDuration(GROW_MS);

        // The flight ends with the trophy as tall as the target, but never below a tenth of its
        // size. A 54 px target against size 270 gives 0.2. A size of 0 falls back to 0.1, which
        // avoids dividing by zero.
        float endScale = size > 0 ? Math.max(0.1f, (float) target.getHeight() / size) : 0.1f;
        AnimatorSet fly = new AnimatorSet();
        fly.playTogether(ObjectAnimator.ofFloat(trophy, "x", startX, endX),
                ObjectAnimator.ofFloat(trophy, "y", startY, endY),
                ObjectAnimator.ofFloat(trophy, "scaleX", 1f, endScale),
                ObjectAnimator.ofFloat(trophy, "scaleY", 1f, endScale));
        fly.setDuration(FLY_MS);

        AnimatorSet all = new AnimatorSet();
        // grow finishes before fly starts, so fly's fixed start values (scale 1, startX, startY)
        // match where grow left the trophy.
        all.playSequentially(grow, fly);
        all.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also follows a cancel, so the trophy is removed either way.
                parent.removeView(trophy);
            }
        });
        all.start();
    }
}
