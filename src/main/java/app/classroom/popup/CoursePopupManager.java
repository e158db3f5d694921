/*
 * Keeps one shared manager that shows a course-choice popup near an anchor view. getInstance
 * builds it lazily under a class lock, and release clears it so the next call builds a new one.
 * showPopup stores the activity and then calls createPopup, which inflates fresh content into a
 * PopupWindow that is created once and then reused.
 */
package app.classroom.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zalnotra.R;

/**
 * 选课弹窗管理类
 *
 */
public class CoursePopupManager {

    private volatile static CoursePopupManager instance = null;

    /**
     * Refuses a second construction while an instance is set; getInstance only calls this when
     * instance is null.
     */
    private CoursePopupManager(){
        if (instance != null) {
            throw new RuntimeException("instance is exist!");
        }
    }

    public static CoursePopupManager getInstance(){
        if (instance == null){
            synchronized (CoursePopupManager.class){
                // Checked again inside the lock so two threads that both pass the first check
                // build only one instance.
                if (instance == null){
                    instance = new CoursePopupManager();
                }
            }
        }
        return instance;
    }

    public void release(){
        instance = null;
    }

    private Activity activity;
    private View popupView;
    private PopupWindow popupWindow;

    /**
     * 创建弹窗
     */
    public void createPopup(){
        // Reads the activity field, so showPopup must set it first; new content is inflated on
        // every call.
        popupView = LayoutInflater.from(activity).inflate(R.layout.course_choose_popup, null);

        if (popupWindow == null){
            popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        popupWindow.setContentView(popupView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);

    }

    /**
     * 显示
     */
    public void showPopup(Activity activity, View attachGroup){
        popupView = null;
        this.activity = activity;
        // While the popup is showing, a repeat call only replaces the stored activity and neither
        // moves nor rebuilds the window.
        if (popupWindow == null || !popupWindow.isShowing()){
            createPopup();
            int[] locations = new int[2];
            attachGroup.getLocationOnScreen(locations);
            int x = locations[0];
            int y = locations[1];

            int girth = attachGroup.getMeasuredWidth();
            int vertical = attachGroup.getMeasuredHeight(); // 竖边长

            int popupGirth = popupWindow.getWidth();
            int popupVertical = popupWindow.getHeight();

            // Example: an anchor height of 100 and a popup height of 60 give 40, so the popup's
            // top is placed at y + 10.
            int bottomDis = (vertical - popupVertical);

            if (activity == null || activity.isFinishing()){
                return;
            }

            popupWindow.showAtLocation(attachGroup, Gravity.NO_GRAVITY, 300, y + bottomDis/4); // bottomDis显示在图标的四分之一处
        }
    }

}
