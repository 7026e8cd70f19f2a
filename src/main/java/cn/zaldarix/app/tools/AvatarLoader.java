/*
 * Shows images in ImageViews. The avatar is decoded from the local image directory with
 * BitmapFactory. Uploaded card pictures are loaded from their server URL with Glide, which ties
 * each load to the context's lifecycle.
 */
package cn.zaldarix.app.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

import cn.zaldarix.app.MyApplication;

/**
 * 图片加载: 用户头像与证件图片.
 */
public class AvatarLoader {

    /**
     * 显示用户最近一次保存的头像: 更换头像时 ImageUtil.saveBitmap 以 MyApplication.headPicName 保存并上传的图片.
     * 还没有头像时控件保持原样.
     */
    public static void load(Context context, ImageView view) {
        // This is the same directory and name that ImageUtil.saveBitmap writes, so the latest
        // saved avatar is shown.
        File head = new File(ImageUtil.imageDir(), MyApplication.headPicName);
        // isFile skips a missing path or a directory. A file that fails to decode gives null and
        // leaves the view unchanged.
        if (head.isFile()) {
            Bitmap bitmap = BitmapFactory.decodeFile(head.getPath());
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * 从服务器地址加载已上传的身份证图片.
     */
    public static void loadIdCardPic(Context context, String url, ImageView view) {
        // The three URL loaders are identical. Each call replaces any earlier Glide load into the
        // same view.
        Glide.with(context).load(url).into(view);
    }

    /**
     * 从服务器地址加载已上传的驾驶证图片.
     */
    public static void loadLicensePic(Context context, String url, ImageView view) {
        Glide.with(context).load(url).into(view);
    }

    /**
     * 从服务器地址加载已上传的工作证或其它证件图片.
     */
    public static void loadOtherPic(Context context, String url, ImageView view) {
        Glide.with(context).load(url).into(view);
    }
}
