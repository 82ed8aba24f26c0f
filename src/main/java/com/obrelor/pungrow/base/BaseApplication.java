/*
 * Builds one instance of each app-wide manager when the process starts and publishes the
 * application in a static field so other code can reach those managers. onCreate sets
 * baseInstance, creates the managers, then starts asyncTask. On a worker thread, onBackgroundRun
 * reads saved videos and voices into a map under the two key constants. On the main thread,
 * onMainRun hands those lists to the video and voice data managers. dataBaseManager must exist
 * before the task starts, because the worker thread uses it.
 */
package com.obrelor.pungrow.base;

import android.app.Application;
import android.os.AsyncTask;

import com.obrelor.pungrow.entity.db.DataBaseManager;
import com.obrelor.pungrow.manager.AblumDataManager;
import com.obrelor.pungrow.manager.HttpManager;
import com.obrelor.pungrow.manager.RecordManager;
import com.obrelor.pungrow.manager.VideoDataManager;
import com.obrelor.pungrow.manager.VoiceDataManger;
import com.obrelor.pungrow.utils.ScreenUtils;
import com.obrelor.pungrow.utils.file.FileManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseApplication extends Application {
    /**
     * Both keys link the map written by onBackgroundRun to the lookups in onMainRun; if one side
     * changes without the other, initData receives null.
     */
    public static final String KEY_VIDEO_DATA = "video_datas";
    public static final String KEY_VOICE_DATA = "voice_datas";
    /**
     * Null until onCreate runs, so getBaseInstance returns null before that point.
     */
    public static BaseApplication baseInstance;
    private VideoDataManager videoDataManager;
    private FileManager fileManager;
    private RecordManager recordManager;
    private DataBaseManager dataBaseManager;
    private HttpManager httpManager;
    private VoiceDataManger voiceDataManger;
    private AblumDataManager ablumDataManager;

    public static BaseApplication getBaseInstance() {
        return baseInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any manager is built, because FileManager and DataBaseManager receive
        // baseInstance as their Context.
        baseInstance = this;
        videoDataManager = new VideoDataManager();
        fileManager = new FileManager(baseInstance);
        recordManager = new RecordManager();
        dataBaseManager = new DataBaseManager(baseInstance);
        httpManager = new HttpManager();
        voiceDataManger = new VoiceDataManger();
        ablumDataManager = new AblumDataManager();
        ScreenUtils.init(BaseApplication.this);
        // Runs last, so every manager it touches already exists; an AsyncTask can be executed only
        // once, and a second execute throws IllegalStateException.
        asyncTask.execute();
    }

    /**
     * Runs on the AsyncTask worker thread; queryAll opens and closes the shared database itself.
     */
    public Map<String, Object> onBackgroundRun() {
        Map<String, Object> map = new HashMap<>();
        map.put(KEY_VIDEO_DATA, dataBaseManager.getEditableVideoDAO().queryAll());
        map.put(KEY_VOICE_DATA, dataBaseManager.getEditableVoiceDAO().queryList());
        return map;
    }

    /**
     * Runs on the main thread with the map from onBackgroundRun; the raw List casts rely on the
     * element types the DAOs put there.
     */
    public void onMainRun(Map<String, Object> map) {
        videoDataManager.initData((List) map.get(KEY_VIDEO_DATA));
        voiceDataManger.initData((List) map.get(KEY_VOICE_DATA));
    }

    /**
     * Created as a field initializer during construction, before onCreate, but it does not run
     * until execute is called.
     */
    private AsyncTask asyncTask = new AsyncTask<Object, Void, Map<String, Object>>() {
        @Override
        protected Map<String, Object> doInBackground(Object[] params) {
            return BaseApplication.this.onBackgroundRun();
        }

        @Override
        protected void onPostExecute(Map<String, Object> map) {
            super.onPostExecute(map);
            BaseApplication.this.onMainRun(map);
        }
    };

    public VideoDataManager getVideoDataManager() {
        return videoDataManager;
    }

    public FileManager getFileManager() {
        return fileManager;
    }

    public RecordManager getRecordManager() {
        return recordManager;
    }

    public DataBaseManager getDataBaseManager() {
        return dataBaseManager;
    }

    public HttpManager getHttpManager() {
        return httpManager;
    }

    public VoiceDataManger getVoiceDataManger() {
        return voiceDataManger;
    }

    public AblumDataManager getAblumDataManager() {
        return ablumDataManager;
    }

}
