/*
 * Tints an ImageView's drawable with a color given either as a string Color.parseColor accepts or
 * as "rgb(r,g,b)". An rgb string is first split into components and rebuilt as "#RRGGBB".
 */
package app.classroom.popup2;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.graphics.drawable.DrawableCompat;

public class ColorUtils {
	public static void tintImageView(ImageView imageView, String colorValue) {
		// 将 RGB 值转换为十六进制颜色值
		if (colorValue.contains("rgb")) {
			colorValue = toHexColor(parseRgbValues(colorValue));
		}
		// mutate gives this view its own drawable state, so the tint does not spread to other
		// views that share the same resource. getDrawable must not return null.
		Drawable drawable = imageView.getDrawable().mutate();
		drawable = DrawableCompat.wrap(drawable);
		DrawableCompat.setTint(drawable, Color.parseColor(colorValue));
		imageView.setImageDrawable(drawable);
	}

	public static int[] parseRgbValues(String colorValue) {
		String[] rgbValues = colorValue.split(",");
		// Expects "rgb(r,g,b)" with no spaces. substring(4) drops "rgb(", and the last part loses
		// its ")". For example, "rgb(255,128,0)" gives {255,128,0}.
		int red = Integer.parseInt(rgbValues[0].substring(4));
		int green = Integer.parseInt(rgbValues[1]);
		int blue = Integer.parseInt(rgbValues[2].substring(0, rgbValues[2].length() - 1));
		return new int[]{red, green, blue};
	}

	public static String toHexColor(int[] rgbValues) {
		String hexColor = "#";
		for (int value : rgbValues) {
			if (value < 0) {
				value = 0;
			} else if (value > 255) {
				value = 255;
			}
			String[] digits = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F"};
			// Each value is clamped to 0..255 and becomes two hex digits. For example, 200 gives
			// quotient 12 and remainder 8, so "C8".
			int quotient = value / 16;
			int remainder = value % 16;
			hexColor += digits[quotient] + digits[remainder];
		}
		return hexColor;
	}
}
