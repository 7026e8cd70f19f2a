/*
 * Process-wide registry of open activities: BaseActivity pushes itself in onCreate and pops itself
 * in onDestroy, and finishAll finishes every registered activity at once.
 */
package cn.zaldarix.app.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开着的界面, 由 BaseActivity 在创建与销毁时登记.
 */
public class ActivityStackManager {
    private static final ActivityStackManager INSTANCE = new ActivityStackManager();
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityStackManager getInstance() {
        return INSTANCE;
    }

    public void push(Activity activity) {
        activities.add(activity);
    }

    public void pop(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 关闭所有界面.
     */
    public void finishAll() {
        // Iterates over a copy so that pop calls made while activities finish cannot change the
        // list being looped over.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
