/*
 * Shows a web questionnaire in a centred dialog and chooses between fill-in and read-only display.
 * The constructor inflates the layout, sizes the window, binds the web view, reads the cached form
 * version and asks the server for a newer one, then wires the page's error, close and submit
 * callbacks. Callers set formId and formNumber and then call refresh, which asks the server for
 * the form's status and loads the form URL in "write" or "preview" mode. The shared submitted flag
 * guards against double submission between the page's own submit and stopAnswer. A global layout
 * listener shifts the web view when the visible window height drops by more than 200 px and resets
 * it when the height grows back.
 */
package app.live.question;

import androidx.annotation.NonNull;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.classroomsdk.utils.TKLog;
import com.zalnotra.R;
import com.zalnotra.ui.live.TKLiveWebView;
import com.velmeren.room.TKRoomManager;

import app.data.PrefsUtil;
import app.live.qa.http.JsonResponseCallback;
import app.live.qa.http.LiveQaApi;
import app.live.qa.http.LiveQaUrls;
import app.util.DensityUtils;
import app.util.FloatViewManager;
import app.util.LocaleUtil;
import app.util.ScreenUtils;
import app.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播问卷表单弹窗
 */
public class QuestionnaireDialog extends Dialog {
    /**
     * Passed as the form type to LiveQaUrls.buildFormUrl when the page URL is built.
     */
    public static final String TYPE_QA = "qa";

    private Context context;
    private String formId;
    private String formNumber;
    /**
     * Overwritten by loadWebPage on each successful review response; it keeps its previous value
     * if that response fails to parse.
     */
    private String mode = "write";
    /**
     * Replaced in initConfig by the cached value from PrefsUtil and later by the server value,
     * whichever is current when the page URL is built.
     */
    private String formVersion = "frame_form_1.0.0.11";
    private String language = "en_us";

    /**
     * Set when the page reports a submit or when stopAnswer submits for the user. It is cleared
     * only by refresh, and only when the form id or number changed.
     */
    private boolean submitted = false;
    private TKLiveWebView webView;
    private View rootView;
    /**
     * Baseline visible height in pixels. 0 means no baseline has been recorded yet.
     */
    private int lastVisibleHeight;
    /**
     * Raw screen Y of the last finger lift on the web page, used by moveWebView to decide how far
     * to shift.
     */
    private int touchUpY;
    // true 表示传入的 id 与之前相同
    private boolean sameFormId;
    private boolean sameFormNumber;

    public QuestionnaireDialog(Context context) {
        this(context, R.style.TKLiveFormDialog);
    }

    /**
     * The call order matters: initWindow creates rootView, bindWebView looks up the web view
     * inside it, and setupListeners needs that web view.
     */
    public QuestionnaireDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        initWindow();
        bindWebView();
        initConfig();
        setupListeners();
    }

    private void submitAnswer(JSONObject data) {
        // Sends the answer data with a null callback, so the result of the request is not observed
        // here.
        LiveQaApi.getInstance().submitForm(formId, formNumber, language, data, null);
    }

    private void moveWebView(int visibleHeight) {
        int moveY = lastVisibleHeight - visibleHeight - (visibleHeight - touchUpY);
        if (touchUpY <= visibleHeight / 2) {
            moveY = 0;
        }

        if (touchUpY > visibleHeight + (lastVisibleHeight - visibleHeight) / 2) {
            moveY += touchUpY - (visibleHeight + (lastVisibleHeight - visibleHeight) / 2);
        }

        TKLog.d("goyw", "moveY :" + moveY + "   visibleHeight : " + visibleHeight + "  upY :" + touchUpY);

        // The pixel offset goes through ScreenUtils.px2dp and then DensityUtils.dpToPx before
        // FloatViewManager offsets the view.
        FloatViewManager.getInstance(context).offsetView(webView, DensityUtils.dpToPx(context, ScreenUtils.px2dp(moveY)));
    }

    private void restoreWebViewPosition() {
        FloatViewManager.getInstance(context).resetView(webView);
    }

    // 可见区域高度变化超过 200 时移动或还原网页
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect rect = new Rect();
            // The window's visible frame shrinks or grows as system UI covers part of the window,
            // and its height is compared with the stored baseline.
            rootView.getWindowVisibleDisplayFrame(rect);
            int visibleHeight = rect.height();
            // The first layout pass only records the baseline.
            if (lastVisibleHeight == 0) {
                lastVisibleHeight = visibleHeight;
                return;
            }
            if (lastVisibleHeight == visibleHeight) {
                return;
            }
            // Changes of 200 px or less are ignored and leave the baseline unchanged, so small
            // layout changes neither move the page nor shift the reference point.
            if (lastVisibleHeight - visibleHeight > 200) {
                moveWebView(visibleHeight);
                lastVisibleHeight = visibleHeight;
                return;
            }

            if (visibleHeight - lastVisibleHeight > 200) {
                restoreWebViewPosition();
                lastVisibleHeight = visibleHeight;
            }
        }
    };

    private void addLayoutListener() {
        if (rootView != null) {
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    private void loadFormData() {
        LiveQaApi.getInstance().getFormVersion(new JsonResponseCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The fresh version is cached in preferences. A page loaded before this reply
                    // arrives uses the older version.
                    formVersion = jsonObject.getString("data");
                    PrefsUtil.setWebFormVersion(context, formVersion);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {

            }
        });
    }

    private void initConfig() {
        // Turns a language tag into a lowercase form with underscores, for example "en-US" becomes
        // "en_us".
        language = LocaleUtil.getLanguageTag(context).toLowerCase().replace("-", "_");
        formVersion = PrefsUtil.getWebFormVersion(context);
        loadFormData();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupListeners() {
        webView.setOnLiveFormListener(new TKLiveWebView.WebFormListener() {
            @Override
            public void onError(String message) {
                if (!TextUtils.isEmpty(message)) {
                    ToastUtil.showError(context, message);
                }
            }

            @Override
            public void onClose() {
                dismiss();
            }

            @Override
            public void onSubmit() {
                ToastUtil.showError(context, context.getString(R.string.submit_sucuess));
                webView.setAnswerData(null);
                submitted = true;
                dismiss();
            }
        });

        // Records where the finger lifted. Returning false lets the web view still handle the
        // touch.
        webView.getWebView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    touchUpY = (int) event.getRawY();
                }
                return false;
            }
        });
    }

    private void bindWebView() {
        webView = rootView.findViewById(R.id.wv_live_wj);
    }

    private void initWindow() {
        rootView = LayoutInflater.from(context).inflate(R.layout.tk_layout_live_wj, null);
        setContentView(rootView);

        // The dialog takes 680/768 of the screen height, and its width is 633/680 of that height,
        // using integer division. For a 1536 px screen this gives height 1360 and width 1266.
        int height = ScreenUtils.getScreenHeight() * 680 / 768;
        int width = height * 633 / 680;

        Window window = getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.width = width;
        attrs.height = height;
        attrs.gravity = Gravity.CENTER;
        window.setAttributes(attrs);
        // The dialog cannot be dismissed by tapping outside it.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The layout listener is added on attach and removed on detach, so it runs only while the
        // dialog is on screen.
        addLayoutListener();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (webView != null) {
            // The web view is destroyed each time the dialog leaves its window.
            webView.onDestroy();
        }

        if (rootView != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    public QuestionnaireDialog setFormId(String formId) {
        // Compares with the previous id before replacing it, so refresh can tell whether the form
        // changed. A null argument throws NullPointerException.
        sameFormId = formId.equals(this.formId);
        this.formId = formId;
        return this;
    }

    public QuestionnaireDialog setFormNumber(String formNumber) {
        sameFormNumber = formNumber.equals(this.formNumber);
        this.formNumber = formNumber;
        return this;
    }

    public QuestionnaireDialog setMode(String mode) {
        this.mode = mode;
        return this;
    }

    public void stopAnswer() {
        if (isShowing()) {
            dismiss();
        }

        // The dialog is still dismissed for a role-4 user, but nothing is submitted for them.
        if (TKRoomManager.getInstance().getMySelf().role == 4) {
            return;
        }

        if (webView != null) {
            // Skipped if the page already submitted or stopAnswer already ran, so answers are sent
            // at most once per form.
            if (!submitted) {
                submitted = true;
                ToastUtil.showError(context, context.getString(R.string.stop_answering));

                JSONObject data = webView.getAnswerData();
                submitAnswer(data);
                webView.setAnswerData(null);
            }
        }
    }

    /**
     * The submitted flag is cleared unless both formId and formNumber equal their previous values.
     */
    public void refresh() {
        // Both sameFormId and sameFormNumber reflect only the last setter calls. A dialog reused
        // for the same form keeps its submitted state.
        if (!sameFormId || !sameFormNumber) {
            submitted = false;
        }

        loadWebPage();
    }

    private void loadWebPage() {
        LiveQaApi.getInstance().reviewAnswer(formId, formNumber, new JsonResponseCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject data = jsonObject.getJSONObject("data");
                    String publishStatus = data.getString("publish_status");
                    String hasAnswer = data.getString("has_answer");

                    // Example: publish_status "2", or has_answer "1", or the local user having
                    // role 4 gives "preview"; publish_status "1" with has_answer "0" for another
                    // role gives "write".
                    if ("2".equals(publishStatus)
                            || "1".equals(hasAnswer)
                            || TKRoomManager.getInstance().getMySelf().role == 4) {
                        mode = "preview";
                    } else {
                        mode = "write";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs even after a JSON parse error, then using the previous mode.
                String url = LiveQaUrls.buildFormUrl(formVersion, mode, formId, formNumber, TYPE_QA, language);
                TKLog.d("goyw", "url :" + url);
                webView.setMode(mode);
                webView.loadUrl(url);
            }

            // On failure no URL is loaded, so the web view keeps whatever it showed before.
            @Override
            public void onFailure(int errorCode, String errorMsg) {

            }
        });
    }
}
