/*
 * RecyclerView adapter for the beauty option list. Each row switches between a beauty layout
 * showing a name and icon and an animation layout showing an image loaded by ImageLoader. Child
 * views are tagged with the row position and use the base adapter's click handler, so the item
 * click listener receives the child view and its position.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnotra.R;

import app.image.ImageLoader;
import app.model.UserInfo;

import java.util.List;

/**
 * 美颜适配器
 */
public class BeautyAdapter extends BaseRecyclerAdapter<UserInfo> {
    /**
     * Row drawn as selected; it starts at 0, the first item.
     */
    private int selectedPosition = 0;
    public BeautyAdapter(Context context, List<UserInfo> data) {
        super(context, data, R.layout.tk_layout_beauty_item);
    }

    @Override
    public void bindItem(BaseViewHolder holder, UserInfo item, int pos) {
        holder.findView(R.id.tk_rl_anim).setTag(pos);
        holder.findView(R.id.tk_rl_beauty).setTag(pos);
        holder.findView(R.id.tk_iv_download_beauty).setTag(pos);
        holder.findView(R.id.tk_rl_beauty).setOnClickListener(this);
        holder.findView(R.id.tk_rl_anim).setOnClickListener(this);
        holder.findView(R.id.tk_iv_download_beauty).setOnClickListener(this);
        holder.findView(R.id.tk_iv_download_beauty).setVisibility(item.isOnline() ? View.GONE : View.VISIBLE);
        // In animation mode the first row still uses the beauty layout, because only positions
        // above 0 switch to the animation view.
        if (animationMode && pos > 0) {
            holder.findView(R.id.tk_rl_anim).setVisibility(View.VISIBLE);
            holder.findView(R.id.tk_rl_beauty).setVisibility(View.GONE);
            ImageLoader.with(context).load(item.getAvatar()).into((ImageView) holder.findImageView(R.id.tk_ic_anim_bg));
        } else {
            holder.findView(R.id.tk_rl_anim).setVisibility(View.GONE);
            holder.findView(R.id.tk_rl_beauty).setVisibility(View.VISIBLE);
            holder.findTextView(R.id.tv_beauty_name).setText(item.getName());
            holder.findImageView(R.id.tk_beauty_ic).setImageResource(item.getLevel());
        }
        // The selected row gets a highlighted name, an icon swapped to item.getRank() and a frame
        // behind the animation layout; other rows get white text and both backgrounds cleared.
        if (selectedPosition == pos) {
            ((TextView)holder.findTextView(R.id.tv_beauty_name)).setTextColor(context.getResources().getColor(R.color.speaker_frame));
            ((ImageView)holder.findImageView(R.id.tk_beauty_ic)).setImageResource(item.getRank());
           holder.findView(R.id.tk_rl_anim).setBackgroundResource(R.drawable.bg_beauty_select);
        } else {
            ((TextView)holder.findTextView(R.id.tv_beauty_name)).setTextColor(context.getResources().getColor(R.color.white));
            holder.findView(R.id.tk_beauty_ic).setBackground(null);
            holder.findView(R.id.tk_rl_anim).setBackground(null);
        }
    }
    private boolean animationMode; // 动画模式

    /**
     * Neither setter calls notifyDataSetChanged, so the caller must refresh the list for the
     * change to show.
     */
    public void setAnimationMode(boolean animationMode) {
        this.animationMode = animationMode;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
