/*
 * Pairs two interfaces for the car-detail screen. DividCarDetailView declares the operations that
 * load car details and return stations and submit an order. DividCarDetailPresenter declares the
 * screen-side callbacks those operations drive: loading indicators, messages, the retry button,
 * navigation, reading order parameters and supplying the Activity.
 */
package cn.zaldarix.app.activity.payAfter.cardetail;

import android.app.Activity;
import android.os.Bundle;

import cn.zaldarix.app.bean.DividCarDetailBean2;
import cn.zaldarix.app.manager.mvpbase.BasePresenter;
import cn.zaldarix.app.manager.mvpbase.BaseView;

import java.util.Map;

public interface DividCarDetailContract {

    interface DividCarDetailView extends BaseView {

        public void loadReturnStations(String carId);

        public void loadCarDetail(String carId, String businessType);

        public void submitOrder();

    }

    /**
     * Must accept setPresenter with the implementing object, which is called from the
     * DividCarDetailPresenterImpl constructor.
     */
    interface DividCarDetailPresenter extends BasePresenter<DividCarDetailView> {

        public void hideLoading();

        /**
         * The int type and the optional bundle are passed through unchanged from the caller;
         * callers here use 0 and 1.
         */
        public void jumpToActivity(int type, Class<?> clazz, Bundle bundle);

        //显示车辆详情
        public void showCarDetail(DividCarDetailBean2 detailBean);

        //显示消息
        public void showMessage(String message);

        //显示刷新按钮
        public void showRetry(boolean isShow);

        public void gotoLogin();

        public void showLoading(String message);

        // 获取选择车辆的参数
        public Map<String,String> getParams();

        //显示网点列表
        public void showStationList(String stationsJson);

        public void showAccountLocked();

        /**
         * Supplies the Activity that owns the order-error dialogs.
         */
        public Activity getActivity();

        public void showTitle(String title);
    }
}
