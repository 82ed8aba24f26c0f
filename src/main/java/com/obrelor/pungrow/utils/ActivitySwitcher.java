/*
 * Static helpers that open several screens with the same slide transition, passing the ids each
 * target needs as Intent extras. Helpers typed on Context cast it to Activity for
 * overridePendingTransition, so they must be given an Activity or a ClassCastException follows.
 * switchToVideoActivity also sets the video manager's current entry before starting, so the target
 * can read it there as well as from the extra.
 */
package com.obrelor.pungrow.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obrelor.pungrow.R;
import com.obrelor.pungrow.activity.AboutActivity;
import com.obrelor.pungrow.activity.CameraActivity;
import com.obrelor.pungrow.activity.CameraAlbumActivity;
import com.obrelor.pungrow.activity.PictureEditActivity;
import com.obrelor.pungrow.activity.PictureListActivity;
import com.obrelor.pungrow.activity.VideoActivity;
import com.obrelor.pungrow.activity.VideoListActivity;
import com.obrelor.pungrow.activity.VoiceOperateActivity;
import com.obrelor.pungrow.base.BaseActivity;
import com.obrelor.pungrow.entity.EditablePictureViewData;
import com.obrelor.pungrow.entity.EditableVideoViewData;

public class ActivitySwitcher {



    public static void SwtichToCameraAlbumActivity(BaseActivity _act,int requestCode)
    {
        Intent intent = new Intent(_act, CameraAlbumActivity.class);
        _act.startActivityForResult(intent,requestCode);
        // overridePendingTransition has to come right after the start call to apply to this
        // switch.
        _act.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }
    public static void swtichToPictureListActivity(BaseActivity _act)
    {
        Intent nextStepIntent = new Intent(_act, PictureListActivity.class);
        _act.startActivity(nextStepIntent);
        _act.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    public static void switchToVideoActivity(BaseActivity _act,int key)
    {
        Intent nextStepIntent = new Intent(_act, VideoActivity.class);
        nextStepIntent.putExtra(EditableVideoViewData.KEY_VIEW_DATA_ID, key);
        // Runs before startActivity so the current entry already matches key when VideoActivity
        // starts; an unknown key leaves the previous entry in place.
        _act.getMainApplication().getVideoDataManager().setCurrentVideoData(key);
        _act.startActivity(nextStepIntent);
        _act.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }


    public static void switchToVideoListActivity(Context _act)
    {
        // Uses the fixed request code 0, the same as switchVoiceOperateActivity, so
        // onActivityResult sees the same code for both.
        Intent nextStepIntent = new Intent(_act, VideoListActivity.class);
        ((Activity)_act).startActivityForResult(nextStepIntent,0);
        ((Activity)_act).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    public static void switchPictureEditActivityForResult(BaseActivity _act, int videoDataID, long pictureDataID, int requestCode)
    {
        Intent nextStepIntent = new Intent(_act, PictureEditActivity.class);
        nextStepIntent.putExtra(EditableVideoViewData.KEY_VIEW_DATA_ID, videoDataID);
        // pictureDataID goes in as a long extra, so the receiver must read it with getLongExtra;
        // getIntExtra would return its default.
        nextStepIntent.putExtra(EditablePictureViewData.KEY_PICTURE_ID,pictureDataID);
        _act.startActivityForResult(nextStepIntent,requestCode);
        _act.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    public static void switchVoiceOperateActivity(Context _act, int videoDataID)
    {
        Intent nextStepIntent = new Intent(_act, VoiceOperateActivity.class);
        nextStepIntent.putExtra(EditableVideoViewData.KEY_VIEW_DATA_ID, videoDataID);
        ((Activity)_act).startActivityForResult(nextStepIntent,0);
        ((Activity)_act).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    public static void switchCameraActivity(Context context,int videoDataID,int addPosition)
    {
        Intent nextStepIntent = new Intent(context, CameraActivity.class);
        nextStepIntent.putExtra(EditableVideoViewData.KEY_VIEW_DATA_ID, videoDataID);
        nextStepIntent.putExtra(EditableVideoViewData.KEY_PICTURE_POSITION,addPosition);
        // Plain startActivity returns no result, but the Context must still be an Activity for the
        // cast that follows.
        context.startActivity(nextStepIntent);
        ((Activity)context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }
    public static void switchAboutActivity(Context context)
    {
        context.startActivity(new Intent(context,AboutActivity.class));
        ((Activity)context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

}
