/*
 * Loads nearby cars and store car models in two independent requests and turns each item into a
 * card fragment. Car cards get the mode and a MapCarItem wrapper, while store cards share one
 * StoreInMapBean per response. Both kinds receive this activity, whose public comboId and
 * businessType come from the extras read in initData.
 */
package cn.zaldarix.app.activity.divid;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import java.util.List;

import cn.zaldarix.app.ApiUrls;
import cn.zaldarix.app.bean.DivideCarBean;
import cn.zaldarix.app.bean.StoreInMapBean;
import cn.zaldarix.app.fragment.SingleCarFragment;
import cn.zaldarix.app.fragment.SingleStorFragment;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.net.ApiRequest;
import cn.zaldarix.app.net.ResponseCallback;
import cn.zaldarix.app.tools.ToolbarHelper;
import cn.zaldarix.biyuanzuche.R;
import lib.common.utils.JsonUtils;

/**
 * 我要用车: 附近的车辆, 每辆一张 SingleCarFragment 卡片, 门店的车型每个一张 SingleStorFragment 卡片.
 * extras: mode ("0" 分时车辆详情, "1" 后付费车辆详情, 默认 "0"), comboId, businessType (默认 "3").
 */
public class DividTimeMapActivity2 extends BaseActivity {
    public String comboId;
    public String businessType;
    private String mode;

    /**
     * 地图上的一辆车.
     */
    public static class MapCarItem {
        public DivideCarBean carBean;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_divid_time_map2;
    }

    @Override
    public void initData() {
        // Missing extras become an empty Bundle so the defaults below apply.
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        // Bundle.getString with a default returns it when the key is absent: with no extras, mode
        // is "0" and businessType is "3", while comboId stays null.
        mode = extras.getString("mode", "0");
        comboId = extras.getString("comboId");
        businessType = extras.getString("businessType", "3");
    }

    @Override
    public void init() {
        ToolbarHelper.setupToolbar(this, (Toolbar) findView(R.id.toolbar), R.string.title_divid_time_map);
        // The two requests may finish in either order; each fills its own container, ll_map_cars
        // or ll_map_stores.
        ApiRequest.request(this, ApiUrls.mapCarListUrl, null, new ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                List<DivideCarBean> cars = JsonUtils.fromJsonArray(data, DivideCarBean[].class);
                // A null parse adds no cards.
                if (cars == null) {
                    return;
                }
                // All cards go into one transaction committed once, so they appear together; an
                // empty list commits an empty transaction.
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                for (DivideCarBean car : cars) {
                    MapCarItem item = new MapCarItem();
                    item.carBean = car;
                    SingleCarFragment fragment = new SingleCarFragment();
                    fragment.setMode(mode);
                    fragment.setMapItem(item);
                    fragment.setMapActivity(DividTimeMapActivity2.this);
                    // add appends, so each successful response adds cards on top of any already
                    // there.
                    transaction.add(R.id.ll_map_cars, fragment);
                }
                transaction.commit();
            }
        });
        ApiRequest.request(this, ApiUrls.storeCarListUrl, null, new ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                List<StoreInMapBean.CarInStore> cars = JsonUtils.fromJsonArray(data, StoreInMapBean.CarInStore[].class);
                if (cars == null) {
                    return;
                }
                // One StoreInMapBean is created per response and handed to every store card from
                // it.
                StoreInMapBean storeInMap = new StoreInMapBean();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                for (StoreInMapBean.CarInStore car : cars) {
                    SingleStorFragment fragment = new SingleStorFragment();
                    fragment.setStoreInMap(storeInMap);
                    fragment.setCarInStore(car);
                    fragment.setMapActivity(DividTimeMapActivity2.this);
                    transaction.add(R.id.ll_map_stores, fragment);
                }
                transaction.commit();
            }
        });
    }

    @Override
    public void widgetClick(View v) {
    }
}
