package app.adapter;

import android.content.Context;

import com.zalnotra.R;
import com.velmeren.room.RoomUser;

import java.util.List;

/**
 * Rows of the raise-hand popup: the name of each user whose hand is up.
 */
public class RaiseHandAdapter extends BaseRecyclerAdapter<RoomUser> {

    public RaiseHandAdapter(Context context, List<RoomUser> users, int layoutId) {
        super(context, users, layoutId);
    }

    @Override
    public void bindItem(BaseViewHolder holder, RoomUser item, int pos) {
        holder.findTextView(R.id.tv_rase_hand_name).setText(item.nickName);
    }
}
