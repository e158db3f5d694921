/*
 * Shows network statistics for the other participants as a list. The constructor moves entries
 * whose peer id equals the local user's out of the given list into selfItems. getView then formats
 * each remaining bean into a row of name, up and down speed, packet-loss and delay texts through
 * NetworkStatusPopup helpers.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalnotra.R;
import com.velmeren.room.TKRoomManager;

import app.model.UpDownNetworkBean;
import app.classroom.popup.NetworkStatusPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络状态弹窗adater
 */
public class NetworkStatusAdapter extends BaseAdapter {
    /**
     * The caller's list, which the constructor changes in place.
     */
    public List<UpDownNetworkBean> items = new ArrayList<>();
    /**
     * Entries for the local user, collected so they can be removed from items together; removal
     * matches by UpDownNetworkBean equality.
     */
    public List<UpDownNetworkBean> selfItems = new ArrayList<>();
    public Context context;

    public NetworkStatusAdapter(Context context, List<UpDownNetworkBean> items) {
        this.context = context;
        this.items = items;
        // 排除自己的网络状态条目
        for (int i = 0; i < items.size(); i++) {
            // Each entry's peer id is compared with the local user's peer id fetched from the room
            // manager.
            if (items.get(i).getPeerId().equals(TKRoomManager.getInstance().getMySelf().peerId)) {
                selfItems.add(items.get(i));
            }
        }
        // removeAll drops every entry equal to one in selfItems.
        items.removeAll(selfItems);

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NetworkViewHolder holder;
        if (convertView == null) {
            // Inflated with the parent but not attached, so the row's layout params are resolved
            // against the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.network_status_adapter, parent, false);
            holder = new NetworkViewHolder();
            holder.nameText = convertView.findViewById(R.id.tv_network_item_name);
            holder.upSpeedText = convertView.findViewById(R.id.tv_up_network_item);
            holder.downSpeedText = convertView.findViewById(R.id.tv_down_network_item);
            holder.upLossText = convertView.findViewById(R.id.tv_up_packet_loss_item);
            holder.downLossText = convertView.findViewById(R.id.tv_down_packet_loss_item);
            holder.upDelayText = convertView.findViewById(R.id.tv_up_network_delay_item);
            holder.downDelayText = convertView.findViewById(R.id.tv_down_network_delay_item);
            convertView.setTag(holder);
        } else {
            holder = (NetworkViewHolder) convertView.getTag();
        }
        holder.nameText.setText(items.get(position).getNickName());
        holder.upSpeedText.setText(NetworkStatusPopup.formatKbps(items.get(position).getRole()));
        holder.downSpeedText.setText(NetworkStatusPopup.formatKbps(items.get(position).getUploadSpeed() + ""));
        // Both strings must hold whole numbers, since Long.parseLong throws NumberFormatException
        // on anything else.
        holder.upLossText.setText(NetworkStatusPopup.formatLossRate(Long.parseLong(items.get(position).getStreamType()), Long.parseLong(items.get(position).getStatus())));
        holder.downLossText.setText(NetworkStatusPopup.formatLossRate(items.get(position).getDownloadSpeed(), items.get(position).getDownloadBytes()));

        // Delay values are shown as they are, with "ms" appended.
        holder.upDelayText.setText(items.get(position).getMediaId() + "ms");
        holder.downDelayText.setText(items.get(position).getUploadBytes() + "ms");


        return convertView;
    }

    public class NetworkViewHolder {
        public TextView nameText;
        public TextView upSpeedText;
        public TextView downSpeedText;
        public TextView upLossText;
        public TextView downLossText;
        public TextView upDelayText;
        public TextView downDelayText;
    }
}
