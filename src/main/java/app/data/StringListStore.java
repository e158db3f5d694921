/*
 * Holds one shared static list of distinct strings plus several static flags, all reached through
 * static members.
 */
package app.data;

import java.util.ArrayList;
import java.util.HashSet;

public class StringListStore {
    public static ArrayList<String> items = new ArrayList<String>();
    public static int counter = 0;

    public static boolean allChatDisabled = false;
    public static boolean selfChatDisabled = false;
    public static boolean flagThird = false;

    public static void addItem(String s) {
        items.add(s);
        // After each add, the list is rebuilt from a HashSet, so duplicates are removed and
        // element order is not kept.
        dedupe(items);//去掉list中相同元素
    }

    public static ArrayList<String> getItems() {
        return items;
    }

    //删除元素
    public static void removeItem(String preview) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(preview)) {
                // remove(Object) drops the first equal element each time a match is seen.
                items.remove(preview);
            }
        }
    }

    //去掉list中相同元素
    public static void dedupe(ArrayList list) {
        HashSet h = new HashSet(list);
        list.clear();
        list.addAll(h);
        // items now points at the list passed in, so deduping any other list replaces the shared
        // one.
        items = list;
    }
}
