/*
 * Holds a pen-settings popup with a colour selector and a width slider, passing each change to one
 * PenChangeListener. The width is kept in a static field shared by every instance, mapped to the
 * slider as progress plus 8. showAbove places the popup to the left of an anchor view, centred on
 * it vertically.
 */
package app.classroom.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.classroomsdk.common.ToolsPenType;
import com.zalnotra.R;
import com.zalnotra.ui.view.ColorSelectorView;

public class PenSettingPopup {
    private Context context;
    /**
     * Static, so every instance reads and writes the same width; it starts at 10, which the slider
     * shows as progress 2.
     */
    public  static int penWidth=10;
    public SeekBar widthSeekBar;

    public ToolsPenType penType = ToolsPenType.fountainPen;
    public ColorSelectorView colorSelector;
    private GridView gridView;
    private PopupWindow popupWindow;

    public interface PenChangeListener{
        void onWidthChanged(int width);
        void onColorChanged(int color);
    }

    public PenChangeListener changeListener;
   /**
    * Forwards a colour chosen in the selector to the listener, if one is set.
    */
   public ColorSelectorView.ColorSelectResultListener colorListener = new ColorSelectorView.ColorSelectResultListener() {
        @Override
        public void onColorSelected(int color) {
            if (changeListener != null) {
                changeListener.onColorChanged(color);
            }
        }
    };


    public PenSettingPopup(Context context) {
        this.context = context;
        initView();
    }

    private void initView() {
        View penPopView = LayoutInflater.from(context).inflate(R.layout.tk_video_item_pen, null, false);

        colorSelector =  penPopView.findViewById(R.id.color_select);
        colorSelector.setColorSelectResultListen(colorListener);

        widthSeekBar =  penPopView.findViewById(R.id.seek_bar);
        // The slider covers progress 0 to 92, which is widths 8 to 100, but the listener below
        // pushes 0 up to 1, so the lowest reachable width is 9.
        widthSeekBar.setProgress(penWidth - 8);
        widthSeekBar.setMax(92);
         widthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Moving to 0 is corrected to 1, which fires this callback again with 1 before the
                // width is computed; progress 20 gives width 28.
                if (seekBar.getProgress() == 0) {
                    seekBar.setProgress(1);
                }
                penWidth = seekBar.getProgress() + 8;
                if (changeListener != null) {
                    changeListener.onWidthChanged(penWidth);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (changeListener != null) {
                    // Touch start and stop re-send the current width without writing the static
                    // field.
                    changeListener.onWidthChanged(seekBar.getProgress() + 8);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (changeListener != null) {
                    changeListener.onWidthChanged(seekBar.getProgress() + 8);
                }
            }
        });

        // The measured size computed here is what showAbove uses to place the popup.
        penPopView.measure(0, 0);
        if (popupWindow == null) {
            popupWindow = new PopupWindow(context);
        }
        popupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(penPopView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // Focusable and not outside-touchable, so the window closes through dismiss rather than a
        // tap outside.
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
    }



  public void setChangeListener(PenChangeListener listener) {
        changeListener = listener;
    }


    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

    }

    public void showAbove(View anchor, int offset) {
        if (popupWindow != null) {
            // popHeight holds the anchor's height and anchorHeight the popup content's height.
            int popHeight =  anchor.getHeight();
            int anchorHeight = popupWindow.getContentView().getMeasuredHeight();
            int anchorWidth = popupWindow.getContentView().getMeasuredWidth();
            // The x offset puts the popup's right edge offset/4 left of the anchor, so an offset
            // of 40 gives a 10-pixel gap. The y offset lifts it by half of each height, centring
            // it vertically on the anchor.
            popupWindow.showAsDropDown(anchor, -anchorWidth - offset / 4, -(anchorHeight / 2 + popHeight / 2));
        }
    }

}
