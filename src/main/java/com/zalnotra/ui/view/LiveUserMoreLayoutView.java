package com.zalnotra.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velmeren.room.RoomUser;
import com.zalnotra.R;

/**
 * Overlay over the live user list naming the user whose "more" button was tapped; a tap hides it.
 */
public class LiveUserMoreLayoutView extends FrameLayout implements View.OnClickListener {
    private final TextView nameText;

    public LiveUserMoreLayoutView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.tk_layout_live_user_more, this);
        nameText = findViewById(R.id.tk_tv_user_more_name);
        setOnClickListener(this);
    }

    public void setUser(RoomUser user) {
        nameText.setText(user.nickName);
    }

    @Override
    public void onClick(View v) {
        setVisibility(GONE);
    }
}
