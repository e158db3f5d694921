package com.zalnotra.ui.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnotra.R;
import com.zalnotra.tools.HttpTextView;

import app.course.model.CourseItem;
import app.data.DateUtils;

/**
 * One answer row holding content text, author name and time, inflated into this layout.
 */
public class TKLiveAnswerView extends RelativeLayout {

    public HttpTextView answerContentTv;//文本
    public TextView answerNameTv;//发表人
    public TextView answerDateTv;//时间
    private Context mContext;

    public TKLiveAnswerView(Context context) {
        this(context, null);
    }

    public TKLiveAnswerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TKLiveAnswerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

        //初始化view
        initView();

    }

    //设置view视图
    private void initView() {

        View.inflate(mContext, R.layout.tk_layout_live_answer_item, this);

        answerContentTv = findViewById(R.id.tv_answer_item_content);
        answerNameTv = findViewById(R.id.tv_answer_item_name);
        answerDateTv = findViewById(R.id.tv_answer_item_date);

    }

    //设置view数据
    public void setLiveAnswerData(final CourseItem info) {

        // A null item leaves the previous texts in place. The fields are filled as mapped here: name
        // as the content text, content as the name, and path formatted as minutes for the date.
        if (info != null) {

            answerContentTv.setUrlText(info.getName());
            answerNameTv.setText(info.getContent());
            answerDateTv.setText(DateUtils.formatTimeMinutes(info.getPath()));

        }

    }
}
