/*
 * A PopupWindow that lists the recordings in a RecyclerView through PlayBackAdapter. The
 * constructor sets the width to a third of the screen. showAt then cuts the height to the space
 * below the anchor and lines the window up with the anchor's right edge. A pick refreshes the
 * list, reports the position and closes the popup, and the close in turn fires onDismissed.
 */
package app.data;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnotra.R;

import app.adapter.PlayBackAdapter;
import app.model.RecordPage;

import java.util.ArrayList;

/**
 * The recording list of the playback screen, dropped down on the right below the title bar.
 * The caller hears of a pick through onItemClicked and of any close through onDismissed.
 */
public abstract class PlaybackListPopup extends PopupWindow {
    private final int screenHeight;

    public PlaybackListPopup(Context context, RecordPage data, int screenWidth, int screenHeight) {
        super(LayoutInflater.from(context).inflate(R.layout.tk_popup_play_back_list, null), screenWidth / 3, screenHeight);
        this.screenHeight = screenHeight;
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        // Focusable together with outside-touchable lets a tap outside close the popup, and that
        // close also reaches onDismissed.
        setFocusable(true);
        // The recording list can be null when the list request failed.
        ArrayList<RecordPage.Recording> items = data == null || data.getItems() == null ? new ArrayList<RecordPage.Recording>() : data.getItems();
        RecyclerView listView = getContentView().findViewById(R.id.play_back_list_rv);
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.setAdapter(new PlayBackAdapter(context, items) {
            @Override
            public void onPlayBackSelected(int position) {
                notifyDataSetChanged();
                onItemClicked(position);
                dismiss();
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                onDismissed();
            }
        });
    }

    public abstract void onDismissed();

    public abstract void onItemClicked(int position);

    public void showAt(View anchor) {
        // For example, a screenHeight of 1920 and a 120-pixel anchor give a height of 1800, which
        // fills the screen below the anchor.
        setHeight(screenHeight - anchor.getHeight());
        // An x offset of the anchor's width minus the popup's width aligns the two right edges: a
        // 1080-wide anchor and a 360-wide popup give 720.
        showAsDropDown(anchor, anchor.getWidth() - getWidth(), 0);
    }

    public void dismissIfShowing() {
        if (isShowing()) {
            dismiss();
        }
    }
}
