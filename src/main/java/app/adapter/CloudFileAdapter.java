/*
 * Binds cloud-disk rows in a recycler list, where each StreamStatsBean is a file when
 * getCurrentDelay() equals FILE_INFO_TYPE and a folder otherwise. File rows get a thumbnail chosen
 * by getSourceSsrc(), sometimes loaded by Glide from the document server address, plus a name and
 * a formatted size. Folder rows get a folder icon, an open arrow and an item count. The keyword
 * and selection flags set through the setters are read at bind time, so they only affect rows
 * bound afterwards.
 */
package app.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;

import app.model.StreamStatsBean;

import com.classroomsdk.Config;
import com.classroomsdk.manage.SharePadMgr;
import com.zalnotra.R;
import com.zalnotra.ui.activity.TKBaseActivity;

import com.bumptech.glide.Glide;

import java.util.List;

public class CloudFileAdapter extends BaseRecyclerAdapter<StreamStatsBean> {
    /**
     * When true, every bound row shows its selection icon and checkbox container. Only bindItem
     * reads it.
     */
    private boolean selectionMode = false;
    /**
     * Search text. When null or empty, names are shown plain; otherwise the first match is colored
     * by highlightKeyword.
     */
    private String keyword;
    /**
     * The getCurrentDelay() value that marks a row as a file. Any other value is bound as a
     * folder.
     */
    public static final String FILE_INFO_TYPE = "fileinfo";
    private boolean selected = false;


    public CloudFileAdapter(Context context, List<StreamStatsBean> list, int layoutResId) {
        super(context, list, layoutResId);
    }

    @Override
    public void bindItem(BaseViewHolder helper, StreamStatsBean bean, int pos) {
        // Rows are recycled, so any pending Glide request on this ImageView is cleared first;
        // otherwise a slow load started for an earlier row could land in this one. The default
        // file icon then stays until a case below replaces it.
        Glide.with(context.getApplicationContext()).clear(helper.findImageView(R.id.tk_iv_course_pre));
        helper.findImageView(R.id.tk_iv_course_pre).setImageResource(R.drawable.tk_cloud_course_file_default);
        // getCurrentDelay() must not be null, because equals is called on it.
        if (bean.getCurrentDelay().equals(FILE_INFO_TYPE)) {
            switch (bean.getSourceSsrc()) {
                case "mp4":
                    // A thumbnail is requested only when getVideoWidth() contains a dot, and the
                    // URL is built from getJitter(). Splitting on the escaped dot keeps the text
                    // before the first dot, so "a/b.mp4" gives "a/b-1.jpg".
                    if (bean.getVideoWidth().contains(".")) {
                        // The context is cast to TKBaseActivity, so the adapter must be created
                        // with that activity. The load is skipped once the activity is destroyed,
                        // because Glide.with rejects a destroyed activity.
                        if (!((TKBaseActivity)context).isDestroyed()) {
                            // A non-empty getFractionLost() becomes the query string; otherwise
                            // the fixed crop query is appended.
                            String imageUrl = Config.REQUEST_HEADERS + SharePadMgr.getInstance().getDocServerAddr() + bean.getJitter().split("\\.")[0]+"-1.jpg"+(!TextUtils.isEmpty(bean.getFractionLost())?"?"+bean.getFractionLost():"?imageMogr2/gravity/center/crop/276x160");
                            Glide.with(context).load(imageUrl).into(helper.findImageView(R.id.tk_iv_course_pre));
                        }
                    }
                    break;
                case "mp3":
                    helper.findImageView(R.id.tk_iv_course_pre).setImageResource(R.drawable.tk_cloud_course_mp3);
                    break;
                case "zip":
                    helper.findImageView(R.id.tk_iv_course_pre).setImageResource(R.drawable.tk_cloud_zip);
                    break;
                default:
                    // When getPacketsLost() is 2, the pptx icon is shown first and may then be
                    // replaced by a jpg thumbnail built from getVideoWidth() itself.
                    if (bean.getPacketsLost()==2){
                        helper.findImageView(R.id.tk_iv_course_pre).setImageResource(R.drawable.tk_cloud_pptx);

                        if (bean.getVideoWidth().contains(".")) {
                            if (!((TKBaseActivity)context).isDestroyed()) {
                                String imageUrl = Config.REQUEST_HEADERS + SharePadMgr.getInstance().getDocServerAddr() + bean.getVideoWidth().split("\\.")[0]+"-1.jpg"+(!TextUtils.isEmpty(bean.getFractionLost())?"?"+bean.getFractionLost():"?imageMogr2/gravity/center/crop/276x160");
                                Glide.with(context).load(imageUrl).into(helper.findImageView(R.id.tk_iv_course_pre));
                            }
                        }

                    }else {
                        if (bean.getJitter().contains(".")) {
                            if (!((TKBaseActivity)context).isDestroyed()) {
                                // This branch keeps the first two dot-separated parts and
                                // preserves the extension: "doc/x.png" gives "doc/x-1.png", while
                                // "a.b.c" gives only "a-1.b".
                                String[] urlSplit = bean.getJitter().split("\\.");
                                String imageUrl = Config.REQUEST_HEADERS + SharePadMgr.getInstance().getDocServerAddr() + urlSplit[0]+"-1."+urlSplit[1]+(!TextUtils.isEmpty(bean.getFractionLost())?"?"+bean.getFractionLost():"?imageMogr2/gravity/center/crop/276x160");
                                Glide.with(context).load(imageUrl).into(helper.findImageView(R.id.tk_iv_course_pre));
                            }
                        }
                    }

                    break;
            }
            // keyword is checked for empty before highlightKeyword runs, and highlightKeyword
            // relies on it being non-null.
            helper.findTextView(R.id.tk_tv_course_name).setText(  TextUtils.isEmpty(keyword) ?  bean.getVideoHeight() : highlightKeyword(bean.getVideoHeight()));
            helper.findTextView(R.id.tk_tv_file_size).setText(Formatter.formatFileSize(context, bean.getTimestamp()));
            helper.findImageView(R.id.tk_iv_cloud_open_folder).setVisibility(View.GONE);
        } else {
            helper.findImageView(R.id.tk_iv_course_pre).setImageResource(R.drawable.tk_cloud_disk_folder);
            helper.findImageView(R.id.tk_iv_cloud_open_folder).setVisibility(View.VISIBLE);
            helper.findTextView(R.id.tk_tv_course_name).setText( TextUtils.isEmpty(keyword) ? bean.getNickName():highlightKeyword(bean.getNickName()));
            // For folders, getTotalBytes() fills the count placeholder of tk_cloud_file_count.
            helper.findTextView(R.id.tk_tv_file_size).setText(context.getString(R.string.tk_cloud_file_count, bean.getTotalBytes()));
        }

        // The icon and its container both follow selectionMode. The checked look comes from each
        // bean's isActive().
        helper.findView(R.id.iv_select_course).setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        helper.findView(R.id.rl_cb_course).setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        ((ImageView) helper.findView(R.id.iv_select_course)).setSelected(bean.isActive());
        helper.findTextView(R.id.tk_tv_file_time).setText(bean.getBitsPerSecond());
    }

    /**
     * Colors only the first occurrence, found by indexOf. For example, "Math notes" with keyword
     * "notes" colors characters 5 to 10. SPAN_EXCLUSIVE_INCLUSIVE also extends the color over text
     * inserted later at the span's end. keyword must be non-null, or contains throws.
     */
    public SpannableString highlightKeyword(String fullText) {
        if (fullText.contains(keyword)) {
            SpannableString spanStr = new SpannableString(fullText);
            spanStr.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.tk_course_state)),
                    fullText.indexOf(keyword),
                    fullText.indexOf(keyword) + keyword.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            return spanStr;
        } else {
            return new SpannableString(fullText);
        }
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    /**
     * Switches selectionMode on whatever the flag is.
     */
    public void enableSelection(boolean flag) {
        this.selected = flag;
        this.selectionMode = true;
    }

    /**
     * Only stores the text; the highlighting appears when rows are next bound.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
