/*
 * Lists recordings, each with a play-state icon and title color. Clicking a row marks that
 * recording as state 1 and every other one as state 3, then hands the position to the subclass's
 * onPlayBackSelected. The states live in the RecordPage.Recording objects of the list given to the
 * constructor, which the adapter reads and writes directly.
 */
package app.adapter;

import androidx.annotation.NonNull;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.model.RecordPage;

import com.zalnotra.R;

import java.util.ArrayList;
import java.util.List;

public abstract class PlayBackAdapter extends RecyclerView.Adapter<PlayBackAdapter.PlayBackViewHolder> {
	public List<RecordPage.Recording> recordings = new ArrayList<>();
	public Context context;
	private View view;

	/**
	 * The given list replaces the default empty list and is kept by reference.
	 */
	public PlayBackAdapter(Context context, ArrayList<RecordPage.Recording> list) {
		this.context = context;
		this.recordings = list;
	}

	@Override
	@NonNull
	public PlayBackViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		this.view = LayoutInflater.from(context).inflate(R.layout.play_back_list_adapter, parent, false);

		return new PlayBackViewHolder(view);
	}

	@Override
	public int getItemCount() {
		return recordings.size();
	}

	@Override
	public void onBindViewHolder(@NonNull PlayBackViewHolder holder, @SuppressLint("RecyclerView") int position) {
		// State 1 shows tk_live_pause and state 2 shows tk_play_back_pause, both with the blue
		// title. Any other state shows the play icon with a white title.
		if (recordings.get(position).getPlayState() == 1) {
			holder.imageView.setImageResource(R.drawable.tk_live_pause);
			holder.textView.setTextColor(context.getResources().getColor(R.color.color_306fff));

		} else if (recordings.get(position).getPlayState() == 2) {
			holder.imageView.setImageResource(R.drawable.tk_play_back_pause);
			holder.textView.setTextColor(context.getResources().getColor(R.color.color_306fff));
		} else {
			holder.imageView.setImageResource(R.drawable.tk_live_play);
			holder.textView.setTextColor(context.getResources().getColor(R.color.white));
		}

		holder.textView.setText(recordings.get(position).getRecordTitle());
		holder.timeView.setText(recordings.get(position).getDurationText());

		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: three rows in states 3, 3, 1. Clicking index 0 gives 1, 3, 3 and calls
				// onPlayBackSelected(0). A row already at 1 ignores the click. Only the model
				// changes here, so the icons follow when rows are next bound, and position is the
				// one captured at bind time.
				if (recordings.get(position).getPlayState() != 1) {
					for (int i = 0; i < recordings.size(); i++) {
						if (i == position) {
							recordings.get(position).setPlayState(1);
						} else {
							recordings.get(i).setPlayState(3);
						}
					}
					onPlayBackSelected(position);
				}
			}
		});
	}

	/**
	 * Called after the states are updated; the subclass decides what selecting a recording does.
	 */
	public abstract void onPlayBackSelected(int position);

	public class PlayBackViewHolder extends RecyclerView.ViewHolder {
		public ConstraintLayout itemLayout;
		public ImageView imageView;
		public TextView textView;
		public TextView timeView;

		public PlayBackViewHolder(View v) {
			super(v);
			itemLayout = v.findViewById(R.id.live_adapter_cl);
			imageView = v.findViewById(R.id.live_adapter_iv);
			textView = v.findViewById(R.id.live_adapter_name);
			timeView = v.findViewById(R.id.live_adapter_time);
		}
	}
}
