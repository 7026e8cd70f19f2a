/*
 * Inflates getLayoutId and hands the view to initView before returning it. onAttach casts the
 * context to BaseActivity, so hosting the fragment in any other activity fails with
 * ClassCastException. From then on activity and hostActivity hold the same reference, while
 * getHostActivity returns getActivity().
 */
package cn.zaldarix.app.manager.mvpbase;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zaldarix.app.manager.BaseActivity;

/**
 * MvpBaseActivity 中的 fragment: 填充 getLayoutId() 的布局后调用 initView().
 */
public abstract class MvpBaseFragment extends Fragment {
    /** 所在的界面 */
    protected BaseActivity activity;
    protected BaseActivity hostActivity;

    protected abstract int getLayoutId();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = hostActivity = (BaseActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        initView(view, savedInstanceState);
        return view;
    }

    protected void initView(View view, Bundle savedInstanceState) {
    }

    public Activity getHostActivity() {
        return getActivity();
    }
}
