/*
 * Shows a drop-down list of playback speeds under an anchor view and reports the picked label to a
 * SpeedSelectListener. Each call to show rebuilds the list and the popup. A call made while the
 * popup is showing only dismisses it, so show acts as a toggle.
 */
package app.classroom.popup2;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zalnotra.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放速度选择弹窗。
 */
public class PlaySpeedPopup {

    private Activity activity;
    public PopupWindow popup;
    private ListView listView;
    public List<String> speeds;
    private SpeedSelectListener listener;

    public PlaySpeedPopup(Activity activity) {
        this.activity = activity;
    }

    public void setListener(SpeedSelectListener listener) {
        this.listener = listener;
    }

    /**
     * 展示速度选择列表（以 anchorView 为锚点）。
     *
     * @param anchorView 锚点视图
     * @param width      弹窗宽度（px）
     * @param height     弹窗高度（px）
     */
    public void show(View anchorView, int width, int height) {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
            return;
        }

        View view = LayoutInflater.from(activity).inflate(R.layout.tk_popup_play_speed_layout, null);
        
        speeds = new ArrayList<String>();
        for (int i = 1; i < 7; i++) {
            // For i from 1 to 6 this yields the labels 0.5X, 0.75X, 1.0X, 1.25X, 1.5X and 1.75X;
            // the listener receives one of these strings, not a number.
            speeds.add((0.25 * i + 0.25) + "X");
        }

        listView = (ListView) view.findViewById(R.id.lv_play_speed);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                activity, R.layout.tk_layout_play_speed_item, speeds
        );
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                if (listener != null) {
                    listener.onSpeedSelected(speeds.get(position));
                }
            }
        });

        popup = new PopupWindow(width, height);
        popup.setContentView(view);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setFocusable(false);
        // The popup is neither focusable nor outside-touchable, so touches outside it do not close
        // it; it closes only through show or dismiss.
        popup.setOutsideTouchable(false);
        
        // Shifts the popup left by half the width difference to centre it on the anchor, e.g.
        // width 200 and anchor width 100 give -50. The absolute value keeps the shift leftward
        // even when the popup is narrower than the anchor.
        int xOffset = -Math.abs((width - anchorView.getWidth()) / 2);
        popup.showAsDropDown(anchorView, xOffset, 0, Gravity.TOP);
    }

    public void dismiss() {
        if (popup != null) {
            popup.dismiss();
        }
    }

    public interface SpeedSelectListener {
        void onSpeedSelected(String speed);
    }
}
