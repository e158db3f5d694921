/*
 * Builds a floating pen settings panel and shows it on request: eight preset color buttons split
 * across two radio groups, a free color picker and a size slider, all inflated once by the
 * constructor into one PopupWindow. Choices reach the caller through the single PenChangeListener
 * given to setListener. Preset picks also store the color as a hex string and an int, and
 * showNearView publishes that hex string as the user's primaryColor room property. The two radio
 * groups act as one because a pick in either clears the other, and the slider writes a static pen
 * size shared by every instance.
 */
package app.classroom.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.classroomsdk.common.ToolsPenType;
import com.classroomsdk.tools.ScreenScale;
import com.classroomsdk.utils.FullScreenTools;
import com.classroomsdk.utils.KeyBoardUtil;
import com.zalnotra.R;
import com.zalnotra.ui.view.ColorSelectorView;
import com.velmeren.room.TKRoomManager;

import app.classroom.room.RoomConfig;

/**
 * Registered as the checked-change handler of both radio groups in bindViews, so every preset
 * color pick comes through onCheckedChanged.
 */
public class PenColorPopup implements RadioGroup.OnCheckedChangeListener {
    private PopupWindow popupWindow;
    private PenChangeListener listener;
    public ImageView leftArrow;
    public ImageView rightArrow;
    public ImageView bottomArrow;


    public ColorSelectorView colorSelector;
    public ToolsPenType penType = ToolsPenType.fountainPen;
    /**
     * Static, so all popups share one size; starts at 10 to match the slider's initial progress,
     * and after any slider event holds 1 to 100, never 0.
     */
    public static int penSize= 10;
    private RadioGroup topGroup;
    private RadioGroup bottomGroup;
    private RadioButton blackButton;
    private RadioButton whiteButton;
    private RadioButton redButton;
    private RadioButton orangeButton;
    private RadioButton yellowButton;
    private RadioButton greenButton;
    private RadioButton blueButton;
    private RadioButton purpleButton;

    private RelativeLayout toolsFrameLayout;
    /**
     * True only while onColorChecked clears the other group, so the callback that clearCheck fires
     * for that group returns at once instead of clearing back.
     */
    private boolean isCheckedClear = false;
    private Context context;
    /**
     * Index order here is the index used by onColorChecked and updateSelectedBackground, e.g. 2 is
     * the red button and "#FF0000".
     */
    public String[] penColor = {"#000000", "#FFFFFF", "#FF0000", "#FF7500", "#FFF600", "#2EA937", "#40C3FF", "#E352FF"};
    /**
     * Hex string of the last preset pick, starting as the black entry; showNearView sends it as
     * the primaryColor property.
     */
    public String penColorAttr = penColor[0];
    /**
     * Passes free picker colors straight to the listener without touching penColorAttr,
     * penColorValue or the button highlight, so the last preset stays what showNearView publishes.
     */
    public ColorSelectorView.ColorSelectResultListener colorSelectListener = new ColorSelectorView.ColorSelectResultListener() {

        @Override
        public void onColorSelectResult(int colorValue) {

            if (listener != null) {

                listener.onColorChanged(colorValue);
            }
        }
    };


    public PenColorPopup(Context context, boolean isLeft) {
        this.context = context;
        initView(isLeft);
    }

    /**
     * A true flag shows the right arrow and may hide the size row for students; false shows the
     * bottom arrow instead.
     */
    private void initView(boolean b) {
        View view = LayoutInflater.from(context).inflate(R.layout.tk_item_font, null, false);
        toolsFrameLayout = view.findViewById(R.id.tk_tools_frame_rl);
        LinearLayout frame_ll = view.findViewById(R.id.frame_ll);
        RelativeLayout rl_seekbar = view.findViewById(R.id.rl_seekbar);
        rightArrow = view.findViewById(R.id.frame_font_right);
        bottomArrow = view.findViewById(R.id.frame_font_bottom);
        leftArrow = view.findViewById(R.id.frame_left_arrows);

        // bindViews must run first because updateSelectedBackground dereferences the button fields
        // it fills; index 0 highlights black to match the default color fields.
        bindViews(view);
        updateSelectedBackground(0);

        colorSelector = view.findViewById(R.id.font_color_select);
        colorSelector.setColorSelectResultListen(colorSelectListener);
        if (b) {
            rightArrow.setVisibility(View.VISIBLE);
            // students (role 2) get no size bar when the room option is set
            if (TKRoomManager.getInstance().getMySelf().role == 2 && RoomConfig.hidePenSizeForStudent()) {

                // With the slider row gone the frame is fixed at 100dp high so the panel shrinks
                // to the color rows.
                rl_seekbar.setVisibility(View.GONE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) frame_ll.getLayoutParams();
                layoutParams.height = KeyBoardUtil.dp2px(context, 100.0F);
                frame_ll.setLayoutParams(layoutParams);
            }
        } else {
            bottomArrow.setVisibility(View.VISIBLE);
        }

        SeekBar seekBar = view.findViewById(R.id.seek_bar);
        // Progress is set before the change listener is attached, so no size callback fires during
        // construction; 10 is already within the default and later maximum of 100.
        seekBar.setProgress(10);
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A progress of 0 is reported as 3, e.g. dragging fully left sends
                // onSizeChanged(3), while 1 through 100 pass through unchanged.
                penSize = seekBar.getProgress();
                if (penSize <= 0) {
                    penSize = 3;
                }
                if (listener != null)
                    listener.onSizeChanged(penSize);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Same mapping on touch start and stop, so one drag can report the same size
                // several times; listeners should tolerate repeats.
                penSize = seekBar.getProgress();
                if (penSize <= 0) {
                    penSize = 3;
                }
                if (listener != null)
                    listener.onSizeChanged(penSize);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                penSize = seekBar.getProgress();
                if (penSize <= 0) {
                    penSize = 3;
                }
                if (listener != null)
                    listener.onSizeChanged(penSize);
            }
        });
        // Both specs of 0 mean UNSPECIFIED with size 0, so the content is measured at its natural
        // size.
        view.measure(0, 0);
        if (popupWindow == null) {
            popupWindow = new PopupWindow(context);

        }
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(view);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        ScreenScale.scaleView(view, "");
    }

    private static int toMeasureSpec(int size) {
        int measureMode = size == ViewGroup.LayoutParams.WRAP_CONTENT ? View.MeasureSpec.UNSPECIFIED : View.MeasureSpec.EXACTLY;
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(size), measureMode);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Routes by the group that fired: a top pick clears the bottom group and a bottom pick
        // clears the top one.
        int groupId = group.getId();
        if (groupId == R.id.rg_top) {
            onColorChecked(group, checkedId, topGroup);
        } else if (groupId == R.id.rg_buttom) {
            onColorChecked(group, checkedId, bottomGroup);
        }

    }

    /**
     * Also called for the group being cleared, with checkedId -1; the guard returns early there,
     * and -1 matches no branch anyway.
     */
    private void onColorChecked(RadioGroup group, int checkedId, RadioGroup groupToClear) {
        if (isCheckedClear) return;
        isCheckedClear = true;
        groupToClear.clearCheck();
        isCheckedClear = false;
        int color = 0;
        RadioButton radioButton = group.findViewById(checkedId);

        // In each branch the stored color, the hex string, the listener call and mIsChanged update
        // only when a listener is set, while the highlight moves either way.
        if (checkedId == R.id.rb_black) {
            if (listener != null) {
                color = Color.parseColor(penColor[0]);
                penColorValue = color;
                penColorAttr = penColor[0];
                listener.onColorChanged(color);
                mIsChanged = true;
            }
            updateSelectedBackground(0);
        } else if (checkedId == R.id.rb_white) {
            if (listener != null) {
                color = Color.parseColor(penColor[1]);
                penColorValue = color;
                penColorAttr = penColor[1];
                listener.onColorChanged(color);
                mIsChanged = true;
            }
            updateSelectedBackground(1);
        } else if (checkedId == R.id.rb_red) {
            if (listener != null) {
                color = Color.parseColor(penColor[2]);
                penColorValue = color;
                penColorAttr = penColor[2];
                listener.onColorChanged(color);
                mIsChanged = true;
            }
            updateSelectedBackground(2);
        } else if (checkedId == R.id.rb_orange) {
            if (listener != null) {
                color = Color.parseColor(penColor[3]);
                penColorValue = color;
                penColorAttr = penColor[3];
                listener.onColorChanged(color);
                mIsChanged = true;
            }
            updateSelectedBackground(3);
        } else if (checkedId == R.id.rb_yellow) {
            if (listener != null) {
                color = Color.parseColor(penColor[4]);
                penColorValue = color;
                penColorAttr = penColor[4];
                listener.onColorChanged(color);
                mIsChanged = true;
            }
            updateSelectedBackground(4);
        } else if (checkedId == R.id.rb_green) {
            if (listener != null) {
                color = Color.parseColor(penColor[5]);
                penColorValue = color;
                penColorAttr = penColor[5];
                listener.onColorChanged(color);
                mIsChanged = true;
            }
            updateSelectedBackground(5);
        } else if (checkedId == R.id.rb_blue) {
            if (listener != null) {
                color = Color.parseColor(penColor[6]);
                penColorValue = color;

                penColorAttr = penColor[6];
                listener.onColorChanged(color);
                mIsChanged = true;
            }
            updateSelectedBackground(6);
        } else if (checkedId == R.id.rb_purple) {
            if (listener != null) {
                color = Color.parseColor(penColor[7]);
                penColorValue = color;
                penColorAttr = penColor[7];
                listener.onColorChanged(color);
                mIsChanged = true;
            }
            updateSelectedBackground(7);
        }

    }

    /**
     * Set true by any preset pick made with a listener present; nothing in this class resets it.
     */
    public boolean mIsChanged = false;

    /**
     * Int form of the last preset pick, kept in step with penColorAttr.
     */
    private int penColorValue = Color.parseColor("#000000");

    /**
     * Resets all eight buttons to their default drawable first, so only one button looks selected
     * after the call.
     */
    private void updateSelectedBackground(int index) {
        blackButton.setBackground(context.getDrawable(R.drawable.black_default));
        whiteButton.setBackground(context.getDrawable(R.drawable.white_default));
        redButton.setBackground(context.getDrawable(R.drawable.red_default));
        orangeButton.setBackground(context.getDrawable(R.drawable.orange_default));
        yellowButton.setBackground(context.getDrawable(R.drawable.yellow_default));
        greenButton.setBackground(context.getDrawable(R.drawable.green_default));
        blueButton.setBackground(context.getDrawable(R.drawable.blue_default));
        purpleButton.setBackground(context.getDrawable(R.drawable.purple_default));

        // An index outside 0 to 7 leaves every button in its default look.
        switch (index) {
            case 0:
                blackButton.setBackground(context.getDrawable(R.drawable.black_selected));
                break;
            case 1:
                whiteButton.setBackground(context.getDrawable(R.drawable.white_selected));
                break;
            case 2:
                redButton.setBackground(context.getDrawable(R.drawable.red_selected));
                break;
            case 3:
                orangeButton.setBackground(context.getDrawable(R.drawable.orange_selected));
                break;
            case 4:
                yellowButton.setBackground(context.getDrawable(R.drawable.yellow_selected));
                break;
            case 5:
                greenButton.setBackground(context.getDrawable(R.drawable.green_selected));
                break;
            case 6:
                blueButton.setBackground(context.getDrawable(R.drawable.blue_selected));
                break;
            case 7:
                purpleButton.setBackground(context.getDrawable(R.drawable.purple_selected));
                break;
        }
    }

    private void bindViews(View view){
        topGroup = view.findViewById(R.id.rg_top);
        bottomGroup = view.findViewById(R.id.rg_buttom);
        blackButton = view.findViewById(R.id.rb_black);
        whiteButton = view.findViewById(R.id.rb_white);
        redButton = view.findViewById(R.id.rb_red);
        orangeButton = view.findViewById(R.id.rb_orange);
        yellowButton = view.findViewById(R.id.rb_yellow);
        greenButton = view.findViewById(R.id.rb_green);
        blueButton = view.findViewById(R.id.rb_blue);
        purpleButton = view.findViewById(R.id.rb_purple);

        // One handler for both groups; onCheckedChanged tells them apart by view id.
        topGroup.setOnCheckedChangeListener(this);
        bottomGroup.setOnCheckedChangeListener(this);
    }

    /**
     * May be null; every callback site checks for null, and until a listener is set preset picks
     * only move the highlight.
     */
    public void setListener(PenChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing when the popup is absent or already hidden, so repeated calls are harmless.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    //Shows the popup beside the anchor view, arrow pointing at it
    public void showNearView(View view, int locX, int locY) {
        if (popupWindow != null) {
            int width1 = view.getWidth();
            int height1 = view.getHeight();
            // Half the gap between locX and the anchor width, used as spacing, e.g. locX 100 and
            // width 40 give 30.
            int offsetX = (locX - width1) / 2;
            // Publishing happens on every show, before layout, using the last preset hex string
            // rather than any free picker color.
            TKRoomManager.getInstance().changeUserProperty(TKRoomManager.getInstance().getMySelf().peerId,
                    "__allExceptAuditor", "primaryColor", penColorAttr);


            // Measured again because arrow visibility may have changed since construction.
            popupWindow.getContentView().measure(0, 0);
            int width = popupWindow.getContentView().getMeasuredWidth();
            int measuredHeight = popupWindow.getContentView().getMeasuredHeight();

            int xOffset;
            // Compares locY with the popup width: when smaller, the popup sits right of the anchor
            // with the left arrow, e.g. offset 30 and anchor width 40 give xOffset 70; otherwise
            // it sits left with the right arrow, e.g. width 300 gives -330.
            if (locY < width) {
                leftArrow.setVisibility(View.VISIBLE);
                rightArrow.setVisibility(View.GONE);
                xOffset = offsetX + width1;
            } else {
                leftArrow.setVisibility(View.GONE);
                rightArrow.setVisibility(View.VISIBLE);
                xOffset = -(width + offsetX);
            }
            // showAsDropDown puts the popup top at the anchor bottom, so lifting it by half of
            // each height centers it on the anchor, e.g. popup 200 and anchor 40 give -120,
            // putting the popup center 20px below the anchor top.
            popupWindow.showAsDropDown(view, xOffset, -(measuredHeight / 2 + height1 / 2));
        }
    }

    //Shows the popup centered above the anchor view
    public void showAtAnchor(View root, View view, boolean lessThan) {
        if (popupWindow != null) {
            // Measures the content at natural size so width and height are known before placing.
            popupWindow.getContentView().measure(0, 0);
            int width = popupWindow.getContentView().getMeasuredWidth();
            int measuredHeight = popupWindow.getContentView().getMeasuredHeight();
            int[] loc = new int[2];
            view.getLocationOnScreen(loc);
            // Centers the popup on the anchor horizontally, e.g. anchor at x 500 with width 60 and
            // popup width 200 gives 430.
            int x = loc[0] - (width / 2) + (view.getWidth() / 2);
            // The popup's bottom edge meets the anchor's top edge.
            int y = loc[1] - measuredHeight;
            // When set, x moves left by the value FullScreenTools.getStatusBarHeight returns for
            // this context.
            if (lessThan) {
                x = x - FullScreenTools.getStatusBarHeight(context);
            }
            popupWindow.showAtLocation(root, Gravity.NO_GRAVITY, x, y);
        }
    }

    /**
     * Size values arrive from 1 to 100, and colors as packed ints from Color.parseColor or the
     * color selector.
     */
    public interface PenChangeListener {
        void onSizeChanged(int size);

        void onColorChanged(int penColor);
    }

}
