/*
 * Fetches one page of animated props from the room server and reports it to a registered listener.
 * getAnimationProps posts the page number and size to the room host, turns each returned entry
 * into a UserInfo built from its image and zip URLs, and works out from the page info whether
 * another page exists. Results go to the single shared callback set through setCallback, so it
 * must be set before a response arrives.
 */
package classroom.document;

import com.classroomsdk.Config;
import com.classroomsdk.http.HttpHelp;
import com.classroomsdk.http.ResponseCallBack;

import app.model.UserInfo;
import app.classroom.RoomInfo;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：获取动态道具api
 */

public class AnimationPropsApi {


    /**
     * Only one listener is held, and a later setCallback replaces it; responses go to whichever
     * listener is set when they arrive.
     */
    private PageListener callback;

    public interface PageListener {

        void onPageLoaded(List<UserInfo> gifBeans,boolean isHasNextPage);

        void onError(String errMsg);

        void onFinished();

    }

    /**
     * Returns this so the call can be chained onto getInstance().
     */
    public AnimationPropsApi setCallback(AnimationPropsApi.PageListener callback) {
        this.callback = callback;
        return this;
    }

    public static AnimationPropsApi instance = null;

    /**
     * Lazily creates the shared instance under the class lock; every caller gets the same object
     * and therefore the same callback.
     */
    public static AnimationPropsApi getInstance() {
        synchronized (AnimationPropsApi.class) {
            if (instance == null) {
                instance = new AnimationPropsApi();
            }
        }
        return instance;
    }

    /**
     * Posts pagenum and pagesize to host:port/ClientAPI/getAnimationProps; a response whose code
     * is not 0 is not reported to the listener at all.
     */
    public void getAnimationProps(int pageNum, int pageSize) {

        String url = Config.REQUEST_HEADERS + RoomInfo.host + ":" + RoomInfo.port + "/ClientAPI/getAnimationProps";
        RequestParams map = new RequestParams();
        map.put("pagenum",pageNum);
        map.put("pagesize",pageSize);
        HttpHelp.getInstance().post(url, map, new ResponseCallBack() {
            @Override
            public void success(int statusCode, JSONObject jsonObject) {
                if (jsonObject.optInt("code") == 0) {
                    if(callback != null) {
                        List<UserInfo> gifBeans = new ArrayList<>();

                        // An entry lacking imgUrl or zipUrl throws JSONException, is logged, and
                        // is left out, so the list can be shorter than the data array.
                        for (int i=0;i<jsonObject.optJSONArray("data").length();i++){
                            try {
                                gifBeans.add(new UserInfo(jsonObject.optJSONArray("data").getJSONObject(i).getString("imgUrl"), false, jsonObject.optJSONArray("data").getJSONObject(i).getString("zipUrl")));

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        //判断是否有翻页按钮
                        boolean isHasNextPage = false;
                        // Example: pagenum 2, pagesize 10, pagetotal 25 gives 20 < 25, so a next
                        // page exists; pagenum 3 gives 30 >= 25, so none does.
                        int pageNum = jsonObject.optJSONObject("pageinfo").optInt("pagenum");
                        int pageSize = jsonObject.optJSONObject("pageinfo").optInt("pagesize");
                        int pageTotal  = jsonObject.optJSONObject("pageinfo").optInt("pagetotal");

                        // A missing or zero total leaves isHasNextPage false.
                        if (pageTotal  > 0){
                            if (pageNum * pageSize >= pageTotal){
                                isHasNextPage = false;
                            }else {
                                isHasNextPage = true;
                            }
                        }

                        callback.onPageLoaded(gifBeans,isHasNextPage);
                    }
                }
            }

            @Override
            public void failure(int statusCode, Throwable throwable, JSONObject jsonObject) {
                // The error message passed on is the whole response JSON as text.
                if(callback != null) {
                    callback.onError(jsonObject.toString());
                }
            }
        });


    }

    /**
     * Posts the id under "pagenum" and the width under "pagesize" to the bandDucument path;
     * neither success nor failure reaches the callback.
     */
    public void bindDocument(int id,int ShwoInWidth){


        String url = Config.REQUEST_HEADERS + RoomInfo.host + ":" + RoomInfo.port + "/ClientAPI/bandDucument";
        RequestParams map = new RequestParams();
        map.put("pagenum",id);
        map.put("pagesize",ShwoInWidth);
        HttpHelp.getInstance().post(url, map, new ResponseCallBack() {
            @Override
            public void success(int statusCode, JSONObject jsonObject) {
                if (jsonObject.optInt("code") == 0) {
                    if (callback != null) {
                    }
                }
            }

            @Override
            public void failure(int statusCode, Throwable throwable, JSONObject jsonObject) {
            }
        });
    }

    public void downloadFile(File associatedFile,final String url){

    }

}
