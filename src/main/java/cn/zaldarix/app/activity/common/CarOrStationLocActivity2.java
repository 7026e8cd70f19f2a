/*
 * Shows a car or station location chosen by the type extra. Type "1" prints the address and
 * coordinates as text and stops; every other type parses the data extra as a station list and
 * shows one row per station. Only type "0" makes rows clickable, posting the tapped station as a
 * ReturnCarEvent and closing the screen.
 */
package cn.zaldarix.app.activity.common;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.zaldarix.app.bean.ReturnCarEvent;
import cn.zaldarix.app.bean.StationListBean;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.tools.ToolbarHelper;
import cn.zaldarix.biyuanzuche.R;
import de.greenrobot.event.EventBus;
import lib.common.utils.JsonUtils;

/**
 * 车辆/网点位置: type "1" 显示一个地点 (地址和坐标, 不显示地图); type "0" 和 "3" 列出 data 中的网点,
 * 标出当前网点. type "0" 点选的网点以 ReturnCarEvent 传回 (还车网点), type "3" 只显示.
 */
public class CarOrStationLocActivity2 extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list_host;
    }

    @Override
    public void init() {
        ToolbarHelper.setupToolbar(this, (Toolbar) findView(R.id.toolbar), R.string.title_car_or_station_loc);
        // Assumes extras are present; without them getString below throws NullPointerException.
        Bundle extras = getIntent().getExtras();
        String type = extras.getString("type");
        ViewGroup content = findView(R.id.fl_content);
        if ("1".equals(type)) {
            TextView place = new TextView(this);
            // Missing keys appear as the text "null" through string concatenation.
            place.setText(extras.getString("pickCarAddress") + "\n" + extras.getString("latitude") + ", " + extras.getString("longitude"));
            content.addView(place);
            return;
        }
        final List<StationListBean> stations = JsonUtils.fromJsonArray(extras.getString("data"), StationListBean[].class);
        // type "0" (choosing the return station) marks the station by id, type "3" by the order's
        // return station, which the app (like pickCarAddress on the car detail) names by the station's name.
        boolean choosing = "0".equals(type);
        // For type "0" with stationId "S2" and stations S1, S2, only the second row gets the 当前网点
        // line; a missing key leaves current null and marks no row.
        String current = choosing ? extras.getString("stationId") : extras.getString("returnCarStationAddr");
        List<String> rows = new ArrayList<>();
        for (StationListBean station : stations) {
            boolean isCurrent = current != null && current.equals(choosing ? station.stationId : station.stationName);
            rows.add(station.stationName + "\n" + station.address + (isCurrent ? "\n当前网点" : ""));
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        // Types other than "0" and "1", not only "3", end up in this read-only list.
        if (choosing) {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ReturnCarEvent event = new ReturnCarEvent();
                    // rows were built in the same order as stations, so the clicked position
                    // indexes stations directly.
                    event.returnCarStationId = stations.get(position).stationId;
                    event.returnCarStationAddress = stations.get(position).stationName;
                    EventBus.getDefault().post(event);
                    // Posted before finish, so the opening screen, if subscribed, gets the station
                    // as this one closes.
                    finish();
                }
            });
        }
        content.addView(list);
    }

    @Override
    public void widgetClick(View v) {
    }
}
