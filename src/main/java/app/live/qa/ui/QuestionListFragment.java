/*
 * Shows one tab of the live question list, chosen by the listType argument (all, mine or
 * published), in a RecyclerView. Pages come from LiveQaApi.getQaList, and each pull-to-refresh
 * fetches the next page and inserts it above the rows already shown. Room events arriving through
 * the overridden on... callbacks append questions, attach answers or remove unpublished ones. Each
 * change is reflected in mCount and pushed to the TKLiveQAView tab when that view is present. On
 * the my-questions tab, text from LiveInputPresenter is posted with askQuestion, added locally and
 * broadcast through LiveSignalingApi.
 */
package app.live.qa.ui;

import androidx.annotation.NonNull;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.classroomsdk.interfaces.OnSendClickListener;
import com.classroomsdk.utils.TKLog;
import com.zalnotra.R;
import com.zalnotra.ui.live.TKLiveAnswerView;
import com.zalnotra.ui.live.TKLiveQAView;
import com.zalnotra.ui.live.TKQuestionTextView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.live.question.BaseRecyclerAdapter;
import app.live.question.LiveInputPresenter;
import app.course.model.Course;
import app.course.model.CourseItem;
import app.course.model.CoursePage;
import app.course.model.DetailHolder;
import app.data.DateUtils;
import app.data.JsonHelper;
import app.live.qa.http.JsonResponseCallback;
import app.live.qa.http.LiveQaApi;
import app.live.qa.http.LiveSignalingApi;
import com.classroomsdk.tools.ScreenScale;
import app.util.ToastUtil;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The ValidFragment lint check is suppressed because of the qaView constructor. qaView is kept
 * only in a field, not in the arguments bundle, so a fragment made through the no-arg constructor
 * has it null, and the qaView checks below allow for that.
 */
@SuppressLint("ValidFragment")
public class QuestionListFragment extends BaseQuestionFragment {
    private static final String KEY_ARG_PARAM = "key_arg_param";

    /**
     * Created in initListeners only for the my-questions tab; on other tabs it stays null and
     * initData skips the click handler.
     */
    public LiveInputPresenter questionInput;

    private String listType;

    /**
     * 1-based page to request next; raised before each pull-to-refresh load and lowered again by
     * onLoadFinished on failure.
     */
    private int pageNum = 1;

    /**
     * Used only to detect the last page; it is not sent with the request.
     */
    private int pageSize = 20;

    private SmartRefreshLayout refreshLayout;

    private QuestionAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Source list for the adapter; after each change it is either passed again through setData or
     * the adapter is notified.
     */
    private List<Course> questions = new ArrayList<>();
    private RecyclerView recyclerView;
    private TextView inputText;
    private LinearLayout inputLayout;
    private TKLiveQAView qaView;
    /**
     * Question count shown on this tab; replaced by the server total after each page load and
     * adjusted by posts, publishes and unpublishes.
     */
    private int mCount;

    public QuestionListFragment() {
        super();
    }

    public QuestionListFragment(TKLiveQAView qaView) {
        super();
        this.qaView = qaView;
    }

    public static QuestionListFragment newInstance(String param, TKLiveQAView qaView) {
        QuestionListFragment fragment = new QuestionListFragment(qaView);
        Bundle args = new Bundle();
        args.putString(KEY_ARG_PARAM, param);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Appends the user's freshly posted question, raises the tab count by one and scrolls to the
     * new last row.
     */
    private void addPostedQuestion(DetailHolder.PageDetail question) {
        Course course = Course.fromDetail(question);
        questions.add(course);
        adapter.setData(questions);
        setQuestionCount(++mCount);
        layoutManager.scrollToPositionWithOffset(adapter.getItemCount() - 1, 0);
    }

    private void setQuestionCount(int count) {
        mCount = count;
        if (qaView != null) {
            qaView.setTabPositionCount(listType, count);
        }
    }

    /**
     * An empty page, or one shorter than pageSize, means no further pages remain, so
     * pull-to-refresh is turned off. The nothing-more toast appears only after the first page. For
     * example, 7 items on page 3 are still shown, refresh turns off and the toast appears.
     */
    private void showQuestionPage(List<Course> pageQuestions) {
        if (pageQuestions == null || pageQuestions.isEmpty()) {
            refreshLayout.setEnableRefresh(false);
            if (pageNum != 1) {
                ToastUtil.showError(activity, activity.getString(R.string.footer_nothing));
            }
        } else {
            if (pageQuestions.size() < pageSize) {
                refreshLayout.setEnableRefresh(false);
                if (pageNum != 1) {
                    ToastUtil.showError(activity, activity.getString(R.string.footer_nothing));
                }
            }

            // Each later page goes in front of the rows already listed, while live additions are
            // appended at the end.
            questions.addAll(0, pageQuestions);
            adapter.setData(questions);

            // Only the first page scrolls to the last row; later pages keep the current scroll
            // position.
            if (pageNum == 1) {
                layoutManager.scrollToPositionWithOffset(adapter.getItemCount() - 1, 0);
            }
        }
    }

    @Override
    public void onQuestionAdded(Course question) {
        // Only the all-questions tab takes new questions from the room, and only that tab sends
        // the broadcast with the fixed action below.
        if ("type_all_question".equals(listType)) {
            questions.add(question);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            if (layoutManager != null) {
                layoutManager.scrollToPositionWithOffset(adapter.getItemCount() - 1, 0);
            }

            Intent intent = new Intent("com.velmeren.plus.live.dot.show");
            activity.sendBroadcast(intent);
        }
    }

    @Override
    public void onAnswerReceived(String questionId, CourseItem answer) {
        // Attaches the answer to the first question with a matching id, creating its answer list
        // when needed, then stops; an unknown id changes nothing.
        for (Course question : questions) {
            if (!question.getId().equals(questionId)) {
                continue;
            }

            List<CourseItem> answers = question.getItems();
            if (answers == null) {
                answers = new ArrayList<>();
                question.setItems(answers);
            }

            answers.add(answer);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            // Only the my-questions tab shows a reply reminder, but every tab that has a view gets
            // its dot marked.
            if (listType.equals("type_my_question")) {
                ToastUtil.showError(activity, activity.getString(R.string.remind_reply_content));
            }

            if (qaView != null) {
                qaView.setTabPositionDot(listType);
            }
            break;
        }
    }

    /**
     * Swaps the hint text and blocks taps while asking is forbidden; inputText must already be
     * bound by initListeners.
     */
    @Override
    public void setQuestionDisabled(boolean forbidden) {
        if (forbidden) {
            inputText.setText(activity.getString(R.string.forbidden_ask_questions));
            inputText.setEnabled(false);
        } else {
            inputText.setText(activity.getString(R.string.enter_your_question));
            inputText.setEnabled(true);
        }
    }

    @Override
    public void onQuestionPublished(String questionId, Course question) {
        if ("type_published_question".equals(listType)) {
            // contains relies on Course equality, so a repeated publish event for the same
            // question is ignored.
            if (questions.contains(question)) {
                return;
            }

            questions.add(question);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            if (layoutManager != null) {
                layoutManager.scrollToPositionWithOffset(adapter.getItemCount() - 1, 0);
            }

            // The count is advanced only while a view exists to show it.
            if (qaView != null) {
                mCount += 1;
                TKLog.d("goyw","mCount :" + mCount);
                qaView.setTabPositionCount(listType, mCount);
                qaView.setTabPositionDot(listType);
            }
        }
    }

    @Override
    public void onQuestionUnpublished(String questionId, Course question) {
        if ("type_published_question".equals(listType)) {
            if (!questions.contains(question)) {
                return;
            }

            questions.remove(question);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            if (qaView != null) {
                qaView.setTabPositionCount(listType, --mCount);
            }
        }
    }

    private String content;

    /**
     * Posts the text last stored in content by the input callback. On success the reply's detail
     * is added locally, then broadcast so other participants receive it. On failure only a toast
     * is shown.
     */
    public void submitQuestion() {
        LiveQaApi.getInstance().askQuestion(content, new JsonResponseCallback() {
            @Override
            public void onFailure(int statusCode, String message) {
                ToastUtil.showError(activity, activity.getString(R.string.request_failed));
            }

            @Override
            public void onSuccess(String response) {
                DetailHolder.PageDetail question =
                        JsonHelper.fromJson(response, DetailHolder.class).getDetail();

                addPostedQuestion(question);

                LiveSignalingApi.getInstance().publishQuestionAnswer(question);
            }
        });
    }

    public void loadQuestions() {
        LiveQaApi.getInstance().getQaList(listType, pageNum, new JsonResponseCallback() {
            @Override
            public void onFailure(int statusCode, String message) {
                ToastUtil.showError(activity, activity.getString(R.string.request_failed));
                onLoadFinished(false);
            }

            @Override
            public void onSuccess(String response) {
                // The page total replaces mCount, so counts changed locally are reset by the next
                // load.
                CoursePage page = JsonHelper.fromJson(response.toString(), CoursePage.class);

                showQuestionPage(page.getCourses());

                setQuestionCount(page.getTotal());

                onLoadFinished(true);
            }
        });
    }

    /**
     * Ends the refresh animation; on failure it undoes the page increment, so the next pull asks
     * for the same page again.
     */
    private void onLoadFinished(boolean succeed) {
        refreshLayout.finishRefresh(succeed);
        if (!succeed) {
            --pageNum;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            listType = getArguments().getString(KEY_ARG_PARAM);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.tk_layout_fragment_my_question;
    }

    /**
     * Requests the first page; the reply is shown through showQuestionPage, which uses the
     * refreshLayout and adapter bound in initListeners.
     */
    @Override
    public void initViews() {
        loadQuestions();
    }

    @Override
    public void initData() {
        // Pull-to-refresh requests the next page rather than reloading the current one.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                ++pageNum;
                loadQuestions();
            }
        });

        // Tabs other than my questions have no input presenter, so their input row stays hidden
        // and gets no click handler.
        if (questionInput == null) {
            return;
        }

        inputText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                questionInput.showInput(rootView, true, new OnSendClickListener() {
                    @Override
                    public void ShowText(String content) {
                        // The text is passed through the content field because submitQuestion
                        // takes no argument.
                        QuestionListFragment.this.content = content;
                        submitQuestion();
                    }

                    @Override
                    public void textChange(String text) {
                        // Do nothing.
                    }
                });
            }
        });
    }

    /**
     * Binds the views and builds the adapter. refreshLayout and inputText, used in initData and in
     * the callbacks, are assigned here, so this must run before them.
     */
    @Override
    public void initListeners() {
        ScreenScale.scaleView(rootView, "QuestionListFragment");

        refreshLayout = rootView.findViewById(R.id.refresh_my_question);
        recyclerView = rootView.findViewById(R.id.rv_my_question);
        inputText = rootView.findViewById(R.id.tv_input_question);
        inputLayout = rootView.findViewById(R.id.ll_input_question);

        // listType is used without a null check, so the fragment needs its argument set, as
        // newInstance does.
        if (listType.equals("type_my_question")) {
            inputLayout.setVisibility(View.VISIBLE);

            questionInput = new LiveInputPresenter((Activity) activity);
        } else {
            inputLayout.setVisibility(View.GONE);
        }

        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new QuestionAdapter(activity);
        recyclerView.setAdapter(adapter);
        adapter.setData(questions);
    }

    /**
     * Renders each question with its answers inline, reading listType from the enclosing fragment.
     */
    public class QuestionAdapter extends BaseRecyclerAdapter<Course, QuestionAdapter.QuestionViewHolder> {
        private Context context;
        private LayoutInflater inflater;

        public QuestionAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        @NonNull
        public QuestionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.tk_layout_live_question_rv_item, parent, false);
            return new QuestionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull QuestionViewHolder holder, int position) {
            Course question = data.get(position);
            String questionText = question.getCover();

            // The asker's name is hidden on the my-questions tab, whose list is filtered by the
            // user's own id.
            if (listType.equals("type_my_question")) {
                holder.nameView.setVisibility(View.GONE);
            } else {
                holder.nameView.setVisibility(View.VISIBLE);
                holder.nameView.setText(question.getDescription());
            }

            holder.labelView.setVisibility(View.VISIBLE);
            holder.contentView.setQuestionText(question.getRank(), questionText);
            holder.dateView.setText(DateUtils.formatTimeMinutes(question.getTag()));

            List<CourseItem> answers = question.getItems();
            // Rows are recycled, so answer views left from an earlier binding are cleared before
            // the current ones are added.
            holder.answerContainer.removeAllViews();
            if (answers == null || answers.isEmpty()) {
                holder.answerContainer.setVisibility(View.GONE);
            } else {
                holder.answerContainer.setVisibility(View.VISIBLE);

                for (int i = 0, size = answers.size(); i < size; ++i) {
                    CourseItem answer = answers.get(i);
                    // Only answers whose type equals the question id are drawn.
                    if (!answer.getType().equals(question.getId())) {
                        continue;
                    }

                    TKLiveAnswerView answerView = new TKLiveAnswerView(context);
                    answerView.setLiveAnswerData(answer);
                    holder.answerContainer.addView(answerView);

                    // A separator follows each drawn answer unless that answer is the last entry
                    // in the list.
                    if (i == answers.size() - 1) {
                        continue;
                    }

                    LayoutInflater.from(context).inflate(R.layout.tk_layout_live_answer_line, holder.answerContainer);
                }
            }

            // The bottom divider is hidden on the final row.
            if (position == data.size() - 1) {
                holder.bottomLine.setVisibility(View.GONE);
            } else {
                holder.bottomLine.setVisibility(View.VISIBLE);
            }
        }

        public class QuestionViewHolder extends RecyclerView.ViewHolder {
            public TextView labelView;
            public TKQuestionTextView contentView;
            public TextView nameView;
            public TextView dateView;

            public View bottomLine;
            public LinearLayout answerContainer;

            public QuestionViewHolder(View itemView) {
                super(itemView);
                labelView = itemView.findViewById(R.id.tv_question_item_label);
                contentView = itemView.findViewById(R.id.tv_question_item_content);
                nameView = itemView.findViewById(R.id.tv_question_item_name);
                dateView = itemView.findViewById(R.id.tv_question_item_date);

                bottomLine = itemView.findViewById(R.id.view_bottom_line_question);
                answerContainer = itemView.findViewById(R.id.ll_answer_container);
            }
        }
    }
}
