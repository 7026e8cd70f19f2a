/*
 * Shows a list dialog with album and camera entries plus a cancel button, and reports the choice
 * to a PhotoMenuListener together with the view passed to show(). Call setListener before show(),
 * because every handler calls the listener without a null check.
 */
package cn.zaldarix.app.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import cn.zaldarix.biyuanzuche.R;

/**
 * 选择图片来源的菜单: 从相册选择, 拍照, 取消. 选择结果交给 PhotoMenuListener, 参数是打开菜单的控件.
 */
public class PhotoMenu {

    public interface PhotoMenuListener {
        void onAlbumClick(View v);

        void onCancel();

        void onCameraClick(View v);
    }

    private final Activity activity;

    private PhotoMenuListener listener;

    public PhotoMenu(Activity activity) {
        this.activity = activity;
    }

    public void setListener(PhotoMenuListener listener) {
        this.listener = listener;
    }

    public void show(final View anchor) {
        // The item order fixes the meaning of which: 0 is the album and 1 is the camera.
        String[] items = {activity.getString(R.string.photo_menu_album), activity.getString(R.string.photo_menu_camera)};
        new AlertDialog.Builder(activity)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Any index other than 0 is treated as the camera.
                        if (which == 0) {
                            listener.onAlbumClick(anchor);
                        } else {
                            listener.onCameraClick(anchor);
                        }
                    }
                })
                .setNegativeButton(R.string.photo_menu_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The cancel button only dismisses the dialog, so its onCancel comes from
                        // here. The back key or an outside touch reaches the OnCancelListener
                        // below instead, so each way out calls onCancel once.
                        listener.onCancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onCancel();
                    }
                })
                .show();
    }
}
