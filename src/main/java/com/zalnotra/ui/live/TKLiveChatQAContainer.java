/*
 * Hosts two switchable panes, chat and Q&A, under a two-tab title bar, and keeps a small dot on
 * the Q&A title to flag new Q&A content. The chat pane's content comes from outside through
 * setChatView, while the Q&A pane gets a TKLiveQAView built here. The dot is driven by broadcasts:
 * while the view is attached to a window it registers a receiver for the show and hide actions,
 * which TKLiveQAView sends, and it unregisters the receiver on detach. mCurrentType records the
 * visible pane and gates both dot changes.
 */
package com.zalnotra.ui.live;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnotra.R;

import com.classroomsdk.tools.ScreenScale;

public class TKLiveChatQAContainer extends LinearLayout {

    /**
     * Broadcast actions the receiver listens for; TKLiveQAView sends them to show or hide the dot.
     */
    public static final String TYPE_LIVE_DOT_SHOW = "com.velmeren.plus.live.dot.show";//答疑小红点显示
    public static final String TYPE_LIVE_DOT_HIDE = "com.velmeren.plus.live.dot.hide";//答疑小红点隐藏

    private static final int STYLE_CHAT = 0;//聊天
    private static final int STYLE_QA = 1;//答疑

    private Context mContext;
    private TextView mChatBtn;//聊天按钮
    private TextView mQABtn;//答疑按钮

    private RelativeLayout mChatRl;//聊天容器
    private RelativeLayout mQARl;//答疑容器

    /**
     * Must match the pane on screen, since showLiveQaDot and hideLiveQaDot both read it.
     */
    private int mCurrentType = STYLE_CHAT;//聊天与答疑切换,默认聊天

    private TKLiveQAView qaView;//答疑

    private RelativeLayout mQaTitleRl;

    private ImageView mQaDotIv;

    private DotReceiver mReceiver;

    public TKLiveChatQAContainer(Context context) {
        this(context, null);
    }

    public TKLiveChatQAContainer(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TKLiveChatQAContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

        //初始化view
        initView();

        //初始化监听
        initListener();

        ScreenScale.scaleView(this, "TKLiveChatQAContainer");
    }

    //初始化监听
    private void initListener() {
        mChatBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setBtnStyle(STYLE_CHAT);
            }
        });

        // The Q&A tab listens on its whole title row; mQABtn itself gets no listener here.
        mQaTitleRl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setBtnStyle(STYLE_QA);
            }
        });
    }

    //初始化view
    private void initView() {
        View.inflate(mContext, R.layout.tk_layout_live_chat_qa_container, this);

        mChatBtn = findViewById(R.id.btn_live_chat_title);
        mQABtn = findViewById(R.id.btn_live_qa_title);

        mChatRl = findViewById(R.id.rl_live_chat_container);
        mQARl = findViewById(R.id.rl_live_qa_container);

        mQaTitleRl = findViewById(R.id.rl_live_qa_title);
        mQaDotIv = findViewById(R.id.iv_live_qa_dot);

        //设置按钮样式
        setBtnStyle(mCurrentType);

        //设置答疑视图
        setQAView();
    }

    //设置答疑视图
    private void setQAView() {
        // Created once and reused, so repeated calls never build a second Q&A view.
        if (qaView == null) {
            qaView = new TKLiveQAView(mContext);
        }

        // Adds only into an empty container, so the Q&A view is attached at most once.
        if (mQARl != null && mQARl.getChildCount() == 0) {
            mQARl.addView(qaView);
        }
    }

    //设置按钮样式
    private void setBtnStyle(int choseStyle) {
        // Stored before styling so that hideLiveQaDot, called in the Q&A branch, already sees
        // STYLE_QA and actually hides the dot.
        mCurrentType = choseStyle;

        switch (choseStyle) {
            case STYLE_CHAT://选中聊天
                // The selected tab gets a transparent background and the other tab gets the tinted
                // color, so the tint marks the unselected tab.
                mChatBtn.setBackgroundColor(Color.TRANSPARENT);
                mQaTitleRl.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_1affffff));
                mChatRl.setVisibility(View.VISIBLE);
                mQARl.setVisibility(View.GONE);
                break;
            case STYLE_QA://选中答疑
                mQaTitleRl.setBackgroundColor(Color.TRANSPARENT);
                mChatBtn.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_1affffff));
                mQARl.setVisibility(View.VISIBLE);
                mChatRl.setVisibility(View.GONE);

                //隐藏答疑红点
                hideLiveQaDot();

                break;
            // Any other value changes only mCurrentType and leaves styles and visibility as they
            // were.
            default:

                break;
        }
    }

    //显示答疑红点
    public void showLiveQaDot() {
        // Shows the dot only while the chat pane is visible and only if the dot is INVISIBLE, so a
        // dot set to GONE stays hidden.
        if (mCurrentType == STYLE_CHAT && mQaDotIv.getVisibility() == View.INVISIBLE) {
            mQaDotIv.setVisibility(VISIBLE);
        }
    }

    //隐藏答疑红点
    public void hideLiveQaDot() {
        // Hides only while Q&A is visible, so a hide broadcast that arrives during chat leaves the
        // dot shown until the user opens the Q&A tab.
        if (mCurrentType == STYLE_QA && mQaDotIv.getVisibility() == View.VISIBLE) {
            mQaDotIv.setVisibility(View.INVISIBLE);
        }
    }

    //显示聊天View
    public void setChatView(ViewGroup viewGroup) {
        // Accepts only the first view group; later calls are ignored while the container already
        // holds a child.
        if (mChatRl != null && mChatRl.getChildCount() == 0) {
            mChatRl.addView(viewGroup);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        //注册接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction(TYPE_LIVE_DOT_SHOW);
        filter.addAction(TYPE_LIVE_DOT_HIDE);
        //初始化
        mReceiver = new DotReceiver();
        // A new receiver is created on each attach, and that receiver is the one unregistered on
        // detach.
        mContext.registerReceiver(mReceiver, filter);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mReceiver != null) {//解除注册
            mContext.unregisterReceiver(mReceiver);
        }
    }

    public class DotReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the two registered actions reach this receiver, so no other case needs
            // handling.
            switch (action) {
                case TYPE_LIVE_DOT_SHOW:
                    showLiveQaDot();
                    break;
                case TYPE_LIVE_DOT_HIDE:
                    hideLiveQaDot();
                    break;
            }
        }
    }
}
