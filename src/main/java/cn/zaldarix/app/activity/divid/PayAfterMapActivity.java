/*
 * Two linked lists: the station list is loaded once in init, and tapping a station requests that
 * station's cars and replaces the car list. Tapping a car opens PayAfterCarDetailActivity with its
 * carId. Each adapter owns its backing list, which this class fills directly and then notifies.
 */
package cn.zaldarix.app.activity.divid;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.zaldarix.app.ApiUrls;
import cn.zaldarix.app.activity.payAfter.cardetail.PayAfterCarDetailActivity;
import cn.zaldarix.app.adapter.CarListAdapter;
import cn.zaldarix.app.adapter.CarPositionAdapter;
import cn.zaldarix.app.adapter.OnItemClickListener;
import cn.zaldarix.app.bean.CarListsBean;
import cn.zaldarix.app.bean.CarPositionBean;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.net.ApiRequest;
import cn.zaldarix.app.net.ResponseCallback;
import cn.zaldarix.app.tools.ToolbarHelper;
import cn.zaldarix.biyuanzuche.R;
import lib.common.utils.JsonUtils;

/**
 * 后付费用车: 网点列表 (CarPositionAdapter), 点选网点后列出它的车辆 (CarListAdapter), 点选车辆打开车辆详情.
 */
public class PayAfterMapActivity extends BaseActivity {
    private RecyclerView stationList;
    private RecyclerView carList;
    private CarPositionAdapter positionAdapter;
    private CarListAdapter carAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_after_map;
    }

    @Override
    public void init() {
        ToolbarHelper.setupToolbar(this, (Toolbar) findView(R.id.toolbar), R.string.title_pay_after_map);
        stationList = findView(R.id.rv_stations);
        carList = findView(R.id.rv_cars);
        // Both adapters are created before any data arrives, so the lists start empty.
        positionAdapter = new CarPositionAdapter(this, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, List<?> list) {
                // The row position comes from stationList itself and indexes the list the adapter
                // passes in.
                loadCars((CarPositionBean) list.get(stationList.getChildAdapterPosition(view)));
            }
        });
        carAdapter = new CarListAdapter(this, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, List<?> list) {
                Bundle bundle = new Bundle();
                // Same lookup on carList; only carId is passed to the detail screen.
                bundle.putString("carId", ((CarListsBean) list.get(carList.getChildAdapterPosition(view))).carId);
                openActivity(PayAfterCarDetailActivity.class, bundle);
            }
        });
        // Each list gets its own vertical LinearLayoutManager; without a layout manager a
        // RecyclerView shows no rows.
        stationList.setLayoutManager(new LinearLayoutManager(this));
        stationList.setAdapter(positionAdapter);
        carList.setLayoutManager(new LinearLayoutManager(this));
        carList.setAdapter(carAdapter);
        ApiRequest.request(this, ApiUrls.stationListUrl, null, new ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                List<CarPositionBean> stations = JsonUtils.fromJsonArray(data, CarPositionBean[].class);
                if (stations != null) {
                    // Appends without clearing; this request is made once per init call.
                    positionAdapter.getPositions().addAll(stations);
                    positionAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void loadCars(CarPositionBean station) {
        Map<String, String> params = new HashMap<>();
        // The tapped station's id is the only parameter.
        params.put("stationId", station.stationId);
        ApiRequest.request(this, ApiUrls.stationCarListUrl, params, new ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                List<CarListsBean> cars = JsonUtils.fromJsonArray(data, CarListsBean[].class);
                // A null parse keeps the previous station's cars on screen.
                if (cars != null) {
                    // Clear then add, so only the last reply's cars remain; after quick taps on
                    // two stations, whichever reply arrives last is shown.
                    carAdapter.getCars().clear();
                    carAdapter.getCars().addAll(cars);
                    carAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void widgetClick(View v) {
    }
}
