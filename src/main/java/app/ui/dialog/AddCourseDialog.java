/*
 * Shows a bottom-right, full-height panel that lists cloud catalog entries from DocumentManager.
 * It supports folder navigation, keyword search, paged loading and batch selection that binds the
 * chosen files and courses. The dialog registers itself as DocumentManager's listener in
 * onCreateView. Navigation, search, refresh and load-more all issue getCatalog requests, and their
 * replies come back through onCatalogLoaded or onCatalogError, which merge rows into courseList
 * and redraw the adapter. These paths share the paging cursor (keyword), searchKeyword,
 * currentFolderId and the folder stack; an empty cursor makes the next reply replace the list
 * instead of appending.
 */
package app.ui.dialog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import android.content.DialogInterface;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.BaseRecyclerAdapter;
import app.adapter.CloudFileAdapter;
import app.classroom.FeatureFlags;
import classroom.document.DocumentManager;
import app.model.StreamStatsBean;
import app.util.DensityUtils;
import app.util.DeviceUtils;

import com.classroomsdk.tools.ScreenScale;
import com.zalnotra.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

/** 课程选择对话框 */
public class AddCourseDialog extends DialogFragment
        implements View.OnClickListener, DocumentManager.DocumentListener, OnRefreshLoadMoreListener {

    private TextView titleText;
    private TextView commitSearchText;
    private TextView cancelSearchText;
    private EditText searchEdit;
    private RecyclerView courseRecyclerView;
    /**
     * Built in onCreateView over courseList; every change to courseList in this class is followed
     * by notifyDataSetChanged on it.
     */
    private CloudFileAdapter courseAdapter;
    private ConstraintLayout titleLayout;
    private LinearLayout emptyLayout;
    private SmartRefreshLayout refreshLayout;
    private ProgressBar loadingProgress;
    private View backgroundView;
    private ImageView closeButton;
    private ImageView clearSearchButton;
    private ImageView selectAllButton;
    private TextView selectAllText;
    private TextView searchResultText;
    private TextView selectText;
    private TextView albumText;
    private TextView photoText;
    private TextView cloudText;
    // 分页加载的起始位置（最后一项的类型_id）
    private String keyword;
    // 当前页面文件列表
    private List<StreamStatsBean> courseList;
    // 每页请求数量
    private int pageSize = 10;
    // 文件列表点击进去的的文件id
    private List<String> folderIds;
    // 文件列表点击进去的的文件名
    private List<String> folderNames;
    // 当前所在文件夹id
    private String currentFolderId;
    //  批量选择
    private boolean selectMode;
    /**
     * Mirrors the select-all state; per-row taps reset it when a row is deselected and set it when
     * every row becomes selected.
     */
    private boolean allSelected;
    /**
     * Peer ids of selected entries whose getCurrentDelay is "fileinfo"; selectedCourseIds holds
     * the peer ids of all other selected entries, and both go to bindDocuments together.
     */
    private List<String> selectedFileIds;
    private List<String> selectedCourseIds;
    private ConstraintLayout cloudButtonLayout;
    /**
     * Committed search term reused by refresh and load-more so later pages stay filtered; empty
     * means unfiltered.
     */
    private String searchKeyword;
    /**
     * Set only when back is pressed at the root folder; onDestroyView passes it to
     * CourseDialogFragment.dispatchVisibility and then resets it.
     */
    private boolean exitOnBack = false;
    /**
     * Holds the select label's text while selection mode shows the done label, so leaving
     * selection mode can restore it.
     */
    private CharSequence selectLabel;

    /**
     * The selection and folder-stack lists are created once per instance; onDestroyView clears
     * them instead of replacing them, so they carry over when the view is recreated.
     */
    public AddCourseDialog() {
        selectedFileIds = new ArrayList<>();
        folderIds = new ArrayList<>();
        folderNames = new ArrayList<>();
        selectedCourseIds = new ArrayList<>();
    }

    private static volatile AddCourseDialog instance = null;

    /**
     * Lazily creates one shared instance with double-checked locking; volatile makes the reference
     * assigned inside the synchronized block visible to other threads.
     */
    public static AddCourseDialog getInstance() {
        if (instance == null) {
            synchronized (AddCourseDialog.class) {
                if (instance == null) {
                    instance = new AddCourseDialog();
                }
            }
        }
        return instance;
    }

    /**
     * At the root (empty stack) this flags exitOnBack and closes. Otherwise it pops one level and
     * loads the new top, or the root when the stack becomes empty. Example: stack [A, B] pops B
     * and requests A's first page; stack [A] pops A and requests the root with folder id "".
     */
    private void goBackFolder() {
        if (folderIds.size() == 0) {
            exitOnBack = true;
            dismiss();
        } else {
            // Clearing the input hides the clear button through the text watcher and makes
            // onCatalogLoaded hide the result count.
            searchEdit.setText("");
            // 点击返回按钮时
            folderIds.remove(folderIds.size() - 1);
            folderNames.remove(folderNames.size() - 1);
            // An empty cursor makes the reply replace the current rows instead of being appended.
            keyword = "";
            if (folderIds.size() > 0) {
                closeButton.setImageResource(R.drawable.tk_show);
                currentFolderId = folderIds.get(folderIds.size() - 1);
                titleText.setText(folderNames.get(folderNames.size() - 1));
                DocumentManager.getInstance()
                        .getCatalog("", keyword, pageSize, currentFolderId);
            } else {
                currentFolderId = "";
                closeButton.setImageResource(R.drawable.tk_cloud_disk_close);
                titleText.setText(R.string.tk_cloud_disk);
                DocumentManager.getInstance().getCatalog("", keyword, pageSize, "");
            }
        }
    }

    /**
     * Returns to the root folder with no search and no paging cursor; used before the first load
     * and when the view is destroyed.
     */
    private void resetSearchState() {
        keyword = "";
        currentFolderId = "";
        searchKeyword = "";
        folderIds.clear();
        folderNames.clear();
    }

    /**
     * Empty input is ignored. Otherwise the shown rows are cleared and the spinner shown while the
     * first page for the term loads within the current folder. The term is stored in searchKeyword
     * so refresh and load-more keep filtering.
     */
    private void startSearch() {
        String str = searchEdit.getText().toString();
        if (TextUtils.isEmpty(str)) {
            return;
        }
        cancelSearchText.setVisibility(View.VISIBLE);
        courseAdapter.setKeyword(str);
        courseList.clear();
        courseAdapter.notifyDataSetChanged();
        loadingProgress.setVisibility(View.VISIBLE);
        searchKeyword = str;
        keyword = "";
        DocumentManager.getInstance()
                .getCatalog(str, keyword, pageSize, currentFolderId);
    }

    /**
     * Removes this fragment in its own transaction before showing it, so the shared instance can
     * be shown again. Any exception from either step is printed and swallowed, leaving the dialog
     * unshown.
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
     * The cursor is built from the last row as getCurrentDelay + "_" + getPeerId; a last row of
     * type "fileinfo" with peer id "42" gives "fileinfo_42". A non-empty cursor makes
     * onCatalogLoaded append, and an empty list falls back to the first page.
     */
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        if (courseList.size() > 0) {
            keyword = courseList.get(courseList.size() - 1).getCurrentDelay() + "_" + courseList.get(courseList.size() - 1).getPeerId();
        } else {
            keyword = "";
        }
        DocumentManager.getInstance()
                .getCatalog(searchKeyword, keyword, pageSize, currentFolderId);
    }

    /**
     * Called once DocumentManager reports that a bind request completed.
     */
    @Override
    public void onBound() {
        dismiss();
    }

    /**
     * Stops both refresh indicators. A page shorter than pageSize (for example 7 of 10) marks the
     * end so load-more stops. With an empty cursor the page replaces courseList, otherwise it is
     * appended.
     */
    @Override
    public void onCatalogLoaded(List<StreamStatsBean> list, int size) {
        if (!FeatureFlags.isCourseListShown()) {
            return;
        }
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        if (list.size() < pageSize) {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
        if (TextUtils.isEmpty(keyword)) {
            courseList.clear();
        }

        courseList.addAll(list);
        // selectAll only appends ids, so the lists are cleared first; otherwise ids from earlier
        // pages would be added twice when a new page arrives under select-all.
        if (selectAllButton.isSelected()) {
            selectedFileIds.clear();
            selectedCourseIds.clear();
            selectAll(true);
        }
        if (courseList.size() == 0) {
            courseRecyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            selectText.setVisibility(View.GONE);
        } else {
            selectText.setVisibility(View.VISIBLE);
            courseRecyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
            searchResultText.setVisibility(View.VISIBLE);
            // When the server reports size 0 but rows remain, as with an empty appended page, the
            // previous count text is kept.
            if (size > 0 || courseList.size() == 0) {
                searchResultText.setText(highlightKeyword(getString(R.string.tk_tv_course_result, size), String.valueOf(size)));
            }
        } else {
            searchResultText.setVisibility(View.GONE);
        }

        courseAdapter.notifyDataSetChanged();
        loadingProgress.setVisibility(View.GONE);
    }

    /**
     * When selected is true, every row is marked active and its peer id is sorted into the file or
     * course list by whether getCurrentDelay equals "fileinfo". Callers clear both lists first
     * because this only appends. When selected is false, only the id lists are cleared and the
     * rows' active flags stay as they were.
     */
    public void selectAll(boolean selected) {
        allSelected = selected;
        courseAdapter.enableSelection(allSelected);
        if (allSelected) {
            for (StreamStatsBean data : courseList) {
                data.setActive(true);
                if (data.getCurrentDelay().equals("fileinfo")) {
                    selectedFileIds.add(data.getPeerId());
                } else {
                    selectedCourseIds.add(data.getPeerId());
                }
            }
        } else {
            selectedFileIds.clear();
            selectedCourseIds.clear();
        }
        courseAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        keyword = "";
        DocumentManager.getInstance()
                .getCatalog(searchKeyword, keyword, pageSize, currentFolderId);
    }

    /**
     * Colours the first occurrence of keyword, which is expected to occur in content. For content
     * "Found 12" and keyword "12", the span covers indices 6 to 8.
     */
    public SpannableString highlightKeyword(String content, String keyword) {
        int highlightColor = getResources().getColor(R.color.tk_course_state);
        SpannableString spannableString = new SpannableString(content);
        spannableString.setSpan(new ForegroundColorSpan(highlightColor),
                content.indexOf(keyword), content.indexOf(keyword) + keyword.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    /**
     * Receives the album and photo button taps as onExpand and onRefresh; these taps are ignored
     * while it is null.
     */
    private CourseDialogFragment.CourseDialogListener listener;

    public void setListener(CourseDialogFragment.CourseDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Makes the window transparent with no dim behind it. The width is 442/1024 of the screen
     * width (2048 px gives 884) at full screen height, docked bottom-right.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Window window = getDialog().getWindow();
        getDialog().setCanceledOnTouchOutside(true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 背景纯透明;
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0;// 背景透明度（0-1，0表示背后全透明，1表示后面背景全黑）

        lp.width =   ScreenScale.getScreenWidth() * 442 / 1024;
        lp.height =   ScreenScale.getScreenHeight();
        // For this one device model, the height is the screen height minus the navigation bar plus
        // 96 px; a 1600 px screen with a 130 px bar gives 1566.
        if ("MI PAD 4".equals(Build.MODEL)) {
            int navigationBarHeight = DeviceUtils.getNavigationBarHeight(getActivity());
            int usableHeight = ScreenScale.getScreenHeight() - navigationBarHeight;
            int height = usableHeight + 96;
            lp.height = height;
        }

        lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;// 根据所在位置来确定Gravity的常量值
        window.setAttributes(lp);
        // The feature flag hides the list widgets with INVISIBLE, so the layout still keeps their
        // space.
        if (!FeatureFlags.isCourseListShown()) {
            courseRecyclerView.setVisibility(View.INVISIBLE);
            cloudText.setVisibility(View.INVISIBLE);
            selectText.setVisibility(View.INVISIBLE);
            titleText.setVisibility(View.INVISIBLE);
            titleLayout.setVisibility(View.INVISIBLE);
            loadingProgress.setVisibility(View.INVISIBLE);
            backgroundView.setVisibility(View.INVISIBLE);
        } else {
            courseRecyclerView.setVisibility(View.VISIBLE);
            cloudText.setVisibility(View.VISIBLE);
            selectText.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.VISIBLE);
            backgroundView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tk_iv_cloud_close) {
            goBackFolder();
        } else if (id == R.id.tk_tv_cloud_select_all || id == R.id.tk_iv_cloud_select_all) {
            boolean selected = !allSelected;
            selectAllButton.setSelected(selected);
            selectedFileIds.clear();
            selectedCourseIds.clear();
            selectAll(selected);
        } else if (id == R.id.tk_tv_cloud_select) {
            selectMode = !selectMode;
            if (selectMode) {
                cloudButtonLayout.setVisibility(View.GONE);
                courseAdapter.setSelectionMode(true);
                courseAdapter.notifyDataSetChanged();
                closeButton.setVisibility(View.GONE);
                titleLayout.setVisibility(View.GONE);
                selectAllButton.setVisibility(View.VISIBLE);
                selectAllText.setVisibility(View.VISIBLE);
                selectLabel = selectText.getText();
                selectText.setText(R.string.tk_cloud_success);
            } else {
                DocumentManager.getInstance().bindDocuments(selectedFileIds.toArray(), selectedCourseIds.toArray());
                selectAllButton.setSelected(false);
                selectedFileIds.clear();
                selectedCourseIds.clear();
                titleLayout.setVisibility(View.VISIBLE);
                cloudButtonLayout.setVisibility(View.VISIBLE);
                allSelected = false;
                for (StreamStatsBean data : courseList) {
                    data.setActive(false);
                }
                courseAdapter.setSelectionMode(false);
                courseAdapter.notifyDataSetChanged();
                closeButton.setVisibility(View.VISIBLE);
                selectText.setText(selectLabel);
            }
        } else if (id == R.id.tk_tv_cloud_album) {
            if (listener != null) {
                listener.onExpand();
            }
        } else if (id == R.id.tk_tv_cloud_photo) {
            if (listener != null) {
                listener.onRefresh();
            }
        } else if (id == R.id.tk_iv_course_clear_search) {
            searchEdit.setText("");
            keyword = "";
            searchKeyword = "";
            courseAdapter.setKeyword("");
            clearSearchButton.setVisibility(View.GONE);
        } else if (id == R.id.tv_course_search_cancle) {
            searchEdit.setText("");
            keyword = "";
            searchKeyword = "";
            courseAdapter.setKeyword("");
            DocumentManager.getInstance().getCatalog("", keyword, pageSize, currentFolderId);
            cancelSearchText.setVisibility(View.GONE);
        } else if (id == R.id.tv_course_search_commit) {
            startSearch();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Base_AlertDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tk_fragment_add_course_dialog, container, false);
        ScreenScale.scaleView(view, "AddCourseDialog" + view.getId());
        // The listener is registered before any getCatalog call so that replies reach this dialog.
        DocumentManager.getInstance().setListener(this);
        view.setBackgroundResource(R.color.tk_tv_course_bg);
        closeButton = view.findViewById(R.id.tk_iv_cloud_close);
        clearSearchButton = view.findViewById(R.id.tk_iv_course_clear_search);
        selectAllButton = view.findViewById(R.id.tk_iv_cloud_select_all);
        selectAllButton.setSelected(false);
        titleText = view.findViewById(R.id.tv_title);
        selectAllText = view.findViewById(R.id.tk_tv_cloud_select_all);
        selectText = view.findViewById(R.id.tk_tv_cloud_select);

        loadingProgress = view.findViewById(R.id.tk_pb_loadding);

        cancelSearchText = view.findViewById(R.id.tv_course_search_cancle);
        cancelSearchText.setVisibility(View.GONE);
        commitSearchText = view.findViewById(R.id.tv_course_search_commit);
        searchResultText = view.findViewById(R.id.tk_tv_course_search_result);
        courseRecyclerView = view.findViewById(R.id.tk_rv_course_list);
        titleLayout = view.findViewById(R.id.cl_title2);
        refreshLayout = view.findViewById(R.id.tk_srl_course_list);
        emptyLayout = view.findViewById(R.id.tk_ll_empty);
        cloudButtonLayout = view.findViewById(R.id.tk_cl_cloud_bt);
        albumText = view.findViewById(R.id.tk_tv_cloud_album);
        photoText = view.findViewById(R.id.tk_tv_cloud_photo);
        cloudText = view.findViewById(R.id.tk_tv_cloud);
        backgroundView = view.findViewById(R.id.view_bg);
        searchEdit = view.findViewById(R.id.tk_et_course);

        commitSearchText.setOnClickListener(this);
        cancelSearchText.setOnClickListener(this);
        clearSearchButton.setVisibility(View.GONE);
        clearSearchButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        selectAllText.setOnClickListener(this);
        selectText.setOnClickListener(this);
        albumText.setOnClickListener(this);
        photoText.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        courseRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        refreshLayout.setOnRefreshLoadMoreListener(this);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));

        // Shows the clear button while the input is non-empty and hides it when empty; the
        // visibility checks skip redundant updates.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!TextUtils.isEmpty(editable.toString()) && AddCourseDialog.this.clearSearchButton.getVisibility() != View.VISIBLE) {
                    AddCourseDialog.this.clearSearchButton.setVisibility(View.VISIBLE);
                } else if (TextUtils.isEmpty(editable.toString()) && AddCourseDialog.this.clearSearchButton.getVisibility() != View.GONE) {
                    AddCourseDialog.this.clearSearchButton.setVisibility(View.GONE);
                }
            }
        });
        // The IME search action hides the keyboard and runs a search. A raw Enter key event is
        // consumed without searching.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    DensityUtils.hideKeyboard(getContext(), searchEdit);
                    startSearch();
                    return true;
                } else if (event != null) {
                    return event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
                }
                return false;
            }
        });
        // Starts each view at the root with no cursor, so the first request lists the root folder.
        resetSearchState();

        DocumentManager.getInstance().getCatalog("", keyword, pageSize, currentFolderId);
        courseList = new ArrayList<>();
        courseAdapter = new CloudFileAdapter(getContext(), courseList, R.layout.tk_search_course_item);
        courseAdapter.setKeyword("");
        // Rows of type "fileinfo" are files and all other rows are opened as folders. In selection
        // mode a tap toggles the row; selecting the last unselected row turns on select-all once
        // the selected count equals the row count (9 of 10 selected plus one tap gives 10 == 10).
        // Outside selection mode a file is bound immediately and a folder is entered.
        courseAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.Adapter holder, View view, int position) {
                if (courseList.get(position).getCurrentDelay().equals("fileinfo")) {
                    if (selectMode) {
                        ImageView selectedImageView = view.findViewById(R.id.iv_select_course);
                        selectedImageView.setSelected(!selectedImageView.isSelected());
                        if (selectedFileIds.contains(courseList.get(position).getPeerId())) {
                            selectedFileIds.remove(courseList.get(position).getPeerId());
                            allSelected = false;
                            selectAllButton.setSelected(allSelected);
                            courseList.get(position).setActive(false);
                        } else {
                            selectedFileIds.add(courseList.get(position).getPeerId());
                            courseList.get(position).setActive(true);
                            if ((selectedFileIds.size() + selectedCourseIds.size()) == courseList.size() && !selectAllButton.isSelected()) {
                                allSelected = true;
                                selectAllButton.setSelected(allSelected);
                                courseList.get(position).setActive(true);
                            }
                        }
                    } else {
                        // Uses the shared id lists as a one-item batch and clears them right after
                        // the bind.
                        selectedFileIds.add(courseList.get(position).getPeerId());
                        DocumentManager.getInstance().bindDocuments(selectedFileIds.toArray(), selectedCourseIds.toArray());
                        selectedFileIds.clear();
                        selectedCourseIds.clear();
                    }
                } else {
                    if (selectMode) {
                        ImageView selectedImageView = view.findViewById(R.id.iv_select_course);
                        selectedImageView.setSelected(!selectedImageView.isSelected());
                        if (selectedCourseIds.contains(courseList.get(position).getPeerId())) {
                            selectedCourseIds.remove(courseList.get(position).getPeerId());
                            allSelected = false;
                            courseList.get(position).setActive(false);
                            selectAllButton.setSelected(allSelected);
                        } else {
                            selectedCourseIds.add(courseList.get(position).getPeerId());
                            courseList.get(position).setActive(true);
                            if ((selectedFileIds.size() + selectedCourseIds.size()) == courseList.size() && !selectAllButton.isSelected()) {
                                allSelected = true;
                                selectAllButton.setSelected(allSelected);
                                courseList.get(position).setActive(true);
                            }
                        }
                    } else {
                        // Entering a folder resets the cursor and search, pushes the folder's id
                        // and name, and clears the rows so its first page replaces them.
                        keyword = "";
                        searchKeyword = "";
                        closeButton.setImageResource(R.drawable.tk_show);
                        currentFolderId = courseList.get(position).getPeerId();
                        folderIds.add(courseList.get(position).getPeerId());
                        folderNames.add(courseList.get(position).getNickName());
                        titleText.setText(folderNames.get(folderNames.size() - 1));
                        loadingProgress.setVisibility(View.VISIBLE);
                        DocumentManager.getInstance().getCatalog("", keyword, pageSize, currentFolderId);
                        courseList.clear();
                        courseAdapter.setKeyword("");
                        courseAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        courseRecyclerView.setAdapter(courseAdapter);
        // Back goes up one folder instead of closing the dialog; it reacts only to ACTION_UP so
        // each press is handled once.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        goBackFolder();
                        return true;
                    }
                }
                return false;
            }
        });
        return view;
    }

    /**
     * Resets selection and navigation so the shared instance starts clean on its next show. It
     * then tells CourseDialogFragment whether the close came from back at the root.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismiss();
        allSelected = false;
        selectMode = false;
        selectedFileIds.clear();
        selectedCourseIds.clear();
        resetSearchState();
        CourseDialogFragment.getInstance().dispatchVisibility(exitOnBack);
        exitOnBack = false;
    }

    /**
     * Treats a failure as an empty page. With no cursor the list clears and the empty view shows;
     * with a cursor the existing rows stay and load-more is marked finished, because 0 < pageSize.
     */
    @Override
    public void onCatalogError(boolean b, String s) {
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
        loadingProgress.setVisibility(View.GONE);
        onCatalogLoaded(new ArrayList<>(), 0);
    }

    /**
     * Every dismiss path uses dismissAllowingStateLoss, so closing after the host has saved its
     * state does not throw.
     */
    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }
}
