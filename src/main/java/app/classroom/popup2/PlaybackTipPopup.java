/*
 * A PopupWindow that shows a tip bubble with the given text under an anchor view, centered on the
 * anchor with an extra 20 px to the right; hide dismisses it only when it is showing.
 */
package app.classroom.popup2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalnotra.R;

public class PlaybackTipPopup extends PopupWindow {

    private Context context;
    private View bubbleView;
    private TextView bubbleText;
    public PlaybackTipPopup(Context context){
        bubbleView = LayoutInflater.from(context).inflate(R.layout.live_class_playback_tip_pop, null);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(bubbleView);
        bubbleText = (TextView) bubbleView.findViewById(R.id.playback_bubble);
    }

    public void showAt(View anchorView, String bubbText){
        bubbleText.setText(bubbText);
        // A spec value of 0 means UNSPECIFIED with size 0, so the bubble reports the natural width
        // of its text before it is shown.
        getContentView().measure(0, 0);
        int width = anchorView.getWidth();
        int textViewWidth = getContentView().getMeasuredWidth();
        // For example, an anchor width of 200 and a bubble width of 120 give an x offset of 100 -
        // 60 + 20 = 60.
        showAsDropDown(anchorView,width / 2 - textViewWidth / 2 + 20, 0);

    }

    public void hide(){
        if (isShowing()){
            dismiss();
        }
    }
}
