/*
 * Shows a Q&A panel as a ViewPager of question-list fragments chosen by the local user's role in
 * the room. Role 98 gets two pages, "my" and "published", plus a tab bar. Role 4 gets one page for
 * all questions and no tab bar. Tab taps move the pager and page swipes update the tabs, both
 * through setTabStatus. The two-page fragments receive this view in newInstance;
 * setTabPositionCount adds counts to tab titles, and setTabPositionDot marks a tab and broadcasts
 * the dot-show action to TKLiveChatQAContainer. setTabStatus broadcasts the hide action once both
 * tab marks are gone.
 */
package com.zalnotra.ui.live;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zalnotra.R;
import com.velmeren.room.TKRoomManager;

import app.live.qa.ui.QuestionListFragment;

import java.util.ArrayList;
import java.util.List;

public class TKLiveQAView extends LinearLayout implements View.OnClickListener {

    private Context mContext;

    private ViewPager mViewPager;

    private List<Fragment> fragmentList;

    private RelativeLayout mMyQaRl;//我的
    private RelativeLayout mPublishedQaRl;//已发布

    private TextView mMyQaTv;
    private TextView mPublishedQaTv;

    private ImageView mMyQaIv;
    private ImageView mPublishedQaIv;

    private LinearLayout mLiveQaLl;//Switch容器

    /**
     * Index of the page on screen; setTabPositionDot uses it to decide which tab mark to clear and
     * which one to set.
     */
    private int mCurrentPosition = 0;

    /**
     * These defaults are replaced in initData by the string-array resource; indices 0 and 1 are
     * the two tab titles.
     */
    private String[] titleArr = {"我的", "已公布"};

    public TKLiveQAView(Context context) {
        this(context, null);
    }

    public TKLiveQAView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TKLiveQAView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;

        //初始化view
        initView();

        //初始化数据
        initData();

        //初始化监听
        initListener();
    }

    //初始化数据
    private void initData() {
        // The array must hold at least two entries, since indices 0 and 1 are read here and again
        // in setTabPositionCount.
        titleArr = mContext.getResources().getStringArray(R.array.qa_sub_title);

        mMyQaTv.setText(titleArr[0]);
        mPublishedQaTv.setText(titleArr[1]);

        // Runs before the fragments exist and touches only the tab views; it already broadcasts
        // the hide action if both marks are GONE at this point.
        setTabStatus(mCurrentPosition);

        fragmentList = new ArrayList<>();

        // The role decides the page set; any role other than these two leaves fragmentList empty,
        // so the pager has no pages.
        if (TKRoomManager.getInstance().getMySelf().role == 98) {

            fragmentList.add(QuestionListFragment.newInstance("type_my_question", this));
            fragmentList.add(QuestionListFragment.newInstance("type_published_question", this));

            mLiveQaLl.setVisibility(VISIBLE);

        } else if (TKRoomManager.getInstance().getMySelf().role == 4) {

            fragmentList.add(QuestionListFragment.newInstance("type_all_question", null));

            mLiveQaLl.setVisibility(GONE);
        }

    }

    //初始化监听
    private void initListener() {
        mMyQaRl.setOnClickListener(this);
        mPublishedQaRl.setOnClickListener(this);

        // Requires the context to be a FragmentActivity, otherwise the cast throws
        // ClassCastException; pages are served from the prebuilt list by index.
        mViewPager.setAdapter(new FragmentPagerAdapter(((FragmentActivity) mContext).getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return fragmentList.size();
            }

            @Override
            public Fragment getItem(int i) {
                return fragmentList.get(i);
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the index in step when the user swipes, not only when a tab is tapped.
                mCurrentPosition = position;
                setTabStatus(mCurrentPosition);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    //初始化view
    private void initView() {
        View.inflate(mContext, R.layout.tk_layout_live_qa, this);

        mViewPager = findViewById(R.id.viewpager_live_qa);

        mMyQaRl = findViewById(R.id.rl_my_qa);
        mPublishedQaRl = findViewById(R.id.rl_published_qa);

        mMyQaTv = findViewById(R.id.tv_my_qa);
        mPublishedQaTv = findViewById(R.id.tv_published_qa);

        mMyQaIv = findViewById(R.id.iv_my_qa);
        mPublishedQaIv = findViewById(R.id.iv_published_qa);

        mLiveQaLl = findViewById(R.id.ll_live_qa);
    }

    //设置tab条样式
    private void setTabStatus(int position) {

        // The selected state drives each tab's look; for index 0 or 1 exactly one tab is selected.
        mMyQaRl.setSelected(position == 0);
        mPublishedQaRl.setSelected(position == 1);

        // Viewing a tab clears that tab's own mark.
        if (mMyQaIv.getVisibility() == View.VISIBLE && position == 0) {
            mMyQaIv.setVisibility(View.GONE);
        }
        if (mPublishedQaIv.getVisibility() == View.VISIBLE && position == 1) {
            mPublishedQaIv.setVisibility(View.GONE);
        }

        // The container is told to hide its dot only when both marks are gone; a mark left on the
        // other tab keeps the dot.
        if (mPublishedQaIv.getVisibility() == View.GONE && mMyQaIv.getVisibility() == View.GONE) {//隐藏红点
            Intent intent = new Intent(TKLiveChatQAContainer.TYPE_LIVE_DOT_HIDE);
            mContext.sendBroadcast(intent);
        }

    }

    @Override
    public void onClick(View v) {
        // Any click source other than the "my" row is treated as the published tab, since only
        // these two rows use this listener.
        if (v.getId() == R.id.rl_my_qa) {//选中我的
            mViewPager.setCurrentItem(0);
            setTabStatus(0);
        } else {//选中已发布
            mViewPager.setCurrentItem(1);
            setTabStatus(1);
        }
    }

    //设置子条目数量
    public void setTabPositionCount(String type, int qaSize) {
        String number = "";
        // A count of zero shows the bare title; for example 3 "my" questions shows the first title
        // followed by " 3".
        if (qaSize == 0) {
            number = "";
        } else {
            number = " " + qaSize;
        }
        // Any type other than "type_my_question" updates the published tab.
        if (type.equals("type_my_question")) {//我的
            mMyQaTv.setText(titleArr[0] + number);
        } else {//已公布
            mPublishedQaTv.setText(titleArr[1] + number);
        }
    }

    //设置子条目标记
    public void setTabPositionDot(String type) {
        // The current tab's mark is always cleared and only the other tab can gain one, so a new
        // item on the visible tab sets no tab mark, yet the show broadcast below still goes out.
        if (mCurrentPosition == 0) {//隐藏我的
            mMyQaIv.setVisibility(GONE);
            if (type.equals("type_published_question")) {//显示已公布
                mPublishedQaIv.setVisibility(VISIBLE);
            }
        } else {
            mPublishedQaIv.setVisibility(GONE);
            if (type.equals("type_my_question")) {//显示我的
                mMyQaIv.setVisibility(VISIBLE);
            }
        }

        //发送广播显示答疑小红点
        Intent intent = new Intent(TKLiveChatQAContainer.TYPE_LIVE_DOT_SHOW);
        // Sent on every call; TKLiveChatQAContainer shows its dot only while its chat pane is
        // visible.
        mContext.sendBroadcast(intent);
    }
}
