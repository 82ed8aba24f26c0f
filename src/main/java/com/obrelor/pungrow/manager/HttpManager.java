/*
 * Builds GET requests for three endpoints under one host, taken from the pungrow.host system
 * property or a built-in default. Each request is sent either through OkHttp's own async queue
 * with a raw Callback, or through an HttpTask that parses the reply into view data. Every request
 * from an instance shares one OkHttpClient. The parsing overloads turn the reply's JSON array into
 * AlbumPictureViewData for backgrounds and stickers, or into VoiceViewData for audio, and hand the
 * list, or null on failure, to the given HttpCallBack.
 */
package com.obrelor.pungrow.manager;

import android.text.TextUtils;

import com.obrelor.pungrow.base.BaseApplication;
import com.obrelor.pungrow.entity.AlbumPictureViewData;
import com.obrelor.pungrow.entity.VoiceViewData;
import com.obrelor.pungrow.http.HttpCallBack;
import com.obrelor.pungrow.http.HttpTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>==================================</p>
 * <p>网路请求管理 : 进行网路请求相关功能，如下载，请求数据等</p>
 */

public class HttpManager {

    /**
     * 域名, 由系统属性 pungrow.host 指定
     */
    private final String BASE_HOST = System.getProperty("pungrow.host", "http://203.0.113.10/");
    /**
     * 声音 接口
     */
    private static final String VOICE_ACTION = "api/v1/audios";
    /**
     * Concatenated as is, so a host given without a trailing slash runs straight into the path;
     * the property is read once per HttpManager instance.
     */
    private final String VOICE_URL = BASE_HOST + VOICE_ACTION;

    /**
     * 背景 接口
     */
    private static final String BACKGROUND_ACTION = "api/v1/backgrounds";
    private final String BACKGROUND_URL = BASE_HOST + BACKGROUND_ACTION;

    /**
     * 贴纸 接口, 可以当做背景进行展示
     */
    private static final String STIKER_ACTION = "api/v1/backgrounds?data_type=1";
    /**
     * Same path as backgrounds plus the query data_type=1, so the reply is parsed into the same
     * background items.
     */
    private final String STIKER_URL = BASE_HOST + STIKER_ACTION;

    /**
     * One client per HttpManager, so all requests from this instance share its connection pool.
     */
    private OkHttpClient okHttpClient = new OkHttpClient();

    /**
     * HttpTask parses a body only for this status; any other code gives a null result.
     */
    public static final int CODE_SUCCESS = 200;


    public void downLoad(){
    }


    /**
     * 获取声音资源
     */
    public void getVoiceSource(Callback callback) {
        // The response reaches the raw Callback unparsed, on OkHttp's worker thread rather than
        // the UI thread.
        Request request = new Request.Builder().url(VOICE_URL).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(callback);
    }


    /**
     * 获取背景资源, 异步请求
     */
    public void getBackgroundsSource(Callback callback) {
        // Same as the Callback voice request but against the backgrounds URL; parsing is left to
        // the caller.
        Request request = new Request.Builder().url(BACKGROUND_URL).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(callback);
    }


    /**
     * 获取背景资源
     */
    public void getBackgroundsSource(HttpCallBack callback) {
        Request request = new Request.Builder().url(BACKGROUND_URL).build();
        // The HttpCallBack is raw, so the caller's onResult must expect a List of
        // AlbumPictureViewData, or null on failure.
        HttpTask<List<AlbumPictureViewData>> mHttpTask
                = new HttpTask<List<AlbumPictureViewData>>(okHttpClient, callback) {
            @Override
            public List<AlbumPictureViewData> dealWithMsgInBackground(String msg) throws JSONException {
                // msg is the Data.Data string from HttpTask, itself a JSON array. Each element
                // needs Id, SortBy, Url and Thumb_url. A missing key throws JSONException, which
                // HttpTask turns into a null result.
                JSONArray jsonArray = new JSONArray(msg);
                List<AlbumPictureViewData> mAlbumPictureViewDataList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject dataJson = jsonArray.getJSONObject(i);
                    int id = dataJson.getInt("Id");
                    int sort = dataJson.getInt("SortBy");
                    String url = dataJson.getString("Url");
                    String thumURL = dataJson.getString("Thumb_url");
                    AlbumPictureViewData albumPictureViewData
                            = new AlbumPictureViewData(id, AlbumPictureViewData.TYPE_ONLINE_PICTURE, url);
                    // SortBy becomes the item's order number, while the list keeps the server's
                    // array order.
                    albumPictureViewData.setOrderNumber(sort);
                    mAlbumPictureViewDataList.add(albumPictureViewData);
                }
                return mAlbumPictureViewDataList;
            }
        };
        mHttpTask.execute(request);
    }


    /**
     * 获取贴纸数据, 将其当做 背景进行展示
     */
    public void getStikerSource(HttpCallBack callback) {
        Request request = new Request.Builder().url(STIKER_URL).build();
        HttpTask<List<AlbumPictureViewData>> mHttpTask
                = new HttpTask<List<AlbumPictureViewData>>(okHttpClient, callback) {
            @Override
            public List<AlbumPictureViewData> dealWithMsgInBackground(String msg) throws JSONException {
                // Parsed exactly as backgrounds are, so each sticker also becomes an online
                // picture item.
                JSONArray jsonArray = new JSONArray(msg);
                List<AlbumPictureViewData> mAlbumPictureViewDataList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject dataJson = jsonArray.getJSONObject(i);
                    int id = dataJson.getInt("Id");
                    int sort = dataJson.getInt("SortBy");
                    String url = dataJson.getString("Url");
                    String thumURL = dataJson.getString("Thumb_url");
                    AlbumPictureViewData albumPictureViewData
                            = new AlbumPictureViewData(id, AlbumPictureViewData.TYPE_ONLINE_PICTURE, url);
                    albumPictureViewData.setOrderNumber(sort);
                    mAlbumPictureViewDataList.add(albumPictureViewData);

                }
                return mAlbumPictureViewDataList;
            }
        };

        mHttpTask.execute(request);
    }


    /**
     * getVoiceSource
     */
    public void getVoiceSource(HttpCallBack callback) {
        Request request = new Request.Builder().url(VOICE_URL).build();
        HttpTask<List<VoiceViewData>> mHttpTask
                = new HttpTask<List<VoiceViewData>>(okHttpClient, callback) {
            @Override
            public List<VoiceViewData> dealWithMsgInBackground(String msg) throws JSONException {
                JSONArray jsonArray = new JSONArray(msg);
                List<VoiceViewData> mVoiceViewDataList = new ArrayList<>();

                // while create VoiceViewData, it's need to set which daowload
                VoiceDataManger voiceDataManger = BaseApplication.getBaseInstance().getVoiceDataManger();
                // Maps each stored item's voice URL to its local path, so items already downloaded
                // keep their file. Items with an empty URL are skipped, and for duplicate URLs the
                // last one wins.
                Map<String, String> map = new HashMap<>();
                List<VoiceViewData> list = voiceDataManger.getList();
                for (VoiceViewData voiceViewData : list) {
                    if (!TextUtils.isEmpty(voiceViewData.getVoiceUrl())) {
                        map.put(voiceViewData.getVoiceUrl(), voiceViewData.getVoicePath());
                    }
                }

                // Each element needs Id, SortBy, Url, Title and Size, or the whole parse fails
                // with a null result.
                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject dataJson = jsonArray.getJSONObject(i);
                    int id = dataJson.getInt("Id");
                    int sort = dataJson.getInt("SortBy");
                    String url = dataJson.getString("Url");
                    String name = dataJson.getString("Title");
                    long size = dataJson.getLong("Size");
                    VoiceViewData voiceViewData
                            = new VoiceViewData(id);
                    voiceViewData.setType(0);
                    voiceViewData.setVoiceName(name);
                    voiceViewData.setVoiceSize(size);
                    voiceViewData.setOrderNumber(sort);
                    voiceViewData.setVoiceUrl(url);
                    // Example: a stored item with Url u and path p gives a server item with Url u
                    // the path p. With no match the path stays unset.
                    String path = map.get(url);
                    if (!TextUtils.isEmpty(path)) {
                        voiceViewData.setVoicePath(path);
                    }
                    mVoiceViewDataList.add(voiceViewData);
                }
                return mVoiceViewDataList;
            }
        };
        mHttpTask.execute(request);
    }


}
