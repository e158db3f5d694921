/*
 * Binds the room's shared documents and media (ShareDoc) to recycler rows that show a name, a type
 * label, an in-use label and a preview, and turns row taps into document switches or media shares.
 * The current file comes from WhiteBoradConfig and the current media is kept in currentMediaId;
 * together they decide which rows show the in-use label. A tap first notifies OnDocChangeListener.
 * It then either publishes a ShowPage message or changes the document locally, or stops and
 * restarts media sharing through TKRoomManager. The list is then resorted with SortFileUtil and
 * redrawn. reloadDocs, updateDoc, selectMedia and the setters let outside code refresh the list,
 * the selection, the search keyword and the playback extras.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.classroomsdk.Config;
import com.classroomsdk.bean.ShareDoc;
import com.classroomsdk.common.Packager;
import com.classroomsdk.manage.SharePadMgr;
import com.classroomsdk.manage.WhiteBoradConfig;
import com.classroomsdk.manage.WhiteBoradManager;
import com.classroomsdk.utils.SortFileUtil;
import com.zalnotra.R;
import com.zalnotra.ui.activity.TKBaseActivity;
import com.velmeren.room.TKRoomManager;

import app.classroom.FeatureFlags;
import app.classroom.RoomState;
import app.util.DialogUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DocListAdapter extends BaseRecyclerAdapter<ShareDoc> {

    private List<ShareDoc>      docs;
    private Map<String, Object> extras;
    /**
     * File id of the media currently in use; -1 means none. bindItem compares against it for the
     * in-use label, and a tap compares against it to choose between pause/resume and restarting
     * the share.
     */
    private long                currentMediaId = -1;
    private OnDocChangeListener      listener;
    private final RequestOptions imageOptions;
    private Bitmap bitmap;
    private String keyword;

    public DocListAdapter(Context context, List<ShareDoc> docs, int layoutId) {
        super(context, docs, layoutId);
        this.docs = docs;
        imageOptions = new RequestOptions()
                .placeholder(R.drawable.tk_course_pre_default)
                .error(R.drawable.tk_course_pre_default)
                .transform(new CenterCrop(),new RoundedCorners(4));
    }


    /**
     * Replaces, in place, the first entry whose file id equals sd's, so the row keeps its
     * position. For example, with ids [5, 9, 12] and sd id 9, index 1 is swapped for sd. The scan
     * stops at the first null entry, so items after a null are never matched. Does not call
     * notifyDataSetChanged; the caller must refresh.
     */
    public void updateDoc(ShareDoc sd) {

    	if (docs == null ||sd == null) {
    		return;
    	}
    	
    	for (int i = 0; i < docs.size(); i++) {
    		if (docs.get(i) == null) {
    			break;
    		}
    		if (docs.get(i).getFileid() == sd.getFileid()) {
    			docs.remove(i);
    			docs.add(i, sd);
    			break;
    		}
    	}
	}
        
    public List<ShareDoc> getDocs() {
        return docs;
    }

    public long getMediaId(){
        return currentMediaId;
    }

    /**
     * Reloads from WhiteBoradConfig. When RoomState.isAudioRoom is set, entries whose type is exactly "mp4"
     * are dropped; other case spellings stay.
     */
    public void reloadDocs() {

        // The docs field now points at the config's list. Any mp4 entries below are removed from
        // that returned list itself.
        docs = WhiteBoradConfig.getsInstance().getDocList();

        if (RoomState.isAudioRoom){
            if (docs != null && docs.size() != 0){
                // Walks backwards so each removal shifts only indices that have already been
                // checked.
                for (int i = docs.size() - 1; i >= 0; i--) {
                    if ("mp4".equals(docs.get(i).getFiletype())){
                        docs.remove(i);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void bindItem(final BaseViewHolder holder, final ShareDoc doc, final int position) {
        // Filenames are highlighted only while a non-empty keyword is set; highlightKeyword relies
        // on keyword being non-null.
        holder.findTextView(R.id.tk_tv_course_name).setText(TextUtils.isEmpty(keyword)?doc.getFilename():highlightKeyword(doc.getFilename()));

        // The type label shows only for real files (file id not 0) with a non-empty type. This
        // line calls toUpperCase on the type before the null check a few lines below.
        holder.findTextView(R.id.tk_tv_course_type).setVisibility((doc.getFileid()!= 0 && !TextUtils.isEmpty(doc.getFiletype().toUpperCase())) ?View.VISIBLE:View.GONE);

        // File id 0 marks the shared-pad entry: its name is replaced by the share_pad string, its
        // preview is a plain rounded drawable, and its more button is hidden.
        if (0 == doc.getFileid()) {
            holder.findTextView(R.id.tk_tv_course_name).setText(R.string.share_pad);
        }
        if (doc.getFiletype() != null) {
            holder.findTextView(R.id.tk_tv_course_type).setText(doc.getFiletype().toUpperCase());
        }
        // The in-use label shows for the document open on the whiteboard, or for a media row
        // matching currentMediaId; every other row hides it, which also resets recycled views.
        if (doc.getFileid() == WhiteBoradConfig.getsInstance().getCurrentFileDoc().getFileid()) {
            holder.findTextView(R.id.tk_tv_course_state).setVisibility(View.VISIBLE);
            holder.findTextView(R.id.tk_tv_course_state).setText(R.string.tk_tv_course_inuse);
            holder.findTextView(R.id.tk_tv_course_state).setBackgroundColor(Color.TRANSPARENT);
            holder.findTextView(R.id.tk_tv_course_state).setTextColor(context.getResources().getColor(R.color.tk_course_state));
        } else if (doc.isMedia() && doc.getFileid() == currentMediaId) {
            holder.findTextView(R.id.tk_tv_course_state).setVisibility(View.VISIBLE);
            holder.findTextView(R.id.tk_tv_course_state).setText(R.string.tk_tv_course_inuse);
            holder.findTextView(R.id.tk_tv_course_state).setBackgroundColor(Color.TRANSPARENT);
            holder.findTextView(R.id.tk_tv_course_state).setTextColor(context.getResources().getColor(R.color.tk_course_state));
        } else {
            holder.findTextView(R.id.tk_tv_course_state).setVisibility(View.GONE);
        }
        if (doc.isMedia()) {
            if (DialogUtils.isVideoFile(doc.getFiletype())) {
                // 视频
                String imgName = "?" + doc.getTailor();
                if (doc.getDownloadpath() != null && doc.getDownloadpath().contains(".")) {
                    if (!((TKBaseActivity) context).isDestroyed()) {
                        // The thumbnail path is the download path cut at its first dot plus
                        // "-1.jpg", e.g. "/doc/a.mp4" becomes "/doc/a-1.jpg".
                        String path = doc.getDownloadpath().split("\\.")[0] + "-1.jpg";
                        // The URL is headers + doc server + thumbnail path + query. The query is
                        // the doc's tailor string when present, otherwise a fixed 276x160
                        // center-crop request. The isDestroyed check keeps Glide from being asked
                        // to load into a destroyed activity.
                        Glide.with(context).load(Config.REQUEST_HEADERS + SharePadMgr.getInstance().getDocServerAddr() + path + (TextUtils.isEmpty(doc.getTailor()) ? "?imageMogr2/gravity/center/crop/276x160" : imgName)).apply(imageOptions).into(holder.findImageView(R.id.tk_iv_course_pre));
                    }

                }
            } else {
                holder.findImageView(R.id.tk_iv_course_pre).setImageResource(R.drawable.tk_course_mp3);
            }
        } else if (doc.getFileprop() == 3) {
            holder.findImageView(R.id.tk_iv_course_pre).setImageResource(R.drawable.tk_course_zip);
        } else if (doc.getFileprop() == 2) {
            holder.findImageView(R.id.tk_iv_course_pre).setImageResource(R.drawable.tk_course_pre_default);
            if (doc.getDownloadpath().contains(".")) {
                if (!((TKBaseActivity) context).isDestroyed()) {
                    String path = doc.getDownloadpath().split("\\.")[0] + "-1.jpg";
                    Glide.with(context).load(Config.REQUEST_HEADERS + SharePadMgr.getInstance().getDocServerAddr() + path + (TextUtils.isEmpty(doc.getTailor()) ? "?imageMogr2/gravity/center/crop/276x160" : "?" + doc.getTailor())).apply(imageOptions).into(holder.findImageView(R.id.tk_iv_course_pre));
                }

            }
        } else if (doc.getFileid() == 0) {
            holder.findImageView(R.id.tk_iv_course_pre).setImageResource(R.drawable.tk_round_4_fff);
        } else {
            // Other documents use swfpath. The part before the first dot gets "-1." and the second
            // dot-separated part appended, e.g. "/f/p.jpg" becomes "/f/p-1.jpg". A path with no
            // dot keeps the white placeholder.
            if (doc.getSwfpath() != null) {
                holder.findImageView(R.id.tk_iv_course_pre).setImageResource(R.drawable.tk_round_4_fff);
                if (doc.getSwfpath().contains(".")) {
                    if (!((TKBaseActivity) context).isDestroyed()) {
                        String[] pathParts = doc.getSwfpath().split("\\.");
                        String path = pathParts[0] + "-1." + pathParts[1];
                        Glide.with(context).load(Config.REQUEST_HEADERS + SharePadMgr.getInstance().getDocServerAddr() + path + (TextUtils.isEmpty(doc.getTailor()) ? "?imageMogr2/gravity/center/crop/276x160" : "?" + doc.getTailor())).apply(imageOptions).into(holder.findImageView(R.id.tk_iv_course_pre));
                    }
                }
            }
        }
        // The more button is hidden for role 4 and for the shared-pad row. Its tag carries the row
        // position for the adapter's own click handler.
        holder.findImageView(R.id.tk_iv_course_more).setVisibility((TKRoomManager.getInstance().getMySelf().role == 4 || doc.getFileid() == 0) ? View.GONE : View.VISIBLE);
        holder.findImageView(R.id.tk_iv_course_more).setTag(position);
        holder.findImageView(R.id.tk_iv_course_more).setOnClickListener(DocListAdapter.this);
        // Role 4 never switches docs. When RoomState.isClassBegin is set, users without canDraw cannot
        // either. The listener is told before any state changes: a media click passes (current
        // file, clicked media), a file click passes (clicked file, current media or an empty doc).
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TKRoomManager.getInstance().getMySelf().role == 4) {
                    return;
                }
                if (!TKRoomManager.getInstance().getMySelf().canDraw && RoomState.isClassBegin) {
                    return;
                }
                if (listener != null) {
                    // For a media tap the listener gets (current file, tapped media). For a file
                    // tap it gets (tapped file, current media), or a blank ShareDoc when
                    // currentMediaId is -1.
                    listener.onDocChanged(doc.isMedia() ? WhiteBoradManager.getInstance().getCurrentFileDoc() : doc, doc.isMedia() ? doc : currentMediaId == -1 ? new ShareDoc() : WhiteBoradManager.getInstance().getCurrentMediaDoc());
                }
                if (doc.isMedia()) {
                    // Clicking the media already in use only resumes or pauses it, and only when
                    // extras exist and RoomState.isClassBegin is set. Without extras it does nothing;
                    // otherwise sharing restarts.
                    if (doc.getFileid() == currentMediaId) {
                        if (extras == null) {
                            return;
                        }
                        if (RoomState.isClassBegin) {
                            // A missing "pause" key counts as false. The cast assumes the value
                            // stored under it is a Boolean.
                            boolean pause = extras.get("pause") != null ? (boolean) extras.get("pause") : false;
                            TKRoomManager.getInstance().playMedia(pause);
                            return;
                        }
                    }
                    // The selection is recorded, in the adapter and in WhiteBoradConfig, before
                    // the previous share is stopped. This happens even if the path checks below
                    // then skip starting a new share.
                    currentMediaId = doc.getFileid();
                    WhiteBoradConfig.getsInstance().setCurrentMediaDoc(doc);
                    TKRoomManager.getInstance().stopShareMedia();
                    String filePath = doc.getSwfpath();
                    if (filePath != null && !filePath.isEmpty()) {
                        // The media URL inserts "-1" before the last dot, unlike the thumbnail,
                        // which cuts at the first dot. For example, "/m/v.mp4" becomes
                        // "/m/v-1.mp4". A path with no dot shares nothing.
                        int lastIndex = filePath.lastIndexOf('.');
                        if (lastIndex != -1) {
                            String mediaPath = String.format(
                                    "%s-%d%s",
                                    filePath.substring(0, lastIndex), 1,
                                    filePath.substring(lastIndex)
                            );
                            // Built from the file server host and port in WhiteBoradConfig, not
                            // from the doc server address used for thumbnails.
                            String mediaUrl = Config.REQUEST_HEADERS
                                    + WhiteBoradConfig.getsInstance().getFileServierUrl() + ":"
                                    + WhiteBoradConfig.getsInstance().getFileServierPort()
                                    + mediaPath;
                            HashMap<String, Object> attr = new HashMap<>();
                            attr.put("filename", doc.getFilename());
                            attr.put("fileid", doc.getFileid());
                            // Only video shares take pauseWhenOver from FeatureFlags; audio always
                            // sends false.
                            if (DialogUtils.isVideoFile(doc.getFiletype())) {
                                attr.put("pauseWhenOver", FeatureFlags.isPauseWhenOverEnabled());
                            } else {
                                attr.put("pauseWhenOver", false);
                            }
                            // With RoomState.isClassBegin the media goes to "__all"; otherwise it plays only
                            // for this user's own peer id.
                            if (RoomState.isClassBegin) {
                                TKRoomManager.getInstance().startShareMedia(
                                        mediaUrl, DialogUtils.isVideoFile(doc.getFiletype()),
                                        "__all",
                                        attr
                                );
                            } else {
                                TKRoomManager.getInstance().startShareMedia(
                                        mediaUrl, DialogUtils.isVideoFile(doc.getFiletype()),
                                        TKRoomManager.getInstance().getMySelf().peerId, attr
                                );
                            }
                        }
                    }
                    // Notifies the listener a second time, now with the media found in docs, then
                    // resorts and redraws the list.
                    selectMedia(currentMediaId);
                } else {
                    // Tapping the document already on the whiteboard does nothing beyond the
                    // listener call above.
                    if (doc.getFileid() == WhiteBoradConfig.getsInstance().getCurrentFileDoc().getFileid()) {
                        return;
                    }
                    // During class the change is broadcast as a ShowPage message so every client
                    // switches; before class only this client's whiteboard changes.
                    if (RoomState.isClassBegin) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject = Packager.pageSendData(doc);
                        TKRoomManager.getInstance().pubMsg("ShowPage",
                                "DocumentFilePage_ShowPage", "__all", jsonObject.toString(),
                                true, null, null);
                    } else {
                        WhiteBoradConfig.getsInstance().localChangeDoc(doc);
                    }
                    // Resorted so the new in-use entry lands where SortFileUtil mode 1 puts it,
                    // then the whole list is redrawn.
                    SortFileUtil.getInstance().toSort(1, false, docs, true);
                    notifyDataSetChanged();
                }
            }
        });
        // Role 4 never sees the in-use label, overriding whatever the branches above set.
        if (TKRoomManager.getInstance().getMySelf().role == 4) {
            holder.findTextView(R.id.tk_tv_course_state).setVisibility(View.GONE);
        }
    }

    /**
     * Colors only the first, case-sensitive match of keyword. For example, "Math notes" with
     * keyword "notes" colors characters 5 to 10. Text without a match comes back unstyled.
     */
    public SpannableString highlightKeyword(String text){
        if (!text.contains(keyword)){
            return new SpannableString(text);
        }
        SpannableString ss = new SpannableString(text);
        ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.tk_course_state)),text.indexOf(keyword), text.indexOf(keyword)+keyword.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return ss;
    }
    

	/**
	 * Looks up the first non-null entry with this file id. If the id is -1 or not found, the
	 * listener gets a blank ShareDoc as the new doc. It then records the id, resorts and redraws.
	 */
	public void selectMedia(long mediaId) {
        ShareDoc mediaDoc = new ShareDoc();
        if (mediaId != -1){
            for (ShareDoc doc : docs) {
                if (null == doc){
                    continue;
                }
                if (doc.getFileid() == mediaId){
                    mediaDoc = doc;
                    break;
                }
            }
        }

        currentMediaId = mediaId;
        if (listener != null){
            listener.onDocChanged(WhiteBoradManager.getInstance().getCurrentFileDoc(),mediaDoc);
        }

        SortFileUtil.getInstance().toSort(1, false, docs, true);
        notifyDataSetChanged();
    }

    public void setListener(OnDocChangeListener listener) {
        this.listener = listener;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
    /**
     * Playback state map; bindItem reads its "pause" entry when the media already in use is tapped
     * again during class.
     */
    public void setExtras(Map<String, Object> extras) {
        this.extras = extras;
    }

    /**
     * Stores the bitmap and clears the first entry's download path. An empty path has no dot, so
     * that row skips the remote thumbnail on redraw.
     */
    public void setPreviewBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (docs.size() > 0) {
            docs.get(0).setDownloadpath("");
        }
        notifyDataSetChanged();
    }

    /**
     * Receives (old, new) pairs as described in bindItem's click handler and in selectMedia.
     */
    public interface OnDocChangeListener {
        void onDocChanged(ShareDoc oldDoc, ShareDoc newDoc);
    }
}
