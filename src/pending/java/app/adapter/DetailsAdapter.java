/*
 * ListView adapter that shows one row per answer detail: the answerer's nickname, the chosen
 * answer prefixed by the answer_selections string, and the time. Rows reuse a holder of the three
 * text views kept in the view's tag. An optional text size in pixels overrides the layout's sizes.
 */
package app.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.classroomsdk.bean.AnswerDetailsBean;
import com.zalnotra.R;

import java.util.List;

public class DetailsAdapter extends BaseAdapter {

    private List<AnswerDetailsBean> details;
    private Context context;
    /**
     * 0 means keep the sizes from the layout; any positive value is applied in pixels on the next
     * bind.
     */
    private float textSize = 0;

    public DetailsAdapter(Context context) {
        this.context = context;
    }

    public void clearDetails(){
        // Empties the list object the caller passed to setDetails, so any other holder of that
        // reference sees it cleared too.
        if (details != null)
            details.clear();
        notifyDataSetChanged();
    }

    public void setDetails(List<AnswerDetailsBean> details) {
        this.details = details;
        notifyDataSetChanged();
    }

    public void setTextSize(float textSize) {
        // Does not notify the adapter, so the new size applies only to rows bound afterwards.
        this.textSize = textSize;
    }

    @Override
    public int getCount() {
        return details == null ? 0 : details.size();
    }

    @Override
    public Object getItem(int position) {
        return details.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DetailsViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.tk_item_answer_details, null, false);
            holder = new DetailsViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.amswer_item_details_name);
            holder.answerView = (TextView) convertView.findViewById(R.id.amswer_item_details_answers);
            holder.timeView = (TextView) convertView.findViewById(R.id.amswer_item_details_time);
            convertView.setTag(holder);
        } else {
            holder = (DetailsViewHolder) convertView.getTag();
        }
        holder.nameView.setText(details.get(position).getNickname());
        holder.answerView.setText(context.getString(R.string.answer_selections) + details.get(position).getAnswer());
        holder.timeView.setText(details.get(position).getTime());

        // For example, setTextSize(24) sets all three views to 24 px text regardless of screen
        // density, because COMPLEX_UNIT_PX skips the dp conversion.
        if (textSize > 0){
            holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            holder.answerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            holder.timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        return convertView;
    }


    public class DetailsViewHolder {
        public TextView nameView;
        public TextView answerView;
        public TextView timeView;
    }

}
