/*
 * Lets the user pick a whiteboard pen tool (marker, highlighter, line or arrow), one of eight
 * preset colors and a stroke size, and passes each choice to a PenListener. The constructor builds
 * everything up front: it inflates the layout, wires the tool icons, the seek bar and the two
 * color RadioGroups, and wraps the view in a PopupWindow. showPopupBeside and showPopupAbove then
 * position that window relative to a view. penSize is static, so every instance reads and writes
 * the same size. resetDefaults writes defaults into WhiteBoradConfig and GlobalToolsType rather
 * than into this popup's own fields.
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
import android.widget.SeekBar;

import com.classroomsdk.common.GlobalToolsType;
import com.classroomsdk.common.ToolsPenType;
import com.classroomsdk.manage.WhiteBoradConfig;
import com.classroomsdk.tools.ScreenScale;
import com.classroomsdk.utils.FullScreenTools;
import com.zalnotra.R;
import com.zalnotra.ui.view.ColorSelectorView;
import com.velmeren.room.TKRoomManager;

/**
 * 画笔工具
 */
public class PenToolPopup implements RadioGroup.OnCheckedChangeListener {
    /**
     * Used to inflate the layout, to load the color button drawables in highlightColor and to read
     * the status bar height in showPopupAbove.
     */
    private Context context;
    //画笔的屏幕width
    public static int penSize = 10;
    //画笔的类型
    public ToolsPenType penType = ToolsPenType.fountainPen;
    /**
     * These four tool icons act as one exclusive choice: each click listener shows the selected
     * drawable on its own icon and the default drawable on the other three.
     */
    public ImageView fountainPenIcon;
    public ImageView nitePenIcon;
    public ImageView lineIcon;
    public ImageView arrowIcon;
    /**
     * showPopupBeside toggles the left and right arrows to point at the anchor view; initPopup
     * shows the bottom arrow only when painting is false.
     */
    public ImageView leftArrowIcon;
    public ImageView rightArrowIcon;
    public ImageView bottomArrowIcon;
    private PopupWindow popupWindow;
    /**
     * Stays null until setListener is called; every callback checks it first, so events before
     * that point only change local state.
     */
    private PenListener listener;
    private int selectedPen = -1;
    private LinearLayout frameLayout;
    public ColorSelectorView colorSelector;
    private RadioGroup topGroup, bottomGroup;
    private RadioButton blackButton, whiteButton, redButton, orangeButton, yellowButton, greenButton, blueButton, purpleButton;

    /**
     * Set while onColorChecked calls clearCheck, so the nested onCheckedChanged that clearCheck
     * raises returns at once instead of running the color logic again.
     */
    private boolean suppressCheck = false;

    /**
     * Holds the parsed int of the same preset as penColorHex; only the hex string is sent to the
     * listener and published in showPopupBeside.
     */
    private int penColor = Color.parseColor("#000000");
    public String penColorHex = "#000000";
    /**
     * Set to true only when a preset color is chosen while a listener is attached; only
     * clearColorChanged sets it back to false.
     */
    public boolean colorChanged = false;
    // 预设颜色值 （黑、白、红、橙、黄、绿、蓝、紫）
    public String[] presetColors = {"#000000", "#FFFFFF", "#FF0000", "#FF7500", "#FFF600", "#2EA937", "#40C3FF", "#E352FF"};

    /**
     * painting chooses which pointer arrow starts visible, and displayColor shows or hides the top
     * section of the layout; both take effect only during construction.
     */
    public PenToolPopup(Context context, boolean painting, boolean displayColor, int selectedPen) {
        this.context = context;
        this.selectedPen = selectedPen;
        initPopup(painting, displayColor, selectedPen);
    }

    /**
     * Must run before highlightColor, because highlightColor dereferences all eight button fields
     * assigned here.
     */
    private void bindColorButtons(View contentView) {
        topGroup = contentView.findViewById(R.id.rg_top);
        bottomGroup = contentView.findViewById(R.id.rg_buttom);
        blackButton = contentView.findViewById(R.id.rb_black);
        whiteButton = contentView.findViewById(R.id.rb_white);
        redButton = contentView.findViewById(R.id.rb_red);
        orangeButton = contentView.findViewById(R.id.rb_orange);
        yellowButton = contentView.findViewById(R.id.rb_yellow);
        greenButton = contentView.findViewById(R.id.rb_green);
        blueButton = contentView.findViewById(R.id.rb_blue);
        purpleButton = contentView.findViewById(R.id.rb_purple);
        topGroup.setOnCheckedChangeListener(this);
        bottomGroup.setOnCheckedChangeListener(this);
    }

    private void initPopup(boolean painting, boolean displayColor, int selectedPen) {
        // Inflated with a null root, so layout params on the XML root are ignored; the PopupWindow
        // later sets WRAP_CONTENT for both dimensions.
        View contentView = LayoutInflater.from(context).inflate(R.layout.tk_item_pen, null, false);
        frameLayout = contentView.findViewById(R.id.frame_ll);

        fountainPenIcon = contentView.findViewById(R.id.iv_frame_fountainPen);//记号笔
        nitePenIcon = contentView.findViewById(R.id.iv_frame_nitePen);//荧光
        lineIcon = contentView.findViewById(R.id.iv_frame_line);//直线
        arrowIcon = contentView.findViewById(R.id.iv_frame_arrows);//箭头

        rightArrowIcon = contentView.findViewById(R.id.frame_right_arrows);
        bottomArrowIcon = contentView.findViewById(R.id.frame_bottom_arrows);
        leftArrowIcon = contentView.findViewById(R.id.frame_left_arrows);
        bindColorButtons(contentView);
        // Highlights black at start to match the "#000000" default of penColorHex.
        highlightColor(0);
        LinearLayout penTopLayout = contentView.findViewById(R.id.frame_pens_top);
        // Sets only the chosen arrow to VISIBLE and never hides the other, so their starting
        // visibility comes from the layout.
        if (painting) {
            rightArrowIcon.setVisibility(View.VISIBLE);
        } else {
            bottomArrowIcon.setVisibility(View.VISIBLE);
        }

        if (displayColor) {
            penTopLayout.setVisibility(View.VISIBLE);
        } else {
            penTopLayout.setVisibility(View.GONE);
        }
        colorSelector = contentView.findViewById(R.id.pen_color_select);

        SeekBar seekbar = contentView.findViewById(R.id.seek_bar);

        // Each of the four tool listeners follows the same order: set penType, swap the icon
        // drawables, then send the type, the current color and the selected icon resource. The
        // color is sent again on every tool switch, so the listener always has a matching type and
        // color.
        fountainPenIcon.setOnClickListener(new View.OnClickListener() {//记号笔
            @Override
                    public void onClick(View v) {
                        penType = ToolsPenType.fountainPen;
                        fountainPenIcon.setImageResource(R.drawable.tk_tools_pen_selected);
                        nitePenIcon.setImageResource(R.drawable.tk_frame_icon_yingguangbi_default);
                        lineIcon.setImageResource(R.drawable.tk_frame_icon_line_default);
                        arrowIcon.setImageResource(R.drawable.tk_frame_icon_jiantou_default);
                        if (listener != null) {
                            listener.setPenType(penType);
                            listener.setPenColor(penColorHex);
                            listener.setPenIcon(R.drawable.tk_tools_pen_selected);
                        }
                    }
                });

        nitePenIcon.setOnClickListener(new View.OnClickListener() {//荧光
            @Override
            public void onClick(View v) {
                penType = ToolsPenType.nitePen;
                fountainPenIcon.setImageResource(R.drawable.tk_tools_pen_default);
                nitePenIcon.setImageResource(R.drawable.tk_frame_icon_yingguangbi_selected);
                lineIcon.setImageResource(R.drawable.tk_frame_icon_line_default);
                arrowIcon.setImageResource(R.drawable.tk_frame_icon_jiantou_default);
                if (listener != null) {
                    listener.setPenType(penType);
                    listener.setPenColor(penColorHex);
                    listener.setPenIcon(R.drawable.tk_frame_icon_yingguangbi_selected);
                }
            }
        });

        lineIcon.setOnClickListener(new View.OnClickListener() {//直线
            @Override
            public void onClick(View v) {
                penType = ToolsPenType.line;
                fountainPenIcon.setImageResource(R.drawable.tk_tools_pen_default);
                nitePenIcon.setImageResource(R.drawable.tk_frame_icon_yingguangbi_default);
                lineIcon.setImageResource(R.drawable.tk_frame_icon_line_selected);
                arrowIcon.setImageResource(R.drawable.tk_frame_icon_jiantou_default);
                if (listener != null) {
                    listener.setPenType(penType);
                    listener.setPenColor(penColorHex);
                    listener.setPenIcon(R.drawable.tk_frame_icon_line_selected);
                }
            }
        });
        arrowIcon.setOnClickListener(new View.OnClickListener() {//箭头
            @Override
            public void onClick(View v) {
                penType = ToolsPenType.arrows;
                fountainPenIcon.setImageResource(R.drawable.tk_tools_pen_default);
                nitePenIcon.setImageResource(R.drawable.tk_frame_icon_yingguangbi_default);
                lineIcon.setImageResource(R.drawable.tk_frame_icon_line_default);
                arrowIcon.setImageResource(R.drawable.tk_frame_icon_jiantou_selected);
                if (listener != null) {
                    listener.setPenType(penType);
                    listener.setPenColor(penColorHex);
                    listener.setPenIcon(R.drawable.tk_frame_icon_jiantou_selected);
                }
            }
        });

        // Progress is set before the change listener is attached, so this initial 10 does not
        // reach any listener; the usable range is 0 to 100, and 0 is allowed.
        seekbar.setProgress(10);
        seekbar.setMax(100);
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Updates the shared static penSize even when no listener is attached;
                // onProgressChanged also fires for programmatic changes made after this point.
                penSize = seekBar.getProgress();
                if (listener != null) {
                    listener.setPenSize(penSize);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Re-sends the current size when a drag starts and when it stops, in addition to
                // every change during the drag.
                if (listener != null) {
                    listener.setPenSize(seekBar.getProgress());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.setPenSize(seekBar.getProgress());
                }
            }
        });
        // 计算指定的 View 的高宽
        contentView.measure(0, 0);

        if (null == popupWindow) {
            popupWindow = new PopupWindow(context);
        }
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(contentView);
        // 设置弹出窗体的背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // Outside touches are turned off while focus is turned on, so the popup takes input focus
        // when shown.
        popupWindow.setOutsideTouchable(false);//设置除自身以外触摸无效
        popupWindow.setFocusable(true);
        // Scaling runs after the content view has been measured, which is why both show methods
        // measure again before they read the size.
        ScreenScale.scaleView(contentView, "");
    }

    public void setListener(PenListener listener) {
        this.listener = listener;
    }


    /**
     * Callers read colorChanged and then call this to reset it.
     */
    public void clearColorChanged() {
        colorChanged = false;
    }

    public void dismiss() {
        if (null != popupWindow) {
            popupWindow.dismiss();
        }
    }

    /**
     * Resets only the global config, the global tool type and the four tool icons. penType,
     * penColorHex, penSize, the seek bar and the color highlight keep their current values.
     */
    public void resetDefaults() {
        WhiteBoradConfig.getsInstance().setmToolsPenColor(Color.parseColor("#000000"));
        GlobalToolsType.global_pencolor = Color.parseColor("#000000");
        WhiteBoradConfig.getsInstance().setmToolsPenType(ToolsPenType.fountainPen);
        GlobalToolsType.global_pentype = ToolsPenType.fountainPen;
        WhiteBoradConfig.getsInstance().setmToolsPenProgress(10);
        GlobalToolsType.global_pensize = 10;
        fountainPenIcon.setImageResource(R.drawable.tk_tools_pen_selected);
        nitePenIcon.setImageResource(R.drawable.tk_frame_icon_yingguangbi_default);
        lineIcon.setImageResource(R.drawable.tk_frame_icon_line_default);
        arrowIcon.setImageResource(R.drawable.tk_frame_icon_jiantou_default);
    }

    /**
     * Places the popup to the left or right of pan, centred on it vertically. x is compared with
     * the popup width to choose the side. Example: panWidth 120 and a pan width of 80 give a
     * margin of 20; with a popup width of 400, x = 300 shows it to the right at offset 100, and x
     * = 500 shows it to the left at offset -420.
     */
    public void showPopupBeside(View pan, int panWidth, View anchor, int x) {
        if (null != popupWindow) {
            // These hold pan's size, not the size of the anchor parameter.
            int anchorWidth = pan.getWidth();
            int anchorHeight = pan.getHeight();
            int penMarginLeft = (panWidth - anchorWidth) / 2;
            popupWindow.getContentView().measure(0, 0);//在需要时才测量
            int popuWindowWidth = popupWindow.getContentView().getMeasuredWidth();
            int popuWindowHeight = popupWindow.getContentView().getMeasuredHeight();
            // Publishes the current pen color as this user's "primaryColor" property each time the
            // popup is shown, whether or not the color changed.
            TKRoomManager.getInstance().changeUserProperty(TKRoomManager.getInstance()
                            .getMySelf().peerId, "__allExceptAuditor",
                    "primaryColor", penColorHex);
            int popupWindowOffsetX = 0;
            // When the popup sits to the right of pan, the left arrow is shown so it points back
            // at pan.
            if (x < popuWindowWidth) {
                leftArrowIcon.setVisibility(View.VISIBLE);
                rightArrowIcon.setVisibility(View.GONE);
                popupWindowOffsetX = anchorWidth + penMarginLeft;
            } else {
                leftArrowIcon.setVisibility(View.GONE);
                rightArrowIcon.setVisibility(View.VISIBLE);
                popupWindowOffsetX = -(popuWindowWidth + penMarginLeft);
            }
            // showAsDropDown puts the popup's top at pan's bottom, so moving up by half of each
            // height lines up the centres. Example: popup 300 tall and pan 80 tall gives -(150 +
            // 40) = -190, which puts the popup's top 110 above pan's top and its centre 40 below
            // pan's top, the same as pan's centre.
            popupWindow.showAsDropDown(pan, popupWindowOffsetX, -((popuWindowHeight / 2 + anchorHeight / 2)));
        }
    }

    /**
     * Places the popup centred horizontally over anchor, with its bottom edge on anchor's top
     * edge, in screen coordinates relative to parent's window.
     */
    public void showPopupAbove(View parent, View anchor, boolean hasStatusBar) {
        if (null != popupWindow) {
            // Measures again so the size reflects the scaling applied in initPopup.
            popupWindow.getContentView().measure(0, 0);
            int popuWindowWidth = popupWindow.getContentView().getMeasuredWidth();
            int popuWindowHeight = popupWindow.getContentView().getMeasuredHeight();

            int[] location = new int[2];
            // 获取 anchor 的绝对坐标，参数存入数组
            anchor.getLocationOnScreen(location);
            // Example: anchor at screen x 500 with width 60 and a popup 400 wide gives 500 - 200 +
            // 30 = 330.
            int landscapeX = location[0] - popuWindowWidth / 2 + anchor.getWidth() / 2;

            // When hasStatusBar is true, the status bar height is subtracted from the horizontal
            // position, not the vertical one.
            int x = hasStatusBar ? (landscapeX - FullScreenTools.getStatusBarHeight(context)) : landscapeX;
            // A negative result happens if the popup is taller than the space above anchor; the
            // value is passed to showAtLocation unchanged.
            int y = location[1] - popuWindowHeight;
            popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
        }
    }

    /**
     * Receives each user choice as it happens. setPenColor is called both when a color is picked
     * and on every tool switch.
     */
    public interface PenListener {

        void setPenSize(int size);

        void setPenType(ToolsPenType type);


        void setPenIcon(int resId);


        void setPenColor(String color);

    }

    /**
     * Routes the callback by the reporting group's id; any other group id is ignored.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int id = group.getId();
        if (id == R.id.rg_top) {
            onColorChecked(group, checkedId, topGroup);
        } else if (id == R.id.rg_buttom) {
            onColorChecked(group, checkedId, bottomGroup);
        }
    }

    /**
     * resetGroup is the same group that reported the change, so the chosen button is unchecked
     * right after it is handled. This lets the same color fire again on the next tap, and
     * highlightColor backgrounds show the current choice instead of the checked state.
     */
    private void onColorChecked(RadioGroup group, int checkedId, RadioGroup resetGroup) {

        if (suppressCheck) {
            return;
        }

        suppressCheck = true;
        resetGroup.clearCheck();
        suppressCheck = false;


        RadioButton rb = group.findViewById(checkedId);//根据布局id获取到RadioButton
        // Each branch maps a button to its index in presetColors, black 0 through purple 7. The
        // color fields and colorChanged change only when a listener is attached, but the highlight
        // always moves. A checkedId of -1 matches no branch.
        if (checkedId == R.id.rb_black) {
            if (listener != null) {
                penColor = Color.parseColor(presetColors[0]);
                penColorHex = presetColors[0];
                listener.setPenColor(penColorHex);
                colorChanged = true;
            }
            highlightColor(0);
        } else if (checkedId == R.id.rb_white) {
            if (listener != null) {
                penColorHex = presetColors[1];
                penColor = Color.parseColor(presetColors[1]);
                listener.setPenColor(penColorHex);
                colorChanged = true;
            }
            highlightColor(1);
        } else if (checkedId == R.id.rb_red) {
            if (listener != null) {
                penColorHex = presetColors[2];
                penColor = Color.parseColor(presetColors[2]);
                listener.setPenColor(penColorHex);
                colorChanged = true;
            }
            highlightColor(2);
        } else if (checkedId == R.id.rb_orange) {
            if (listener != null) {
                penColorHex = presetColors[3];
                penColor = Color.parseColor(presetColors[3]);
                listener.setPenColor(penColorHex);
                colorChanged = true;
            }
            highlightColor(3);
        } else if (checkedId == R.id.rb_yellow) {
            if (listener != null) {
                penColorHex = presetColors[4];
                penColor = Color.parseColor(presetColors[4]);
                listener.setPenColor(penColorHex);
                colorChanged = true;
            }
            highlightColor(4);
        } else if (checkedId == R.id.rb_green) {
            if (listener != null) {
                penColorHex = presetColors[5];
                penColor = Color.parseColor(presetColors[5]);
                listener.setPenColor(penColorHex);
                colorChanged = true;
            }
            highlightColor(5);
        } else if (checkedId == R.id.rb_blue) {
            if (listener != null) {
                penColorHex = presetColors[6];
                penColor = Color.parseColor(presetColors[6]);
                listener.setPenColor(penColorHex);
                colorChanged = true;
            }
            highlightColor(6);
        } else if (checkedId == R.id.rb_purple) {
            if (listener != null) {
                penColorHex = presetColors[7];
                penColor = Color.parseColor(presetColors[7]);
                listener.setPenColor(penColorHex);
                colorChanged = true;
            }
            highlightColor(7);
        }
    }

//    黑：#000000
//    白：#FFFFFF
//    红：#FF0000
//    橙：#FF7500
//    黄：#FFF600
//    绿：#2EA937
//    蓝：#40C3FF
//    紫：#E352FF

    private void highlightColor(int index) {
        // Resets all eight buttons to their default background before marking one, so only one
        // looks selected at a time.
        blackButton.setBackground(context.getResources().getDrawable(R.drawable.black_default));
        whiteButton.setBackground(context.getResources().getDrawable(R.drawable.white_default));
        redButton.setBackground(context.getResources().getDrawable(R.drawable.red_default));
        orangeButton.setBackground(context.getResources().getDrawable(R.drawable.orange_default));
        yellowButton.setBackground(context.getResources().getDrawable(R.drawable.yellow_default));
        greenButton.setBackground(context.getResources().getDrawable(R.drawable.green_default));
        blueButton.setBackground(context.getResources().getDrawable(R.drawable.blue_default));
        purpleButton.setBackground(context.getResources().getDrawable(R.drawable.purple_default));

        // Any index outside 0 to 7 falls to default, which leaves every button unhighlighted.
        switch (index) {
            case 0:
                blackButton.setBackground(context.getResources().getDrawable(R.drawable.black_selected));
                break;
            case 1:
                whiteButton.setBackground(context.getResources().getDrawable(R.drawable.white_selected));
                break;
            case 2:
                redButton.setBackground(context.getResources().getDrawable(R.drawable.red_selected));
                break;
            case 3:
                orangeButton.setBackground(context.getResources().getDrawable(R.drawable.orange_selected));
                break;
            case 4:
                yellowButton.setBackground(context.getResources().getDrawable(R.drawable.yellow_selected));
                break;
            case 5:
                greenButton.setBackground(context.getResources().getDrawable(R.drawable.green_selected));
                break;
            case 6:
                blueButton.setBackground(context.getResources().getDrawable(R.drawable.blue_selected));
                break;
            case 7:
                purpleButton.setBackground(context.getResources().getDrawable(R.drawable.purple_selected));
                break;
            default:
                break;
        }
    }
}
