/*
 * A transparent, non-interactive popup holding one TextView that rises and fades out above an
 * anchor view, then dismisses itself. Settings start from TipPopupDefaults. Setters that affect
 * size remeasure and resize the window at once. Setters that affect the animation only mark it
 * dirty, and showBelow rebuilds it lazily before the next run. reset restores every default and
 * rebuilds the animation straight away. The end listener posts dismiss through a Handler, so the
 * window closes after the animation callback has returned.
 */
package app.classroom.popup2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 带TextView的Popu提示
 */
public class TextTipPopup extends PopupWindow implements TipPopupDefaults {

	private String text = DEFAULT_TEXT;
	private int textColor = DEFAULT_TEXT_COLOR;
	private int textSize = DEFAULT_TEXT_SIZE;
	private int startY = 0;
	private int endY = DEFAULT_END_Y;
	private float startAlpha = DEFAULT_START_ALPHA;
	private float endAlpha = DEFAULT_END_ALPHA;
	private int duration = DEFAULT_DURATION;
	/**
	 * Space added above the text in the window height. setYOffset keeps it equal to the rise
	 * distance endY, so the bottom-aligned text stays inside the window as it moves up.
	 */
	private int extraHeight = DEFAULT_PADDING;

	/**
	 * Set by the animation setters. showBelow rebuilds the AnimationSet only when this flag is set
	 * or no set exists yet.
	 */
	private boolean animationDirty = false;
	private AnimationSet animationSet;
	private TextView textView;
	private Context context;

	public TextTipPopup(Context context) {
		super(context);
		this.context = context;
		this.textView = null;
		initView();
	}

	/**
	 * 创建一个动画
	 *
	 * @return AnimationSet
	 */
	private AnimationSet createAnimation() {
		// The set shares one interpolator and one duration. The translation runs from startY to
		// -endY, where negative values move up. With the defaults, the text rises 60 px while
		// alpha goes from 1 to 0 over 800 ms.
		AnimationSet animationSet = new AnimationSet(true);
		TranslateAnimation translateAnimation = new TranslateAnimation(0,
				0, startY, -endY);
		AlphaAnimation alphaAnimation = new AlphaAnimation(startAlpha,
				endAlpha);
		animationSet.addAnimation(translateAnimation);
		animationSet.addAnimation(alphaAnimation);
		animationSet.setDuration(duration);

		animationSet.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				// Dismisses only if the popup is still showing, so an animation that ends after an
				// outside dismiss does nothing more.
				if (isShowing()) {
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							dismiss();
						}
					});
				}
			}
		});
		return animationSet;
	}


	/**
	 * 初始化文字TextView
	 */
	private void initView() {
		RelativeLayout relativeLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The text is anchored bottom-centre, so the extra height set below sits above it as room
		// to rise.
		relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		textView = new TextView(context);
		textView.setIncludeFontPadding(false);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		textView.setTextColor(textColor);
		textView.setText(text);
		textView.setLayoutParams(relativeLayoutParams);

		relativeLayout.addView(textView);

		setContentView(relativeLayout);

		// Unconstrained measurement gives the text's natural size, which becomes the window's
		// width and its height minus padding.
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		this.textView.measure(widthMeasureSpec, heightMeasureSpec);

		setWidth(textView.getMeasuredWidth());
		setHeight(extraHeight + textView.getMeasuredHeight());
		// Transparent, not focusable and not touchable, so the popup never takes input from the
		// views beneath it.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setFocusable(false);
		setTouchable(false);
		setOutsideTouchable(false);
		animationSet = createAnimation();
	}

	private TextTipPopup applyTextColor(int color) {
		this.textColor = color;
		this.textView.setTextColor(color);
		return this;
	}

	private void applyTextSize(int size) {
		this.textSize = size;
		this.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
	}

	/**
	 * 重置默认配置
	 */
	public void reset() {
		text = DEFAULT_TEXT;
		textColor = DEFAULT_TEXT_COLOR;
		textSize = DEFAULT_TEXT_SIZE;
		startY = 0;
		endY = DEFAULT_END_Y;
		startAlpha = DEFAULT_START_ALPHA;
		endAlpha = DEFAULT_END_ALPHA;
		duration = DEFAULT_DURATION;
		extraHeight = DEFAULT_PADDING;
		textView.setTextColor(textColor);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		textView.setText(text);
		// The defaults can change the text size, so the window is remeasured and resized before
		// the animation is rebuilt.
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		textView.measure(unspecified, unspecified);
		setWidth(textView.getMeasuredWidth());
		setHeight(extraHeight + textView.getMeasuredHeight());
		animationDirty = false;
		animationSet = createAnimation();
	}

	/**
	 * 总透明度
	 *
	 * @param startAlpha 开始透明度
	 * @param endAlpha   结束透明度
	 */
	public void setAlphaRange(float startAlpha, float endAlpha) {
		this.startAlpha = startAlpha;
		this.endAlpha = endAlpha;
		animationDirty = true;
	}

	public void setYOffset(int y) {
		// One value sets both the padding and the rise distance. For example, y = 100 gives a
		// height of 100 plus the last measured text height and a 100 px rise.
		extraHeight = y;
		endY = y;
		animationDirty = true;
		setHeight(y + textView.getMeasuredHeight());
	}

	/**
	 * 总动画时间
	 *
	 * @param duration
	 */
	public void setDuration(int duration) {
		this.duration = duration;
		animationDirty = true;
	}

	public void setBackgroundResource(int id) {
		setBackgroundImage(context.getResources().getDrawable(id));
	}

	/**
	 * Rejects null with IllegalArgumentException. The drawable replaces the text, which is
	 * cleared, and the window takes the drawable's intrinsic size plus extraHeight.
	 */
	public void setBackgroundImage(Drawable drawable) {
		if (drawable == null) {
			throw new IllegalArgumentException("drawable cannot be null.");
		} else {
			// setBackground exists from API 16; older devices use the deprecated
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				this.textView.setBackground(drawable);
			} else {
				this.textView.setBackgroundDrawable(drawable);
			}
			this.textView.setText("");
			setWidth(drawable.getIntrinsicWidth());
			setHeight(extraHeight + drawable.getIntrinsicHeight());
		}
	}

	public TextTipPopup setText(String text) {
		// Both null and empty strings are rejected.
		if (TextUtils.isEmpty(text)) {
			throw new IllegalArgumentException("text cannot be null.");
		} else {
			this.text = text;
			this.textView.setText(text);
			// Width is the painted text width rounded up, so 52.3 px becomes 53. Height is then
			// measured with that width as an AT_MOST limit, plus extraHeight.
			int textWidth = (int) Math.ceil(this.textView.getPaint().measureText(text));
			setWidth(textWidth);
			int textHeight = measureTextHeight(this.textView, textWidth);
			setHeight(extraHeight + textHeight);
			return this;
		}
	}

	public TextTipPopup setTextWithColor(String text, int color) {
		applyTextColor(color);
		setText(text);
		return this;
	}

	/**
	 * Color and size are applied before setText, so its measurement uses the new size.
	 */
	public void setTextStyle(String text, int color, int size) {
		applyTextColor(color);
		applyTextSize(size);
		setText(text);
	}

	/**
	 * Changes only the animation path. Unlike setYOffset, it leaves the window height alone, so an
	 * endY larger than extraHeight lets the text rise past the window's top.
	 */
	public void setOffsetXY(int startY, int endY) {
		this.startY = startY;
		this.endY = endY;
		animationDirty = true;
	}

	public void showBelow(View anchor) {
		// Dismissing first means a repeated call restarts the tip instead of being skipped because
		// it is still showing.
		dismiss();
		if (!isShowing()) {
			// showAsDropDown places the popup below the anchor's bottom edge. These offsets move
			// the popup's bottom up to the anchor's top and centre it horizontally. For an anchor
			// 100 wide and 40 high and a popup 60 wide and 80 high, x is 50 - 30 = 20 and y is -40
			// - 80 = -120.
			int startY = -anchor.getHeight() - getHeight();
			showAsDropDown(anchor, anchor.getWidth() / 2 - getWidth() / 2, startY);
			if (animationSet == null || animationDirty) {
				animationSet = createAnimation();
				animationDirty = false;
			}
			textView.startAnimation(animationSet);
		}
	}

	/**
	 * 获取文字高度
	 */
	private static int measureTextHeight(TextView textView, int textWidth) {
		// AT_MOST caps the width at the measured text width, so the returned height is that of the
		// text laid out within it.
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(textWidth, View.MeasureSpec.AT_MOST);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		textView.measure(widthMeasureSpec, heightMeasureSpec);
		return textView.getMeasuredHeight();
	}
}
