/*
 * Hosts the personal center fragment and wires up its presenter. createFragment creates the
 * fragment and the credit SDK instance, and initPresenter builds a MimePresenter from both, so it
 * depends on createFragment having run first. The activity also listens on the default EventBus
 * for head-picture events, passes activity results to the credit SDK, and unregisters and destroys
 * the SDK when it is destroyed.
 */
package cn.zaldarix.app.activity.person.mimeCenter;

import android.content.Intent;
import android.view.View;

import cn.zaldarix.app.bean.ShowNewHeadEvent;
import cn.zaldarix.app.manager.mvpbase.MvpBaseActivity;
import cn.zaldarix.app.manager.mvpbase.MvpBaseFragment;
import cn.zaldarix.biyuanzuche.R;

import com.android.moblie.zmxy.antgroup.creditsdk.app.CreditApp;

import de.greenrobot.event.EventBus;

/**
 * 个人中心Activity
 */
public class MimeActivity extends MvpBaseActivity {
    private MimeFragment fragment;
    /**
     * 芝麻分对象
     */
    private CreditApp creditApp;

    @Override
    public void init() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mime;
    }

    @Override
    protected int getFragmentContainerId() {
        return R.id.mime_fragment;
    }

    @Override
    protected MvpBaseFragment createFragment() {
        creditApp = CreditApp.getOrCreateInstance(getApplicationContext());
        fragment = MimeFragment.newInstance();
        return fragment;
    }

    @Override
    protected void initPresenter() {
        EventBus.getDefault().register(this);
        new MimePresenter(getApplicationContext(), fragment, creditApp);
    }

    @Override
    public void widgetClick(View v) {

    }

    /**
     * 刷新图片
     */
    public void onEventMainThread(ShowNewHeadEvent event) {
        // EventBus delivers this handler on the main thread, so the fragment can update its image
        // view directly.
        fragment.refreshHeadPic();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is passed to the credit SDK instance created in createFragment.
        creditApp.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        CreditApp.destroy();
    }
}
