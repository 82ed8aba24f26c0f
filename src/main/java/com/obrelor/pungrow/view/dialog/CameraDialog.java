/*
 * Builds a centered, untitled dialog from the dialog_view layout whose switches start in states
 * given by the caller and all report toggles to one shared listener. Because one listener serves
 * every switch, it must tell them apart by the button it is handed, for example by its id. The
 * constructor does all setup, so the object is ready for show, hide and dismiss as soon as it is
 * built.
 */
package com.obrelor.pungrow.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.obrelor.pungrow.R;

public class CameraDialog {
    private Context context;
    private Dialog dialog;
    private Switch backgroundSwitch;
    private Switch ghostSwitch;
    private Switch gridSwitch;
    private Switch greenBlueSwitch;
    private Switch highQualitySwitch;

    public CameraDialog(Context con, CompoundButton.OnCheckedChangeListener onCheckedChangeListener,
                        boolean hasBackground, boolean hasGhost, boolean hasGrid, boolean showGreen) {
        context = con;
        dialog = new Dialog(context);
        // The no-title feature has to be requested before setContentView adds content, or the
        // platform throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_view);
        dialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(params);
        // A ColorDrawable with no color is fully transparent, so only what the layout itself draws
        // shows around the content.
        dialogWindow.setBackgroundDrawable(new ColorDrawable());


        backgroundSwitch = (Switch) dialog.findViewById(R.id.switch_background);
        // Each switch is checked before its listener is attached, so setting the initial states
        // fires no callbacks.
        backgroundSwitch.setChecked(hasBackground);
        backgroundSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
        ghostSwitch = (Switch) dialog.findViewById(R.id.switch_ghost);
        ghostSwitch.setChecked(hasGhost);
        ghostSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
        gridSwitch = (Switch) dialog.findViewById(R.id.switch_grid);
        gridSwitch.setChecked(hasGrid);
        gridSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
        greenBlueSwitch = (Switch) dialog.findViewById(R.id.switch_green);
        greenBlueSwitch.setChecked(hasBackground);
        greenBlueSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
        // The flag only controls visibility: GONE also frees the switch's space in the layout, and
        // its listener stays attached either way.
        if (showGreen) {
            greenBlueSwitch.setVisibility(View.VISIBLE);
        }else {
            greenBlueSwitch.setVisibility(View.GONE);
        }
    }

    public void show() {
        dialog.show();
    }

    /**
     * hide keeps the dialog so a later show can bring it back, while dismiss tears it down.
     */
    public void hide() {
        dialog.hide();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
