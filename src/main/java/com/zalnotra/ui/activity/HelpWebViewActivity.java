/*
 * Shows a full-screen help page in a WebView, loaded from RoomConfig's help URL, and exposes
 * CustomerServiceHelper to page scripts as JSWhitePadInterface. Each time a page finishes loading,
 * it builds a layout object and a user-info object from the current room user and passes them to
 * the page's setLayout and setInfo functions. SSL errors are held until the user picks continue or
 * cancel in a dialog. JavaScript alert, confirm and prompt first show a toast, then get the
 * default handling. The back and close buttons both just finish the activity, and onDestroy tears
 * the WebView down.
 */
package com.zalnotra.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalnotra.R;
import com.velmeren.room.TKRoomManager;

import app.callback.CustomerServiceHelper;
import app.classroom.RoomConfig;
import app.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpWebViewActivity extends Activity {

    private WebView webView;
    private ImageView backButton;
    private ImageView closeButton;

    /**
     * Static accessor the anonymous WebViewClient uses to reach the field; it returns null once
     * onDestroy has run.
     */
    public static WebView getWebView(HelpWebViewActivity activity) {
        return activity.webView;
    }

    /**
     * Needs the buttons found in onCreate first, otherwise setOnClickListener is called on null.
     */
    private void bindCloseListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpWebViewActivity.this.finish();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpWebViewActivity.this.finish();
            }
        });
    }

    private void initWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        // Fully transparent colour, so the layout behind the WebView shows through.
        webView.setBackgroundColor(0x00000000);
        WebView.setWebContentsDebuggingEnabled(true);

        // Page scripts reach the helper's methods under the global name JSWhitePadInterface, which
        // needs JavaScript enabled above.
        webView.addJavascriptInterface(CustomerServiceHelper.getInstance(), "JSWhitePadInterface");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                JSONObject jsonObject = new JSONObject();
                JSONObject sizeObject = new JSONObject();
                JSONObject textObject = new JSONObject();

                try {
                    // The serial key is only added when room properties exist; otherwise the page
                    // receives info without it.
                    if (TKRoomManager.getInstance().getRoomProperties() != null) {
                        jsonObject.put("serial", TKRoomManager.getInstance().getRoomProperties().optString("serial"));
                    }
                    jsonObject.put("id", TKRoomManager.getInstance().getMySelf().peerId);
                    jsonObject.put("nickname", TKRoomManager.getInstance().getMySelf().nickName);
                    jsonObject.put("role", TKRoomManager.getInstance().getMySelf().role);

                    // The layout sent to the page has the form
                    // {"width":50,"height":50,"text":{"help":...,"loading":...}}.
                    sizeObject.put("width", 50);
                    sizeObject.put("height", 50);

                    textObject.put("help", "求助1");
                    textObject.put("loading", getString(R.string.help_loading));
                    sizeObject.put("text", textObject);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A javascript: URL runs the script in the current page; layout is sent before
                // info, and the null check skips both calls once the WebView has been destroyed.
                if (getWebView(HelpWebViewActivity.this) != null) {
                    getWebView(HelpWebViewActivity.this).loadUrl("javascript:window.setLayout(" + sizeObject.toString()
                            + ")");
                    getWebView(HelpWebViewActivity.this).loadUrl("javascript:window.setInfo(" + jsonObject.toString()
                            + ")");
                }
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

                final AlertDialog.Builder builder2 = new AlertDialog.Builder(HelpWebViewActivity.this);
                builder2.setMessage(HelpWebViewActivity.this.getResources().getString(R.string.ssl_fail));
                builder2.setPositiveButton(HelpWebViewActivity.this.getResources().getString(R.string.ssl_continue),
                        new DialogInterface.OnClickListener() {
                                @Override
                            public void onClick(DialogInterface dialog, int which) {

                                handler.proceed();
                            }
                        });
                builder2.setNegativeButton(HelpWebViewActivity.this.getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.cancel();
                            }
                        });

                // Only ACTION_UP is handled, so one Back press cancels the pending load once
                // before the dialog closes instead of leaving it waiting.
                builder2.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_UP
                                && keyCode == KeyEvent.KEYCODE_BACK) {
                            handler.cancel();
                            dialog.dismiss();
                            return true;
                        }
                        return false;
                    }
                });
                builder2.create().show();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                // Returning the super result keeps the default dialog behaviour; the toast is only
                // added in front of it.
                ToastUtil.show(HelpWebViewActivity.this, "注意! onJsAlert", Toast.LENGTH_LONG);
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                                       JsResult result) {
                ToastUtil.show(HelpWebViewActivity.this, "注意! onJsConfirm", Toast.LENGTH_LONG);
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message,
                                      String defaultValue, JsPromptResult result) {
                ToastUtil.show(HelpWebViewActivity.this, "注意! onJsPrompt", Toast.LENGTH_LONG);
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        });

        // Loading starts only after both clients are set, so the first page's finish and SSL
        // events reach them.
        webView.loadUrl(RoomConfig.getInstance().getHelpUrl());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//设置Activity不显示标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager
                .LayoutParams.FLAG_FULLSCREEN);//设置Activity全屏
        setContentView(R.layout.activity_help_web_view);

        webView = findViewById(R.id.help_wv);
        backButton = findViewById(R.id.help_back);
        closeButton = findViewById(R.id.help_close);

        // Both calls use the views found just above.
        initWebView();
        bindCloseListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After destroy the field is nulled, so getWebView returns null and later page-finish
        // callbacks skip script injection.
        if (webView != null) {
            webView.clearHistory();
            webView.clearCache(true);
            webView.freeMemory();
            // pauseTimers pauses JavaScript timers and layout for every WebView in the process,
            // not just this one.
            webView.pauseTimers();
            webView.destroy();
            webView = null;
        }
    }
}
