/*
 * Feeds gift images to a list widget. The constructor wraps each URL string in a GiftItem, and
 * getView inflates one item layout per new row and loads that URL into its icon with Glide.
 * Recycled rows reuse the holder stored in the view's tag.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnotra.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class GiftAdapter extends BaseAdapter {

	private List<GiftItem> items = new ArrayList<>();
	private Activity activity;

	/**
	 * dataList must be non-null, and its order becomes the row order. Later changes to it are not
	 * seen, because items is a separate list.
	 */
	public GiftAdapter(Activity context, List<String> dataList) {
		super();
		this.activity = context;
		for (int i = 0; i < dataList.size(); i++) {
			items.add(new GiftItem(dataList.get(i)));
		}
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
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
		GiftViewHolder holder = null;
		// A row is inflated only when no recycled view is offered. The holder is kept in the tag
		// so that reuse skips findViewById.
		if (convertView == null) {
			holder = new GiftViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.tk_layout_send_gift_item, null);
			holder.icon = convertView.findViewById(R.id.iv_send_gift_item);
			convertView.setTag(holder);
		} else {
			holder = (GiftViewHolder) convertView.getTag();
		}
		GiftItem info = items.get(position);
		// Glide.with fails on a destroyed activity, so the load is skipped then and the row keeps
		// the image it already had.
		if (activity != null && !activity.isDestroyed()) {
			Glide.with(activity).load(info.getUrl()).into(holder.icon);
		}
		return convertView;
	}

	public class GiftViewHolder {
		public ImageView icon;
		public TextView title;

	}

	public class GiftItem {
		private String url;

		public GiftItem(String url) {
			super();
			this.url = url;
		}

		public String getUrl() {
			return url;
		}
	}

}
