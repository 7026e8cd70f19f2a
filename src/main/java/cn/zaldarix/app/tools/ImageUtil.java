/*
 * Helpers for picking and storing images. openAlbum and openCamera start an activity, then
 * onActivityResult uses getAlbumImagePath or getCameraImagePath to find the file. decodeBitmap
 * loads a cropped copy and saveBitmap writes a JPEG, both under imageDir, the same folder
 * AvatarLoader reads. clearCache drops Glide's memory and disk caches.
 */
package cn.zaldarix.app.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cn.zaldarix.app.MyApplication;

/**
 * 图片工具: 从相册或相机取图, 取得图片的路径, 按尺寸解码, 保存为文件, 清除图片缓存.
 * 相机照片与保存的图片都在外部存储的 rentapp 目录 (与身份认证的照片同一目录).
 */
public class ImageUtil {

    /** 相机照片的文件名, 每次拍摄覆盖上一张 */
    private static final String CAMERA_PIC_NAME = "cameraPic.jpg";

    /**
     * @return 保存图片的目录 (不存在时创建)
     */
    static File imageDir() {
        // Every path helper calls this, so the folder is created on first use.
        File dir = new File(Environment.getExternalStorageDirectory(), "rentapp");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 打开相册选一张图片, 结果交给 activity 的 onActivityResult, 由 getAlbumImagePath 取得路径.
     */
    public static void openAlbum(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 打开相机拍照, 照片写到 getCameraImagePath(). 先删除上一张照片, 取消拍摄时那里就没有图片.
     */
    public static void openCamera(Activity activity, int requestCode) {
        // The path is fixed, so each new photo replaces the last one.
        File photo = new File(getCameraImagePath());
        photo.delete();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full image to this file, so the caller reads the file rather than
        // the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * @return 相册返回的图片的文件路径; 取消选择或无法解析时为 null
     */
    public static String getAlbumImagePath(Context context, Intent data) {
        // Null data means the user cancelled or the picker returned nothing.
        if (data == null || data.getData() == null) {
            return null;
        }
        Uri uri = data.getData();
        // A file URI already holds the path.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // For content URIs, the path comes from the MediaStore DATA column of the first row. The
        // cursor is closed in finally even if reading fails.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA},
                null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * @return 相机照片的文件路径
     */
    public static String getCameraImagePath() {
        return new File(imageDir(), CAMERA_PIC_NAME).getPath();
    }

    /**
     * 解码图片并居中裁剪为 width × height; 先按 2 的幂缩小解码 (不小于目标尺寸), 节省内存.
     *
     * @return 图片, 文件不存在或无法解码时为 null
     */
    public static Bitmap decodeBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the sample size while halving once more still covers the target. Example: a
        // 4000×3000 image with a 500×500 target gives 2, then 4 (1000×750). Trying 8 would give a
        // height of 375, so 4 is used.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // Centre-crops to exactly width × height; the recycle flag frees the larger decoded
        // bitmap.
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * 把图片以 JPEG 保存到图片目录, 同名文件被覆盖.
     *
     * @return 保存的文件路径, 失败时为 null
     */
    public static String saveBitmap(Bitmap bitmap, String fileName) {
        File file = new File(imageDir(), fileName);
        try {
            // close runs in finally, so the file is released even if compress throws. An
            // IOException from opening or closing returns null.
            FileOutputStream out = new FileOutputStream(file);
            try {
                // Quality is 90 on a scale of 0 to 100.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            return file.getPath();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 清除图片缓存: 内存缓存立即清除 (须在主线程), 磁盘缓存在后台线程清除.
     */
    public static void clearCache() {
        final Context context = MyApplication.getCurrentContext();
        // Glide requires clearMemory on the main thread and clearDiskCache off it, hence the
        // split.
        Glide.get(context).clearMemory();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(context).clearDiskCache();
            }
        }).start();
    }
}
