package app.classroom.ui;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.classroomsdk.common.ToolsFormType;
import com.classroomsdk.common.ToolsPenType;
import com.classroomsdk.manage.WhiteBoradConfig;
import com.velmeren.room.RoomUser;
import com.velmeren.room.TKRoomManager;

import app.classroom.popup2.ColorUtils;
import app.classroom.view.BaseClassroomHolder;

/**
 * The whiteboard draw toolbar (tools_include): default, finger, pen, text, shape and eraser tools,
 * shown while the local user may draw. The pen and shape tools draw in the user's primaryColor.
 */
public class ShareMediaController implements View.OnClickListener {
    private static final int SELECTED_COLOR = 0x663997F8;

    private final BaseClassroomHolder binding;
    private ImageView[] tools;
    private int boardWidth;

    public ShareMediaController(Activity activity, BaseClassroomHolder binding, View rootView, Fragment whiteboard) {
        this.binding = binding;
    }

    /** Binds the tool icons and selects the default tool. */
    public void init() {
        tools = new ImageView[]{binding.defaultToolIcon, binding.fingerToolIcon, binding.penToolIcon,
                binding.fontToolIcon, binding.formToolIcon, binding.eraserToolIcon};
        int[] icons = {android.R.drawable.ic_menu_revert, android.R.drawable.ic_menu_view,
                android.R.drawable.ic_menu_edit, android.R.drawable.ic_menu_sort_alphabetically,
                android.R.drawable.ic_menu_crop, android.R.drawable.ic_menu_delete};
        for (int i = 0; i < tools.length; i++) {
            if (tools[i] != null) {
                tools[i].setImageResource(icons[i]);
                tools[i].setOnClickListener(this);
            }
        }
        if (binding.toolsTopArrow != null) {
            binding.toolsTopArrow.setImageResource(android.R.drawable.arrow_up_float);
            binding.toolsTopArrow.setOnClickListener(this);
        }
        reset();
        refreshColor();
    }

    /** Shows the toolbar while the local user may draw; taking the right away also resets the tools. */
    public void setDrawEnabled(boolean enabled) {
        if (binding.toolsIncludeLayout == null) {
            return;
        }
        binding.toolsIncludeLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
        if (!enabled) {
            reset();
        }
    }

    /** Lines the toolbar's left edge up with x (in the toolbar parent's coordinates). */
    public void setAnchorLeft(int left) {
        if (binding.toolsIncludeLayout != null) {
            binding.toolsIncludeLayout.setX(left);
            keepInside();
        }
    }

    /** The whiteboard's new size: the toolbar is kept inside its width. */
    public void resize(int width, int height) {
        boardWidth = width;
        keepInside();
    }

    /** Pen and shape colour follow the local user's primaryColor. */
    public void refreshColor() {
        RoomUser self = TKRoomManager.getInstance().getMySelf();
        if (self == null || self.properties == null) {
            return;
        }
        Object value = self.properties.get("primaryColor");
        if (value == null || TextUtils.isEmpty(value.toString())) {
            return;
        }
        int color;
        try {
            color = Color.parseColor(value.toString());
        } catch (IllegalArgumentException e) {
            return;
        }
        WhiteBoradConfig.getsInstance().setmToolsPenColor(color);
        WhiteBoradConfig.getsInstance().setmToolsFormColor(color);
        if (binding.penToolIcon != null) {
            ColorUtils.tintImageView(binding.penToolIcon, value.toString());
        }
    }

    /** Back to the default tool and pen, with the tool list collapsed. */
    public void reset() {
        hideControls();
        WhiteBoradConfig.getsInstance().setmToolsPenType(ToolsPenType.fountainPen);
        WhiteBoradConfig.getsInstance().setmToolsFormType(ToolsFormType.hollow_rectangle);
        select(binding.defaultToolIcon);
    }

    /** Collapses the tool list. */
    public void hideControls() {
        if (binding.toolsAllLayout != null) {
            binding.toolsAllLayout.setVisibility(View.GONE);
        }
        if (binding.toolsTopArrow != null) {
            binding.toolsTopArrow.setImageResource(android.R.drawable.arrow_up_float);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == binding.toolsTopArrow) {
            boolean expand = binding.toolsAllLayout != null && binding.toolsAllLayout.getVisibility() != View.VISIBLE;
            if (expand) {
                binding.toolsAllLayout.setVisibility(View.VISIBLE);
                binding.toolsTopArrow.setImageResource(android.R.drawable.arrow_down_float);
            } else {
                hideControls();
            }
            return;
        }
        if (v == binding.penToolIcon) {
            WhiteBoradConfig.getsInstance().setmToolsPenType(ToolsPenType.fountainPen);
            refreshColor();
        } else if (v == binding.formToolIcon) {
            WhiteBoradConfig.getsInstance().setmToolsFormType(ToolsFormType.hollow_rectangle);
            refreshColor();
        }
        select((ImageView) v);
    }

    private void select(ImageView tool) {
        if (tools == null) {
            return;
        }
        for (ImageView item : tools) {
            if (item != null) {
                item.setSelected(item == tool);
                item.setBackgroundColor(item == tool ? SELECTED_COLOR : Color.TRANSPARENT);
            }
        }
    }

    private void keepInside() {
        View bar = binding.toolsIncludeLayout;
        if (bar == null || boardWidth <= 0 || bar.getWidth() <= 0) {
            return;
        }
        if (bar.getX() + bar.getWidth() > boardWidth) {
            bar.setX(Math.max(0, boardWidth - bar.getWidth()));
        }
    }
}
