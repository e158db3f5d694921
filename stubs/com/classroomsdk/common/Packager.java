// Stand-in for the classroom SDK's Packager (outside code no registry serves): the "ShowPage"
// message body for a document.
package com.classroomsdk.common;

import com.classroomsdk.bean.ShareDoc;

import org.json.JSONException;
import org.json.JSONObject;

public class Packager {
    public static JSONObject pageSendData(ShareDoc doc) {
        JSONObject data = new JSONObject();
        try {
            JSONObject filedata = new JSONObject();
            filedata.put("fileid", doc.getFileid());
            filedata.put("filename", doc.getFilename());
            filedata.put("filetype", doc.getFiletype());
            filedata.put("swfpath", doc.getSwfpath());
            filedata.put("pagenum", doc.getPagenum());
            filedata.put("currpage", doc.getCurrentPage());
            data.put("sourceInstanceId", "default");
            data.put("isMedia", doc.isMedia());
            data.put("filedata", filedata);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return data;
    }
}
