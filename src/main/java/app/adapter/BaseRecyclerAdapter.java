/*
 * Generic RecyclerView adapter whose subclasses implement bindItem for one element of a shared
 * list. onCreateViewHolder inflates a layout chosen by view type and makes the adapter the click
 * listener of every row. onBindViewHolder tags each row with its position, and onClick reads that
 * tag back to report the clicked position to an optional OnItemClickListener. Holders cache child
 * view lookups by id.
 */
package app.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.classroomsdk.tools.ScreenScale;
import com.zalnotra.tools.HttpTextView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T>
        extends RecyclerView.Adapter<BaseRecyclerAdapter<T>.BaseViewHolder>
        implements View.OnClickListener {

    private OnItemClickListener itemClickListener;
    public Context context;
    public List<T> items;
    /**
     * Layouts indexed by view type: the constructor's layout is index 0, and each addLayoutId call
     * appends the next index.
     */
    private List<Integer> layoutIds;


    public BaseRecyclerAdapter(Context context, List<T> data, int layoutId) {
        this.context = context;
        this.items = data;
        layoutIds = new ArrayList<>();
        this.layoutIds.add(layoutId);
    }

    /**
     * The position tag must be set on every bind because rows are recycled, and onClick relies on
     * it to report the current position rather than the one the row had when created.
     */
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // set the item click tag
        holder.itemView.setTag(position);
        // set the data to item view
        bindItem(holder, items.get(position), position);
    }

    public abstract void bindItem(BaseViewHolder holder, T item, int pos);

    /**
     * getItemViewType is not overridden here, so viewType is 0 by default; any other value a
     * subclass returns must be a valid index into layoutIds.
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(layoutIds.get(viewType), parent,
                        false);
        view.setOnClickListener(this);
        return new BaseViewHolder(view);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void addLayoutId(Integer id){
        layoutIds.add(id);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            // The cast expects the clicked view to carry an Integer tag; rows get one in
            // onBindViewHolder, and subclasses that register this adapter on child views must tag
            // those views too.
            itemClickListener.onItemClick(this, v, (Integer) v.getTag());
        }
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView.Adapter adapter, View v, int position);
    }

    public class BaseViewHolder extends RecyclerView.ViewHolder {

        private SparseArray<View> viewCache;
        public View rootView;

        public BaseViewHolder(View view) {
            super(view);
            this.rootView = view;
            ScreenScale.scaleView(rootView, "RecyclerViewHolder"+rootView.getId());
            viewCache = new SparseArray<View>();
        }

        /**
         * Each find method checks viewCache first and calls findViewById only on a miss, storing
         * the result, so later binds of a recycled row skip the view-tree search.
         */
        public TextView findTextView(int id) {
            TextView view = (TextView) viewCache.get(id);
            if (view == null) {
                view = (TextView) itemView.findViewById(id);
                viewCache.put(id, view);
            }
            return view;
        }

        public ImageView findImageView(int id) {
            ImageView view = (ImageView) viewCache.get(id);
            if (view == null) {
                view = (ImageView) itemView.findViewById(id);
                viewCache.put(id, view);
            }
            return view;
        }

        public HttpTextView findHttpTextView(int id) {
            HttpTextView view = (HttpTextView) viewCache.get(id);
            if (view == null) {
                view = (HttpTextView) itemView.findViewById(id);
                viewCache.put(id, view);
            }
            return view;
        }

        public View findView(int id) {
            View view = (View) viewCache.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                viewCache.put(id, view);
            }
            return view;
        }

    }

}
