package cn.zaldarix.app.tools;

import android.content.Context;

import com.bumptech.glide.Glide;

import cn.zaldarix.app.MyApplication;

public class ImageUtil {

    /**
     * 清除图片缓存: 内存缓存立即清除 (须在主线程), 磁盘缓存在后台线程清除.
     */
    public static void clearCache() {
        final Context context = MyApplication.getCurrentContext();
        Glide.get(context).clearMemory();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(context).clearDiskCache();
            }
        }).start();
    }
}
