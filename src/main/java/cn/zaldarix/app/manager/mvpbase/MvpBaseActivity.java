/*
 * Hosts one MvpBaseFragment. super.onCreate has already run the BaseActivity hooks, so initViews
 * comes after them. initPresenter runs once the fragment object exists but before it is attached,
 * and the replace transaction is committed last.
 */
package cn.zaldarix.app.manager.mvpbase;

import android.os.Bundle;

import cn.zaldarix.app.manager.BaseActivity;

/**
 * 承载一个 MvpBaseFragment 的界面: 布局与 init 之后调用 initViews(), 再创建 fragment (createFragment),
 * 创建 presenter (initPresenter), 最后把 fragment 放进 getFragmentContainerId() 的容器.
 */
public abstract class MvpBaseActivity extends BaseActivity {

    protected abstract MvpBaseFragment createFragment();

    protected abstract void initPresenter();

    public void initViews() {
    }

    protected int getFragmentContainerId() {
        return android.R.id.content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        MvpBaseFragment fragment = createFragment();
        initPresenter();
        getSupportFragmentManager().beginTransaction().replace(getFragmentContainerId(), fragment).commit();
    }
}
