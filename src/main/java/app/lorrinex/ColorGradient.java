/*
 * Interpolates linearly between two colours, channel by channel. The constructor and both setters
 * cache the red, green and blue parts, and blend mixes them for a fraction. Alpha is not carried
 * over, so every result is opaque.
 */
package app.lorrinex;

import androidx.annotation.ColorInt;

import android.graphics.Color;

public class ColorGradient {
    private int startColor;
    private int endColor;
    private int startRed;
    private int startBlue;
    private int startGreen;
    private int endRed;
    private int endBlue;
    private int endGreen;

    public ColorGradient(@ColorInt int startColor, @ColorInt int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
        extractChannels();
    }

    private void extractChannels() {
        this.startRed = Color.red(this.startColor);
        this.startBlue = Color.blue(this.startColor);
        this.startGreen = Color.green(this.startColor);
        this.endRed = Color.red(this.endColor);
        this.endBlue = Color.blue(this.endColor);
        this.endGreen = Color.green(this.endColor);
    }

    public int blend(float perc) {
        // Each channel is start + (end - start) * perc, rounded by adding 0.5 before the int cast.
        // For example, red going from 0 to 255 at perc 0.5 gives 127.5 + 0.5 = 128. perc is not
        // clamped.
        int red = (int) (this.startRed + ((this.endRed - this.startRed) * perc + 0.5));
        int blue = (int) (this.startBlue + ((this.endBlue - this.startBlue) * perc + 0.5));
        int green = (int) (this.startGreen + ((this.endGreen - this.startGreen) * perc + 0.5));
        return Color.rgb(red, green, blue);
    }

    public void setEndColor(@ColorInt int endColor) {
        this.endColor = endColor;
        this.extractChannels();
    }

    public void setStartColor(@ColorInt int startColor) {
        this.startColor = startColor;
        this.extractChannels();
    }
}
