/*
 * Shows a full-height side panel, anchored bottom-right, that lists the room's course documents
 * and media. The panel also has a section for the file and media in use, a keyword search, and a
 * per-item popup for renaming or deleting. One shared instance is used: onCreateView wires the
 * views and loads the list through refreshDocList, which first calls onDocChanged to fill the
 * in-use section, while onActivityCreated and onResume size the window and the panel. The docs
 * field holds the list last passed to refreshDocList or filtered by performSearch, and item clicks
 * read from it by position. Opening and closing are reported through CourseDialogListener, except
 * when the panel closes to open the add-course dialog.
 */
package app.ui.dialog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.classroomsdk.bean.ShareDoc;
import com.classroomsdk.common.Packager;
import com.classroomsdk.manage.WhiteBoradConfig;
import com.classroomsdk.manage.WhiteBoradManager;
import com.classroomsdk.tools.ScreenScale;
import com.classroomsdk.utils.SortFileUtil;
import com.zalnotra.R;
import com.zalnotra.ui.view.CourseFunctionGuide;
import com.zalnotra.ui.view.CourseMoreRenameLayoutView;
import com.velmeren.room.TKRoomManager;

import app.adapter.BaseRecyclerAdapter;
import app.adapter.DocListAdapter;
import app.classroom.FeatureFlags;
import app.classroom.RoomConfig;
import app.classroom.RoomState;
import app.data.ChatPrefs;
import app.data.UserActionTracker;
import classroom.document.DocumentManager;
import app.util.DensityUtils;
import app.util.DeviceUtils;
import app.util.DialogUtils;
import app.util.RoomMessageListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click handler, as the rename/delete popup's listener, and as the adapter's
 * listener for changes to the in-use file and media.
 */
public class CourseDialogFragment extends DialogFragment implements View.OnClickListener, CourseMoreRenameLayoutView.RenameActionListener, DocListAdapter.OnDocChangeListener {

    private ConstraintLayout courseLayout, titleLayout, titleSearchLayout;
    private ConstraintLayout useCourseLayout;
    private View rootView;
    private ImageView addIcon, arrowIcon, useDel1Icon, useDel2Icon, clearSearchIcon, searchIcon;
    private ImageView useDoc2Icon, useDoc1Icon, emptyIcon;
    private TextView useTitle, useDoc1Text, useDoc2Text, emptyText, searchCommitText, searchCancelText, searchResultText, uploadText;
    private EditText searchEdit;
    private LinearLayout emptyLayout;
    private RecyclerView courseList;
    private LinearLayoutManager layoutManager;
    private DocListAdapter adapter;
    /**
     * Replaced by refreshDocList and performSearch, and cleared in place when search mode opens or
     * closes; item and in-use clicks look up entries here.
     */
    private List<ShareDoc> docs;
    /**
     * Captured by setBackgroundBitmap and handed to the adapter as a preview on the next
     * refreshDocList.
     */
    private Bitmap backgroundBitmap;

    private CourseDialogListener listener;
    private CourseMoreRenameLayoutView moreLayout;
    /**
     * Set when an item's more button is clicked, and read later by onDelete and onRename, so those
     * act on the last item whose popup was opened.
     */
    private ShareDoc mCurrentShareDoc;
    /**
     * When true, the in-use section is hidden and the down arrow is shown; onClick toggles it.
     */
    private boolean useExpanded = false;
    /**
     * Set just before closing the panel to open the add-course dialog, so onDestroyView does not
     * report onHide; onCreateView resets it.
     */
    private boolean switchingPage;
    /**
     * Computed in onCreateView and reused for the window height, the panel height and the list
     * height.
     */
    private int screenHeight;
    /**
     * Read from preferences in onActivityCreated and passed to the popup when it is first created.
     */
    private boolean guideShown;
    private int spareValue;
    /**
     * Volatile so a fully constructed instance is seen by every thread after the locked check in
     * getInstance.
     */
    private static volatile CourseDialogFragment INSTANCE;


    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both passed the outer check from creating two instances.
     * INSTANCE is never cleared here, so every call after the first returns the same object.
     */
    public static CourseDialogFragment getInstance() {
        if (INSTANCE == null) {
            synchronized (CourseDialogFragment.class) {
                if (INSTANCE == null) {
                    INSTANCE = new CourseDialogFragment();
                }
            }
        }

        return INSTANCE;
    }

    /**
     * Commits a removal of this fragment before super.show adds it again. Any exception from
     * either step is printed and swallowed, so a failed show leaves the panel hidden instead of
     * crashing the caller.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            manager.beginTransaction().remove(this).commit();
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards to onShow or onHide; does nothing while no listener is set.
     */
    public void dispatchVisibility(boolean isVisible) {
        if (isVisible) {
            if (listener != null) {
                listener.onShow();
            }
        } else {
            if (listener != null) {
                listener.onHide();
            }
        }
    }

    /**
     * Builds the adapter lazily, falling back to the config's document list when docs has not been
     * set yet. Later calls return the same adapter until refreshDocList replaces it for a
     * different context.
     */
    public DocListAdapter getOrCreateAdapter(Context context) {
        if (adapter == null) {
            if (docs == null) {
                docs = WhiteBoradConfig.getsInstance().getDocList();
            }
            adapter = new DocListAdapter(context, docs, R.layout.tk_class_course_item);
        }
        return adapter;
    }

    @Override
    public void onDelete() {
        // Deletion runs only after the user confirms in the dialog; cancelling leaves the popup
        // and the file as they are.
        DialogUtils.showExitStyleDialog(getActivity(), R.string.remind, getActivity().getString(R.string.sure_delect_file_media),
                new DialogUtils.DialogCallback() {
                    @Override
                    public void onOk(Dialog dialog) {
                        if (moreLayout != null) {
                            moreLayout.setVisibility(View.GONE);
                        }
                        // Media sharing stops only when the deleted item is media and its id
                        // matches the adapter's current media id.
                        if (mCurrentShareDoc.isMedia() && mCurrentShareDoc.getFileid() == adapter.getMediaId()) {
                            TKRoomManager.getInstance().stopShareMedia();
                        }
                        // Documents with filecategory 1 are deleted through DocumentManager with
                        // the id as a string. All others go through the room file deletion, which
                        // also receives the media flag and whether class has begun.
                        if (mCurrentShareDoc.getFilecategory() == 1) {
                            DocumentManager.getInstance().deleteDocument(RoomConfig.getInstance().getRoomId(),
                                    mCurrentShareDoc.getFileid() + "");
                        } else {
                            WhiteBoradConfig.getsInstance().delRoomFile(RoomConfig.getInstance().getRoomId(),
                                    mCurrentShareDoc.getFileid(), mCurrentShareDoc.isMedia(), RoomState.isClassBegin);
                        }
                    }
                });
    }

    /**
     * Sets the window geometry after the view exists, so screenHeight from onCreateView is already
     * known. Both branches of guideShown set the same width and height: full screen width, and
     * screenHeight less the navigation bar height on one device model.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Window window = getDialog().getWindow();
        getDialog().setCanceledOnTouchOutside(true);
        // A transparent background and a dimAmount of 0 leave the room behind the panel visible
        // and undimmed.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.dimAmount = 0.0f;
        guideShown = ChatPrefs.getBooleanPref(getActivity(), "courseFunctionGuide", false);
        
        if (guideShown) {
            windowParams.width = ScreenScale.getScreenWidth();
            windowParams.height = screenHeight;
            if ("MI PAD 4".equals(Build.MODEL) ){
                int navigationBarHeight = DeviceUtils.getNavigationBarHeight(getActivity());
                windowParams.height = windowParams.height - navigationBarHeight;
            }
            
        } else {
            windowParams.width = ScreenScale.getScreenWidth();
            windowParams.height = screenHeight;
            if ("MI PAD 4".equals(Build.MODEL) ){
                int navigationBarHeight = DeviceUtils.getNavigationBarHeight(getActivity());
                windowParams.height = windowParams.height - navigationBarHeight;
            }
        }
        windowParams.windowAnimations = R.style.three_popup_animation;
        // Assigning flags replaces any flags the window had. FLAG_NOT_TOUCH_MODAL lets touches
        // outside the window reach the windows behind it.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        windowParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        window.setAttributes(windowParams);

    }

    @Override
    public void onClick(View view) {
        // Hands the listener to the add-course dialog and sets switchingPage before dismissing, so
        // the close is not reported as onHide.
        if (view.getId() == R.id.tk_iv_course_add || view.getId() == R.id.tk_tv_upload_file) {
            UserActionTracker.reportUserAction("android_tool_002");
            AddCourseDialog.getInstance().setListener(this.listener);
            switchingPage = true;
            dismiss();
            AddCourseDialog.getInstance().show(getFragmentManager(), AddCourseDialog.class.getName());
        } else if (view.getId() == R.id.tk_iv_course_search) {
            titleLayout.setVisibility(View.GONE);
            titleSearchLayout.setVisibility(View.VISIBLE);
            useTitle.setVisibility(View.GONE);
            useCourseLayout.setVisibility(View.GONE);
            arrowIcon.setVisibility(View.GONE);
            searchEdit.setText("");
            docs.clear();
            adapter.setKeyword("");
            updateEmptyState(true , 1);
            refreshDocList(getContext(), docs, 1);
            
        } else if (view.getId() == R.id.tv_course_search_cancle) {
            titleSearchLayout.setVisibility(View.GONE);
            titleLayout.setVisibility(View.VISIBLE);

            useTitle.setVisibility(View.VISIBLE);
            arrowIcon.setVisibility(View.VISIBLE);
            useCourseLayout.setVisibility(View.VISIBLE);
            docs.clear();
            adapter.setKeyword("");
            updateEmptyState(false , 0); 
            refreshDocList(getContext(), WhiteBoradConfig.getsInstance().getDocList(),0);
        } else if (view.getId() == R.id.tv_course_search_commit) {
            performSearch();
        } else if (view.getId() == R.id.tk_iv_course_clear_search) {
            searchEdit.setText("");
            adapter.setKeyword("");
            clearSearchIcon.setVisibility(View.GONE);
        } else if (view.getId() == R.id.page_iv_arrow || view.getId() == R.id.tk_tv_use) {
            // The toggle is ignored when neither the current file nor the current media has a
            // name, since the section would be empty.
            ShareDoc currentFileDoc = WhiteBoradManager.getInstance().getCurrentFileDoc();
            ShareDoc currentMediaDoc = WhiteBoradManager.getInstance().getCurrentMediaDoc();
            if (TextUtils.isEmpty(currentFileDoc.getFilename()) && TextUtils.isEmpty(currentMediaDoc.getFilename())) {
                return;
            }
            useExpanded = !useExpanded;
            arrowIcon.setImageResource(useExpanded ? R.drawable.tk_icon_course_xiala_default : R.drawable.tk_icon_course_up_default);
            useCourseLayout.setVisibility(useExpanded ? View.GONE : View.VISIBLE);
        } else if (view.getId() == R.id.tk_iv_use_del1) { // 删除文档
            // During class, only users with canDraw may remove the current document; before class
            // anyone reaching this button may.
            if (RoomState.isClassBegin) {
                if (!TKRoomManager.getInstance().getMySelf().canDraw) {
                    return;
                }
            }
            ShareDoc blankShareDoc = WhiteBoradManager.getInstance().getmBlankShareDoc();
            // Removing the current document means switching to the blank document. During class a
            // ShowPage message is published to all users, and before class the change stays local.
            if (RoomState.isClassBegin) {
                new JSONObject();
                JSONObject data = Packager.pageSendData(blankShareDoc);
                if (TKRoomManager.getInstance().getMySelf().canDraw) {
                    TKRoomManager.getInstance().pubMsg("ShowPage", "DocumentFilePage_ShowPage", "__all",
                            data.toString(), true, null, null);
                }
            } else {
                WhiteBoradConfig.getsInstance().localChangeDoc(blankShareDoc);
            }
            onDocChanged(blankShareDoc, WhiteBoradManager.getInstance().getCurrentMediaDoc());
            adapter.notifyDataSetChanged();
        } else if (view.getId() == R.id.tk_iv_use_del2) { // 删除媒体
            // During class, stopping media also requires canDraw.
            if (RoomState.isClassBegin) {
                if (!TKRoomManager.getInstance().getMySelf().canDraw) {
                    return;
                }
            }
            ShareDoc currentDoc = WhiteBoradManager.getInstance().getCurrentMediaDoc();
            String fileType = currentDoc.getFiletype();
            
            // For video files, the VideoWhiteboard message is also deleted. When full screen is
            // enabled, the FullScreen message is deleted too, with fullScreenType set to
            // stream_media.
            if (DialogUtils.isVideoFile(fileType)) {
                TKRoomManager.getInstance().stopShareMedia();
                TKRoomManager.getInstance().delMsg("VideoWhiteboard", "VideoWhiteboard", "__all",
                        null);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("fullScreenType", "stream_media");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (RoomState.fullScreenEnabled) {
                    TKRoomManager.getInstance().delMsg("FullScreen", "FullScreen", "__all",
                            jsonObject.toString());
                }
            } else {
                TKRoomManager.getInstance().stopShareMedia();
            }

            // An empty ShareDoc stands for "no media", so the in-use section keeps only the
            // current file.
            onDocChanged(WhiteBoradManager.getInstance().getCurrentFileDoc(), new ShareDoc());
            adapter.notifyDataSetChanged();
        } else if (view.getId() == R.id.tk_tv_use1) {

            // The tag is the file id set in onDocChanged, and the cast unboxes it. The loop does
            // not stop at a match, so with duplicate ids the last matching position is scrolled to
            // the top.
            for (int i = 0; i < docs.size(); i++) {
                if (docs.get(i).getFileid() == (long) useDoc1Text.getTag()) {
                    layoutManager.scrollToPositionWithOffset(i, 0);
                }
            }
        } else if (view.getId() == R.id.tk_tv_use2) {

            // Same lookup as for the first row, using the media id stored on the second row's tag.
            for (int i = 0; i < docs.size(); i++) {
                if (docs.get(i).getFileid() == (long) useDoc2Text.getTag()) {
                    layoutManager.scrollToPositionWithOffset(i, 0);
                }
            }

        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Scales the inflated layout to the screen before any child views are looked up.
        rootView = inflater.inflate(R.layout.tk_fragment_course_dialog, container, false);
        ScreenScale.scaleView(rootView, "CourseDialog" + rootView.getId());
        screenHeight = ScreenScale.getScreenHeight();
        String model = Build.MODEL;
        // One device model gets a fixed 96 pixels added to the screen height; the navigation bar
        // height is subtracted again wherever heights are applied.
        if ("MI PAD 4".equals(model) ){
            screenHeight = screenHeight + 96;
        }
        // A view created again after the add-course switch must report onHide normally when it
        // closes.
        switchingPage = false;

        courseLayout = rootView.findViewById(R.id.tk_cl_course);
        courseLayout.setBackgroundResource(R.color.tk_tv_course_bg);
        titleLayout = rootView.findViewById(R.id.cl_title1);
        titleSearchLayout = rootView.findViewById(R.id.cl_title2);
        useCourseLayout = rootView.findViewById(R.id.tk_cl_use_course);
        useCourseLayout.setBackgroundResource(R.drawable.tk_bg_b37f59c5_6);
        emptyLayout = rootView.findViewById(R.id.tk_ll_empty);
        emptyIcon = rootView.findViewById(R.id.tk_iv_empty);
        emptyText = rootView.findViewById(R.id.tk_tv_empty);
        useTitle = rootView.findViewById(R.id.tk_tv_use);
        useDoc1Icon = rootView.findViewById(R.id.tk_iv_use1);
        useDel1Icon = rootView.findViewById(R.id.tk_iv_use_del1);
        useDoc1Text = rootView.findViewById(R.id.tk_tv_use1);
        useDoc2Text = rootView.findViewById(R.id.tk_tv_use2);
        useDel2Icon = rootView.findViewById(R.id.tk_iv_use_del2);
        useDoc2Icon = rootView.findViewById(R.id.tk_iv_use2);
        arrowIcon = rootView.findViewById(R.id.page_iv_arrow);
        searchEdit = rootView.findViewById(R.id.tk_et_course);
        clearSearchIcon = rootView.findViewById(R.id.tk_iv_course_clear_search);
        searchCancelText = rootView.findViewById(R.id.tv_course_search_cancle);
        searchCommitText = rootView.findViewById(R.id.tv_course_search_commit);
        searchResultText = rootView.findViewById(R.id.tk_tv_course_search_result);
        addIcon = rootView.findViewById(R.id.tk_iv_course_add);
        // Only role 0 sees the add button.
        addIcon.setVisibility(TKRoomManager.getInstance().getMySelf().role == 0 ? View.VISIBLE : View.GONE);
        searchIcon = rootView.findViewById(R.id.tk_iv_course_search);
        uploadText = rootView.findViewById(R.id.tk_tv_upload_file);

        addIcon.setOnClickListener(this);
        arrowIcon.setOnClickListener(this);
        useDoc1Text.setOnClickListener(this);
        useDoc2Text.setOnClickListener(this);
        useTitle.setOnClickListener(this);
        useDel1Icon.setOnClickListener(this);
        useDel2Icon.setOnClickListener(this);
        clearSearchIcon.setVisibility(View.GONE);
        clearSearchIcon.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        searchCancelText.setOnClickListener(this);
        searchCommitText.setOnClickListener(this);
        uploadText.setOnClickListener(this);
        // Always consumes the touch. While the rename/delete popup is open, the first touch only
        // closes it; otherwise a touch outside the panel layout dismisses the dialog.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (moreLayout != null && moreLayout.getVisibility() == View.VISIBLE) {
                    moreLayout.setVisibility(View.GONE);
                    return true;
                } else {
                    boolean touchInsideView = DialogUtils.isTouchInsideView(event, courseLayout);

                    // 只有触摸坐标不在父视图内才关闭弹框
                    if (!touchInsideView) {
                        dismiss();
                    }

                    return true;
                }

            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Checking the current visibility avoids setting the same state on every keystroke.
            // The clear icon shows for non-empty text and hides when the text becomes empty.
            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())
                        && clearSearchIcon.getVisibility() != View.VISIBLE) {
                    clearSearchIcon.setVisibility(View.VISIBLE);

                } else if (TextUtils.isEmpty(s.toString())
                        && clearSearchIcon.getVisibility() != View.GONE) {
                    clearSearchIcon.setVisibility(View.GONE);
                }
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                // The keyboard search action hides the keyboard and runs the search. Any other
                // action that carries an Enter key event is consumed without searching; everything
                // else is left to the default handling.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    DensityUtils.hideKeyboard(getContext(), searchEdit);
                    performSearch();
                    return true;
                } else if (keyEvent != null) {
                    return keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER;
                }
                return false;
            }
        });
        courseList = rootView.findViewById(R.id.tk_rv_course_list);
        layoutManager = new LinearLayoutManager(getContext());
        courseList.setLayoutManager(layoutManager);

        // On that one model, bottom padding of the scaled 48 plus the navigation bar height keeps
        // the last items above the navigation bar.
        if ("MI PAD 4".equals(model)){
            int navigationBarHeight = DeviceUtils.getNavigationBarHeight(getActivity());
            courseList.setPadding(0, 0, 0, ScreenScale.getScaleValueByWidth(48) + navigationBarHeight);
        }
        // Stretches the list from its top edge to the bottom of the screen height. For example,
        // with screenHeight 1200 and the list's top at y 180 in the window, the height becomes
        // 1020.
        courseList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] location = new int[2];
                courseList.getLocationInWindow(location);
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) courseList.getLayoutParams();
                // Set only on a change: setLayoutParams asks for another layout, which would run this again without end.
                if (layoutParams.height == screenHeight - location[1]) return;
                layoutParams.height = screenHeight - location[1];
                courseList.setLayoutParams(layoutParams);
            }
        });

        // refreshDocList creates the adapter when none exists, so adapter is non-null for the
        // listener calls that follow.
        updateEmptyState(false ,0);
        refreshDocList(getContext(), WhiteBoradConfig.getsInstance().getDocList(),0);
        adapter.setListener(this);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.Adapter recyclerAdapter, View v, final int position) {
                // Only the more button of an item opens the popup; other item clicks are ignored
                // here.
                if (v.getId() == R.id.tk_iv_course_more) {
                    mCurrentShareDoc = docs.get(position);
                    int[] location = new int[2];
                    View itemView = findItemView(courseList, position, (LinearLayoutManager) courseList.getLayoutManager());
                    // The item's view can be missing when it is not attached to the list; the
                    // popup is then not shown.
                    if (itemView == null) {
                        return;
                    }
                    itemView.getLocationOnScreen(location);

                    // The popup is created once and attached to the dialog window over the whole
                    // content; later clicks only show it again. onDestroyView drops it together
                    // with the window.
                    if (moreLayout == null) {
                        final Window window = getDialog().getWindow();
                        moreLayout = new CourseMoreRenameLayoutView(getActivity(),guideShown);
                        moreLayout.setDelectRenameLisitener(CourseDialogFragment.this);
                        window.addContentView(moreLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                    } else {
                        moreLayout.setVisibility(View.VISIBLE);
                    }
                    // The popup is placed by the more button's width plus 27 and by the item's top
                    // on screen.
                    int x = itemView.findViewById(R.id.tk_iv_course_more).getWidth() + 27;
                    int y = location[1];
                    moreLayout.setDialogLayout(x, y);
                    // The extension is cut at the last dot, so "notes.v2.pdf" becomes "notes.v2",
                    // and a name with no dot is passed whole. With an empty name the popup is
                    // positioned but setFilecategory is not called.
                    if (mCurrentShareDoc.getFilename() != null && mCurrentShareDoc.getFilename().length() > 0) {
                        String fileName;
                        String filename = mCurrentShareDoc.getFilename();
                        if (filename.lastIndexOf(".") >= 0) {
                            fileName = mCurrentShareDoc.getFilename().substring(0, mCurrentShareDoc.getFilename().lastIndexOf("."));
                            moreLayout.setFilecategory(mCurrentShareDoc.getUploadthirduserid(), mCurrentShareDoc.getFilecategory(), fileName);
                        } else {
                            moreLayout.setFilecategory(mCurrentShareDoc.getUploadthirduserid(), mCurrentShareDoc.getFilecategory(), mCurrentShareDoc.getFilename());
                        }

                    }

                }

            }
        });
        adapter.setKeyword("");
        return rootView;
    }

    /**
     * The keyboard is hidden even for an empty keyword, and the search then does nothing.
     */
    private void performSearch() {
        String keyword = searchEdit.getText().toString();
        DensityUtils.hideKeyboard(getContext(), searchEdit);

        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        // Filters the list returned by the config in place with a case-sensitive substring match.
        // After a removal, i steps back so the element that moved into slot i is checked next. For
        // example, with "a.pdf", "b.pdf" and "ab.ppt" and keyword "a", "b.pdf" is removed,
        // "ab.ppt" moves to index 1 and is kept, giving 2 results.
        docs = WhiteBoradConfig.getsInstance().getDocList();
        for (int i = 0; i < docs.size(); i++) {
            if (!docs.get(i).getFilename().contains(keyword)) {
                docs.remove(i);
                i--;
            }
        }
        // Type 2 marks search results: the empty notice appears only for 0 results, and the result
        // count stays visible.
        adapter.setKeyword(keyword);
        updateEmptyState(true,2);
        refreshDocList(getContext(), docs,2);
        searchResultText.setVisibility(View.VISIBLE);
        searchResultText.setText(buildResultText("" + docs.size()));
    }

    /**
     * Turns an adapter position into a child index by subtracting the first visible position. For
     * example, with the first visible position at 5 and 4 children, positions 5 to 8 map to
     * children 0 to 3, so position 7 gives child 2. getChildAt returns null for an index outside
     * the attached children, which the caller checks.
     */
    private View findItemView(RecyclerView list, int pos, LinearLayoutManager manager) {
        int firstPosition = manager.findFirstVisibleItemPosition();
        int lastPosition = firstPosition + list.getChildCount() - 1;
        DocListAdapter listAdapter = (DocListAdapter) list.getAdapter();
        if (listAdapter == null) {
            return null;
        }
        if (pos < firstPosition || pos > lastPosition) {
            return list.getChildAt(pos);
        }
        return list.getChildAt(pos - firstPosition);
    }

    /**
     * Users other than role 0 never see the empty icon, text or upload link. For role 0,
     * empty=true selects the search icon: type 1 hides it and uses the first search text, any
     * other type shows it with the second search text. empty=false shows the no-course icon and
     * text.
     */
    public void updateEmptyState(boolean empty ,int type) {
        if (TKRoomManager.getInstance().getMySelf().role != 0) {
            emptyIcon.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
            uploadText.setVisibility(View.GONE);
            return;
        }
        emptyIcon.setImageResource(empty ? R.drawable.tk_cloud_search_none : R.drawable.tk_course_none);
        emptyIcon.setVisibility(empty && type ==1 ?View.GONE :View.VISIBLE);
        emptyText.setText(empty ? (type ==1?R.string.tk_not_search_course1 :R.string.tk_not_search_course) : R.string.tk_not_course);
        // 平板显示添加id
        if (DialogUtils.isLargeScreen(getContext())) {
            uploadText.setVisibility(empty ? View.GONE : View.VISIBLE);
        }else {
            uploadText.setVisibility(View.GONE);
        }
    }

    /**
     * Formats the result text with the current docs size and colours the first occurrence of key
     * in it. For example, with key "3" the span covers that "3" in the formatted text.
     */
    public SpannableString buildResultText(String key) {
        String resultText = getString(R.string.tk_tv_course_result, docs.size());
        SpannableString text = new SpannableString(resultText);
        ForegroundColorSpan span = new ForegroundColorSpan(getContext().getResources().getColor(R.color.tk_course_state));
        text.setSpan(span, resultText.indexOf(key), resultText.indexOf(key) + key.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return text;
    }

    public void refreshDocList(Context context, List<ShareDoc> docList, int type) {
        // The in-use section is refreshed first, from the whiteboard manager's current file and
        // media, whatever list is passed in.
        onDocChanged(WhiteBoradManager.getInstance().getCurrentFileDoc(), WhiteBoradManager.getInstance().getCurrentMediaDoc()); // 刷新当前使用课件
        docs = docList;
        // The adapter shows the sorted list, while docs keeps the list as passed in.
        List<ShareDoc> sortedDocList = SortFileUtil.getInstance().toSort(1, false, docList, true);
        // 列表判空显示无课件,设置课件列表数据
        if (adapter == null || adapter.context != getContext()) {
            adapter = new DocListAdapter(getContext(), sortedDocList, R.layout.tk_class_course_item);
        } else {
            if (adapter.getDocs() != this.docs) {
                adapter.getDocs().clear();
                adapter.getDocs().addAll(sortedDocList);
            }
        }
        if (backgroundBitmap != null) adapter.setPreviewBitmap(backgroundBitmap);

        // The adapter is attached only while the list has none, so later refills reach the list
        // through notifyDataSetChanged.
        if (courseList != null && courseList.getAdapter() == null)
            courseList.setAdapter(adapter);

        // 保证退出搜索时正常显示列表
        if (type != 2 && searchResultText != null) {
            searchResultText.setVisibility(View.GONE);
        }


        adapter.notifyDataSetChanged();
        // The empty notice appears only on large screens. For role 0, and for role 2 when student
        // upload is allowed, it shows when the sorted list has at most 1 item outside search, or 0
        // items in search results (type 2). For example, a single item shows the notice outside
        // search but not in search results. Every other role, and any phone, hides it.
        if (emptyLayout != null) {
            if (DialogUtils.isLargeScreen(context)) { // 平板显示添加id
                if (TKRoomManager.getInstance().getMySelf().role == 0)
                    emptyLayout.setVisibility(sortedDocList.size() > (type ==2 ?0 :1) ? View.GONE : View.VISIBLE);
                else if (TKRoomManager.getInstance().getMySelf().role == 4)
                    emptyLayout.setVisibility(View.GONE);
                else if (TKRoomManager.getInstance().getMySelf().role == 2) {
                    if (FeatureFlags.isStudentUploadAllowed()) {
                        emptyLayout.setVisibility(sortedDocList.size() > (type ==2 ?0 :1) ? View.GONE : View.VISIBLE);
                    } else emptyLayout.setVisibility(View.GONE);
                } else emptyLayout.setVisibility(View.GONE);
            }// 手机不显示
            else emptyLayout.setVisibility(View.GONE);

        }

        // Role 4 never gets the upload link beside a visible empty notice.
        if(emptyLayout !=null  && emptyLayout.getVisibility() ==View.VISIBLE && TKRoomManager.getInstance().getMySelf().role == 4){
            uploadText.setVisibility(View.GONE);
        }
    }


    public void setListener(CourseDialogListener listener) {
        this.listener = listener;
    }


    /**
     * Returns before the views exist, so calls made before onCreateView are ignored.
     */
    @Override
    public void onDocChanged(ShareDoc fileDoc, ShareDoc mediaDoc) {
        if (useDoc2Text == null) {
            return;
        }
        // A media id of -1 in the adapter means no media is in use, so any media passed in is
        // replaced by an empty one.
        if (adapter != null && adapter.getMediaId() == -1) {
            mediaDoc = new ShareDoc();
        }

        // Counts the named items. For example, a named file with no media name gives 1, and both
        // named give 2.
        int count = 0;
        if (TextUtils.isEmpty(fileDoc.getFilename())) {
            if (TextUtils.isEmpty(mediaDoc.getFilename())) {
                count = 0;
            } else {
                count = 1;
            }
        } else {
            if (TextUtils.isEmpty(mediaDoc.getFilename())) {
                count = 1;
            } else {
                count = 2;
            }
        }
        if (useTitle != null && getActivity() != null)
            useTitle.setText(getActivity().getString(R.string.tk_course_use1, count));
        // With nothing in use, the section is hidden and the rows keep whatever they showed
        // before.
        if (count == 0) {
            arrowIcon.setImageResource(R.drawable.tk_icon_xiala_default);
            useCourseLayout.setVisibility(View.GONE);
            return;
        }
        useDoc2Text.setVisibility(count == 2 ? View.VISIBLE : View.GONE);
        useDoc2Icon.setVisibility(count == 2 ? View.VISIBLE : View.GONE);
        // Row 1 shows the file when it has a name, otherwise the media. Its tag holds the matching
        // id, which the row's click uses to scroll the list.
        useDoc1Text.setTag(TextUtils.isEmpty(fileDoc.getFilename()) ? mediaDoc.getFileid() : fileDoc.getFileid());
        useDoc1Text.setText(TextUtils.isEmpty(fileDoc.getFilename()) ? mediaDoc.getFilename() : fileDoc.getFilename());
        // A file id of 0 replaces row 1's text with the share_pad string; the tag keeps the id set
        // above.
        if (0L == fileDoc.getFileid()) {
            useDoc1Text.setText(R.string.share_pad);
        }
        // The audio icon is used only when row 1 holds non-video media; otherwise the document
        // icon is used.
        useDoc1Icon.setImageResource(
                TextUtils.isEmpty(fileDoc.getFilename()) && !DialogUtils.isVideoFile(mediaDoc.getFiletype())
                        ? R.drawable.tk_ic_course_mp3_use : R.drawable.tk_ic_course_use);
        // Row 2 is used only when both a file and media are in use, and it always shows the media.
        if (count == 2) { // 文档和媒体同存在
            useDoc2Text.setTag(mediaDoc.getFileid());
            useDoc2Text.setText(mediaDoc.getFilename());
            useDoc2Icon.setImageResource(DialogUtils.isVideoFile(mediaDoc.getFiletype()) ? R.drawable.tk_ic_course_use
                    : R.drawable.tk_ic_course_mp3_use);

        }


    }

    /**
     * Captures the drawing layout as a bitmap; it reaches the adapter on the next refreshDocList.
     */
    public void setBackgroundBitmap(RelativeLayout drawLayout) {
        backgroundBitmap = RoomMessageListener.captureView(drawLayout);
    }

    /**
     * The original file type is appended back, so "notes" for a pdf becomes "notes.pdf". An empty
     * name renames nothing, but the popup still closes and the dialog is dismissed.
     */
    @Override
    public void onRename(String name) {
        if (!TextUtils.isEmpty(name)) {
            DocumentManager.getInstance().renameFile(mCurrentShareDoc.getFileid(), name + "." + mCurrentShareDoc.getFiletype());

        }
        moreLayout.setVisibility(View.GONE);
        dismiss();
    }

    /**
     * True shows the panel layout and false hides it, leaving other views added to the window
     * visible.
     */
    @Override
    public void onRenameStateChanged(boolean replaceGuide) {
        courseLayout.setVisibility(replaceGuide ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs on every resume, so the panel size follows the current screen size. The width is
     * 442/1024 of the screen width: 442 on a 1024-wide screen and 884 on a 2048-wide one. The
     * height uses screenHeight less the navigation bar on one device model.
     */
    @Override
    public void onResume() {
        super.onResume();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)courseLayout.getLayoutParams();
        layoutParams.width = ScreenScale.getScreenWidth() * 442/1024;
        layoutParams.height = screenHeight;
       
        if ("MI PAD 4".equals(Build.MODEL) ){
            int navigationBarHeight = DeviceUtils.getNavigationBarHeight(getActivity());
            layoutParams.height = layoutParams.height - navigationBarHeight;
        }
        courseLayout.setLayoutParams(layoutParams);
        // The function guide is added while the preference is unset, except for role 4. The post
        // defers this until after layout, so courseLayout and searchIcon report real top offsets,
        // and the guide is placed at their sum.
        if (!ChatPrefs.getBooleanPref(getActivity(), "courseFunctionGuide", false)) {
            if (TKRoomManager.getInstance().getMySelf().role == 4 ) return;
            searchIcon.post(new Runnable() {
                @Override
                public void run() {
                    Window window = getDialog().getWindow();
                    CourseFunctionGuide guide = new CourseFunctionGuide(getActivity(), courseLayout.getTop() + searchIcon.getTop());
                    window.addContentView(guide, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    guide.setOnDismisslistener(new CourseFunctionGuide.OnDismissListener() {
                        @Override
                        public void onDismiss() {

                        }
                    });
                }
            });
        }
    }

    /**
     * Sets the dialog style before the dialog is created; calling it later would have no effect on
     * the dialog.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(STYLE_NO_TITLE, R.style.Base_AlertDialog);

    }

    /**
     * The popup belonged to the destroyed window, so it is dropped and built again on the next
     * more click. onHide is skipped when the close was a switch to the add-course dialog.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        moreLayout = null;
        if (listener != null && !switchingPage) {
            listener.onHide();
        }
    }

    /**
     * Dismisses only while attached to a fragment manager. The state-loss variant does not throw
     * when called after the activity has saved its state.
     */
    @Override
    public void dismiss() {
        if (getFragmentManager() != null) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * Callbacks to the host: dispatchVisibility reports onShow and onHide, and onDestroyView
     * reports onHide when the panel closes.
     */
    public interface CourseDialogListener {

        void onShow();

        void onHide();

        void onRefresh();

        void onExpand();
    }

}
