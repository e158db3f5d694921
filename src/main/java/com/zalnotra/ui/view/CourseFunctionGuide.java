/*
 * Overlay that walks the user through the course functions in up to two pages and remembers
 * whether to skip it next time. The constructor inflates the layout. For roles 2 and 4 the guide
 * starts on page two, with a different image and different captions. For other roles page one
 * shows until the next button switches to page two. The OK button notifies the optional dismiss
 * listener, stores the checkbox state and hides the overlay.
 */
package com.zalnotra.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.classroomsdk.tools.ScreenScale;
import com.zalnotra.R;
import com.velmeren.room.TKRoomManager;

import app.data.ChatPrefs;

public class CourseFunctionGuide extends RelativeLayout implements View.OnClickListener {

    private TextView tvOk;
    private TextView tvNext;
    private TextView tk_tv;
    private LinearLayout llGuide1;
    private LinearLayout llGuide2;
    private ImageView ivSearch;
    private ImageView ivadd;
    private ImageView icon1;
    private ImageView icon2;
    private CheckBox cbJump;
    private OnDismissListener onDismisslistener;
    /**
     * Top padding in pixels, given to the content container at the end of initView so the guide
     * content starts that far down.
     */
    private int paddintTop;

    public CourseFunctionGuide(Context context,int paddintTop) {
        super(context,null,0);
        this.paddintTop = paddintTop;
        // Fills the parent in both directions, so the overlay covers the whole area it is added
        // to.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.tk_course_function_guide, this);
        // Rescales the inflated views to the screen, using the string tag as the key.
        ScreenScale.scaleView(view, "courseFunctionGuide");
        tvOk = view.findViewById(R.id.tk_tv_ok);
        RelativeLayout rlContent = view.findViewById(R.id.tk_rl_content);
        tvNext = view.findViewById(R.id.tk_tv_next);
        tk_tv = view.findViewById(R.id.tk_tv);
        llGuide1 = view.findViewById(R.id.ll_guide1);
        llGuide2 = view.findViewById(R.id.ll_guide2);
        ivSearch = view.findViewById(R.id.tk_iv_course_search);
        ivadd = view.findViewById(R.id.tk_iv_course_add);
        TextView tvContent1 = view.findViewById(R.id.tk_tv_1);
        TextView tvContent2 = view.findViewById(R.id.tk_tv_2);
        icon1 = view.findViewById(R.id.tk_iv_icon1);
        icon2 = view.findViewById(R.id.tk_iv_icon2);
        cbJump = view.findViewById(R.id.tk_cb_jump);
        tvOk.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        // 角色 2 和 4 直接显示第二页引导
        if(TKRoomManager.getInstance().getMySelf().role==2||TKRoomManager.getInstance().getMySelf().role==4){
            llGuide1.setVisibility(GONE);
            ivSearch.setVisibility(GONE);
            icon1.setVisibility(GONE);
            icon2.setVisibility(VISIBLE);
            llGuide2.setVisibility(VISIBLE);
            ivadd.setVisibility(VISIBLE);
            // Page one, with ivSearch, is never shown for these roles, so page two reuses ivadd
            // with the search image and swaps both captions.
            ivadd.setImageResource(R.drawable.tk_iv_course_search);
            tvContent1.setText(R.string.tk_course_function_guide_0);
            tvContent2.setText(R.string.tk_course_function_guide_2);
        }
        rlContent.setPadding(0,paddintTop,0,0);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tk_tv_ok) {
            if(onDismisslistener!=null){
                onDismisslistener.onDismiss();
            }
            // Saves the checkbox state under "courseFunctionGuide" on every OK press, so an
            // unchecked box overwrites an earlier true; the listener runs before the save and
            // before the overlay is hidden.
            ChatPrefs.putBooleanPref(getContext(), "courseFunctionGuide", cbJump.isChecked());
            setVisibility(GONE);
        } else if (id == R.id.tk_tv_next) {
            // Same visibility changes as the role 2/4 branch, but the image and captions keep the
            // layout's defaults.
            llGuide1.setVisibility(GONE);
            ivSearch.setVisibility(GONE);
            icon1.setVisibility(GONE);
            icon2.setVisibility(VISIBLE);
            llGuide2.setVisibility(VISIBLE);
            ivadd.setVisibility(VISIBLE);
        }
    }

    public interface OnDismissListener{
        void onDismiss();
    }

    /**
     * Optional; when no listener is set, OK still saves the choice and hides the overlay.
     */
    public void setOnDismisslistener(OnDismissListener onDismisslistener){
        this.onDismisslistener=onDismisslistener;
    }
}
