/*
 * A single shared overlay that floats a "join blacklist" or "remove from blacklist" button above
 * the clicked row of a user ListView. attachTo must run first: it inflates the overlay and
 * installs the list's scroll listener and the button's click listener, and until then show returns
 * without doing anything. show stores the row position and user, picks the label and icon from the
 * user's "inblacklist" property, adds the overlay to the list's parent and places it over the row.
 * While showing is true, each scroll calls show again with the stored position and user so the
 * overlay follows the row. A click removes the overlay, flips the user's flag locally and pushes
 * it through the room manager.
 */
package app.classroom.popup2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnotra.R;
import com.velmeren.room.RoomUser;
import com.velmeren.room.TKRoomManager;

import app.main.ControlReporter;
import app.util.DensityUtils;
import app.util.DialogUtils;

import java.util.HashMap;

public class BlackListOverlay {


    /**
     * Volatile so the double-checked locking in getInstance never publishes a half-built object.
     */
    private static volatile BlackListOverlay instance;
    public String tag = BlackListOverlay.class.getSimpleName();
    private View overlayView = null;

    private ListView listView = null;

    private int position;   //当前点击item 的位置
    private RoomUser user;  //点击item的用户
    /**
     * Set true by attachTo and false by show; hide leaves it unchanged.
     */
    private boolean hidden = true;
    /**
     * True after show succeeds; hide, attachTo, a click on the button, and the removal step inside
     * show set it back to false. The scroll listener moves the overlay only while it is true.
     */
    private boolean showing = false;
    public TextView blackListText;
    /**
     * One reused buffer that getLocationOnScreen fills in show; only the phone branch reads its Y
     * value.
     */
    public int[] screenLocation = new int[2];

    private BlackListOverlay(){

        // Refuses a second object once the singleton exists, so objects come only from
        // getInstance.
        if (instance != null){
            throw new RuntimeException("instance is exist!");
        }
    }

    /**
     * These static accessors take the overlay as an argument; the anonymous listeners in attachTo
     * read and write state through them.
     */
    public static boolean isOverlayShowing(BlackListOverlay overlay){
        return overlay.showing;
    }

    public static boolean setShowing(BlackListOverlay overlay, boolean showing){
        overlay.showing = showing;
        return showing;
    }

    public static View findAnchorView(BlackListOverlay overlay, ListView listView){
        return overlay.findItemView(listView);
    }

    public static int getPositionOf(BlackListOverlay overlay){
        return overlay.position;
    }

    public static RoomUser getUser(BlackListOverlay overlay){
        return overlay.user;
    }

    public static View getOverlayView(BlackListOverlay overlay){
        return overlay.overlayView;
    }


    public static BlackListOverlay getInstance(){
        if (instance == null){
            synchronized (BlackListOverlay.class){
                if (instance == null){
                    instance = new BlackListOverlay();
                }
            }
        }
        return instance;
    }


    /**
     * 找到ListView中点击item对应的子view（可能已滚动出可见区域）
     */
    private View findItemView(ListView listView){
        // Maps the adapter position to a child index. For example, with first = 5 and 3 children,
        // last = 7, so position 6 returns child 1.
        int first = listView.getFirstVisiblePosition();
        int last = first + listView.getChildCount() - 1;
        if (listView.getAdapter() == null){
            return null;
        }
        if (position >= first && position <= last){
            return listView.getChildAt(position - first);
        }else {
            // A row outside the visible range gets a freshly built view with no parent, so the
            // scroll listener's getParent check fails and it hides the overlay instead of placing
            // it.
            return listView.getAdapter().getView(position, null, listView);
        }
    }

    /**
     * 获得ListView中点击item的位置
     */
    public int getPosition(){
        return position;
    }


    /**
     * 加载浮层布局, 绑定到ListView上面
     */
    public void attachTo(Context context, final ListView listView){
        // Attaching again resets both flags and replaces the list's single scroll listener and the
        // overlay view.
        showing = false;
        hidden = true;
        //让listView滚动时，浮层布局能够随之滚动
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (isOverlayShowing(BlackListOverlay.this)) {
                    View itemView = findAnchorView(BlackListOverlay.this,listView);
                    if (itemView != null && itemView.getParent() != null) {
                        // Passes the stored position and user back in; show removes the overlay
                        // and adds it again at the row's new place.
                        show(itemView, (ViewGroup) listView.getParent(), getPositionOf(BlackListOverlay.this), getUser(BlackListOverlay.this));
                    } else if (getOverlayView(BlackListOverlay.this) != null) {
                        // Hides the overlay without clearing showing, so it comes back once the
                        // row scrolls into view again.
                        getOverlayView(BlackListOverlay.this).setVisibility(View.INVISIBLE);
                    }
                }
            }
        });


        //加载黑名单的浮层布局
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no root, so the overlay takes its layout params from the container it is
        // added to in show.
        overlayView = inflater.inflate(R.layout.tk_layout_join_black_view, null);
        blackListText = (TextView) overlayView.findViewById(R.id.tv_join_black_list);

        blackListText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //浮层已经存在，在这里进行隐藏
                if (getOverlayView(BlackListOverlay.this).getParent() != null) {
                    setShowing(BlackListOverlay.this,false);
                    ((ViewGroup) getOverlayView(BlackListOverlay.this).getParent()).removeView(getOverlayView(BlackListOverlay.this));
                }

                // A missing "inblacklist" key counts as not blacklisted. The new value is written
                // into the local properties before it is sent, so the next show picks the matching
                // label at once.
                if (getUser(BlackListOverlay.this) != null) {
                    boolean inblacklist = false;
                    if (getUser(BlackListOverlay.this).properties.containsKey("inblacklist")){
                        inblacklist = DialogUtils.toBoolean(getUser(BlackListOverlay.this).properties.get("inblacklist"));
                    }
                    // The map sent to "__allSuperUsers" holds the nickname and the inverted flag;
                    // each branch also reports the click with its own label.
                    HashMap<String,Object> map = new HashMap<>();
                    map.put("nickname",getUser(BlackListOverlay.this).nickName);
                    if (inblacklist){ //说明该用户已经在黑名单里
                        map.put("inblacklist",false);
                        getUser(BlackListOverlay.this).properties.put("inblacklist",false);
                        TKRoomManager.getInstance().changeUserProperty(getUser(BlackListOverlay.this).peerId,"__allSuperUsers",map);
                        ControlReporter.getInstance().reportUserListIconClick("click_sendmsg_authorizatio","移除黑名单");
                    }else { //说明该用户不在黑名单里
                        map.put("inblacklist",true);
                        getUser(BlackListOverlay.this).properties.put("inblacklist",true);
                        TKRoomManager.getInstance().changeUserProperty(getUser(BlackListOverlay.this).peerId,"__allSuperUsers",map);
                        ControlReporter.getInstance().reportUserListIconClick("click_sendmsg_authorizatio","加入黑名单");
                    }
                }
            }
        });
    }

    public boolean isHidden(){
        return hidden;
    }
    public boolean isShowing(){
        return showing;
    }
    /**
     * Sets GONE before removing the overlay; show sets VISIBLE or INVISIBLE again the next time it
     * runs.
     */
    public void hide(){
        if (overlayView != null && overlayView.getParent() != null) {
            overlayView.setVisibility(View.GONE);
            ((ViewGroup) overlayView.getParent()).removeView(overlayView);
        }
        showing = false;

    }

    /**
     * Changes only the stored position; the stored user stays as it was.
     */
    public void setPosition(int pos){
        position = pos;
    }


    public void show(View anchor, ViewGroup container, int pos, RoomUser user){
        // Does nothing before attachTo has run or when any argument is null, and leaves all state
        // unchanged.
        if (anchor == null || container == null || user == null || overlayView == null){
            return;
        }

        //浮层已经存在，先移除再重新添加
        if (overlayView.getParent() != null) {
            showing = false;
            ((ViewGroup) overlayView.getParent()).removeView(overlayView);
        }

        boolean inblacklist = false;
        if (user.properties.containsKey("inblacklist")){
            inblacklist = DialogUtils.toBoolean(user.properties.get("inblacklist"));
        }
        if (inblacklist){
            blackListText.setText("移出黑名单");
            Drawable icon = overlayView.getContext().getResources().getDrawable(R.drawable.tk_remove_black_list);
            blackListText.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        }else {
            blackListText.setText("加入黑名单");
            Drawable icon = overlayView.getContext().getResources().getDrawable(R.drawable.tk_join_black_list);
            blackListText.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        }

        // The scroll listener and the click handler read these stored values.
        this.user = user;
        this.position = pos;

        anchor.getLocationOnScreen(screenLocation);
        // The overlay is added before it is placed; X and Y are then set in the container's
        // coordinates.
        container.addView(overlayView);
        // bringToFront makes the overlay draw above the container's other children.
        overlayView.bringToFront();
        overlayView.setX(anchor.getX());
        // On phones getHeight() is the size from the last layout pass, so it is 0 the first time
        // the overlay is added. Large screens measure the overlay first.
        if (DialogUtils.isLargeScreen(container.getContext())){
            //大平板
            overlayView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // Lifts the overlay by its measured height and lets it overlap the row by 10dp. For
            // example, anchor Y 300, measured height 60 and 10dp = 30px give Y 270.
            overlayView.setY(anchor.getY() - overlayView.getMeasuredHeight() + DensityUtils.dpToPx(container.getContext(),10.0F));
        }else {
            //手机
            overlayView.setY(screenLocation[1] - ((overlayView.getHeight() * 3) >> 1) + DensityUtils.dpToPx(container.getContext(),8.0F));
        }
        // When the computed top lands below the row's top, the overlay stays attached and showing
        // stays true, but it is not drawn.
        if (overlayView.getY() > anchor.getY()) {
            //出界隐藏
            overlayView.setVisibility(View.INVISIBLE);
        }else{
            //未出界显示
            overlayView.setVisibility(View.VISIBLE);
        }
        showing = true;
        hidden = false;
    }
}
