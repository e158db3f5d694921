// Stand-in for the classroom SDK's ShareDoc (outside code no registry serves): one document or media
// file of the room's file list; fileid 0 is the blank whiteboard.
package com.classroomsdk.bean;

import org.json.JSONObject;

public class ShareDoc {
    private long fileid;
    private String filename = "";
    private String filetype = "";
    private String swfpath = "";
    private String downloadpath = "";
    private String tailor = "";
    private String uploadthirduserid = "";
    private int filecategory;
    private int fileprop;
    private int pagenum = 1;
    private int currentPage = 1;
    private boolean isMedia;

    public static ShareDoc fromJson(JSONObject json) {
        ShareDoc doc = new ShareDoc();
        doc.fileid = json.optLong("fileid");
        doc.filename = json.optString("filename");
        doc.filetype = json.optString("filetype");
        doc.swfpath = json.optString("swfpath");
        doc.downloadpath = json.optString("downloadpath");
        doc.tailor = json.optString("tailor");
        doc.uploadthirduserid = json.optString("uploadthirduserid");
        doc.filecategory = json.optInt("filecategory");
        doc.fileprop = json.optInt("fileprop");
        doc.pagenum = json.optInt("pagenum", 1);
        doc.currentPage = json.optInt("currpage", 1);
        doc.isMedia = json.optInt("isMedia") == 1 || json.optBoolean("isMedia");
        return doc;
    }

    public long getFileid() {
        return fileid;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFiletype() {
        return filetype;
    }

    public String getSwfpath() {
        return swfpath;
    }

    public String getDownloadpath() {
        return downloadpath;
    }

    public void setDownloadpath(String downloadpath) {
        this.downloadpath = downloadpath;
    }

    public String getTailor() {
        return tailor;
    }

    public String getUploadthirduserid() {
        return uploadthirduserid;
    }

    public int getFilecategory() {
        return filecategory;
    }

    public int getFileprop() {
        return fileprop;
    }

    public int getPagenum() {
        return pagenum;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public boolean isMedia() {
        return isMedia;
    }
}
