/*
 * Sets up a WebView for the customer service page. It enables JavaScript and exposes the
 * CustomerServiceHelper singleton to page scripts under the name JSWhitePadInterface. It then
 * loads the portal login page with the room id, name, phone and email passed as URL-encoded
 * values. JavaScript alerts appear as toasts, and TLS certificate errors open a dialog that lets
 * the user continue or cancel the load.
 */
package app.classroom.popup2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.net.http.SslError;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalnotra.R;

import app.callback.CustomerServiceHelper;
import app.util.ToastUtil;

/**
 * 网页内容加载
 */
public class WebPageLoader {
    /**
     * 网页内容加载
     */
    public static void loadWebPage(final Activity activity, WebView helpWebView, String nickName, String roomid, String email, String phone) {
        WebSettings webSettings = helpWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Registered before loadUrl, so the page's scripts can call the helper once it loads.
        helpWebView.addJavascriptInterface(CustomerServiceHelper.getInstance(), "JSWhitePadInterface");
        helpWebView.setVisibility(View.VISIBLE);

        helpWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // The alert text appears as a toast, and the call then falls through to the
                // default alert handling.
                ToastUtil.show(activity, message);
                return super.onJsAlert(view, url, message, result);
            }
        });
        helpWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView webView, final SslErrorHandler handler, SslError sslError) {
                // The dialog settles the pending certificate decision: the positive button
                // proceeds, while the negative button and the back key cancel.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(activity.getResources().getString(R.string.ssl_fail));
                builder.setPositiveButton(activity.getResources().getString(R.string.ssl_continue),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.proceed();// 接受证书
                            }
                        });
                builder.setNegativeButton(activity.getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.cancel();
                            }
                        });

                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Acts only on key release, so one back press cancels once; returning true
                        // consumes the event.
                        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                            handler.cancel();
                            dialog.dismiss();
                            return true;
                        }

                        return false;
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
        // Uri.encode escapes each value, so a name containing spaces or an ampersand stays inside
        // its own parameter. The room id goes into the fragment path before the query.
        helpWebView.loadUrl("https://portal.example/office/login.html#/" + Uri.encode(roomid) + "?from=web&name=" + Uri.encode(nickName) + "&telphone=" + Uri.encode(phone) + "&email=" + Uri.encode(email));
    }
}
