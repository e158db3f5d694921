/*
 * Lists blacklisted room users with each user's nickname and device type. Tapping a row's speak
 * icon lifts the blacklist flag, removes the user from the list and refreshes a counter label.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnotra.R;
import com.velmeren.room.RoomUser;
import com.velmeren.room.TKRoomManager;

import java.util.HashMap;
import java.util.List;

public class BlackListAdapter extends BaseRecyclerAdapter<RoomUser> {
    private TextView countView;
    private TextView nameView;
    private TextView deviceView;
    private List<RoomUser> users;
    private ImageView speakView;
    public BlackListAdapter(Context context, List users, int layoutId, TextView counter) {
        super(context, users, layoutId);
        this.users = users;
        this.countView = counter;
    }

    @Override
    public void bindItem(BaseViewHolder holder, final RoomUser item, final int pos) {

        nameView = holder.findTextView(R.id.tv_black_student_name);
        deviceView = holder.findTextView(R.id.tv_black_student_equipment);
        speakView = holder.findImageView(R.id.iv_black_student_speak);
        nameView.setText(item.nickName);
        // The device type may be stored as a non-string value, so it is converted with
        // String.valueOf; a missing key clears the label so a recycled row doesn't keep an old
        // value.
        if (item.properties.containsKey("devicetype")) {
            String devicetype ="";
            if (item.properties.get("devicetype") instanceof String) {
                devicetype = (String) item.properties.get("devicetype");
            } else {
                devicetype = String.valueOf(item.properties.get("devicetype"));
            }
            deviceView.setText(devicetype);
        } else {
            deviceView.setText("");
        }
        speakView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeFromBlacklist(item,pos);
            }
        });
    }
	public void removeFromBlacklist(RoomUser mUser,int position) {
		// users is the same list given to the base class as items, so this shrinks getItemCount.
		// notifyDataSetChanged rebinds every row, so the positions captured by the click listeners
		// line up again.
		users.remove(position);
		notifyDataSetChanged();
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("inblacklist", false);
        hashMap.put("nickname",mUser.nickName);
        TKRoomManager.getInstance().changeUserProperty(mUser.peerId, "__allSuperUsers", hashMap);	
        // For example, with three entries one removal leaves two, and the label shows the
        // black_list string followed by （2）.
        countView.setText(context.getString(R.string.black_list) + "（"+(users.size())+"）");
	}
}
