/*
 * Shows the end-of-class screen. onCreate binds the layout views, styles the background through
 * ToolbarStyler, fills in the room number from TKRoomManager and the class time from the
 * "roomTime" extra. It then picks between a built-in content panel and a WebView, depending on
 * whether RoomConfig supplies an end-class URL. loadWebPage configures and loads that WebView only
 * on the URL branch, and onDestroy tears the same WebView down. Tapping the navigation bar
 * finishes the activity.
 */
package com.zalnotra.ui.activity;

import androidx.annotation.Nullable;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnotra.R;
import com.velmeren.room.TKRoomManager;

import app.classroom.RoomConfig;
import app.classroom.toolbar.ToolbarStyler;

import org.json.JSONObject;

public class TKEndClassActivity extends Activity {

    private TextView roomTimeText;
    private TextView roomNumberText;
    private ImageView rootBackground;
    private LinearLayout navBar;
    private LinearLayout contentLayout;
    private LinearLayout   pageContent;
    private RelativeLayout rootLayout;
    private WebView        endClassWebView;

    /**
     * Uses getRealMetrics, so the value is the full physical display height, not only the app
     * window's area.
     */
    private int getScreenHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

        return metrics.heightPixels;
    }

    /**
     * Like getScreenHeight, reports the full physical display width; onCreate halves it for the
     * content panel.
     */
    private int getScreenWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

        return metrics.widthPixels;
    }

    /**
     * Called from onCreate only when the end-class URL is non-empty. It must run after
     * endClassWebView has been bound there, since every step dereferences that field.
     */
    private void loadWebPage(String url) {

        endClassWebView.setWebChromeClient(new WebChromeClient());
        // 屏蔽长按
        endClassWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press, so the WebView never starts its default
                // long-press handling such as text selection.
                return true;
            }
        });

        WebSettings settings = endClassWebView.getSettings();
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(false);

        settings.setBlockNetworkImage(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);// js页面开启新窗口，就是html页面上的window.open

        // File URLs may be read (setAllowFileAccess above), but pages loaded from them cannot
        // reach other origins.
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setBlockNetworkLoads(false);// 网络加载是否被屏蔽

        settings.setDomStorageEnabled(true); // DOM API

        // 在当前WebView中打开这些页面
        endClassWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {

                // The default implementation returns false, so links load inside this WebView
                // rather than being handed to another app.
                return super.shouldOverrideUrlLoading(webView, request);
            }
        });

        endClassWebView.loadUrl(url);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_t_k_end_class);
        Intent intent = this.getIntent();
        String roomTime = intent.getStringExtra("roomTime");
        this.pageContent = (LinearLayout) this.findViewById(R.id.page_content);
        this.contentLayout = (LinearLayout) this.findViewById(R.id.page_content_ll);
        this.endClassWebView = (WebView) this.findViewById(R.id.end_class_wv);
        LinearLayout pageContentLayout = (LinearLayout) this.findViewById(R.id.page_content);
        this.rootLayout = (RelativeLayout) this.findViewById(R.id.tk_end_rl);
        this.rootBackground = (ImageView) this.findViewById(R.id.iv_root_bg);
        this.roomTimeText = (TextView) this.findViewById(R.id.room_time);
        this.roomNumberText = (TextView) this.findViewById(R.id.room_number);
        this.navBar = (LinearLayout) this.findViewById(R.id.tk_end_nav_bar);
        ToolbarStyler.getInstance().applyBackground(this.rootLayout, this.rootBackground);
        // 内容区域宽度为屏幕宽度的一半
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pageContentLayout.getLayoutParams();
        // On a 1920-pixel-wide display this gives the panel 960 pixels; the params object is
        // edited in place before the first layout pass.
        params.width = this.getScreenWidth() / 2;
        JSONObject roomProperties = TKRoomManager.getInstance().getRoomProperties();
        // The serialized JSON is checked for the text "serial" first, so a room without properties
        // leaves the number text as the layout set it.
        if (roomProperties != null && roomProperties.toString().contains("serial")) {
            this.roomNumberText.setText(roomProperties.optString("serial"));
        }

        this.roomTimeText.setText(roomTime);
        String endClassUrl = RoomConfig.getInstance().getEndClassUrl();

        // An empty URL shows the native content panel (visibility 0 is VISIBLE) and hides the
        // WebView (8 is GONE); any other URL swaps them and loads the page.
        if (endClassUrl.length() == 0) {
            this.contentLayout.setVisibility(0);
            this.endClassWebView.setVisibility(8);
        } else {
            this.contentLayout.setVisibility(8);
            this.endClassWebView.setVisibility(0);
            this.loadWebPage(endClassUrl);
        }
        this.navBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View it) {
                TKEndClassActivity.this.finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Loading a null URL stops the current page before the view is detached and destroyed.
        // destroy comes last because a WebView is meant to be removed from its parent before it is
        // destroyed.
        this.endClassWebView.loadUrl((String) null);
        if (this.endClassWebView.getParent() instanceof ViewGroup) {
            ((ViewGroup) this.endClassWebView.getParent()).removeView(this.endClassWebView);
        }
        this.endClassWebView.destroy();

        // Clearing the field drops the activity's reference to the destroyed WebView.
        this.endClassWebView = (WebView) null;
    }
}
