/*
 * Backs a list of quick-reply text rows. setItems copies the given strings into the adapter's own
 * list and redraws. getView reuses rows through a ViewHolder and sets each row's text from that
 * list.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalnotra.R;

import com.classroomsdk.tools.ScreenScale;

import java.util.ArrayList;
import java.util.List;

public class FastReplyAdapter extends BaseAdapter {

    private Context         context;
    private List<String> items;


    public FastReplyAdapter(Context context) {
        this.items = new ArrayList<>();
        this.context = context;
    }

    /**
     * The incoming list is copied, so later changes to the caller's list do not show until
     * setItems is called again.
     */
    public void setItems(List<String> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FastReplyAdapter.ViewHolder vh;
        if (convertView == null) {
            vh = new FastReplyAdapter.ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.tk_item_fast_reply, null);
            vh.text = (TextView) convertView.findViewById(R.id.tv_content);
            // Scaling runs only when a row is first inflated; recycled rows keep the scaling they
            // got then.
            ScreenScale.scaleView(convertView,"FastReplyAdapter");
            convertView.setTag(vh);
        } else {
            vh = (FastReplyAdapter.ViewHolder) convertView.getTag();
        }
        String str = items.get(position);
        vh.text.setText(str);
        return convertView;
    }

    public class ViewHolder {
        public TextView text;
    }
}
