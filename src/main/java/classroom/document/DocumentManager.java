/*
 * Calls the room server's document API to bind courseware files to the room, remove a binding,
 * list a catalog page with optional keyword search, and rename a file. Each call builds the URL
 * from the request scheme, the room host and port, and an API path, then posts parameters through
 * the shared HttpHelp. Room id and company id come from RoomConfig. Binding and catalog results
 * reach the one DocumentListener set with setListener. A successful rename also updates the local
 * whiteboard documents and broadcasts the new name to the room.
 */
package classroom.document;

import android.text.TextUtils;

import com.classroomsdk.Config;
import com.classroomsdk.bean.ShareDoc;
import com.classroomsdk.http.HttpHelp;
import com.classroomsdk.http.ResponseCallBack;
import com.classroomsdk.manage.WhiteBoradConfig;
import com.classroomsdk.manage.WhiteBoradManager;
import com.velmeren.room.TKRoomManager;

import app.model.StreamStatsBean;
import app.classroom.RoomConfig;
import app.classroom.RoomInfo;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：课件文档的绑定、删除、目录查询与重命名
 */
public class DocumentManager {

    public static DocumentManager instance = null;
    /**
     * Single shared listener; it receives results only if it is set before the response arrives.
     */
    private DocumentListener listener;

    /**
     * Lazily creates the one shared instance under the class lock.
     */
    public static DocumentManager getInstance() {
        synchronized (DocumentManager.class) {
            if (instance == null) {
                instance = new DocumentManager();
            }
        }
        return instance;
    }

    public interface DocumentListener {

        void onBound();

        void onCatalogLoaded(List<StreamStatsBean> tculfiles, int allCount);

        void onCatalogError(boolean isSearch,String errMsg);
    }

    /**
     * Sends the file ids and their catalogs as parallel arrays; onBound fires only when the
     * response code is 0, and a failed request reports nothing.
     */
    public void bindDocuments(Object[] ids, Object[] pageSize) {
        String url = Config.REQUEST_HEADERS + RoomInfo.host + ":" + RoomInfo.port + "/ClientAPI/bandDucument";
        RequestParams map = new RequestParams();
        map.put("serial", RoomConfig.getInstance().getRoomId());
        map.put("companyid", RoomConfig.getInstance().getCompanyId());
        map.put("fileids", ids);
        map.put("catalogs", pageSize);
        HttpHelp.getInstance().post(url, map, new ResponseCallBack() {
            @Override
            public void success(int statusCode, JSONObject jsonObject) {
                if (jsonObject.optInt("code") == 0) {
                    if (listener != null)
                        listener.onBound();
                }

            }

            @Override
            public void failure(int i, Throwable throwable, JSONObject jsonObject) {

            }
        });
    }

    /**
     * Removes a file's binding from the given room; the response is not passed to the listener.
     */
    public void deleteDocument(String serial, String fileid) {
        String url = Config.REQUEST_HEADERS + RoomInfo.host + ":" + RoomInfo.port + "/ClientAPI/delBandDucument";
        RequestParams map = new RequestParams();
        map.put("serial", serial);
        map.put("fileid", fileid);

        HttpHelp.getInstance().post(url, map, new ResponseCallBack() {
            @Override
            public void success(int statusCode, JSONObject jsonObject) {
                int status = jsonObject.optInt("status");

            }

            @Override
            public void failure(int statusCode, Throwable throwable, JSONObject jsonObject) {
            }
        });
    }

    /**
     * Requests one catalog page under the parent id pid, filtered by searchKey; page size is sent
     * as a string.
     */
    public void getCatalog(final String searchKey, String pageNumber, final int sharePageSize, String pid) {
        String url = Config.REQUEST_HEADERS + RoomInfo.host + ":" + RoomInfo.port + "/ClientAPI/getCatalog";
        RequestParams map = new RequestParams();
        map.put("serial", RoomConfig.getInstance().getRoomId());
        map.put("companyid", RoomConfig.getInstance().getCompanyId());
        map.put("index", pageNumber);
        map.put("pid", pid);//课程id
        map.put("keyword", searchKey);
        map.put("pagesize", String.valueOf(sharePageSize));

        HttpHelp.getInstance().post(url, map, new ResponseCallBack() {
            @Override
            public void success(int statusCode, JSONObject jsonObject) {
                if (jsonObject.optInt("code") == 0) {

                    try {
                        // getJSONArray throws if "data" is missing, and the catch below only logs
                        // it, so the listener then gets neither a result nor an error.
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        List<StreamStatsBean> tculfiles = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each element is converted back to text and parsed again, so a
                            // non-object element throws and ends the whole parse.
                            JSONObject json = new JSONObject(jsonArray.get(i).toString());
                            String id = json.optString("id");
                            String title = json.optString("title");
                            String pid = json.optString("pid");
                            String type = json.optString("type");
                            String filetype = json.optString("filetype");
                            String name = json.optString("name");
                            String uploadtime = json.optString("uploadtime");
                            long size = json.optLong("size");
                            String swfpath = json.optString("swfpath");
                            String fileCount = json.optString("fileCount");
                            int fileProp = json.optInt("fileprop");
                            String downloadpath = json.optString("downloadpath");
                            String tailor = json.optString("tailor");
                            StreamStatsBean bean = new StreamStatsBean(id, title, pid, type, filetype, name, uploadtime, size, swfpath, fileCount, fileProp, downloadpath,tailor);
                            tculfiles.add(bean);
                        }

                        if (listener != null) {
                            // The total count comes from the top-level fileCount, not from the
                            // per-entry fileCount read above.
                            listener.onCatalogLoaded(tculfiles, jsonObject.optInt("fileCount"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    if (listener != null) {
                        // isSearch is true when searchKey is neither null nor empty, which lets
                        // the listener tell a failed search from a failed plain listing; the
                        // message is always empty.
                        listener.onCatalogError(!TextUtils.isEmpty(searchKey),"");
                    }
                }
            }

            @Override
            public void failure(int statusCode, Throwable throwable, JSONObject jsonObject) {
                if (listener != null) {
                    listener.onCatalogError(!TextUtils.isEmpty(searchKey), "");
                }
            }
        });


    }

    /**
     * The local update runs on any success callback, without reading the response body.
     */
    public void renameFile(final long fileid, final String filename) {
        String url = Config.REQUEST_HEADERS + RoomInfo.host + ":" + RoomInfo.port + "/ClientAPI/setFileName";
        RequestParams map = new RequestParams();
        map.put("companyid", RoomConfig.getInstance().getCompanyId());
        map.put("filename", filename);
        map.put("fileid", fileid);

        HttpHelp.getInstance().post(url, map, new ResponseCallBack() {
            @Override
            public void success(int statusCode, JSONObject jsonObject) {
                List<ShareDoc> docList = WhiteBoradConfig.getsInstance().getDocList();
                // Only the first document in the list with this id is renamed, and only then is a
                // FileRename message with the id and new name published to "__all"; if no document
                // matches, nothing is broadcast.
                for (ShareDoc shareDoc : docList) {
                    if (shareDoc.getFileid() == fileid) {
                        shareDoc.setFilename(filename);
                        Map<String, Object> jsonParams = new HashMap<>();
                        jsonParams.put("fileid", fileid);
                        jsonParams.put("filename", filename);
                        TKRoomManager.getInstance().pubMsg("FileRename", "FileRename", "__all", new JSONObject(jsonParams).toString(), false,
                                "ClassBegin", "");
                        break;
                    }
                }
                // The current file and media documents are checked separately, since they can hold
                // the same id as a list entry or one that is not in the list.
                if (WhiteBoradManager.getInstance().getCurrentFileDoc().getFileid() == fileid) {
                    WhiteBoradManager.getInstance().getCurrentFileDoc().setFilename(filename);
                }

                if (WhiteBoradManager.getInstance().getCurrentMediaDoc().getFileid() == fileid) {
                    WhiteBoradManager.getInstance().getCurrentMediaDoc().setFilename(filename);
                }
            }

            @Override
            public void failure(int statusCode, Throwable throwable, JSONObject jsonObject) {
            }
        });

    }


    public void setListener(DocumentListener listener) {
        this.listener = listener;
    }


}
