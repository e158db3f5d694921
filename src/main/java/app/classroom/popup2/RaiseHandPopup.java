/*
 * Shows the list of users with raised hands next to an anchor view, under a title that gives the
 * count of raised hands over all room users. showAt builds a new window and views through
 * initPopup each time, then places the window to the left of the anchor and positions the arrow
 * image. The context, views and adapter live in one lazily created instance, so refreshList relies
 * on initPopup having already run. Both the title and the list read RaiseHandSorter and
 * RoomState.userList. dismiss clears the window, so isShowing reports false until the next showAt.
 */
package app.classroom.popup2;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.PopupWindowCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnotra.R;

import app.adapter.RaiseHandAdapter;
import app.classroom.RoomState;
import app.classroom.ui.BasePopup;
import app.data.LayoutHelper;
import app.data.RaiseHandSorter;
import app.util.DensityUtils;

/**
 * 举手 listview
 */
public class RaiseHandPopup {

    /**
     * Volatile so that the double-checked locking in getInstance never publishes a half-built
     * object.
     */
    private static volatile RaiseHandPopup instance;

    private RaiseHandPopup() {
        if (instance != null) {
            throw new RuntimeException("instance is exist!");
        }
    }

    public static RaiseHandPopup getInstance() {
        if (instance == null) {
            synchronized (RaiseHandPopup.class) {
                if (instance == null) {
                    instance = new RaiseHandPopup();
                }
            }
        }
        return instance;
    }

    /**
     * Null before the first showAt and again after dismiss.
     */
    public PopupWindow popupWindow;
    private Context context;
    private View popupView;
    private TextView tip;
    private ImageView rightArr;
    private RecyclerView recyclerView;
    private RaiseHandAdapter raiseHandAdapter;

    /**
     * 把举手人放到 recyclerView
     */
    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter takes whatever raised-hand list the sorter returns at this moment.
        raiseHandAdapter = new RaiseHandAdapter(context, RaiseHandSorter.getRaisedHandUsers(), R.layout.teacher_rase_hand_adapter);
        recyclerView.setAdapter(raiseHandAdapter);
    }

    /****推出 popupWindow*/
    public void dismiss() {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            // Clearing the field makes isShowing return false, and the next showAt builds a fresh
            // window.
            popupWindow = null;
        }
    }

    /**
     * 初始化 popupWindow
     */
    public void initPopup(Context context) {
        this.context = context;
        popupView = LayoutInflater.from(context)
                .inflate(R.layout.tk_teacher_rase_hand_pop, null);
        // Each call builds a new window and new views, replacing the references held from any
        // earlier call.
        popupWindow = new BasePopup(context);
        popupWindow.setContentView(popupView);
        // 需要设置一下此参数，点击外边可消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置此参数获得焦点，否则无法点击
        popupWindow.setFocusable(true);
        // 设置点击窗口外边窗口消失
        popupWindow.setOutsideTouchable(true);


        tip = (TextView) popupView.findViewById(R.id.teacher_rase_hand_pop_tv);
        rightArr = (ImageView) popupView.findViewById(R.id.right_arr);

        recyclerView = (RecyclerView) popupView.findViewById(R.id.teacher_rase_hand_pop_rv);

        // With 3 raised hands among 12 users, the title is the hands_up_list text followed by
        // "（3/12）".
        tip.setText(context.getResources().getString(R.string.hands_up_list) + "（" + RaiseHandSorter.getRaisedHandUsers().size() + "/" + RoomState.userList.size() + "）");
        initRecyclerView();

    }

    /**
     * popupWindow 是否显示
     *
     * @return true 表示显示 ，false 表示没显示
     */
    public boolean isShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        } else {
            return false;
        }

    }

    /**
     * Needs initPopup to have run first so that tip, context and recyclerView are set. The list is
     * refreshed by building a new adapter from the sorter's current result, not by notifying the
     * old one.
     */
    public void refreshList() {
        tip.setText(context.getResources().getString(R.string.hands_up_list) + "（" + RaiseHandSorter.getRaisedHandUsers().size() + "/" + RoomState.userList.size() + "）");
        raiseHandAdapter = new RaiseHandAdapter(context, RaiseHandSorter.getRaisedHandUsers(), R.layout.teacher_rase_hand_adapter);
        recyclerView.setAdapter(raiseHandAdapter);

    }

    public void releaseInstance() {
        instance = null;
    }


    /**
     * popupWindow 显示的位置
     */
    public void showAt(Context context, View view) {
        initPopup(context);
        // Measuring with unspecified specs gives the popup its natural size before it is placed.
        popupView.measure(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);

        popupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);
        // A negative offset puts the popup to the left of the anchor: content 300 px wide gives
        // -320.
        int xOffset = - popupWindow.getContentView().getMeasuredWidth() - 20;  // 左边距
        int popupHeight = popupWindow.getContentView().getMeasuredHeight();
        int viewHeight = LayoutHelper.baseSize;
        RelativeLayout.LayoutParams arrParams = (RelativeLayout.LayoutParams) rightArr.getLayoutParams();
        // The arrow's top margin is 170 dp turned into pixels, for example 340 px at density 2.
        int topMargin = DensityUtils.dpToPx(context, 170);

        arrParams.topMargin = topMargin;
        rightArr.setLayoutParams(arrParams);


        // The -170 y offset is passed as raw pixels, with TOP gravity, relative to the anchor
        // view.
        PopupWindowCompat.showAsDropDown(popupWindow, view, xOffset, -170, Gravity.TOP);

    }

}
