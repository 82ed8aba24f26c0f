/*
 * Lists voice items fetched from the network on pager 1, plays those already saved to disk and
 * downloads the rest on request. initData starts the fetch, and callBack fills mDataList and the
 * adapter when it returns. A tap or long press on an item with no local file goes through
 * downloadTips to download, which uses OkHttp on a background thread to stream the body into the
 * voice data directory. That thread reports only through mHandler. mHandler updates the shared
 * notification builder and, on completion, adds the item to the front of the data manager's list
 * and to its database.
 */
package com.obrelor.pungrow.activity.fragment;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.obrelor.pungrow.R;
import com.obrelor.pungrow.activity.adapter.VoiceStoreAdapter;
import com.obrelor.pungrow.base.BaseApplication;
import com.obrelor.pungrow.entity.VoiceViewData;
import com.obrelor.pungrow.http.HttpCallBack;
import com.obrelor.pungrow.listener.OnItemClickListener;
import com.obrelor.pungrow.listener.OnItemLongClickListener;
import com.obrelor.pungrow.utils.file.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class VoiceOnlineFragment extends VoiceBaseFragment  {

    public static final int INDEX = 1;

    /**
     * Index 0 of this menu is the PLAY case in onDialogItemListener.
     */
    private final String[] ITEMS = {"播放"};

    /**
     * Message codes sent from the download thread to mHandler. arg1 carries the percent for
     * MESSAGE_PROGRESS, and obj carries the finished VoiceViewData for MESSAGE_COMPLETE.
     */
    public static final int MESSAGE_PROGRESS = 1;
    public static final int MESSAGE_COMPLETE = 2;
    public static final int MESSAGE_FAILED = 3;

    private final int PLAY = 0;
    /**
     * One client serves the whole fragment, and each download enqueues a new call on it.
     */
    private OkHttpClient mOkHttpClient =new OkHttpClient();

    /**
     * These are set by initNotification at the start of every download, so a later download
     * replaces the builder the handler updates, and all downloads share notification id 1.
     */
    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;
    private Notification notification;

    private boolean flag = false;
    public static boolean isUpdate = false;

    /**
     * This Handler is bound to the thread that creates the fragment. The OkHttp callback thread
     * posts progress, completion and failure here, so notification, toast and data manager calls
     * run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_PROGRESS:
                    int progress = msg.arg1;
                    builder.setProgress(100, progress, false);
                    String describe = "下载进度:" + progress + "%";
                    // At 100 the text switches to a done message while the bar is full. download
                    // sends this final 100 on success, before MESSAGE_COMPLETE.
                    if (progress == 100){
                        describe = "下载完成";
                    }
                    builder.setContentText(describe);
                    notification = builder.build();
                    notificationManager.notify(1, notification);
                    break;
                case MESSAGE_COMPLETE:
                    Toast.makeText(mActivity, "下载完成.", Toast.LENGTH_SHORT).show();
                    // The downloaded item now carries its local path. It joins the front of the
                    // data manager's list and is then written to the database.
                    mActivity.getMainApplication().getVoiceDataManger().addFirst((VoiceViewData) msg.obj);
                    mActivity.getMainApplication().getVoiceDataManger().insertDB((VoiceViewData) msg.obj);
                    break;
                case MESSAGE_FAILED:
                    // A max of 0 removes the bar, leaving only the failure text.
                    builder.setProgress(0, 0, false).setContentText("下载失败");
                    notificationManager.notify(1, builder.build());
                    Toast.makeText(mActivity, "下载失败.", Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void initData() {
        mTvDescribe.setText(R.string.online_music);
        voiceStoreAdapter = new VoiceStoreAdapter(getPagerID(), mActivity);
        LinearLayoutManager voiceListLayoutManager = new LinearLayoutManager(getActivity());
        voiceListLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(voiceListLayoutManager);
        // The adapter starts without data; the list arrives later through callBack.
        recyclerView.setAdapter(voiceStoreAdapter);
        //网络获取数据
        BaseApplication.getBaseInstance().getHttpManager().getVoiceSource(callBack);
    }

    @Override
    protected int getPagerID() {
        return INDEX;
    }

    /**
     * Unlike VoiceMyMusicFragment, this method does not call super.initListener(), so only the two
     * listeners set here are attached.
     */
    @Override
    protected void initListener() {
        voiceStoreAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                if (mDataList != null) {
                    VoiceViewData voiceViewData = mDataList.get(position);
                    // Tapping the item the activity already has selected on this pager only stops
                    // playback. Any other item stops the player and then either plays or offers a
                    // download.
                    if (getPagerID() == mActivity.getSelectPager() && voiceViewData.getSelectID() == mActivity.getSelectID()) {
                        mActivity.voicePlayer.stop();
                    } else {
                        mActivity.voicePlayer.stop();
                        // A path alone is not enough: the file must still exist on disk, otherwise
                        // the download is offered again.
                        if (!TextUtils.isEmpty(voiceViewData.getVoicePath()) && FileUtils.isFileExist(voiceViewData.getVoicePath())) {//判断音频文件是否存在，存在直接播放
                            // The selection is set only when playback actually starts from a local
                            // file.
                            mActivity.setSelectVoiceData(getPagerID(), voiceViewData);
                            mActivity.voicePlayer.start(voiceViewData.getVoicePath());
                        } else {//否则，否则下载器下载
                            downloadTips(voiceViewData);
                        }
                    }
                }
            }
        });
        voiceStoreAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onLongClick(int position, View view) {
                VoiceViewData voiceViewData = mDataList.get(position);
                // This check is only for a non-empty path, not for the file's existence. Playing
                // from the menu also leaves the activity's selection unchanged.
                if (!TextUtils.isEmpty(voiceViewData.getVoicePath())) {
                    showListDialog(ITEMS, position, onDialogItemListener);
                } else {//否则，否则下载器下载
                    downloadTips(voiceViewData);
                }
                return false;
            }
        });
    }

    private OnDialogItemListener onDialogItemListener = new OnDialogItemListener() {
        @Override
        public void onItem(VoiceViewData voiceViewData, int which) {
            switch (which){
                case PLAY:
                    mActivity.voicePlayer.stop();
                    mActivity.voicePlayer.start(voiceViewData.getVoicePath());
                    break;
            }
        }
    };

    private HttpCallBack<List<VoiceViewData>> callBack = new HttpCallBack<List<VoiceViewData>>() {
        @Override
        public void onResult(List<VoiceViewData> voiceViewDatas) {
            // A failed load arrives here as null (HttpTask does not call onException).
            if (voiceViewDatas == null) {
                Toast.makeText(mActivity, "加载失败", Toast.LENGTH_SHORT).show();
            }
            // mDataList is replaced, not merged, so the click handlers index into the list from
            // the latest fetch.
            mDataList = voiceViewDatas;
            voiceStoreAdapter.setList(mDataList);
        }

        @Override
        public void onException(Exception exception) {

        }
    };

    //下载提示
    private void downloadTips(final VoiceViewData voiceViewData){
        // The negative button does nothing beyond closing the dialog; only the positive one starts
        // the download.
        new AlertDialog.Builder(getActivity()).setMessage("音频暂未下载，是否下载该音频?").setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                //下载音频
                download(voiceViewData);
            }
        }).create().show();
    }

    //下载音频
    private void download(final VoiceViewData voiceViewData) {

        Request request = new Request.Builder().url(voiceViewData.getVoiceUrl()).build();
        // The notification is built before the call is enqueued, so the handler's builder is ready
        // when the first message arrives.
        initNotification(voiceViewData.getVoiceName());
        mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(MESSAGE_FAILED);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                String dirPath = BaseApplication.getBaseInstance().getFileManager().getVoiceDataDirPath();
                // The name is appended with no separator, so dirPath must end with one for the
                // containment check below to pass.
                String path = dirPath+voiceViewData.getVoiceName();
                try {
                    is = response.body().byteStream();
                    // An error status (e.g. 404) is no voice file; its body is not saved.
                    if (!response.isSuccessful()) {
                        throw new IOException("download failed: " + response.code());
                    }
                    long total = response.body().contentLength();
                    File file = new File(path);
                    String basePath = new File(dirPath).getCanonicalPath();
                    // Canonical paths resolve '..' and links. A name such as '../x' therefore
                    // lands outside basePath and is rejected before any file is opened.
                    if (!file.getCanonicalPath().startsWith(basePath + File.separator)) {
                        throw new IOException("invalid voice file name: " + voiceViewData.getVoiceName());
                    }
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    long beforeTime = System.currentTimeMillis();
                    // Reads up to 2048 bytes at a time until the stream ends with -1.
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        //每隔500ms发送一个进度；长度未知（-1）时不发
                        if (total > 0 && System.currentTimeMillis() - beforeTime > 500) {
                            // Example: 1024 of 4096 bytes gives 1024 / 4096 * 100 = 25, truncated
                            // to an int.
                            int progress = (int) (sum * 1.0f / total * 100);
                            Message msg = mHandler.obtainMessage();
                            msg.what = MESSAGE_PROGRESS;
                            msg.arg1 = progress;
                            mHandler.sendMessage(msg);
                            beforeTime = System.currentTimeMillis();
                        }

                    }
                    fos.flush();
                    // The path is set before the object is posted, so the handler stores the item
                    // with its local file. The 100 message goes first, so the notification reads
                    // done before the toast appears.
                    voiceViewData.setVoicePath(path);
                    Message msg = mHandler.obtainMessage();
                    msg.what = MESSAGE_PROGRESS;
                    msg.arg1 = 100;
                    mHandler.sendMessage(msg);
                    Message msg2 = mHandler.obtainMessage();
                    msg2.what = MESSAGE_COMPLETE;
                    msg2.obj = voiceViewData;
                    mHandler.sendMessage(msg2);
                } catch (Exception e) {
                    Log.d("h_bl", "文件下载失败");
                    // A half-written file is removed, and the user is told.
                    if (fos != null) {
                        // fos is non-null only once the file has been opened, so failures before
                        // that point (a bad status or a rejected name) delete nothing.
                        new File(path).delete();
                    }
                    mHandler.sendEmptyMessage(MESSAGE_FAILED);
                } finally {
                    // Both streams are closed whatever the outcome. Close errors are ignored
                    // because the result has already been reported.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds the notification at 0 of 100. It is only shown once the first progress or failure
     * message calls notify.
     */
    private void initNotification(String name){
        notificationManager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        builder = new NotificationCompat.Builder(mActivity);
        // Max priority and no auto-cancel keep the download notification in view; nothing in this
        // class cancels it.
        builder.setContentTitle("正在下载 " + name + "...")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(mActivity.getResources(), R.mipmap.ic_launcher))
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(false)
                .setContentText("下载进度:0%")
                .setProgress(100, 0, false);//更新进度
        notification = builder.build();
    }

}
