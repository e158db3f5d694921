/*
 * Popup of more actions for a course file: a small menu with delete and rename entries, and a
 * rename editor that replaces the menu. A click on a menu entry checks the current user's role,
 * the file category and the uploader id set through setFilecategory. It then either shows an error
 * toast or hands off to the RenameActionListener. A touch that ends outside the active panel
 * either hides the whole view or moves from the editor back to the menu, and each switch between
 * menu and editor is reported through onRenameStateChanged. Typed names are capped at 64 width
 * units, where a character above 255 counts as 2.
 */
package com.zalnotra.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.classroomsdk.tools.ScreenScale;
import com.zalnotra.R;
import com.velmeren.room.TKRoomManager;

import app.util.DialogUtils;
import app.util.ToastUtil;

public class CourseMoreRenameLayoutView extends ConstraintLayout implements View.OnClickListener {
    private TextView tvDelect;
    private TextView tvRename;
    private ImageView ivClear;
    private TextView tvCancle;
    private TextView tvCommit;
    private View contentView;
    private EditText etRename;
    private View vLine;
    private Context mContext;
    private RenameActionListener delectRenameLisitener;
    /**
     * Uploader id compared with the user's own peerId; it starts empty, so until setFilecategory
     * runs a role 2 user fails the ownership check.
     */
    private String uploadthirduserid = "";
    /**
     * Category 1 blocks rename for every role and blocks delete for role 2; the default is 0.
     */
    private int filecategory;
    private RelativeLayout rlyt_dialog;
    private ConstraintLayout layout1,layout2;
    private LinearLayout llyt_dilog;

    public CourseMoreRenameLayoutView(Context context,boolean isCompactContainer) {
        this(context,null,isCompactContainer);
    }

    public CourseMoreRenameLayoutView(Context context, AttributeSet attrs,boolean isCompactContainer) {
        this(context, attrs, 0,isCompactContainer);
    }

    public CourseMoreRenameLayoutView(Context context, AttributeSet attrs, int defStyleAttr,boolean isCompactContainer) {
        super(context, attrs, defStyleAttr);
        initView(context,isCompactContainer);
    }

    private void initView(Context context,boolean isCompactContainer) {
        this.mContext = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.tk_layout_course_more_rename, this);
        ScreenScale.scaleView(contentView, "CourseMoreRenameLayoutView");
        layout1 = findViewById(R.id.tk_cl_layout1);
        rlyt_dialog = findViewById(R.id.rlyt_dialog);
        layout2 = findViewById(R.id.tk_cl_layout2);
        llyt_dilog = findViewById(R.id.llyt_dilog);
        // Outside a compact container, both panels get a width and top margin scaled from the
        // screen width; inside one, the layout's own values stay.
        if (!isCompactContainer){
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) layout1.getLayoutParams();
            // 442/1024 of the screen width, e.g. 884 px on a 2048 px wide screen.
            lp.width = ScreenScale.getScreenWidth()*442/1024;
            // Integer steps, then a half: for 2048, 2048/7=292, then 292*3=876, then 876/4=219,
            // then 219*0.5=109.5, which the cast turns into 109.
            lp.topMargin = (int) (ScreenScale.getScreenWidth()/7*3/4*0.5);
            layout1.setLayoutParams(lp);
            ConstraintLayout.LayoutParams lp2 = (ConstraintLayout.LayoutParams) layout2.getLayoutParams();
            lp2.width = ScreenScale.getScreenWidth()*442/1024;
            lp2.topMargin = (int) (ScreenScale.getScreenWidth()/7*3/4*0.5);
            layout2.setLayoutParams(lp2);
        }
        tvDelect = findViewById(R.id.tk_tv_course_delect);
        tvRename = findViewById(R.id.tk_tv_course_rename);
        ivClear = findViewById(R.id.tk_ic_clear);
        vLine = findViewById(R.id.tk_view_line);
        etRename = findViewById(R.id.tv_et_rename);
        tvCancle = findViewById(R.id.tk_tv_course_rename_cancle);
        tvCommit = findViewById(R.id.tk_tv_course_rename_commit);
        etRename.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true, marking the action handled, only when it arrives with an Enter key
                // event; actions with no key event return false and get default handling.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
        tvDelect.setOnClickListener(this);
        ivClear.setOnClickListener(this);
        tvRename.setOnClickListener(this);
        tvCancle.setOnClickListener(this);
        tvCommit.setOnClickListener(this);
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the lift of the finger is checked, so a tap or drag is judged by where it ends.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // While the menu shows, lifting the finger anywhere outside both entries hides the
            // whole view.
            if (rlyt_dialog.getVisibility()==VISIBLE&&!DialogUtils.isTouchInsideView(event, tvDelect)&&!DialogUtils.isTouchInsideView(event, tvRename)) {
                setVisibility(GONE);
            }
            // While the editor shows, lifting the finger outside it returns to the menu and
            // reports true; one event can meet both checks.
            if (layout2.getVisibility()==VISIBLE&&!DialogUtils.isTouchInsideView(event, layout2)) {
                rlyt_dialog.setVisibility(VISIBLE);
                layout2.setVisibility(GONE);
                layout2.setBackgroundColor(0);
                delectRenameLisitener.onRenameStateChanged(true);
            }
        }
        // Always passed on to super, so children still handle the same touch.
        return super.dispatchTouchEvent(event);
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tk_tv_course_delect) {
            // Role 2 may delete only files it uploaded itself that are not category 1; other roles
            // skip both checks.
            if (TKRoomManager.getInstance().getMySelf().role == 2 && filecategory == 1) {  
                ToastUtil.showError(getContext(), getResources().getString(R.string.tk_course_rename_err2));
            } else if (TKRoomManager.getInstance().getMySelf().role == 2 && !uploadthirduserid.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
                ToastUtil.showError(getContext(), getResources().getString(R.string.tk_rename_course_err3));
            } else {  
                delectRenameLisitener.onDelete();
            }
        } else if (id == R.id.tk_tv_course_rename) {
            // Category 1 files can never be renamed, whatever the role.
            if (filecategory == 1) {  
                ToastUtil.showError(getContext(), getResources().getString(R.string.tk_course_rename_err1));
            } else if (TKRoomManager.getInstance().getMySelf().role == 2 && !uploadthirduserid.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
                ToastUtil.showError(getContext(), getResources().getString(R.string.tk_rename_course_err1));
            } else {
                // Opens the editor in place of the menu and reports false, meaning the menu is
                // hidden.
                rlyt_dialog.setVisibility(GONE);
                layout2.setVisibility(VISIBLE);
                layout2.setBackgroundResource(R.color.tk_tv_course_bg);
                delectRenameLisitener.onRenameStateChanged(false);
            }
        } else if (id == R.id.tk_tv_course_rename_cancle) {
            // Returns to the menu and keeps whatever text was typed.
            rlyt_dialog.setVisibility(VISIBLE);
            layout2.setVisibility(GONE);
            contentView.setBackgroundColor(0);
            delectRenameLisitener.onRenameStateChanged(true);
        } else if (id == R.id.tk_tv_course_rename_commit) {
            // Hands over the field's text as shown, untrimmed; the length limit was already
            // enforced while typing.
            delectRenameLisitener.onRename(etRename.getText().toString());
        } else if (id == R.id.tk_ic_clear) {
            etRename.setText("");
        }
    }


    public void setDelectRenameLisitener(RenameActionListener delectRenameLisitener) {
        this.delectRenameLisitener = delectRenameLisitener;
    }

    /**
     * Places the menu container by its right and top margins; its layout params must be
     * RelativeLayout params for the cast to work.
     */
    public void setDialogLayout(int marginright,int marginTop) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) llyt_dilog.getLayoutParams();
        lp.rightMargin = marginright;
        lp.topMargin = marginTop;
        llyt_dilog.setLayoutParams(lp);
    }

    /**
     * Records the inputs for the permission checks and prefills the editor with the name, caret at
     * the end; a null or empty name leaves the field as it was.
     */
    public void setFilecategory(String uploadthirduserid, int filecategory,String filename) {
        this.filecategory = filecategory;
        this.uploadthirduserid = uploadthirduserid;
        tvRename.setVisibility(VISIBLE);
        if (!TextUtils.isEmpty(filename)){
            etRename.setText(filename);
            etRename.setSelection(filename.length());
        }
        etRename.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Detaching the watcher while checkName may call setText keeps that change from
                // re-entering this method.
                etRename.removeTextChangedListener(this);
                checkName(s, etRename);
                etRename.addTextChangedListener(this);
            }
        });

    }

    private void checkName(Editable editable, EditText etRename) {
        // Leading and trailing spaces are dropped before measuring; the field is rewritten only
        // when the sum is over the limit.
        String text = editable.toString().trim();
        int sum = getTextSum(text);
        // E.g. 30 characters above 255 plus 5 others sum to 65, which is over 64, so the text is
        // cut and an error toast is shown.
        if (sum > 64) {
            String showText = getStringLength(text, 64);
            ToastUtil.showError(getContext(), getResources().getString(R.string.tk_rename_course_err2));
            etRename.setText(showText);
            etRename.setSelection(etRename.getText().toString().length());
        }
    }


    /**
     * 按宽度截取文本，大于 0xff 的字符计为 2，其余计为 1
     */
    private String getStringLength(String text, int length) {
        if (TextUtils.isEmpty(text))
            return "";
        char[] chars = text.toCharArray();
        int len = 0;
        // Adds 2 or 1 per char and stops before a 2-unit char that would pass 64, or after the
        // char that brings len to length. Example: 63 plain chars followed by one above 255 give
        // 63+2=65, so the first 63 are returned. With 65 plain chars, len reaches 64 at index 63,
        // so the first 64 are returned.
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] > 255) {
                if (len + 2 <= 64) {
                    len += 2;
                } else {
                    return text.substring(0, i);
                }
            } else {
                if (len + 1 <= 64) {
                    len += 1;
                }
            }
            if (len >= length) {
                return text.substring(0, i + 1);
            }
        }
        // Reached only when the whole text stays below the limit.
        return text;
    }


    /**
     * Sums width units, 2 for each char above 255 and 1 for any other; "ab" plus one char above
     * 255 gives 4, and empty text gives 0.
     */
    public static int getTextSum(String text) {
        int sum = 0;
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] > 255) {
                sum += 2;
            } else {
                sum += 1;
            }
        }
        return sum;
    }

    /**
     * onRenameStateChanged receives true when the menu is shown again and false when the editor
     * replaces it.
     */
    public interface RenameActionListener {
        void onDelete();

        void onRename(String content);

        void onRenameStateChanged(boolean isShow);
    }
}
