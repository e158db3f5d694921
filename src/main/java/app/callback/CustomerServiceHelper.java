/*
 * Lazily created singleton that connects a web page to native views. The page calls the two
 * JavaScript-interface methods: status events are parsed and passed to the registered listener,
 * and a close request hides the title and web view. Both calls check the references stored by init
 * first, so they do nothing useful until init has run. release clears the static reference, so the
 * next getInstance builds a fresh object with no views or listener.
 */
package app.callback;

import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnotra.ui.view.X5HelpWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 用于处理与web端交互
 */
public class CustomerServiceHelper {
    public static boolean visible = false;

    private OnStatusListener listener;
    private X5HelpWebView webView;
    private LinearLayout container;
    private View.OnClickListener clickListener;
    private TextView titleView;

    // 对外提供静态方式的获取接口
    private static volatile CustomerServiceHelper instance;

    /**
     * Throws if an instance is already held, so a second object cannot be built while the
     * singleton exists.
     */
    private CustomerServiceHelper() {
        if (instance != null) {
            throw new RuntimeException("instance is exist!");
        }
    }
    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the volatile
     * field makes the finished object visible to other threads.
     */
    public static CustomerServiceHelper getInstance() {
        if (instance == null) {
            synchronized (CustomerServiceHelper.class) {
                if (instance == null) {
                    instance = new CustomerServiceHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Acts only when close is false and init supplied a web view. Bridge calls arrive off the main
     * thread, so the view changes are posted to the web view's thread.
     */
    @JavascriptInterface
    public void closeCustomerService(boolean close){
        if (webView != null && !close) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    getTitleView(CustomerServiceHelper.this).setVisibility(View.GONE);
                    getWebView(CustomerServiceHelper.this).setVisibility(View.GONE);
                    getContainer(CustomerServiceHelper.this).setFocusable(true);
                }
            });
        }
    }

    public void release(){
        instance = null;
    }


    public void init(OnStatusListener eventListener, X5HelpWebView eventWebView, LinearLayout linearLayout, View.OnClickListener onClickListener, TextView textView){
        listener = eventListener;
        webView = eventWebView;
        container = linearLayout;
        clickListener = onClickListener;
        titleView = textView;
    }

    /**
     * Parses the event as a JSON object and forwards its status field as an int. A missing status
     * becomes "-1", so {"status":"2"} yields 2 and {} yields -1. Malformed JSON is only printed,
     * and the listener is not called.
     */
    @JavascriptInterface
    public void jsBridge(String eventStr){
        if (listener != null) {
            try {
                JSONObject json = new JSONObject(eventStr);
                String status = json.optString("status", "-1");
                listener.onStatusChanged(Integer.parseInt(status));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public interface OnStatusListener {
        void onStatusChanged(int status);
    }

    public static TextView getTitleView(CustomerServiceHelper customerServiceHelper) {
        return customerServiceHelper.titleView;
    }
    public static X5HelpWebView getWebView(CustomerServiceHelper customerServiceHelper) {
        return customerServiceHelper.webView;
    }
    public static LinearLayout getContainer(CustomerServiceHelper customerServiceHelper) {
        return customerServiceHelper.container;
    }
}
