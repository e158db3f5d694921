/*
 * Shows a draggable popup that reports this user's uplink rate, packet loss and delay, the
 * combined downlink figures from the other peers, and a per-peer list. show() builds the popup,
 * fills peerStatusList with zeroed entries through refreshPeerList() and asks the room manager for
 * stream status. Each updateStatus call merges uplink JSON and RoomState.downlinkStats into those
 * entries by peer id and writes the text views. The list adapter is built and the polling timer
 * started only while statusReceived is false, so later updates only change the text views. One
 * shared instance exists, and dismiss() releases it.
 */
package app.classroom.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.classroomsdk.common.RoomControler;
import com.zalnotra.R;
import com.zalnotra.viewutils.NetworkListView;
import com.velmeren.room.RoomUser;
import com.velmeren.room.TKRoomManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import app.adapter.NetworkStatusAdapter;
import app.classroom.RoomConfig;
import app.classroom.RoomState;
import app.classroom.view.VideoItem;
import app.model.DownlinkStats;
import app.model.UpDownNetworkBean;
import app.model.UpNetworkBean;
import app.util.DragTouchHelper;
import app.util.PopupUtils;

public class NetworkStatusPopup implements View.OnClickListener, View.OnTouchListener, DragTouchHelper.OffsetListener {

    /**
     * Last drag offsets reported by DragTouchHelper through setOffset().
     */
    private int lastX;
    private int lastY;
    private Activity activity;
    private boolean shown = false;
    private View anchor, dialog;
    private TextView network_my_status_roomid;
    private boolean atEdge;
    private PopupWindow mPopupWindow;
    private ImageView network_close;
    private DragTouchHelper dragHelper;
    /**
     * Anchor-relative position passed to PopupUtils.moveToPercent by showAt().
     */
    private double touchX, touchY;
    private TextView tv_up_network, tv_down_network, tv_up_packet_loss_rate, tv_down_packet_loss_rate, tv_down_network_delay, tv_up_network_delay, tv_no_students_on_stage , tv_reset;

    private LinearLayout ll_other_network_status;
    private ScrollView sv_network_status;
    private JSONObject jsonObject;
    private List<DownlinkStats> downlinkStats;

    private NetworkStatusAdapter adapter;
    private NetworkListView rv_other_network_status;
    /**
     * Volatile so the double-checked locking in getInstance() publishes a fully constructed
     * object; clearInstance() resets it to null.
     */
    private static volatile NetworkStatusPopup instance;

    /**
     * Throws if an instance already exists, so nothing except the first getInstance() call can
     * create a second popup.
     */
    private NetworkStatusPopup() {
        if (instance != null) throw new RuntimeException("instance is exist!");
    }

    /**
     * False after show() or a reset, so the next updateStatus rebuilds the list and starts the
     * timer; the first timer tick sets it true, which stops further rebuilds.
     */
    private boolean statusReceived = false;

    /**
     * Ticks every 2000 ms until cancelled by dismiss(), a reset click, or onFinish.
     */
    public CountDownTimer timer = new CountDownTimer(1214752192L, 2000) {
        @Override
        public void onTick(long l) {

            // Each tick asks only for this user's own stream status, unlike show() and reset,
            // which pass null.
            String[] strings = {TKRoomManager.getInstance().getMySelf().peerId};
            TKRoomManager.getInstance().getStreamStatus(strings);
            statusReceived = true;

        }

        @Override
        public void onFinish() {
            timer.cancel();
        }
    };

    /**
     * 获取NetworkStatusPopup单例对象
     *
     * @return
     */
    public static NetworkStatusPopup getInstance() {
        // The unsynchronized check skips locking once the instance exists; the second check inside
        // the lock stops two threads both constructing it.
        if (instance == null) {
            synchronized (NetworkStatusPopup.class) {
                if (instance == null) {
                    instance = new NetworkStatusPopup();
                }
            }
        }
        return instance;
    }

    /**
     * Collects users whose publish state is 1 or 3, copying the room's user map values before
     * casting each one to RoomUser.
     */
    public static List<RoomUser> getPublishingUsers() {

        List<Object> userObjectList = new ArrayList<Object>();
        List<RoomUser> userList = new ArrayList<RoomUser>();
        for (Object item : TKRoomManager.getInstance().getUsers().values()) {
            userObjectList.add(item);
        }

        for (int i = 0; i < userObjectList.size(); i++) {
            RoomUser user = (RoomUser) userObjectList.get(i);
            if ((user.getPublishState() == 1) || (user.getPublishState() == 3)) {
                userList.add(user);
            }
        }
        return userList;
    }

    /**
     * Same scan as getPublishingUsers but keeps every user whose publish state is neither 0 nor 5;
     * each call builds a fresh list from the room manager.
     */
    private List<RoomUser> getPlayingUsers() {

        List<Object> userObjectList = new ArrayList<Object>();
        List<RoomUser> userList = new ArrayList<RoomUser>();
        for (Object item : TKRoomManager.getInstance().getUsers().values()) {
            userObjectList.add(item);
        }

        for (int i = 0; i < userObjectList.size(); i++) {
            RoomUser user = (RoomUser) userObjectList.get(i);
            if ((user.getPublishState() != 0)  && (user.getPublishState() != 5)) {
                userList.add(user);
            }
        }
        return userList;
    }

    /**
     * With zero or one entry the list is hidden and the no-students text shown; otherwise the
     * scroll view returns to the top and a new adapter is bound to the current list.
     */
    private void updateList(List<UpDownNetworkBean> list) {
        if (list.size() <= 1) {
            rv_other_network_status.setVisibility(View.GONE);
            tv_no_students_on_stage.setVisibility(View.VISIBLE);
        } else {
            tv_no_students_on_stage.setVisibility(View.GONE);
            rv_other_network_status.setVisibility(View.VISIBLE);
            sv_network_status.scrollTo(0, 0);
            if (adapter != null) {
                adapter = null;
            }

            adapter = new NetworkStatusAdapter(activity, list);
            rv_other_network_status.setAdapter(adapter);
        }
    }

    /**
     * Shared between refreshPeerList, which refills it, updateStatus, which fills in its values,
     * and updateList, which hands it to the adapter.
     */
    public List<UpDownNetworkBean> peerStatusList = new ArrayList<>();

    /**
     * Clears the list and adds one zero-valued entry per peer to track; updateStatus fills in real
     * numbers later.
     */
    private void refreshPeerList() {

        if (peerStatusList != null && peerStatusList.size() != 0) {
            peerStatusList.clear();
        }
        // Restricted mode applies only when the room setting is on and this user's role is 2:
        // playing role-0 users are added, and a role-2 user only if it is this user.
        if ((RoomControler.isOnlyShowTeachersAndVideos()) && (TKRoomManager.getInstance().getMySelf().role == 2)) {
            for (int i = 0; i < getPlayingUsers().size(); i++) {
                RoomUser user = getPlayingUsers().get(i);
                int role = user.role;
                if (role == 0) {
                    peerStatusList.add(new UpDownNetworkBean(getPlayingUsers().get(i).peerId, getPlayingUsers().get(i).nickName, "0", "0", "0", "0", 0, 0, 0, 0));
                } else if (role == 2) {
                    String peerId = user.peerId;
                    if (peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
                        peerStatusList.add(new UpDownNetworkBean(getPlayingUsers().get(i).peerId, getPlayingUsers().get(i).nickName, "0", "0", "0", "0", 0, 0, 0, 0));
                    }
                }
            }

            // In restricted mode other peers are also taken from visible video items with a
            // nonzero publish state, skipping this user's own item, with the nickname looked up by
            // peer id.
            if ((ClassroomState.getInstance().getVideoItems() != null) && (ClassroomState.getInstance().getVideoItems().size() != 0)) {
                ArrayList<VideoItem> videoItemsList = ClassroomState.getInstance().getVideoItems();
                for (int i = 0; i < videoItemsList.size(); i++) {
                    String peerId = videoItemsList.get(i).getPeerId();
                    if (!peerId.equals(TKRoomManager.getInstance().getMySelf().peerId) && (videoItemsList.get(i).publishState != 0) && videoItemsList.get(i).visible) {
                        peerStatusList.add(new UpDownNetworkBean(videoItemsList.get(i).getPeerId(), UpDownNetworkBean.findNickName(videoItemsList.get(i).getPeerId()), "0", "0", "0", "0", 0, 0, 0, 0));
                    }
                }
            }
        } else {

            // Otherwise every user returned by getPlayingUsers is listed.
            for (int i = 0; i < getPlayingUsers().size(); i++) {
                peerStatusList.add(new UpDownNetworkBean(getPlayingUsers().get(i).peerId, getPlayingUsers().get(i).nickName, "0", "0", "0", "0", 0, 0, 0, 0));
            }
        }
        // 自己未发布时也要显示自己的状态
        if ((TKRoomManager.getInstance().getMySelf().publishState == 0) || (TKRoomManager.getInstance().getMySelf().publishState == 5)) {
            // getPlayingUsers drops states 0 and 5, so without this entry a non-publishing user
            // would have no row for their own figures.
            peerStatusList.add(new UpDownNetworkBean(TKRoomManager.getInstance().getMySelf().peerId, TKRoomManager.getInstance().getMySelf().nickName, "0", "0", "0", "0", 0, 0, 0, 0));
        }
    }

    /**
     * 字节转KB
     *
     * @param amount
     * @return
     */

    public static double bytesToKb(long amount) {
        // Zero returns early; otherwise the value is divided by 1024 and rounded half up to a
        // whole number, e.g. 1536 gives 1.5 and then 2.0.
        if (amount == 0) {
            return 0;
        }
        BigDecimal bigDecimal = new BigDecimal(Double.toString(amount));
        BigDecimal bigDecimal1 = new BigDecimal(Double.toString(1024));
        return bigDecimal.divide(bigDecimal1, 0, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 字节转kbps
     *
     * @return
     */

    public static String formatKbps(String amount) {
        // Throws NumberFormatException if the string is not a whole number; "1536" becomes
        // "2.0kbps".
        long kb = Long.parseLong(amount);
        double kbd = bytesToKb(kb);
        return kbd + "kbps";
    }

    /**
     * 计算丢包率
     *
     * @param totalAmount
     * @param lostAmount
     * @return
     */

    public static String formatLossRate(long totalAmount, long lostAmount) {
        // Returns "0%" when either count is zero, which also prevents dividing by zero.
        if (totalAmount == 0 || lostAmount == 0) {
            return "0%";
        }
        BigDecimal amount = new BigDecimal(Double.toString(totalAmount));
        double lossRate = new BigDecimal(Double.toString(lostAmount))
                .divide(amount, 2, BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal(100)).doubleValue();
        // The ratio is rounded to two places before scaling, so 7 lost of 300 gives 0.0233, then
        // 0.02, then "2%".
        int lossRatePercent = (int) lossRate;
        return lossRatePercent + "%";
    }

    @Override
    public void setOffset(int offsetX, int offsetY) {
        lastX = offsetX;
        lastY = offsetY;
    }

    public void dismiss() {
        // The shared instance is cleared only if the popup is showing; the timer is cancelled in
        // either case.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            clearInstance();
            mPopupWindow.dismiss();
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    public void initView() {
        // A new content view is inflated on every call, so the field lookups below always point at
        // the current layout.
        dialog = LayoutInflater.from(activity).inflate(R.layout.network_status_dialog_fragment, null);

        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        mPopupWindow.setContentView(dialog);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setTouchable(true);
        dialog.setTag("TOOLS_DATIQI");
        // The drag helper is created once and kept; show() later rebinds it to each new
        // PopupWindow through initPopup.
        if (dragHelper == null) {
            dragHelper = new DragTouchHelper(mPopupWindow, activity);
            dragHelper.setOffsetListener(this);
            dragHelper.setEdgeOffset(1);
        }

        dialog.setOnTouchListener(dragHelper);
        network_close = dialog.findViewById(R.id.network_close);
        tv_up_network = dialog.findViewById(R.id.tv_up_network);
        tv_down_network = dialog.findViewById(R.id.tv_down_network);
        network_my_status_roomid = dialog.findViewById(R.id.tv_my_network_status_roomid);
        tv_up_packet_loss_rate = dialog.findViewById(R.id.tv_up_packet_loss_rate);
        tv_down_packet_loss_rate = dialog.findViewById(R.id.tv_down_packet_loss_rate);
        tv_down_network_delay = dialog.findViewById(R.id.tv_down_network_delay);
        tv_up_network_delay = dialog.findViewById(R.id.tv_up_network_delay);
        ll_other_network_status = dialog.findViewById(R.id.ll_other_network_status);
        rv_other_network_status = dialog.findViewById(R.id.rv_other_network_status);
        tv_no_students_on_stage = dialog.findViewById(R.id.tv_no_students_on_stage);
        sv_network_status = dialog.findViewById(R.id.sv_network_status);
        tv_reset = dialog.findViewById(R.id.tv_reset);

        // The room id from RoomConfig is appended after the localized label.
        network_my_status_roomid
                .setText(activity.getResources().getString(R.string.room_id)
                        + RoomConfig.getInstance().getRoomId());
        network_close.setOnClickListener(this);
        tv_reset.setOnClickListener(this);
    }

    public boolean isShowing() {
        if (mPopupWindow != null)
            return mPopupWindow.isShowing();
        return false;
    }


    public void showAt(View target, double x, double y, boolean atEdge) {
        this.anchor = target;
        this.touchX = x;
        this.touchY = y;
        this.atEdge = atEdge;
        // Stores the position and then lets PopupUtils place the existing window; initView or show
        // must have created mPopupWindow first.
        PopupUtils.moveToPercent(mPopupWindow, this.anchor, this.touchX, this.touchY, this.atEdge);
    }

    /**
     * popwindow 单例对象的 clear
     */
    public void clearInstance() {
        // Only the static reference is dropped, so the next getInstance() builds a new popup
        // object.
        instance = null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.network_close) {
            NetworkStatusPopup.this.dismiss();
        } else if (v.getId() == R.id.tv_reset) {
            // A reset follows the same steps as show(): stop polling, rebuild the zeroed entries,
            // clear the flag, and request status for all peers.
            timer.cancel();
            refreshPeerList();
            statusReceived = false;
            TKRoomManager.getInstance().getStreamStatus(null);
        }
    }

    @SuppressLint("SetTextI18n")
    public void updateStatus(JSONObject object) {
        jsonObject = object;
        // The uplink JSON is parsed only when its text contains "videoWidth"; each match by peer
        // id stores bits per second, packets lost, total packets and current delay in the role,
        // status, streamType and mediaId fields.
        if ((jsonObject != null) && (jsonObject.toString().contains("videoWidth"))) {
            List<UpNetworkBean> BeanList = UpNetworkBean.parseUpNetworkList(jsonObject.toString());
            for (int i = 0; i < peerStatusList.size(); i++) {
                for (int j = 0; j < BeanList.size(); j++) {
                    UpNetworkBean netBean = BeanList.get(j);
                    if (peerStatusList.get(i).getPeerId().equals(netBean.getPeerId())) {

                        peerStatusList.get(i).setRole(netBean.getBitsPerSecond());
                        peerStatusList.get(i).setStatus(netBean.getPacketsLost());
                        peerStatusList.get(i).setStreamType(netBean.getTotalPackets());
                        peerStatusList.get(i).setMediaId(netBean.getCurrentDelay());
                    }
                }
            }
        }
        // Downlink values come from the shared RoomState list; the delay, bits per second, packets
        // lost and total packets are kept in the uploadBytes, uploadSpeed, downloadBytes and
        // downloadSpeed fields.
        downlinkStats = RoomState.downlinkStats;
        if (downlinkStats != null && downlinkStats.size() != 0) {
            for (int i = 0; i < peerStatusList.size(); i++) {
                for (int j = 0; j < downlinkStats.size(); j++) {
                    DownlinkStats statusObj = downlinkStats.get(j);
                    if (peerStatusList.get(i).getPeerId().equals(statusObj.getPeerId())) {
                        peerStatusList.get(i).setUploadBytes(statusObj.getCurrentDelay());
                        peerStatusList.get(i).setUploadSpeed(statusObj.getBitsPerSecond());
                        peerStatusList.get(i).setDownloadBytes(statusObj.getPacketsLost());
                        peerStatusList.get(i).setDownloadSpeed(statusObj.getTotalPackets());
                    }
                }
            }
        }

        // These running totals cover every peer except this user and feed the downlink average and
        // loss rate.
        long upByte = 0;
        long downByte = 0;
        long recvKbs = 0;
        long lossKbs = 0;
        for (int i = 0; i < peerStatusList.size(); i++) {
            String peerId = peerStatusList.get(i).getPeerId();
            // This user's own entry fills the uplink views; getRole and getStatus must hold
            // numeric strings, or parsing throws.
            if (TKRoomManager.getInstance().getMySelf().peerId.equals(peerId)) {
                tv_up_network.setText(formatKbps(peerStatusList.get(i).getRole()));
                tv_up_packet_loss_rate.setText(formatLossRate(Long.parseLong(peerStatusList.get(i).getStreamType()), Long.parseLong(peerStatusList.get(i).getStatus())));
                tv_up_network_delay.setText(peerStatusList.get(i).getMediaId() + "ms");
            } else {
                upByte = upByte + peerStatusList.get(i).getUploadBytes();
                long downKbs = peerStatusList.get(i).getUploadSpeed();
                downByte = downByte + downKbs;
                // Rewritten on each pass, so after the loop it shows the summed downlink rate of
                // all other peers.
                tv_down_network.setText(formatKbps(downByte + ""));
                recvKbs = recvKbs + peerStatusList.get(i).getDownloadSpeed();
                lossKbs = lossKbs + peerStatusList.get(i).getDownloadBytes();
            }

        }

        // With entries of 40 ms and 60 ms for two other peers, the sum is 100 and the shown
        // average is 50ms.
        if (peerStatusList.size() > 1) {
            // 平均值只计算除自己以外的用户
            int averageKbs = (int) (upByte / (peerStatusList.size() - 1));
            tv_down_network_delay.setText(averageKbs + "ms");
            tv_down_packet_loss_rate.setText(formatLossRate(recvKbs, lossKbs));
        }
        // When no downlink figures were written, for example when this user is the only entry, all
        // three downlink views get zero defaults; the null check covers calls made before
        // initView.
        if ((tv_down_network_delay != null) && (tv_down_network_delay.getText().toString().isEmpty() || tv_down_network.getText().toString().isEmpty() || tv_down_packet_loss_rate.getText().toString().isEmpty())) {
            tv_down_network_delay.setText("0" + "ms");
            tv_down_network.setText("0" + "kbps");
            tv_down_packet_loss_rate.setText("0" + "%");
        }

        // Rebuilds the list and starts polling only on the first update after show() or reset.
        if (!statusReceived) {
            updateList(peerStatusList);
            timer.start();
        }
    }


    public void attach(View target, Activity activity) {
        // Both values must be set before show(), which does nothing while either is null.
        this.anchor = target;
        this.activity = activity;
    }

    public void show() {
        if (anchor == null || activity == null) {
            return;
        }
        shown = true;
        // Drops the old content view and window so initView builds both again for this show.
        dialog = null;
        if (mPopupWindow != null) {
            mPopupWindow = null;
        }
        initView();
        getPlayingUsers();
        int h = anchor.getMeasuredHeight();
        // Integer division sizes the popup from the anchor: a 1000 by 1600 anchor gives a height
        // of 900 and a width of 1600 / 7 * 5 = 1140.
        int screenMeasuredHeight = h / 10 * 9;
        int w = anchor.getMeasuredWidth();
        int screenMeasuredWidth = w / 7 * 5;

        mPopupWindow.setHeight(screenMeasuredHeight);
        mPopupWindow.setWidth(screenMeasuredWidth);

        dragHelper.initPopup(mPopupWindow, activity);
        dragHelper.attachToView(anchor);

        int[] location = new int[2];
        // 得到原来弹框的位置信息
        anchor.getLocationOnScreen(location);
        // 计算弹框的宽高
        int xPos = location[0];
        int yPos = location[1];
        int parentWidth = anchor.getMeasuredWidth();
        int parentHeight = anchor.getMeasuredHeight();
        // The spare width is split evenly on both sides, and a quarter of the spare height is used
        // as the top margin, e.g. 25 px when 100 px are spare.
        int refreshWidth = parentWidth - mPopupWindow.getWidth();
        int refreshHeight = parentHeight - mPopupWindow.getHeight();

        // Showing a window over a finishing activity is skipped.
        if (activity != null && !activity.isFinishing()) {
            mPopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos + refreshWidth / 2, yPos + refreshHeight / 4);
        }

        // The entries are built after the window is shown; the null request asks for every peer's
        // status, and the flag lets the next updateStatus build the list.
        refreshPeerList();
        TKRoomManager.getInstance().getStreamStatus(null);
        statusReceived = false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consumes every touch event passed to this listener.
        return true;
    }
}
