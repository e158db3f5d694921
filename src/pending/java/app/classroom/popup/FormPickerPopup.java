/*
 * Builds a popup for picking a drawing shape, a color and a stroke width, and reports each choice
 * through a listener. The constructor inflates the layout and wires four shape icons, two radio
 * groups holding eight preset colors, a free color selector and a seek bar, so setListener should
 * be called before the user interacts. The latest preset color is kept in color and colorHex, and
 * showAt publishes colorHex as a user property before placing the popup beside an anchor view.
 * resetDefaults writes the default shape, color and width into the shared whiteboard settings and
 * the static tool globals.
 */
package app.classroom.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.classroomsdk.common.GlobalToolsType;
import com.classroomsdk.common.ToolsFormType;
import com.classroomsdk.manage.WhiteBoradConfig;
import com.classroomsdk.tools.ScreenScale;
import com.zalnotra.R;
import com.zalnotra.ui.view.ColorSelectorView;
import com.velmeren.room.TKRoomManager;

/**
 * Listens to both color radio groups itself, so one onCheckedChanged routes checks from either row
 * to onColorChecked.
 */
public class FormPickerPopup implements RadioGroup.OnCheckedChangeListener {
    private PopupWindow popupWindow;
    private Context context;
    /**
     * Optional receiver of every change; each handler checks it for null, so picks made without
     * one only update the icons or highlights.
     */
    public FormPickerListener listener;

    public ImageView hollowRectIcon, solidRectIcon, hollowCircleIcon, solidCircleIcon;
    /**
     * Shape last chosen by tapping an icon; it starts as hollow rectangle to match the icon that
     * resetDefaults marks as selected.
     */
    public ToolsFormType formType = ToolsFormType.hollow_rectangle;
    private RadioGroup topGroup, bottomGroup;
    private RadioButton blackButton, whiteButton, redButton, orangeButton, yellowButton,
            greenButton, blueButton, purpleButton;
    /**
     * Reentrancy guard: clearing a radio group fires onCheckedChanged again, and this flag makes
     * that nested call do nothing.
     */
    private boolean suppressCheck = false;
    /**
     * Index order matches both the radio-button branches in onColorChecked and the cases in
     * highlightColor, e.g. index 2 is the red button.
     */
    public String colorValues[] = {"#000000", "#FFFFFF", "#FF0000", "#FF7500", "#FFF600",
            "#2EA937", "#40C3FF", "#E352FF"};
    /**
     * Integer form of the last preset color; it starts as entry 0 and is also sent with every
     * shape change so the receiver gets shape and color together.
     */
    private int color = Color.parseColor(colorValues[0]);
    /**
     * Hex form kept alongside color, because showAt sends the string rather than the int to the
     * room.
     */
    public String colorHex = "#000000";
    public boolean colorPicked = false;

    public ImageView leftArrow, rightArrow;
    /**
     * Static, so it is shared by every instance and keeps the last seek-bar value even after a new
     * popup is built.
     */
    public static int strokeWidth = 10;
    public ColorSelectorView colorSelector;

    /**
     * Must run before highlightColor, which dereferences the eight button fields set here.
     */
    private void bindViews(View view) {
        topGroup = (RadioGroup) view.findViewById(R.id.rg_top);
        bottomGroup = (RadioGroup) view.findViewById(R.id.rg_buttom);
        blackButton = (RadioButton) view.findViewById(R.id.rb_black);
        whiteButton = (RadioButton) view.findViewById(R.id.rb_white);
        redButton = (RadioButton) view.findViewById(R.id.rb_red);
        orangeButton = (RadioButton) view.findViewById(R.id.rb_orange);
        yellowButton = (RadioButton) view.findViewById(R.id.rb_yellow);
        greenButton = (RadioButton) view.findViewById(R.id.rb_green);
        blueButton = (RadioButton) view.findViewById(R.id.rb_blue);
        purpleButton = (RadioButton) view.findViewById(R.id.rb_purple);

        topGroup.setOnCheckedChangeListener(this);
        bottomGroup.setOnCheckedChangeListener(this);
    }

    /**
     * All views and the PopupWindow are created here, so showAt and dismiss work on any
     * constructed instance.
     */
    public FormPickerPopup(Context context) {
        this.context = context;
        initView();
    }

    private void initView() {
        View rootView = LayoutInflater.from(context).inflate(R.layout.tk_item_form, null, false);
        hollowRectIcon = (ImageView) rootView.findViewById(R.id.iv_frame_hollow_rectangle);
        rightArrow = (ImageView) rootView.findViewById(R.id.frame_right_arrows);
        leftArrow = (ImageView) rootView.findViewById(R.id.frame_left_arrows);
        solidRectIcon = (ImageView) rootView.findViewById(R.id.iv_frame_solie_rectangle);
        hollowCircleIcon = (ImageView) rootView.findViewById(R.id.iv_frame_hollow_circle);
        solidCircleIcon = (ImageView) rootView.findViewById(R.id.iv_frame_solie_circle);
        colorSelector = (ColorSelectorView) rootView.findViewById(R.id.color_select);
        // The field initializer for colorSelectListener has already run before the constructor
        // body, so a non-null listener is passed here.
        colorSelector.setColorSelectResultListen(colorSelectListener);
        bindViews(rootView);
        // Marks black as selected at start, matching the initial value of color.
        highlightColor(0);
        SeekBar seekBar = (SeekBar) rootView.findViewById(R.id.seek_bar);
        // Each of the four icon handlers sets formType, shows the selected drawable on its own
        // icon and the default one on the other three, then reports shape, current color and the
        // selected icon resource in that order.
        hollowRectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formType = ToolsFormType.hollow_rectangle;
                hollowRectIcon.setImageResource(R.drawable.tk_frame_icon_hollow_rectangle_selected);
                solidRectIcon.setImageResource(R.drawable.tk_frame_icon_solie_rectangle_default);
                hollowCircleIcon.setImageResource(R.drawable.tk_frame_icon_hollow_circle_default);
                solidCircleIcon.setImageResource(R.drawable.tk_frame_icon_solie_circle_default);

                if (listener != null) {
                    listener.onFormTypeChanged(formType);
                    listener.onColorChanged(color);
                    listener.onFormIconChanged(R.drawable.tk_frame_icon_hollow_rectangle_selected);
                }

            }
        });

        solidRectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formType = ToolsFormType.solid_rectangle;
                hollowRectIcon.setImageResource(R.drawable.tk_frame_icon_hollow_rectangle_default);
                solidRectIcon.setImageResource(R.drawable.tk_frame_icon_solie_rectangle_selected);
                hollowCircleIcon.setImageResource(R.drawable.tk_frame_icon_hollow_circle_default);
                solidCircleIcon.setImageResource(R.drawable.tk_frame_icon_solie_circle_default);
                if (listener != null) {
                    listener.onFormTypeChanged(formType);
                    listener.onColorChanged(color);
                    listener.onFormIconChanged(R.drawable.tk_frame_icon_solie_rectangle_selected);
                }

            }
        });
        hollowCircleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formType = ToolsFormType.hollow_circle;
                hollowRectIcon.setImageResource(R.drawable.tk_frame_icon_hollow_rectangle_default);
                solidRectIcon.setImageResource(R.drawable.tk_frame_icon_solie_rectangle_default);
                hollowCircleIcon.setImageResource(R.drawable.tk_frame_icon_hollow_circle_selected);
                solidCircleIcon.setImageResource(R.drawable.tk_frame_icon_solie_circle_default);
                if (listener != null) {
                    listener.onFormTypeChanged(formType);
                    listener.onColorChanged(color);
                    listener.onFormIconChanged(R.drawable.tk_frame_icon_hollow_circle_selected);
                }

            }
        });
        solidCircleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formType = ToolsFormType.solid_circle;
                hollowRectIcon.setImageResource(R.drawable.tk_frame_icon_hollow_rectangle_default);
                solidRectIcon.setImageResource(R.drawable.tk_frame_icon_solie_rectangle_default);
                hollowCircleIcon.setImageResource(R.drawable.tk_frame_icon_hollow_circle_default);
                solidCircleIcon.setImageResource(R.drawable.tk_frame_icon_solie_circle_selected);
                if (listener != null) {
                    listener.onFormTypeChanged(formType);
                    listener.onColorChanged(color);
                    listener.onFormIconChanged(R.drawable.tk_frame_icon_solie_circle_selected);
                }

            }
        });
        // The progress is set before the change listener is attached, so this initial value of 10
        // is not reported; the max of 100 caps the reported width.
        seekBar.setProgress(10);
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Reads the bar rather than the progress argument; both are the same value here,
                // and it updates the shared static width before notifying.
                strokeWidth = seekBar.getProgress();
                if (listener != null) {
                    listener.onStrokeWidthChanged(strokeWidth);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    // Start and stop of a drag each report the current progress again without
                    // changing strokeWidth, so the listener can see repeated values.
                    listener.onStrokeWidthChanged(seekBar.getProgress());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStrokeWidthChanged(seekBar.getProgress());
                }
            }
        });

        // A measure spec of 0 means unspecified, so the content reports its natural size, which
        // showAt relies on for placement.
        rootView.measure(0, 0);
        if (popupWindow == null)
            popupWindow = new PopupWindow(context);
        // -2 is WRAP_CONTENT, sizing the window to the measured content.
        popupWindow.setWidth(-2);
        popupWindow.setHeight(-2);
        popupWindow.setContentView(rootView);
        // A transparent background lets the layout's own shapes show through instead of a default
        // popup frame.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(false);
        // Focusable lets the popup take key input such as Back while it is shown.
        popupWindow.setFocusable(true);

        ScreenScale.scaleView(rootView, "");
    }


    /**
     * Clears the group given as otherGroup with suppressCheck raised, then maps the checked id to
     * an index into colorValues. The stored color, colorHex and colorPicked change only when a
     * listener is set, while the highlight changes in every case; an id matching none of the eight
     * buttons, such as the -1 sent when a group is cleared, changes nothing.
     */
    private void onColorChecked(RadioGroup group, int checkId, RadioGroup otherGroup) {
        if (!suppressCheck) {
            suppressCheck = true;
            otherGroup.clearCheck();
            suppressCheck = false;

            RadioButton rb = (RadioButton) group.findViewById(checkId);
            if (checkId == R.id.rb_black) {
                if (listener != null) {
                    color = Color.parseColor(colorValues[0]);
                    colorHex = colorValues[0];
                    listener.onColorChanged(color);
                    colorPicked = true;
                }
                highlightColor(0);
            } else if (checkId == R.id.rb_white) {
                if (listener != null) {
                    color = Color.parseColor(colorValues[1]);
                    colorHex = colorValues[1];
                    listener.onColorChanged(color);
                    colorPicked = true;
                }
                highlightColor(1);
            } else if (checkId == R.id.rb_red) {
                if (listener != null) {
                    color = Color.parseColor(colorValues[2]);
                    colorHex = colorValues[2];
                    listener.onColorChanged(color);
                    colorPicked = true;
                }
                highlightColor(2);
            } else if (checkId == R.id.rb_orange) {
                if (listener != null) {
                    color = Color.parseColor(colorValues[3]);
                    colorHex = colorValues[3];
                    listener.onColorChanged(color);
                    colorPicked = true;
                }
                highlightColor(3);
            } else if (checkId == R.id.rb_yellow) {
                if (listener != null) {
                    color = Color.parseColor(colorValues[4]);
                    colorHex = colorValues[4];
                    listener.onColorChanged(color);
                    colorPicked = true;
                }
                highlightColor(4);
            } else if (checkId == R.id.rb_green) {
                if (listener != null) {
                    color = Color.parseColor(colorValues[5]);
                    colorHex = colorValues[5];
                    listener.onColorChanged(color);
                    colorPicked = true;
                }
                highlightColor(5);
            } else if (checkId == R.id.rb_blue) {
                if (listener != null) {
                    color = Color.parseColor(colorValues[6]);
                    colorHex = colorValues[6];
                    listener.onColorChanged(color);
                    colorPicked = true;
                }
                highlightColor(6);
            } else if (checkId == R.id.rb_purple) {
                if (listener != null) {
                    color = Color.parseColor(colorValues[7]);
                    colorHex = colorValues[7];
                    listener.onColorChanged(color);
                    colorPicked = true;
                }
                highlightColor(7);
            }
        }
    }

    /**
     * Resets all eight buttons to their default background and then gives only the button at index
     * the selected one; an index outside 0 to 7 leaves every button unselected.
     */
    private void highlightColor(int index) {
        blackButton.setBackground(context.getDrawable(R.drawable.black_default));
        whiteButton.setBackground(context.getDrawable(R.drawable.white_default));
        redButton.setBackground(context.getDrawable(R.drawable.red_default));
        orangeButton.setBackground(context.getDrawable(R.drawable.orange_default));
        yellowButton.setBackground(context.getDrawable(R.drawable.yellow_default));
        greenButton.setBackground(context.getDrawable(R.drawable.green_default));
        blueButton.setBackground(context.getDrawable(R.drawable.blue_default));
        purpleButton.setBackground(context.getDrawable(R.drawable.purple_default));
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


    /**
     * Callbacks fired by this popup; onColorChanged comes from a preset button, the free color
     * selector and every shape click alike.
     */
    public interface FormPickerListener {
        void onStrokeWidthChanged(int strokeWidth);

        void onColorChanged(int color);

        /**
         * Receives a drawable resource id, the selected icon of the shape just tapped.
         */
        void onFormIconChanged(int icon);

        void onFormTypeChanged(ToolsFormType formType);
    }

    public void setListener(FormPickerListener listener) {
        this.listener = listener;
    }

    /**
     * Safe to call when the popup is not showing, since the window exists from construction on.
     */
    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }


    /**
     * Updates the whiteboard config and the static globals together to black, hollow rectangle and
     * width 10. It does not change formType, color, colorHex, the seek bar, the static strokeWidth
     * or the color highlights, and it notifies no listener.
     */
    public void resetDefaults() {
        //复位至默认值
        WhiteBoradConfig.getsInstance().setmToolsFormColor(Color.parseColor("#000000"));
        GlobalToolsType.global_formcolor = Color.parseColor("#000000");
        WhiteBoradConfig.getsInstance().setmToolsFormType(ToolsFormType.hollow_rectangle);
        GlobalToolsType.global_formtype = ToolsFormType.hollow_rectangle;
        WhiteBoradConfig.getsInstance().setmToolsFormWidth(10);
        GlobalToolsType.global_formsize = 10;
        hollowRectIcon.setImageResource(R.drawable.tk_frame_icon_hollow_rectangle_selected);
        solidRectIcon.setImageResource(R.drawable.tk_frame_icon_solie_rectangle_default);
        hollowCircleIcon.setImageResource(R.drawable.tk_frame_icon_hollow_circle_default);
        solidCircleIcon.setImageResource(R.drawable.tk_frame_icon_solie_circle_default);
    }

    /**
     * Forwards a freely chosen color straight to the listener; unlike the preset buttons it does
     * not store it in color or colorHex.
     */
    public ColorSelectorView.ColorSelectResultListener colorSelectListener = new ColorSelectorView.ColorSelectResultListener() {
        @Override
        public void onColorSelected(int color) {
            if (listener != null) listener.onColorChanged(color);
        }
    };

    /**
     * Static accessor to the private color; it returns the last preset chosen while a listener was
     * set, or black if none was.
     */
    public static int getColor(FormPickerPopup formPickerPopup) {

        return formPickerPopup.color;

    }

    /**
     * Shows the popup beside the anchor, vertically centered on it. If xRight, the space left at
     * the right, is less than the menu width, the popup opens to the right with the left arrow
     * shown; otherwise it opens to the left with the right arrow shown.
     */
    public void showAt(View anchor, int widthContent, int xRight) {
        if (popupWindow != null) {
            int childViewWidth = anchor.getWidth();
            int childViewHeight = anchor.getHeight();
            // Half the gap between the content width and the anchor width; e.g. widthContent 200
            // and anchor width 40 give 80.
            int mContent = (widthContent - childViewWidth) / 2;

            //宽度
            popupWindow.getContentView().measure(0, 0);
            int menuWidth = popupWindow.getContentView().getMeasuredWidth();
            int menuHeight = popupWindow.getContentView().getMeasuredHeight();


            // Publishes the current colorHex as the local user's primaryColor property each time
            // the popup is shown.
            TKRoomManager.getInstance().changeUserProperty(TKRoomManager.getInstance().getMySelf().peerId, "__allExceptAuditor", "primaryColor", colorHex);

            int xOff;
            if (xRight < menuWidth) {
                leftArrow.setVisibility(View.VISIBLE);
                rightArrow.setVisibility(View.GONE);
                xOff = mContent + childViewWidth;
                // With mContent 80, anchor 40x40 and menu 300x200, xOff is 120 and the y offset is
                // -(100 + 20) = -120, which puts the popup's middle level with the anchor's
                // middle.
                popupWindow.showAsDropDown(anchor, xOff, -(menuHeight / 2 + childViewHeight / 2));
            } else {
                leftArrow.setVisibility(View.GONE);
                rightArrow.setVisibility(View.VISIBLE);
                xOff = mContent + menuWidth;
                // On this side the same sizes give xOff = 80 + 300 = 380, shifting the popup 380
                // pixels left of the anchor's left edge.
                popupWindow.showAsDropDown(anchor, -xOff, -(menuHeight / 2 + childViewHeight / 2));
            }

        }
    }

    /**
     * Chooses the group passed on as otherGroup by comparing the id of the group that fired; a
     * group with neither id is ignored.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group.getId() == R.id.rg_top) {
            onColorChecked(group, checkedId, topGroup);
        } else if (group.getId() == R.id.rg_buttom) {
            onColorChecked(group, checkedId, bottomGroup);
        }
    }
}
