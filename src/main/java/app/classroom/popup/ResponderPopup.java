/*
 * Runs a shared responder popup through a ready countdown, an answering countdown and a result.
 * Each view's text, image and enabled state is chosen by the local user's role value from
 * TKRoomManager. setContext must come before initPopupWindow or showPopupWindow, which inflate the
 * layout and centre the popup over an anchor. onClick publishes or deletes room messages, while
 * handleRushMessage and showSomeoneRushed change the state from outside. Two handlers carry the
 * timing: delayHandler runs the per-second countdown in tickCountdown, and timerHandler runs
 * countdownTask, which moves the popup to random spots. The last position and drag offset are
 * stored so setVisibility can show the popup again in the same place.
 */
package app.classroom.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.classroomsdk.utils.TKLog;
import com.zalnotra.R;
import com.velmeren.room.TKRoomManager;

import java.util.HashMap;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import app.callback.StateChangeListener;
import app.util.DragTouchHelper;
import app.util.PopupUtils;

public class ResponderPopup implements View.OnClickListener , DragTouchHelper.OffsetListener
{
    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built object.
     * releaseInstance clears it, and the next getInstance then builds a new one.
     */
    private static volatile ResponderPopup instance = null;
    private View anchorView;
    /**
     * percentX, percentY and keepInBounds hold the last moveTo arguments; setVisibility replays
     * them when it shows the popup again.
     */
    private double percentX;
    private double percentY;
    private boolean keepInBounds;
    /**
     * Last drag offset that DragTouchHelper reported through setOffset; setVisibility reapplies it
     * after showing the popup again.
     */
    private int offsetX;
    private int offsetY;
    public View contentView;
    private PopupWindow popupWindow;
    public TextView countdownText;
    private TextView topText;
    private TextView someoneRushText;
    private TextView actionButton;
    private ImageView closeButton;
    private TextView bottomText;
    private Context context;
    private DragTouchHelper touchHelper;
    public ImageView statusImage;
    private LinearLayout someoneRushLayout;
    private TextView descText;
    /**
     * Pixel size of the countdown digits. adjustTextSize derives it from the popup height, and
     * showRushAnswering shrinks the digits to three quarters of it.
     */
    public float textSize;
    /**
     * showPopupWindow sets it and hidePopup clears it; it decides whether setVisibility(VISIBLE)
     * may bring the popup back.
     */
    private boolean shouldShow = false;

    private StateChangeListener controller;

    /**
     * Number shown in the countdown. Callers reset it to 3 before each ready phase, and it is set
     * to 6 at the switch to answering.
     */
    public int countdown = 3;
    public boolean inFirstPhase = true;
    private Handler delayHandler = new Handler();
    /**
     * showSomeoneRushed sets it, so the next scheduled tick of tickCountdown ends the chain
     * instead of counting on.
     */
    public boolean stopped = false;

    private Handler timerHandler = new Handler();
    private int tickCount = 0;
    /**
     * Moves the popup to a random spot once a second for three seconds after answering starts.
     * With tickCount at 0, 1 and 2, each run moves and reposts; the run that finds 3 resets it to
     * 0 and does not repost. For role values 0, -1 and 4 the count still rises, but the run
     * returns without moving or reposting, so the popup stays put.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if (tickCount < 3) {
                tickCount++;

                int role = TKRoomManager.getInstance().getMySelf().role;
                if (role == 0 || role == -1 || role == 4) {
                    // 这些角色不随机漂移
                    return;
                }
                // 随机漂移
                randomizePosition();

                // 1秒后再次触发
                timerHandler.postDelayed(this, 1000);
            } else {
                tickCount = 0;
                timerHandler.removeCallbacks(this);
                // 结束随机漂移
            }
        }
    };

    /**
     * Throws if the shared object already exists, so a second object cannot be built while one is
     * held in instance.
     */
    private ResponderPopup(){
        if (instance != null) {
            throw new RuntimeException("instance is exist!");
        }
    }

    public static ResponderPopup getInstance() {
        if (instance == null) {
            synchronized (ResponderPopup.class) {
                if (instance == null) {
                    instance = new ResponderPopup();
                }
            }
        }
        return instance;
    }

    /**
     * Puts the views back in the start state for the user's role. It returns early when the layout
     * has not been inflated yet, for example when hidePopup runs before initPopupWindow. Role 2
     * gets the answering image and "3". Roles 0, 4 and -1 get the prompt text and start image,
     * with the button enabled except for -1 and the close button hidden for 4. Other role values
     * leave the views unchanged.
     */
    private void refreshAnswerStatus(){
        TKLog.d("QIANGDAQI","initAnswerStatus");
        if (someoneRushLayout == null){
            return;
        }
        someoneRushLayout.setVisibility(View.GONE);
        if (TKRoomManager.getInstance().getMySelf().role == 2){
            statusImage.setImageResource(R.drawable.tk_rush_answering);
            countdownText.setText("3");
        } else if (TKRoomManager.getInstance().getMySelf().role == 0){
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setEnabled(true);
            topText.setVisibility(View.VISIBLE);
            bottomText.setVisibility(View.GONE);
            topText.setText(context.getString(R.string.responder_click));
            statusImage.setImageResource(R.drawable.tk_start_rush_answer);
        } else if (TKRoomManager.getInstance().getMySelf().role == 4){
            closeButton.setVisibility(View.GONE);
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setEnabled(true);
            topText.setVisibility(View.VISIBLE);
            bottomText.setVisibility(View.GONE);
            topText.setText(context.getString(R.string.responder_click));
            statusImage.setImageResource(R.drawable.tk_start_rush_answer);
        }else if (TKRoomManager.getInstance().getMySelf().role == -1){
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setEnabled(false);
            topText.setVisibility(View.VISIBLE);
            bottomText.setVisibility(View.GONE);
            topText.setText(context.getString(R.string.responder_click));
            statusImage.setImageResource(R.drawable.tk_start_rush_answer);
        }
    }

    /**
     * Schedules one tick a second later, and each tick reschedules itself, so one chain keeps a
     * single pending tick. Starting from 3, the ticks show 2, then 1. The next tick finds 1 in the
     * first phase, sets 6 and switches to answering, and the decrement shows 5. Then 4, 3, 2 and 1
     * follow, and the tick that finds 1 again shows the no-answer state and stops. The ready phase
     * therefore lasts three seconds and the answering phase five.
     */
    private void tickCountdown(){
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run(){
                if (stopped) {
                    // Stopped
                    return;
                }

                if (inFirstPhase) {
                    if (countdown == 1) {
                        // 6 rather than 5 because the shared decrement below runs in this same
                        // tick, so the first answering second shows 5.
                        countdown = 6;
                        showRushAnswering();
                        inFirstPhase = false;
                    }
                }

                // Checked after the block above, but it cannot fire in the same tick, since
                // countdown was just set to 6.
                if (!inFirstPhase) {
                    if (countdown == 1) {
                        showNobodyRush();
                        return;
                    }
                }

                -- countdown;
                countdownText.setText(String.valueOf(countdown));
                tickCountdown(); // 继续倒计时
            }
        }, 1000);
    }

    /**
     * Starts a round locally. It clears stopped and the phase flag, shows the current countdown at
     * full textSize and starts tickCountdown; callers set countdown to 3 first. Both role branches
     * disable the action button for the whole ready phase.
     */
    private void showReadyState(){
        // 准备阶段，所有人的显示内容是一样的，按钮也是disable
        TKLog.d("QIANGDAQI","readyRushAnswer");
        stopped = false;
        inFirstPhase = true;
        topText.setVisibility(View.GONE);
        someoneRushLayout.setVisibility(View.GONE);
        countdownText.setText(String.valueOf(countdown));
        countdownText.setVisibility(View.VISIBLE);
        countdownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        bottomText.setVisibility(View.VISIBLE);
        bottomText.setText(context.getString(R.string.responder_ready));

        if (TKRoomManager.getInstance().getMySelf().role == 2){
            closeButton.setVisibility(View.GONE);
            statusImage.setImageResource(R.drawable.tk_rush_answering);
            actionButton.setEnabled(false);
            tickCountdown();
        }else {
            statusImage.setImageResource(R.drawable.tk_rush_answering);
            actionButton.setEnabled(false);
            tickCountdown();
        }
    }

    /**
     * Called from the tick that ends the ready phase. Role 2 gets an enabled answer button and
     * smaller digits; every other role sees a waiting message with the button hidden.
     */
    private void showRushAnswering(){
        // 给老师和巡课的消息：有新的状态了，但是不收起popup
        // 给学生的消息：开始回答状态，展现交互
        TKLog.d("QIANGDAQI","rushAnswering");

        closeButton.setVisibility(View.GONE);
        if (TKRoomManager.getInstance().getMySelf().role == 2){

            actionButton.setVisibility(View.VISIBLE);
            actionButton.setEnabled(true);

            countdownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 3 / 4);
            topText.setVisibility(View.GONE);

            bottomText.setVisibility(View.GONE);
            actionButton.setText(context.getString(R.string.rush_answer));
            statusImage.setImageResource(R.drawable.tk_student_rush_answer);
        }else {
            actionButton.setEnabled(false);
            actionButton.setVisibility(View.GONE);
            topText.setVisibility(View.GONE);
            bottomText.setVisibility(View.VISIBLE);
            bottomText.setText(context.getString(R.string.responder_answering_other));
            statusImage.setImageResource(R.drawable.tk_rush_answering);
        }

        // Removing before posting keeps a single countdownTask queued, and the drift always starts
        // again from tickCount 0.
        timerHandler.removeCallbacks(countdownTask);
        tickCount = 0;
        timerHandler.postDelayed(countdownTask, 1000);
    }

    /**
     * Reached when the answering countdown hits 1 without a result, and resets countdown and its
     * text to 3 for the next round. Role 2 is moved back to the centre. For role 0 the action
     * button is enabled with empty text, and onClick treats that text as a request to start a new
     * round.
     */
    private void showNobodyRush(){
        TKLog.d("QIANGDAQI","noBodyRushAnswer");
        countdownText.setVisibility(View.GONE);
        topText.setVisibility(View.VISIBLE);
        countdownText.setText("3");
        countdown = 3;
        if (TKRoomManager.getInstance().getMySelf().role == 2){
            statusImage.setImageResource(R.drawable.tk_rush_answering);
            topText.setText(context.getString(R.string.responder_nobody));
            actionButton.setEnabled(false);
            actionButton.setVisibility(View.GONE);

            // 回归中心点
            moveTo(anchorView,0.5,0.5,false);
            bottomText.setText(context.getString(R.string.responder_not));
            bottomText.setVisibility(View.VISIBLE);
        }else if(TKRoomManager.getInstance().getMySelf().role == 0){
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setEnabled(true);
            bottomText.setVisibility(View.GONE);
            statusImage.setImageResource(R.drawable.tk_un_rush_answer);
            topText.setText(context.getString(R.string.responder_nobody));
            actionButton.setEnabled(true);
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText("");
        }else if(TKRoomManager.getInstance().getMySelf().role == 4){
            closeButton.setVisibility(View.GONE);
            bottomText.setVisibility(View.GONE);
            statusImage.setImageResource(R.drawable.tk_un_rush_answer);
            topText.setText(context.getString(R.string.responder_nobody));
            actionButton.setEnabled(false);
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText("");
        }else if(TKRoomManager.getInstance().getMySelf().role == -1){

            closeButton.setVisibility(View.VISIBLE);
            closeButton.setEnabled(false);
            bottomText.setVisibility(View.GONE);
            statusImage.setImageResource(R.drawable.tk_un_rush_answer);
            topText.setText(context.getString(R.string.responder_nobody));
            actionButton.setEnabled(false);
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText("");
        }

    }

    /**
     * Shows the result of a round. Setting stopped makes the pending countdown tick return without
     * rescheduling, so the countdown ends. Roles 0 and -1 keep an enabled close button; all other
     * roles lose it.
     */
    public void showSomeoneRushed(String rushName,String winnerPeerId){
        stopped = true;
        someoneRushLayout.setVisibility(View.VISIBLE);
        topText.setVisibility(View.GONE);
        bottomText.setVisibility(View.GONE);
        countdownText.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
        statusImage.setImageResource(R.drawable.tk_rush_answering);
        if (TKRoomManager.getInstance().getMySelf().role != 0 && TKRoomManager.getInstance().getMySelf().role != -1){
            closeButton.setVisibility(View.GONE);
            closeButton.setEnabled(false);
        }else {
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setEnabled(true);
        }

        // The local user counts as the winner only when winnerPeerId is non-empty and equals the
        // local peerId; otherwise rushName is shown. Both branches set the same description text.
        if (!StringUtils.isEmpty(winnerPeerId) && TKRoomManager.getInstance().getMySelf().peerId.equals(winnerPeerId)){
            // 自己是胜利者
            someoneRushText.setText(context.getString(R.string.responder_winning));
            descText.setText(context.getString(R.string.responder_already));
        }else {
            // 自己不是胜利者
            someoneRushText.setText(rushName);
            descText.setText(context.getString(R.string.responder_already));
        }

        // For role 2 the drift task may still be queued, so it is cancelled and the popup goes
        // back to the centre.
        if (TKRoomManager.getInstance().getMySelf().role == 2){
            timerHandler.removeCallbacks(countdownTask);
            tickCount = 0;
            // 回归中心点
            moveTo(anchorView,0.5,0.5,false);
        }
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    /**
     * Must be called before initPopupWindow or showPopupWindow, because they inflate layouts and
     * read strings through this context.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public void setController(StateChangeListener controller) {
        this.controller = controller;
    }

    @SuppressLint("ResourceAsColor")
    public void initPopupWindow(){
        TKLog.d("QIANGDAQI","initPopupWindow");
        if (popupWindow!= null && popupWindow.isShowing()){
            return;
        }
        contentView = LayoutInflater.from(context).inflate(R.layout.tk_layout_tools_responder,null);
        closeButton = contentView.findViewById(R.id.responder_img_close);
        topText = contentView.findViewById(R.id.tv_responds_top);
        bottomText = contentView.findViewById(R.id.tv_responds_bottom);
        someoneRushText = contentView.findViewById(R.id.tv_someone_rush_answer);
        actionButton = contentView.findViewById(R.id.responder_tv_btn);
        countdownText = contentView.findViewById(R.id.tv_time);
        statusImage = contentView.findViewById(R.id.iv_answer_status);
        someoneRushLayout = contentView.findViewById(R.id.ll_someone_rush_answer);
        descText = contentView.findViewById(R.id.tv_desc);

        closeButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        // Captures the layout's default digit size before adjustTextSize replaces it.
        textSize = countdownText.getTextSize();

        refreshAnswerStatus();

        if (TKRoomManager.getInstance().getMySelf().role == 4){
            closeButton.setVisibility(View.GONE);
        }

        if (popupWindow == null){
            popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // 为PopupWindow设置内容
        popupWindow.setContentView(contentView);
        // 设置PopupWindow的背景为透明
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // 设置PopupWindow是否可以被点击区域收起
        popupWindow.setOutsideTouchable(false);
        // 设置PopupWindow是否可以触摸
        popupWindow.setTouchable(true);

        contentView.setTag(4);

        if (touchHelper == null && TKRoomManager.getInstance().getMySelf().role != 2){
            touchHelper = new DragTouchHelper(popupWindow,context);
            touchHelper.setOffsetListener(this);
        }

        // 设置小工具栏的拖动事件,学生无需拖动
        if (TKRoomManager.getInstance().getMySelf().role != 2){
            contentView.setOnTouchListener(touchHelper);
        }

    }

    /**
     * Marks the popup as wanted even when it is already showing, and inflates it on first use. The
     * popup is sized in both dimensions to three fifths of the anchor's measured height and
     * centred over the anchor in screen coordinates. An anchor of 1600x1000 at (0,0) gives a
     * 600x600 popup at (500,200). Integer division applies first, so a height of 999 gives 199*3 =
     * 597.
     */
    public void showPopupWindow(View aView) {
        shouldShow = true;
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }

        TKLog.d("QIANGDAQI","showPopupWindow");

        if (contentView== null){
            initPopupWindow();
        }

        anchorView = aView;// 记录下锚点，以方便恢复

        // 拖动事件,学生无需拖动
        if(TKRoomManager.getInstance().getMySelf().role != 2){
            // attachToView uses the helper made in initPopupWindow, which exists only for roles
            // other than 2; hence the same role check here.
            touchHelper.attachToView(aView.getRootView());
        }

        // 巡课禁用倒数时的各个按钮操作
        if (TKRoomManager.getInstance().getMySelf().role == 4){
            closeButton.setEnabled(false);
            actionButton.setEnabled(false);
            actionButton.setVisibility(View.GONE);
        }

        if (controller != null) {
            controller.onChange(4);
        }

        // 设置PopupWindow的宽度和高度
        popupWindow.setWidth(aView.getMeasuredHeight()/5*3);
        popupWindow.setHeight(aView.getMeasuredHeight()/5*3);
        adjustTextSize(aView.getMeasuredHeight()/5*3);
        // 获取 aView 在屏幕中的位置
        int[] location = new int[2];
        aView.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        // 获取 aView 的宽度和高度
        int width = aView.getMeasuredWidth();
        int height = aView.getMeasuredHeight();

        int xoffSet = (width - popupWindow.getWidth()) / 2;
        int yoffSet = (height - popupWindow.getHeight()) / 2;
        popupWindow.showAtLocation(aView, Gravity.NO_GRAVITY,x + xoffSet,y + yoffSet);
        // For a layout index above 1, except 5 and 6, the popup is hidden right after showing.
        // shouldShow stays true, so setVisibility(VISIBLE) can restore it.
        if (ChatListener.getInstance().getLayoutIndex() > 1
                && ChatListener.getInstance().getLayoutIndex() != 5
                && ChatListener.getInstance().getLayoutIndex() != 6){
            instance.setVisibility(View.GONE);
        }
    }

    /**
     * Ends a round locally. It resets the views, drops every pending countdown tick on
     * delayHandler and puts countdown back to 3. The drift task is cancelled and the window
     * dismissed only if it is showing. Clearing shouldShow stops setVisibility(VISIBLE) from
     * showing the popup again.
     */
    public void hidePopup(){
        refreshAnswerStatus();
        shouldShow = false;
        delayHandler.removeCallbacksAndMessages(null);
        countdown = 3;
        if (popupWindow!= null && popupWindow.isShowing()){
            timerHandler.removeCallbacks(countdownTask);
            tickCount = 0;
            popupWindow.dismiss();
        }
    }

    /**
     * Scales the digits to 77/219 of the popup height; a 600 px popup gets digits of about 211 px.
     */
    public void adjustTextSize(int height){
        textSize = height / 1.0F * 77.0F / 219.0F;
        countdownText.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
    }

    /**
     * Acts only when the responder message is removed (isDel); any other call returns at once.
     * Roles 2 and 4 restart the local ready countdown from 3. Roles 4 and -1 have the close and
     * action buttons disabled and the action button hidden.
     */
    public void handleRushMessage(boolean allowEdit, boolean isDel, long ts){
        if (!isDel){
            return;
        }
        if (TKRoomManager.getInstance().getMySelf().role == 2 || TKRoomManager.getInstance().getMySelf().role == 4){
            long now = System.currentTimeMillis() / 1000;
            int diffT = (int) (System.currentTimeMillis() - ts * 1000);
            Log.d("ResponderPopupWindow", "ts: " + ts + " diffT:" + diffT);

            // 更新界面为抢答准备中
            countdown = 3;
            showReadyState();
        }

        if (TKRoomManager.getInstance().getMySelf().role == 4 || TKRoomManager.getInstance().getMySelf().role == -1){
            closeButton.setEnabled(false);
            actionButton.setEnabled(false);
            actionButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The close button acts only for role 0: it deletes the responder message for the
        // "__allExceptAuditor" target and hides the popup locally.
        int id = v.getId();
        if (id == R.id.responder_img_close) {
            if (TKRoomManager.getInstance().getMySelf().role == 0){
                // Close Responder
                TKRoomManager.getInstance().delMsg("qiangDaQi", "qiangDaQiMesg", "__allExceptAuditor", new HashMap<>());
                hidePopup();
            }
        }else if (id == R.id.responder_tv_btn){
            // Role 2 answers by publishing a message keyed by its own peer id that carries its
            // nickname and isClick true.
            if (TKRoomManager.getInstance().getMySelf().role == 2){
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("userAdmin", TKRoomManager.getInstance().getMySelf().nickName);
                    jsonObject.put("isClick", true);
                    TKRoomManager.getInstance().pubMsg("QiangDaZhe", "QiangDaZhe_" + TKRoomManager.getInstance().getMySelf().peerId, "__allExceptAuditor", jsonObject.toString(), true, "qiangDaQiMesg", null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (TKRoomManager.getInstance().getMySelf().role == 0) {
                // For role 0 the button text picks the action. The restart text ends the round and
                // begins a new one, and the rob text only re-enables the button. Any other text,
                // such as the empty text that showNobodyRush sets, falls to the else branch, which
                // starts a round.
                if (actionButton.getText().toString().equals(context.getString(R.string.responder_restart)) || actionButton.getText().toString().equals(context.getString(R.string.responder_rob))) {
                    // 只有老师能看见这个按钮

                    // 结束本轮的抢答，并立刻开始下一轮的抢答
                    // 然后状态重置
                    if (actionButton.getText().toString().equals(context.getString(R.string.responder_restart))) {
                        // Deletes the responder message, republishes it with begin false and
                        // restarts the local countdown. It then broadcasts a ResponderDrag message
                        // with percentLeft and percentTop of 0.5 and isDrag true.
                        TKRoomManager.getInstance().delMsg("qiangDaQi", "qiangDaQiMesg", "__allExceptAuditor", new HashMap<>());

                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("isShow", true);
                            jsonObject.put("begin", false);
                            jsonObject.put("userAdmin", "");

                            TKRoomManager.getInstance().pubMsg("qiangDaQi", "qiangDaQiMesg", "__allExceptAuditor", jsonObject.toString(), true, "ClassBegin", null);

                            countdown = 3;
                            showReadyState();

                            // 同时，往大家发送定位信息：移动到中心
                            JSONObject msgObj = new JSONObject();
                            msgObj.put("percentLeft", 0.5);
                            msgObj.put("percentTop", 0.5);
                            msgObj.put("isDrag", true);
                            TKRoomManager.getInstance().pubMsg("ResponderDrag", "ResponderDrag", "__allExceptAuditor", msgObj.toString(), false, null, null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    actionButton.setEnabled(true);
                    actionButton.setVisibility(View.VISIBLE);

                } else {
                    //老师准备抢答器。 所有人显示准备抢答状态
                    countdown = 3;
                    showReadyState();
                    TKRoomManager.getInstance().delMsg("qiangDaQi", "qiangDaQiMesg", "__allExceptAuditor", new HashMap<>());
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("isShow", true);
                        jsonObject.put("begin", true);
                        jsonObject.put("userAdmin", "");

                        TKRoomManager.getInstance().pubMsg("qiangDaQi", "qiangDaQiMesg", "__allExceptAuditor", jsonObject.toString(), true, "ClassBegin", null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }

    @Override
    public void setOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public boolean isPopupShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * Records the arguments before moving, so a later re-show replays the same placement;
     * PopupUtils places the window relative to the anchor.
     */
    public void moveTo(View anchorView, double percentX, double percentY, boolean keepInBounds) {
        this.anchorView = anchorView;
        this.percentX = percentX;
        this.percentY = percentY;
        this.keepInBounds = keepInBounds;

        PopupUtils.moveToPercent(popupWindow, anchorView, percentX, percentY, keepInBounds);
    }

    public void releaseInstance() {
        instance = null;
    }

    /**
     * Picks fractions in [0, 1) on both axes and moves without keeping in bounds. It uses the
     * anchor stored by showPopupWindow, moveTo or setAnchorView.
     */
    public void randomizePosition() {
        Random random = new Random();

        // Random position as fractions between 0 and 1
        float randomPercentX = random.nextFloat();
        float randomPercentY = random.nextFloat();
        moveTo(anchorView, randomPercentX, randomPercentY, false);
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    /**
     * GONE dismisses the window and turns off touches. VISIBLE shows it again only when an anchor
     * is known and shouldShow is set, then applies the stored percent position and drag offset on
     * top of the centred placement. A stored position or offset of (0, 0) counts as none. Any
     * other value only calls update.
     */
    public void setVisibility(int visibility) {
        TKLog.d("QIANGDAQI","setVisibility" + ":" + visibility);
        if (popupWindow != null) {
            if (visibility == View.GONE) {
                popupWindow.dismiss();
                popupWindow.setTouchable(false);
            } else if (visibility == View.VISIBLE) {
                if (anchorView != null && shouldShow) {
                    showPopupWindow(anchorView);
                    if (percentX != 0 || percentY != 0) {
                        moveTo(anchorView, percentX, percentY, keepInBounds);
                    }

                    if (offsetX != 0 || offsetY != 0) {
                        PopupUtils.offsetBy(popupWindow, offsetX, offsetY);
                    }
                }

                popupWindow.setTouchable(true);
            }

            popupWindow.update();
        }
    }
}
