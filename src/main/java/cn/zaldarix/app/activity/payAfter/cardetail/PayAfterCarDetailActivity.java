/*
 * Hosts the post-pay car detail fragment and forwards ReturnCarEvent posts to it. The base class
 * asks createFragment for the fragment, which is built from the launching intent's extras.
 * initPresenter then binds a DividCarDetailPresenterImpl to that same instance.
 */
package cn.zaldarix.app.activity.payAfter.cardetail;

import android.os.Bundle;
import android.view.View;

import cn.zaldarix.app.bean.ReturnCarEvent;
import cn.zaldarix.app.manager.mvpbase.MvpBaseActivity;
import cn.zaldarix.app.manager.mvpbase.MvpBaseFragment;
import cn.zaldarix.biyuanzuche.R;
import de.greenrobot.event.EventBus;

/**
 * 后付费车辆详情界面: 承载 PayAfterCarDetailFragment (参数为启动时的 extras: carId, comboId, businessType);
 * 在还车网点界面选中的网点以 ReturnCarEvent 传回, 交给 fragment 显示.
 */
public class PayAfterCarDetailActivity extends MvpBaseActivity {
    private PayAfterCarDetailFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate and unregistered before super.onDestroy, so events are
        // handled only while the activity exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_after_car_detail;
    }

    @Override
    protected int getFragmentContainerId() {
        return R.id.fl_car_detail;
    }

    @Override
    public void widgetClick(View v) {
    }

    @Override
    protected MvpBaseFragment createFragment() {
        fragment = PayAfterCarDetailFragment.newInstance(getIntent().getExtras());
        return fragment;
    }

    @Override
    protected void initPresenter() {
        // Reads the fragment field, so this depends on createFragment having run first; the
        // activity keeps no reference to the presenter.
        new DividCarDetailPresenterImpl(this, fragment);
    }

    public void onEventMainThread(ReturnCarEvent event) {
        // EventBus calls this on the main thread; it relies on createFragment having set the
        // fragment field.
        fragment.setReturnStation(event);
    }
}
