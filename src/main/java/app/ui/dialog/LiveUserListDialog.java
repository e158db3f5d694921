/*
 * Shows a bottom-right panel listing room members from RoomState.userList, with a more menu for
 * each member. onActivityCreated sizes and positions the window and lets touches outside it reach
 * the windows behind. onCreateView binds the views and the adapter. Tapping a row's more icon adds
 * one LiveUserMoreLayoutView overlay to the dialog window the first time and reuses it on later
 * taps.
 */
package app.ui.dialog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.BaseRecyclerAdapter;
import app.adapter.MemberListAdapter;
import app.classroom.RoomState;

import com.classroomsdk.tools.ScreenScale;
import com.zalnotra.R;
import com.zalnotra.ui.view.LiveUserMoreLayoutView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

public class LiveUserListDialog extends DialogFragment implements OnLoadMoreListener {

    public LiveUserListDialog() {
    }

    private static volatile LiveUserListDialog instance = null;

    /**
     * Lazily creates one shared instance with double-checked locking, the same way as the other
     * dialogs.
     */
    public static LiveUserListDialog getInstance() {
        if (instance == null) {
            synchronized (LiveUserListDialog.class) {
                if (instance == null) {
                    instance = new LiveUserListDialog();
                }
            }
        }
        return instance;
    }

    private TextView userCountText;
    private RecyclerView userRecyclerView;
    private SmartRefreshLayout refreshLayout;
    private MemberListAdapter userAdapter;

    private EditText searchEdit;
    private ImageView clearSearchButton;
    private TextView searchCommitText;
    private LiveUserMoreLayoutView moreMenuView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Window window = getDialog().getWindow();
        getDialog().setCanceledOnTouchOutside(true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 背景纯透明;
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0;// 背景透明度（0-1，0表示背后全透明，1表示后面背景全黑）

        // The width is 442/1024 of the screen width. The height subtracts width/7*3/4*0.5, where
        // the integer divisions happen first: a width of 2048 gives 292*3/4 = 219, then 109.5,
        // truncated to 109, so a 1536 px screen height yields 1427.
        lp.width =   ScreenScale.getScreenWidth() * 442 / 1024;
        lp.height =   ScreenScale.getScreenHeight() - (int) (ScreenScale.getScreenWidth() / 7 * 3 / 4 * 0.5);
        // Lets touches outside the window pass to the windows behind; the plain assignment
        // replaces any other flags already set in lp.
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;// 根据所在位置来确定Gravity的常量值
        window.setAttributes(lp);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tk_fragment_live_user_list_dialog, container, false);
        // Reset on each view creation so the first more-tap afterwards builds and attaches a new
        // overlay.
        moreMenuView = null;
        ScreenScale.scaleView(view, LiveUserListDialog.class.getName());
        userCountText = view.findViewById(R.id.tv_userlists);
        searchEdit = view.findViewById(R.id.tk_et_userlist);
        clearSearchButton = view.findViewById(R.id.tk_iv_userlist_clear_search);
        searchCommitText = view.findViewById(R.id.tv_userlist_search_commit);
        refreshLayout = view.findViewById(R.id.tk_srl_user_list);
        userRecyclerView = view.findViewById(R.id.tk_rv_user_list);
        userRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Rows come from RoomState.userList, and the item-click handler reads the tapped member
        // from userAdapter.items by position.
        userAdapter = new MemberListAdapter(getActivity(), RoomState.userList, R.layout.tk_layout_live_user_item);
        userAdapter.addLayoutId(R.layout.tk_layout_live_user_type_item);
        userRecyclerView.setAdapter(userAdapter);
        userAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.Adapter holder, View view, int position) {
                // Only taps on the more icon react. The overlay is created once, later taps make
                // it visible again, and each tap shows the tapped member.
                if (view.getId() == R.id.iv_student_more) {
                    if (moreMenuView == null) {
                        Window window = LiveUserListDialog.this.getDialog().getWindow();
                        moreMenuView = new LiveUserMoreLayoutView(getActivity());
                        window.addContentView(moreMenuView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    } else {
                        moreMenuView.setVisibility(View.VISIBLE);
                    }
                    moreMenuView.setUser(userAdapter.items.get(position));
                }
            }
        });
        refreshLayout.setOnLoadMoreListener(this);
        return view;
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

    }
}
