/*
 * Binds chat messages (RoomInfo) to ListView rows in two layouts. Image rows are used for messages
 * with a non-empty label, which Glide loads as a URL. Text rows render emoji tokens as bitmaps,
 * link or form text, and an optional second line. getView picks the type, reuses or inflates the
 * row holder, then fills it; text rows hand body setup to bindMessageBody and attach a
 * ChatClickListener that drives the shared BlackListOverlay, which the constructor attaches to the
 * list. Translate and form-link actions go out through the TranslateListener and LinkClickListener
 * set by the caller.
 */
package app.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.classroomsdk.common.RoomControler;
import com.zalnotra.R;
import com.zalnotra.tools.HttpTextView;
import com.velmeren.room.TKRoomManager;

import app.classroom.popup2.BlackListOverlay;
import app.classroom.ui.BitmapImageSpan;
import com.bumptech.glide.Glide;
import app.main.ControlReporter;
import app.model.RoomInfo;
import app.util.ToastUtil;
import app.util.TranslateHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatListAdapter extends BaseAdapter {

    /**
     * View type ids returned by getItemViewType; ListView needs them to stay within 0 to
     * getViewTypeCount() minus 1 for recycling to work.
     */
    private final int typeText = 0;
    private final int typeImage = 1;

    /**
     * The list is held by reference as given to the constructor or setMessages; getCount and
     * getView read it directly on each call.
     */
    private ArrayList<RoomInfo> messages;
    private Context context;

    /**
     * These static accessors expose private fields to the anonymous listeners below. They read the
     * field at call time, so a listener set after a row was bound is still seen.
     */
    public static LinkClickListener getLinkClickListener(ChatListAdapter chatListAdapter) {
        return chatListAdapter.linkClickListener;
    }

    public static TranslateListener getTranslateListener(ChatListAdapter chatListAdapter) {
        return chatListAdapter.translateListener;
    }

    public static Context getContext(ChatListAdapter chatListAdapter) {
        return chatListAdapter.context;
    }

    private TranslateListener translateListener;
    private LinkClickListener linkClickListener;

    /**
     * Attaches the shared BlackListOverlay to this context and list view before any row is built.
     */
    public ChatListAdapter(ArrayList<RoomInfo> list, Context context, ListView listView) {
        this.messages = list;
        this.context = context;
        BlackListOverlay.getInstance().attachTo(context, listView);
    }

    /**
     * Returns a copy of title in which each emoji token is drawn as an image span. A token is '['
     * followed by any run of 'e', then 'm_', one or two digits and ']'. For "[em_12]" the asset
     * name is "em_12", loaded from assets face/em_12.png and scaled to a square twice the view's
     * text size (20 px text gives 40x40). A token whose asset fails to open or decode stays plain
     * text, since the exception is caught per match.
     */
    private SpannableStringBuilder buildEmojiText(String title, TextView chatView) {
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(title);
        String pattern = "(\\[e*m_)\\d{1,2}(\\])";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(title);
        while (m.find()) {
            String subTitle = m.group();
            try {
                String assetName = subTitle.substring(1, subTitle.length() - 1);
                InputStream in = context.getAssets().open("face/" + assetName + ".png");
                Bitmap bitmap;
                try {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    // Closed in finally so the asset stream is released even when decoding throws.
                    in.close();
                }
                float size = chatView.getTextSize();
                Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, (int) (size * 2), (int) (size * 2), true);
                // The span covers the token from start to end, so the bracketed text is drawn as
                // the image.
                spanBuilder.setSpan(new BitmapImageSpan(context, newBitmap), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
        return spanBuilder;
    }


    /**
     * Maps roles 0, 1, 2 and 4 to their string resources; any other role yields an empty string.
     */
    private String getRoleName(int role) {
        String roleName = "";
        if (role == 0) {
            roleName = context.getString(R.string.teacher);
        } else if (role == 2) {
            roleName = context.getString(R.string.student);
        } else if (role == 4) {
            roleName = context.getString(R.string.lass_patrol);
        } else if (role == 1) {
            roleName = context.getString(R.string.assistant);
        }
        return roleName;
    }


    /**
     * Only hides the shared BlackListOverlay.
     */
    public void stopPlayer() {
        BlackListOverlay.getInstance().hide();
    }

    public void setMessages(ArrayList<RoomInfo> arrayList) {
        this.messages = arrayList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // A message with a non-empty label is an image message, and the label is its image URL;
        // the size check avoids indexing an empty list.
        if (messages.size() > 0 && !TextUtils.isEmpty(messages.get(position).getLabel())) {
            return typeImage;
        } else {
            return typeText;
        }
    }

    /**
     * Views of a text row, stored as the row's plain tag.
     */
    public class TextItemHolder {
        public LinearLayout normalLayout;
        public TextView nicknameView;
        public HttpTextView chatView;
        public ImageView translationIcon;
        public TextView englishView;
        public TextView secondaryView;
        public View dividerView;
        public TextView roleView;
    }

    /**
     * Views of an image row, stored under the R.id.iv_chat tag key so the two holder kinds can be
     * told apart on reuse.
     */
    public class ImageItemHolder {
        public ImageView chatImage;
        public TextView nicknameView;
        public TextView roleView;
    }

    public class FrameItemHolder {
        public TextView titleView;
        public TextView contentView;
        public View dividerView;
        public FrameLayout containerLayout;
    }

    @Override
    public View getView(final int i, final View view, final ViewGroup viewGroup) {
        View vi = view;
        ChatListAdapter.TextItemHolder holder = null;
        ChatListAdapter.ImageItemHolder imageItemHolder = null;
        // The type is computed before inflation. With getViewTypeCount returning 2, ListView hands
        // back only a recycled view of the same type, so the holder found below matches this
        // switch.
        int type = getItemViewType(i);
        if (view == null) {
            switch (type) {
                case typeText:
                    holder = new ChatListAdapter.TextItemHolder();
                    vi = LayoutInflater.from(context).inflate(R.layout.tk_layout_chat_list_item, viewGroup, false);
                    holder.normalLayout = vi.findViewById(R.id.lin_normal);
                    holder.nicknameView = vi.findViewById(R.id.txt_msg_nickname);
                    holder.chatView = vi.findViewById(R.id.txt_ch_msg);
                    holder.translationIcon = vi.findViewById(R.id.img_translation);
                    holder.englishView = vi.findViewById(R.id.txt_eng_msg);
                    holder.dividerView = vi.findViewById(R.id.view);
                    holder.roleView = vi.findViewById(R.id.tv_role);
                    vi.setTag(holder);
                    holder.nicknameView.setOnClickListener(new View.OnClickListener() {// 绑定nickname监听
                        @Override
                        public void onClick(View view) {

                        }
                    });
                    break;
                case typeImage:
                    imageItemHolder = new ChatListAdapter.ImageItemHolder();
                    vi = LayoutInflater.from(context).inflate(R.layout.tk_layout_image_chat_list_item, viewGroup, false);
                    imageItemHolder.chatImage = vi.findViewById(R.id.iv_chat);
                    imageItemHolder.nicknameView = vi.findViewById(R.id.txt_msg_nickname);
                    imageItemHolder.roleView = vi.findViewById(R.id.tv_role);
                    vi.setTag(R.id.iv_chat, imageItemHolder);
                    break;
            }

        } else {
            // A recycled row carries one holder kind; checking the plain tag first and then the
            // keyed tag recovers the one it was built with.
            if (view.getTag() instanceof TextItemHolder) {
                holder = (ChatListAdapter.TextItemHolder) view.getTag();
            } else if (view.getTag(R.id.iv_chat) instanceof ImageItemHolder) {
                imageItemHolder = (ChatListAdapter.ImageItemHolder) view.getTag(R.id.iv_chat);
            }
        }
        if (messages.size() > 0) {
            final RoomInfo roomInfo = messages.get(i);
            switch (type) {
                case typeText:
                    if (roomInfo != null && roomInfo.getOwner() != null) {
                        // Owner roles 0 and 1 get a fixed label and colored badge; any other role
                        // hides the badge, so a recycled row does not keep an old one.
                        if (roomInfo.getOwner().getRole() == 0) {
                            holder.roleView.setText("老师");
                            holder.roleView.setBackgroundResource(R.drawable.bg_ff3997f8_7);
                            holder.roleView.setVisibility(View.VISIBLE);
                        } else if (roomInfo.getOwner().getRole() == 1) {
                            holder.roleView.setText("助教");
                            holder.roleView.setBackgroundResource(R.drawable.bg_white_14);
                            holder.roleView.setVisibility(View.VISIBLE);
                        } else {
                            holder.roleView.setVisibility(View.GONE);
                        }
                        String nickname = "";
                        // The local user's own messages, matched by peer id, show the localized
                        // "me" string instead of the nickname.
                        if (TKRoomManager.getInstance().getMySelf().peerId.equals(roomInfo.getOwner().getPeerId())) {
                            nickname = context.getString(R.string.me);
                        } else {
                            nickname = roomInfo.getOwner().getNickName();
                        }
                        holder.nicknameView.setText(nickname);
                        bindMessageBody(roomInfo, i, holder.chatView, holder.englishView, holder.translationIcon, holder.dividerView, nickname);
                        holder.nicknameView.setOnClickListener(new View.OnClickListener() {// 绑定nickname监听
                            @Override
                            public void onClick(View view) {

                            }
                        });
                        holder.normalLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                        // For form messages (count 2) this listener is replaced below, so only
                        // ordinary text rows open the blacklist overlay.
                        holder.chatView.setOnClickListener(new ChatClickListener(this, roomInfo, i, vi, viewGroup));

                        // Count 2 marks a form-link message. The translation icon is hidden, the
                        // raw nickname overwrites "me", and the title is rendered as HTML instead
                        // of emoji text. A tap passes the form id and number to the
                        // LinkClickListener when one is set.
                        if (roomInfo.getCount() == 2) {
                            holder.translationIcon.setVisibility(View.GONE);
                            holder.nicknameView.setText(roomInfo.getOwner().getNickName());
                            holder.chatView.setText(Html.fromHtml(roomInfo.getTitle()));
                            final RoomInfo.FormData formData = roomInfo.getExtra();
                            holder.chatView.setClickable(true);
                            holder.chatView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (linkClickListener != null) {
                                        linkClickListener.onLinkClick(formData.getFormId(), formData.getFormNum());
                                    }
                                }
                            });
                        } else {
                            // Ordinary text rows show the translation icon unless the room
                            // configuration hides chat buttons.
                            if (RoomControler.isHideChatButton()) {
                                holder.translationIcon.setVisibility(View.GONE);
                            } else {
                                holder.translationIcon.setVisibility(View.VISIBLE);
                            }
                        }

                    }
                    break;
                case typeImage:
                    // Image rows follow the same role-badge and "me" rules as text rows.
                    if (roomInfo.getOwner().getRole() == 0) {
                        imageItemHolder.roleView.setText("老师");
                        imageItemHolder.roleView.setVisibility(View.VISIBLE);
                        imageItemHolder.roleView.setBackgroundResource(R.drawable.bg_ff3997f8_7);
                    } else if (roomInfo.getOwner().getRole() == 1) {
                        imageItemHolder.roleView.setText("助教");
                        imageItemHolder.roleView.setVisibility(View.VISIBLE);
                        imageItemHolder.roleView.setBackgroundResource(R.drawable.bg_white_14);
                    } else {
                        imageItemHolder.roleView.setVisibility(View.GONE);
                    }
                    if (TKRoomManager.getInstance().getMySelf().peerId.equals(roomInfo.getOwner().getPeerId())) {
                        imageItemHolder.nicknameView.setText(context.getString(R.string.me));
                    } else {
                        imageItemHolder.nicknameView.setText(String.format("%s", roomInfo.getOwner().getNickName()));
                    }
                    ImageView imageView = imageItemHolder.chatImage;
                    // Cleared first so a recycled row does not show the previous image while Glide
                    // loads the new URL.
                    imageView.setImageBitmap(null);
                    final String url = roomInfo.getLabel();
                    Glide.with(context).load(url).into(imageView);
                    // Tapping the image hands its URL to the TranslateListener when one is set;
                    // the listener is read through the accessor at tap time.
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (getTranslateListener(ChatListAdapter.this) != null) {
                                getTranslateListener(ChatListAdapter.this).onTranslate(url);
                            }
                        }
                    });
                    break;
            }
        }

        return vi;
    }

    public void setTranslateListener(TranslateListener translateListener) {
        this.translateListener = translateListener;
    }

    public void setLinkClickListener(LinkClickListener linkClickListener) {
        this.linkClickListener = linkClickListener;
    }


    /**
     * 设置消息内容
     *
     * @param chatView        聊天内容
     * @param translationIcon 翻译图标
     * @param dividerView     线
     */
    public void bindMessageBody(final RoomInfo info,
                                final int position,
                                HttpTextView chatView, TextView englishView,
                                ImageView translationIcon, View dividerView, String nickname) {
        // Owners with role 2 or 98 get clickable link text only when the room allows chat URLs,
        // and every other role always gets link text. An empty title clears the view so a recycled
        // row shows no old text.
        if (!TextUtils.isEmpty(info.getTitle())) {
            SpannableStringBuilder spanBuilder = buildEmojiText(info.getTitle(), chatView);
            if (info.getOwner().getRole() == 2 || info.getOwner().getRole() == 98) {
                if (RoomControler.isAllowedSendChatUrl()) {
                    chatView.setUrlText(spanBuilder);
                } else {
                    chatView.setText(spanBuilder);
                }

            } else {
                chatView.setUrlText(spanBuilder);
            }
        } else {
            chatView.setText("");
        }
        // A long press copies the raw title, emoji tokens included, to the clipboard and shows a
        // toast; returning false leaves the event unconsumed.
        chatView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ClipboardManager cmb = (ClipboardManager) getContext(ChatListAdapter.this).getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(info.getTitle());
                ToastUtil.show(getContext(ChatListAdapter.this), getContext(ChatListAdapter.this).getString(R.string.copy_success), Toast.LENGTH_SHORT);
                return false;
            }
        });
        translationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap is reported first. Then, if there is text, the title is sent for
                // translation keyed by the row position, with emoji tokens removed by the same
                // pattern as buildEmojiText: "hi[em_3]" becomes "hi".
                ControlReporter.getInstance().reportChatTranslate("translate", "翻译");
                //调用翻译
                if (!TextUtils.isEmpty(info.getTitle())) {
                    TranslateHelper.getInstance().translate(position, info.getTitle().replaceAll("(\\[e*m_)\\d{1,2}(\\])", ""));
                }
            }
        });

        // The desc fills the second line, using the same emoji rendering; it is only set when
        // non-empty.
        if (!TextUtils.isEmpty(info.getDesc())) {
            englishView.setText(buildEmojiText(info.getDesc(), englishView));
        }
        // isVisible selects the expanded state: the disabled translation icon with the divider and
        // second line shown. Otherwise the row gets the default icon with both hidden.
        if (info.isVisible()) {
            translationIcon.setImageResource(R.drawable.tk_translation_disable);
            dividerView.setVisibility(View.VISIBLE);
            englishView.setVisibility(View.VISIBLE);
        } else {
            translationIcon.setImageResource(R.drawable.tk_translation_default);
            englishView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }
    }

    /**
     * Receives the image URL when an image row is tapped.
     */
    public interface TranslateListener {
        void onTranslate(String url);
    }

    /**
     * Receives the form id and number when a form-link row (count 2) is tapped.
     */
    public interface LinkClickListener {
        void onLinkClick(String formId, String formNum);
    }

}
