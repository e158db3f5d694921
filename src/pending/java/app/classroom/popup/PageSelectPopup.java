/*
 * Shows a list of page numbers above a trigger text view and reports the page the user taps. The
 * constructor builds the PopupWindow and the list once. showAt copies the current page and page
 * count from the ShowPageBean, resizes the window, refreshes the adapter and shows it. The dismiss
 * listener restores the trigger's colour and arrow. The adapter reads currentPage, pageCount and
 * pageBean from the outer object, so rows reflect the bean from the latest showAt.
 */
package app.classroom.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.classroomsdk.bean.ShowPageBean;
import com.zalnotra.R;

import app.util.DensityUtils;
import com.classroomsdk.tools.ScreenScale;

public class PageSelectPopup {

    private Context context;
    private PopupWindow popupWindow;
    private PageNumAdapter pageAdapter;
    private int currentPage = 1;
    private int pageCount = 1;
    private ListView pageListView;
    public PageSelectListener listener;

    public TextView triggerText;
    public ImageView triggerArrow;
    private ShowPageBean pageBean;
    private int popupHeight;
    
    public interface PageSelectListener {
        void onPageSelect(int page, ShowPageBean bean);
    }

    public PageSelectPopup(Context context) {
        this.context = context;
        initView();
    }
    
    private void initView() {

        View view = LayoutInflater.from(context).inflate(R.layout.tk_item_page_list, null, false);
        // 页面列表
        pageListView = view.findViewById(R.id.page_listview);

        pageAdapter = new PageNumAdapter();
        pageListView.setAdapter(pageAdapter);
        pageListView.setDividerHeight(0);
        
        // Measuring with an unspecified size gives the layout's natural size, and that width
        // becomes the fixed popup width.
        view.measure(0, 0);
        popupHeight = view.getMeasuredHeight();

        if (popupWindow == null) {
            popupWindow = new PopupWindow(context);
        }

        popupWindow.setContentView(view);
        popupWindow.setWidth(view.getMeasuredWidth());
        //应用背景
        ColorDrawable dw = new ColorDrawable(0);
        popupWindow.setBackgroundDrawable(dw);
        //设置非PopupWindow区域可触摸
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        // Uses triggerText and triggerArrow, which showAt sets before it shows the window.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 关闭时给TextView和Arrow恢复默认颜色
                triggerText.setTextColor(context.getResources().getColor(R.color.color_ff232325));
                triggerArrow.setImageResource(R.drawable.tk_icon_xiala_default);
            }
        });

    }

    public void setListener(PageSelectListener listener) {
        this.listener = listener;
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public void showAt(View anchorView, ImageView arrow, int offsetY, ShowPageBean bean) {
        triggerText = (TextView) anchorView;
        triggerArrow = arrow;
        
        if (popupWindow != null) {

            currentPage = bean.getFiledata().getCurrpage();
            pageCount = bean.getFiledata().getPagenum();

            // Allows at most five visible rows: 36 dp per row plus 24 dp plus 21 px. At density 2
            // with 12 pages this is 72*5 + 48 + 21 = 429 px.
            int size = pageCount > 5 ? 5 : pageCount;
            popupWindow.setHeight(DensityUtils.dp2px(context, 36.0F) * size + DensityUtils.dp2px(context, 24.0F) + 20 + 1);

            pageBean = bean;
            pageAdapter.notifyDataSetChanged();

            int anchorWidth = anchorView.getWidth();
            int anchorHeight = anchorView.getHeight();

            // showAsDropDown starts below the anchor. Subtracting the anchor and popup heights
            // moves the popup above it, half of (offsetY - anchorHeight) lifts it further, and 3
            // px leaves a gap. With offsetY 100, an anchor of 40 and a popup of 429, the result is
            // -30 - 40 - 429 - 3 = -502; xoffset centres the popup on the anchor.
            int yoffset = -(offsetY - anchorHeight) / 2 - anchorHeight - popupWindow.getHeight() - 3;
            int xoffset = anchorWidth / 2 - popupWindow.getWidth() / 2;

            popupWindow.showAsDropDown(anchorView, xoffset, yoffset);
            triggerArrow.setImageResource(R.drawable.tk_icon_xiala_up_default);
            // Scrolls so the page before the current one is the top row. Page 7 is position 6, so
            // position 5 (page 6) comes first and the current page is second.
            pageListView.setSelection(currentPage - 2);

        }
    }

    /**
     * Builds one row per page, numbered from 1, and reuses rows through the view holder stored in
     * the tag.
     */
    public class PageNumAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Object getItem(int position) {
            return pageCount;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            PageViewHolder pageViewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.tk_item_page_list_tv, null, false);
                pageViewHolder = new PageViewHolder();
                pageViewHolder.textView = convertView.findViewById(R.id.page_list_tv);
                ScreenScale.scaleView(convertView, "PageNumAdapter");
                convertView.setTag(pageViewHolder);
            }else {
                pageViewHolder = (PageViewHolder) convertView.getTag();
            }

            int pageNum = position + 1;

            if (pageNum < 10) {
                // Pads single digits with a zero, so page 7 shows as "07".
                pageViewHolder.textView.setText(String.format("0%s", pageNum));
            } else {
                pageViewHolder.textView.setText(String.valueOf(pageNum));
            }
            // Only the row matching currentPage gets the highlight colour; all others are white.
            if(pageNum == currentPage){
                pageViewHolder.textView.setTextColor(context.getResources().getColor(R.color.tk_page_num_select));
            }else {
                pageViewHolder.textView.setTextColor(context.getResources().getColor(R.color.white));
            }

            // Reports the 1-based page and the bean from the last showAt. The popup closes only
            // when a listener is set.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPageSelect(position + 1, pageBean);
                        dismiss();
                    }
                }
            });
            return convertView;
        }

        public class PageViewHolder {
            public TextView textView;
        }
    }

}
