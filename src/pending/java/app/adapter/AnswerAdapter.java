/*
 * ListView adapter that shows answer options as check boxes, with ADD and DELETE entries drawn as
 * plain buttons. getView reuses a holder kept in the row's tag, picks a background from the
 * answer's name and syncs the box with the bean's checked flag. It then installs a listener that
 * writes changes back to the bean and forwards them to an optional OnAnswerCheckedListener. Boxes
 * are disabled when checkEnabled is off or the local user's role is 4 or -1.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.classroomsdk.bean.AnswerBean;
import com.zalnotra.R;
import com.velmeren.room.TKRoomManager;

import java.util.List;

/**
 * 发送答案列表的adapter
 *
 */

public class AnswerAdapter extends BaseAdapter {

    private List<AnswerBean> answers;
    private int selectedIndex;
    private Context context;
    private OnAnswerCheckedListener listener;
    /**
     * Measured height of the most recently returned row view; it is 0 for a freshly inflated row
     * that has not been measured yet.
     */
    private int measuredHeight;
    private boolean checkEnabled = true;
    
    public interface OnAnswerCheckedListener {
        public void onAnswerChecked(CompoundButton button, boolean isChecked);
    }

    public AnswerAdapter(Context context) {
        this.context = context;
    }
    
    public int getMeasuredHeight() {
    	return measuredHeight;
    }

    public void setListener(OnAnswerCheckedListener listener) {
        this.listener = listener;
    }

    /**
     * Triggers a rebind so every visible check box picks up the new enabled state.
     */
    public void setCheckEnabled(boolean checkEnabled) {
        this.checkEnabled = checkEnabled;
        notifyDataSetChanged();
    }

    
    public void setAnswers(List<AnswerBean> answers) {
        this.answers = answers;
        notifyDataSetChanged();
    }
    
    public List<AnswerBean> getAnswers(){
    	return this.answers;
    }

    @Override
    public int getCount() {
    	// A null list means nothing has been set yet, so the list shows no rows.
    	return answers == null ? 0 : answers.size();
    }

    @Override
    public Object getItem(int position) {
        return answers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AnswerViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.tk_item_answer, null, false);
            holder = new AnswerViewHolder();
            holder.setCheckBox((CheckBox)convertView.findViewById(R.id.checkbox));
            convertView.setTag(holder);
        } else {
            holder = (AnswerViewHolder)convertView.getTag();
        }

        // The position tag is refreshed on every bind because the callback reads it instead of a
        // captured position, which keeps recycled boxes tied to their current row.
        holder.getCheckBox().setTag(position);
        holder.getCheckBox().setEnabled(checkEnabled);

        // This runs after setEnabled(checkEnabled), so for these two roles the box stays disabled
        // whatever checkEnabled says.
        if (TKRoomManager.getInstance().getMySelf().role == 4 || TKRoomManager.getInstance().getMySelf().role == -1){
            holder.getCheckBox().setEnabled(false);
        }
        // Names outside the listed cases leave a recycled box's background unchanged.
        switch (answers.get(position).getName()) {
        case "A":
        	holder.getCheckBox().setBackgroundResource(R.drawable.tk_selector_answer_a);
            break;
        case "B":
        	holder.getCheckBox().setBackgroundResource(R.drawable.tk_selector_answer_b);
            break;
        case "C":
        	holder.getCheckBox().setBackgroundResource(R.drawable.tk_selector_answer_c);
            break;
        case "D":
        	holder.getCheckBox().setBackgroundResource(R.drawable.tk_selector_answer_d);
            break;
        case "E":
        	holder.getCheckBox().setBackgroundResource(R.drawable.tk_selector_answer_e);
            break;
        case "F":
        	holder.getCheckBox().setBackgroundResource(R.drawable.tk_selector_answer_f);
            break;
        case "G":
        	holder.getCheckBox().setBackgroundResource(R.drawable.tk_selector_answer_g);
            break;
        case "H":
        	holder.getCheckBox().setBackgroundResource(R.drawable.tk_selector_answer_h);
            break;
        case "ADD":
        	holder.getCheckBox().setBackgroundResource(R.drawable.tk_add_answer);
        	break;
        case "DELETE":
        	holder.getCheckBox().setBackgroundResource(R.drawable.tk_delete_answer_black);
        	break;
        }
        
        // The old listener is detached before setChecked. Otherwise, restoring a recycled box's
        // state would fire it, writing into the bean at the new tag position and notifying the
        // outside listener during binding.
        holder.getCheckBox().setOnCheckedChangeListener(null);
        AnswerBean bean = answers.get(position);
        if (bean != null) {
        	// ADD and DELETE keep whatever checked state the box already had; only real answers
        	// mirror the bean.
        	if (bean.getName().equals("ADD") || bean.getName().equals("DELETE")) {
        	} else {
        		if (bean.isChecked()) {
        			holder.getCheckBox().setChecked(true);
        		} else {
        			holder.getCheckBox().setChecked(false);
        		}
        	}
        }

        holder.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Changes made in role 4 are ignored entirely, so neither the bean nor the outside
                // listener is updated.
                if (TKRoomManager.getInstance().getMySelf().role == 4){
                    return;
                }
                int position = (Integer)buttonView.getTag();
                List<AnswerBean> answers = AnswerAdapter.this.answers;
                AnswerBean bean = answers.get(position);

                if (bean.getName().equals("ADD") || bean.getName().equals("DELETE")) {
                } else {
                	/**
                	 * 选择按钮选中或没选中的处理
                	 */
                    if (isChecked) {
                        bean.setChecked(true);
                    } else {
                        bean.setChecked(false);
                    }
                }

                //调用checkedListener来回调接口
                if (listener != null) listener.onAnswerChecked(buttonView, isChecked);
            }
        });
        measuredHeight = convertView.getMeasuredHeight();
        return convertView;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public class AnswerViewHolder {
        private CheckBox checkBox;

        public CheckBox getCheckBox() {
            return this.checkBox;
        }

        public CheckBox setCheckBox(CheckBox checkBox) {
            this.checkBox = checkBox;
            return this.checkBox;
        }

    }
}
