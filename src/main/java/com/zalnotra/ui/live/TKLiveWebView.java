/*
 * Hosts a form page in a WebView under an optional header slot and runs a two-way JSON message
 * exchange with it. The page calls webFormAction through the JSWhitePadInterface object with a
 * JSON string whose "type" selects ready, submit, close, error or save. Native messages go back
 * through native2WebFormAction, which calls window.nativeToWebFormAction in the page after a 500
 * ms delay. Answers saved by the page are held in answerData and, in "write" mode, returned on the
 * page's ready message. Submit, close and error are passed to the WebFormListener set by the
 * caller.
 */
package com.zalnotra.ui.live;

import androidx.annotation.Nullable;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.classroomsdk.utils.TKLog;
import com.zalnotra.R;

import org.json.JSONException;
import org.json.JSONObject;

public class TKLiveWebView extends LinearLayout {

    private FrameLayout mHeaderContainerFl;//头部容器
    private WebView mWebView;

    private Context mContext;
    private WebSettings webSetting;

    /**
     * Compared with "write" in readyQuestionnaire; any other value, including null, sends the
     * continue message without data.
     */
    private String mode;
    /**
     * Last object received with a save message; in write mode it goes back unchanged to the page
     * on ready.
     */
    private JSONObject answerData;

    /**
     * Optional; each notification is skipped while it is null.
     */
    private WebFormListener onLiveFormListener;

    public TKLiveWebView(Context context) {
        this(context, null);
    }

    public TKLiveWebView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TKLiveWebView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView(context);
        initWebView();
    }

    public void setOnLiveFormListener(WebFormListener webFormListener){
        this.onLiveFormListener = webFormListener;
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.tk_layout_live_webview, this);
        setBackgroundResource(R.drawable.bg_white_r12);

        mHeaderContainerFl = findViewById(R.id.fl_wv_header_container);
        mWebView = findViewById(R.id.wv_live);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {

        webSetting = mWebView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        // Lets the page's viewport meta tag set the layout width.
        webSetting.setUseWideViewPort(true);//设定支持viewport
        //设置缓存模式（默认）
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);

        //隐藏竖向滚动条
        mWebView.setVerticalScrollBarEnabled(false);
        //隐藏横向滚动条
        mWebView.setHorizontalScrollBarEnabled(false);

        // Handles certificate errors by asking the user, and keeps every navigated link inside
        // this WebView.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // 证书校验失败时由用户选择继续或取消
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                // The load waits on this dialog: the positive button proceeds, while the negative
                // button or releasing Back cancels.
                builder.setMessage(mContext.getResources().getString(R.string.ssl_fail))
                        .setPositiveButton(mContext.getResources().getString(R.string.ssl_continue), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                handler.proceed();
                            }
                        }).setNegativeButton(mContext.getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                handler.cancel();
                            }
                        }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Acts only on key release, so one Back press is handled once rather than
                        // on both down and up.
                        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                            handler.cancel();
                            dialog.dismiss();
                            return true;//返回键：取消并关闭
                        }
                        return false;
                    }
                });
                AlertDialog dialog = builder.create();

                dialog.show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every link here and returns true, so no link is handed to another app.
                view.loadUrl(url);
                return true;
            }
        });

        // Default chrome client; the next call exposes this object to page scripts as
        // JSWhitePadInterface, where only @JavascriptInterface methods can be called.
        mWebView.setWebChromeClient(new WebChromeClient());
        //设置暴露给js的接口
        mWebView.addJavascriptInterface(this, "JSWhitePadInterface");
    }

    public FrameLayout getHeaderLayout() {
        return mHeaderContainerFl;
    }

    public void setHeaderLayout(ViewGroup viewGroup) {
        // Accepts only the first header; later calls are ignored while a child is present.
        if (mHeaderContainerFl != null && mHeaderContainerFl.getChildCount() == 0) {
            mHeaderContainerFl.addView(viewGroup);
        }
    }

    public WebView getWebView() {
        return mWebView;
    }

    public void loadUrl(String url) {
        if (mWebView == null) {
            return;
        }

        mWebView.loadUrl(url);
    }

    public void onDestroy(){
        if (mWebView != null) {
            // Blanks the page without destroying the WebView, so the view can still load another
            // URL afterwards.
            mWebView.loadUrl("about:blank");
        }
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public JSONObject getAnswerData() {
        return answerData;
    }

    public void setAnswerData(JSONObject answerData) {
        this.answerData = answerData;
    }

    //监听直播表单事件
    @JavascriptInterface
    public void webFormAction(final String data){
        // WebView calls this method on a background thread, not the main thread, so the listener
        // callbacks below also run off the main thread.
        TKLog.d("goyw", " data : " + data);
        try {
            JSONObject jsonObj = new JSONObject(data);
            // Messages without "type", or with an unknown type, are ignored; malformed JSON lands
            // in the catch below.
            if(jsonObj.has("type")) {
                String type = jsonObj.getString("type");
                switch (type) {
                    case "webFormAction_ready"://web端就绪，回传数据
                        readyQuestionnaire();
                        break;
                    case "webFormAction_submit"://提交表单
                        if(onLiveFormListener != null){
                            onLiveFormListener.onSubmit();
                        }
                        break;
                    case "webFormAction_close"://关闭表单页面
                        if(onLiveFormListener != null){
                            onLiveFormListener.onClose();
                        }
                        break;
                    case "webFormAction_error"://表单出错，回传错误信息
                        if(onLiveFormListener != null){
                            String message = "";
                            // getJSONObject throws JSONException if "data" is absent or not an
                            // object, which lands in the catch and skips onError; a data object
                            // without "message" reports an empty string.
                            JSONObject object = jsonObj.getJSONObject("data");
                            if(object != null && object.has("message")){
                                message = object.getString("message");
                            }
                            onLiveFormListener.onError(message);
                        }
                        break;
                    case "webFormAction_save":
                        // Replaces the stored answers; a missing "data" throws, and the previous
                        // answers are kept.
                        JSONObject object = jsonObj.getJSONObject("data");
                        setAnswerData(object);
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //native 触发 js 动作
    public void native2WebFormAction(final JSONObject jsonObj){
        // Runs on the UI thread after 500 ms; jsonObj is turned into text only then, so changes
        // made to it during the delay are included.
        mWebView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The JSON text is inlined as a JavaScript object-literal argument.
                mWebView.loadUrl("javascript:window.nativeToWebFormAction(" + jsonObj.toString() + ")");
            }
        },500L);
    }

    //结束问卷
    public void endQuestionnaire(){
        try {
            JSONObject jsonObj = new JSONObject();
            // Asks the page to submit the form in its current state.
            jsonObj.put("type", "webFormAction_forceSubmit");
            TKLog.d("goyw", " jsonObj ： " + jsonObj);
            native2WebFormAction(jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //准备数据
    private void readyQuestionnaire(){
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("type", "webFormAction_continue");
            if("write".equals(mode)){//填写模式带入原有数据
                // In write mode the stored answers go back with the continue message; if nothing
                // was saved, putting null removes the "data" key, so none is sent.
                jsonObj.put("data", getAnswerData());
            }
            TKLog.d("goyw", " jsonObj ： " + jsonObj);
            native2WebFormAction(jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    //表单监听
    public interface WebFormListener{
        //表单提交
        void onSubmit();

        //表单关闭
        void onClose();

        //表单出错
        void onError(String error);
    }
}
