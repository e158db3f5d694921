/*
 * Wires a help-page WebView into a room screen. RoomConfig.isShowHelpTools decides whether the
 * ll_help_tools panel or the btn_help_tool button is the entry point; a click on the panel loads
 * the help URL and reveals the WebView. The CustomerServiceHelper singleton is exposed to the page
 * as a JavaScript interface. After each page load, the page receives layout and user info through
 * two javascript: calls.
 */
package app.util;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.net.http.SslError;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.callback.CustomerServiceHelper;
import app.classroom.RoomConfig;
import app.data.UserActionTracker;

import com.zalnotra.R;
import com.zalnotra.ui.view.X5HelpWebView;
import com.velmeren.room.TKRoomManager;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpWebSetup {
    public static void setupHelpWebView(final Activity activity,
                                        LinearLayout ll_help_tools, TextView tvHelpDialog, final X5HelpWebView messageDetail, View btn_help_tool, CustomerServiceHelper.OnStatusListener helpStatusChangedListener) {

        // JavaScript is needed for the exposed interface and for the setLayout and setInfo calls
        // made after each load.
        messageDetail.getSettings().setJavaScriptEnabled(true);
        messageDetail.setBackgroundColor(0);
        // Turns on remote debugging of WebView contents only when the app is marked debuggable;
        // the setting applies to the whole process.
        WebView.setWebContentsDebuggingEnabled(
                (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        View.OnClickListener ll_help_toolsCLickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visible help view means the page is already open, so a second click neither
                // reports nor reloads.
                if (messageDetail.getVisibility() == View.VISIBLE) {
                    return;
                }
                UserActionTracker.reportUserAction("android_tool_001");
                tvHelpDialog.setVisibility(View.VISIBLE);
                messageDetail.loadUrl(RoomConfig.getInstance().getHelpUrl());
                messageDetail.setVisibility(View.VISIBLE);
                v.setFocusable(false);
            }
        };
        // The WebView is given whichever of the panel or the button is the visible entry point.
        messageDetail.setClickView(RoomConfig.getInstance().isShowHelpTools() ? ll_help_tools : btn_help_tool);
        ll_help_tools.setVisibility(RoomConfig.getInstance().isShowHelpTools() ? View.VISIBLE : View.GONE);
        // A Z of 100 draws both above sibling views with lower elevation.
        ll_help_tools.setZ(100);
        messageDetail.setZ(100);
        btn_help_tool.setVisibility(RoomConfig.getInstance().isShowHelpTools() ? View.GONE : View.VISIBLE);
        // With the tools panel the WebView starts hidden and waits for a click; with the button it
        // is visible from the start.
        messageDetail.setVisibility(RoomConfig.getInstance().isShowHelpTools() ? View.GONE : View.VISIBLE);
        if (RoomConfig.getInstance().isShowHelpTools()) {
            messageDetail.setFocusable(true);
        }

        ll_help_tools.setOnClickListener(ll_help_toolsCLickListener);

        // The casts require the button and the WebView to sit in a RelativeLayout; the button
        // becomes 50dp square with 46dp right and bottom margins.
        RelativeLayout.LayoutParams ll_help_toolsparams = (RelativeLayout.LayoutParams) btn_help_tool.getLayoutParams();
        ll_help_toolsparams.height = DensityUtils.dpToPx(activity, 50);
        ll_help_toolsparams.width = DensityUtils.dpToPx(activity, 50);
        ll_help_toolsparams.setMargins(0, 0, DensityUtils.dpToPx(activity, 46), DensityUtils.dpToPx(activity, 46));
        btn_help_tool.setLayoutParams(ll_help_toolsparams);

        RelativeLayout.LayoutParams messageDetailParams = (RelativeLayout.LayoutParams) messageDetail.getLayoutParams();
        // Large screens get a 480dp wide help view and others 300dp; the height keeps its layout
        // value.
        messageDetailParams.width = DensityUtils.dpToPx(activity, DialogUtils.isLargeScreen(activity) ? 480 : 300);
        messageDetail.setLayoutParams(messageDetailParams);

        CustomerServiceHelper.getInstance().bindViews(helpStatusChangedListener, messageDetail, ll_help_tools, ll_help_toolsCLickListener, tvHelpDialog);

        // The page reaches the same helper singleton that bindViews received, under the name
        // JSWhitePadInterface.
        messageDetail.addJavascriptInterface(CustomerServiceHelper.getInstance(), "JSWhitePadInterface");
        //通过WebView对象的setWebViewClient()方法设置WebViewClient对象
        messageDetail.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                JSONObject info = new JSONObject();
                JSONObject layout = new JSONObject();
                JSONObject text = new JSONObject();
                try {
                    // Adds serial only when room properties exist; the other fields are always
                    // read from the current user.
                    if (TKRoomManager.getInstance().getRoomProperties() != null) {
                        info.put("serial", TKRoomManager.getInstance().getRoomProperties().optString("serial"));
                    }

                    info.put("id", TKRoomManager.getInstance().getMySelf().peerId);
                    info.put("nickname", TKRoomManager.getInstance().getMySelf().nickName);
                    info.put("role", TKRoomManager.getInstance().getMySelf().role);

                    // These fixed numbers go to the page as they are, apart from the dp sizing of
                    // the button.
                    layout.put("width", 50);
                    layout.put("height", 50);
                    text.put("help", "求助1");
                    text.put("loading", activity.getString(R.string.help_loading));
                    layout.put("text", text);
                } catch (JSONException e) {
                    // A JSONException is only printed; the partly filled objects are still sent
                    // below, setLayout first and setInfo second.
                    e.printStackTrace();
                }

                //控制应用按钮样式
                messageDetail.loadUrl("javascript:window.setLayout(" + layout.toString() + ")");
                messageDetail.loadUrl("javascript:window.setInfo(" + info.toString() + ")");
            }


            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler,
                                           SslError error) {
                // The default handling cancels the load on an SSL error.
                super.onReceivedSslError(view, handler, error);
            }

        });
        //通过WebView对象的setWebChromeClient()设置WebChromeClient对象
        messageDetail.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                // Each JS dialog shows a long toast first, then falls back to default handling,
                // which lets the WebView show its own dialog.
                ToastUtil.showToast(activity, "注意! onJsAlert", Toast.LENGTH_LONG);
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                                       JsResult result) {
                ToastUtil.showToast(activity, "注意! onJsConfirm", Toast.LENGTH_LONG);
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message,
                                      String defaultValue, JsPromptResult result) {
                ToastUtil.showToast(activity, "注意! onJsPrompt", Toast.LENGTH_LONG);
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

        });
        // Runs at setup whether or not the WebView is visible, so the page loads while hidden; a
        // later click loads it again.
        messageDetail.loadUrl(RoomConfig.getInstance().getHelpUrl());
    }
}
