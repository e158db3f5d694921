// Stand-in for the analytics SDK (not served by any registry): page views are kept in memory
// instead of being reported.
package com.umeng.analytics;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {
    private static final List<String> openPages = new ArrayList<>();

    public static synchronized void onPageStart(String page) {
        openPages.add(page);
    }

    public static synchronized void onPageEnd(String page) {
        openPages.remove(page);
    }
}
