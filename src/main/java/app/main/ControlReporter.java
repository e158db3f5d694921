/*
 * Singleton that sends analytics events for classroom controls through AnalyticsManager's event
 * reporter. Each report method reuses one HashMap, created on first use and cleared on every call.
 * It fills the map with the call's pairs and passes it under a fixed event name, so each event
 * carries only the current call's data.
 */
package app.main;

import android.content.Context;

import app.analytics.AnalyticsManager;

import java.util.HashMap;

public class ControlReporter {

	private volatile static ControlReporter instance = null;
	private Context context;
	private HashMap<String, String> cache;
	/**
	 * Refuses to build a second object once instance is set.
	 */
	private ControlReporter() {
		if (instance != null) {
			throw new RuntimeException("instance is exist!");
		}
	}

	/**
	 * Double-checked locking: the volatile field makes the fully built object visible to other
	 * threads, and the second null check inside the lock stops two threads that both saw null from
	 * each creating one.
	 */
	public static ControlReporter getInstance() {
		if (instance == null) {
			synchronized (ControlReporter.class) {
				if (instance == null) {
					instance = new ControlReporter();
				}
			}
		}

		return instance;
	}


	/**
	 * 用户列表图标点击
	 */
	public void reportUserListIconClick(String controlName,String result) {
		if (cache == null) {
			cache = new HashMap<>();
		}
		cache.clear();
		cache.put(controlName,result);
		AnalyticsManager.getInstance().getEventReporter().onEvent("user_list_icon_click", cache);
	}

	/**
	 * 视频列表图标点击
	 */
	public void reportVideoListIconClick(String controlName,String result) {
		if (cache == null) {
			cache = new HashMap<>();
		}
		cache.clear();
		cache.put(controlName,result);
		AnalyticsManager.getInstance().getEventReporter().onEvent("video_list_icon_click", cache);
	}

	/**
	 * 全员控制
	 */
	public void reportAllControl(String controlName,String result) {
		if (cache == null) {
			cache = new HashMap<>();
		}
		cache.clear();
		cache.put(controlName,result);
		AnalyticsManager.getInstance().getEventReporter().onEvent("all_control", cache);
	}

	/**
	 * 视频布局
	 */
	public void reportVideoLayout(String param) {
		if (cache == null) {
			cache = new HashMap<>();
		}
		cache.clear();
		cache.put("video_layout_type",param);
		AnalyticsManager.getInstance().getEventReporter().onEvent("video_layout", cache);
	}


	/**
	 * 点击角色（登录页）
	 */
	public void reportLoginRole(String deviceType) {
		if (cache == null) {
			cache = new HashMap<>();
		}
		cache.clear();
		// Unlike the other methods, this event carries two entries: a fixed device_type of Android
		// and the role passed in.
		cache.put("device_type", "Android");
		cache.put("user_identity",deviceType);
		AnalyticsManager.getInstance().getEventReporter().onEvent("login_page_select_role", cache);
	}

	/**
	 * 聊天翻译
	 */
	public void reportChatTranslate(String controlName,String result) {
		if (cache == null) {
			cache = new HashMap<>();
		}
		cache.clear();
		cache.put(controlName,result);
		AnalyticsManager.getInstance().getEventReporter().onEvent("chat_page_translate", cache);
	}
}
