// Stand-in for the classroom SDK's SortFileUtil (outside code no registry serves): sorts the room's
// file list in place by a field (0 file name, 1 upload order = file id, 2 file type) and order;
// the blank whiteboard (file id 0) can be kept at the top.
package com.classroomsdk.utils;

import com.classroomsdk.bean.ShareDoc;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SortFileUtil {
    private static final SortFileUtil instance = new SortFileUtil();

    public static SortFileUtil getInstance() {
        return instance;
    }

    public List<ShareDoc> toSort(final int field, final boolean ascending, List<ShareDoc> docs, final boolean whiteboardFirst) {
        if (docs == null) return null;
        Collections.sort(docs, new Comparator<ShareDoc>() {
            @Override
            public int compare(ShareDoc a, ShareDoc b) {
                if (whiteboardFirst && (a.getFileid() == 0 || b.getFileid() == 0)) {
                    return Boolean.compare(b.getFileid() == 0, a.getFileid() == 0);
                }
                int result;
                if (field == 0) {
                    result = String.valueOf(a.getFilename()).compareToIgnoreCase(String.valueOf(b.getFilename()));
                } else if (field == 2) {
                    result = String.valueOf(a.getFiletype()).compareToIgnoreCase(String.valueOf(b.getFiletype()));
                } else {
                    result = Long.compare(a.getFileid(), b.getFileid());
                }
                return ascending ? result : -result;
            }
        });
        return docs;
    }
}
