/*
 * Shows one car type offered at a store on the reservation map, and opens its reservation detail
 * when tapped. The host map activity supplies itself, the store record and the chosen car entry
 * through the setters before the fragment reaches onActivityCreated, which looks up the views and
 * fills them. The labels for price period, transmission and power come from name arrays on the
 * store record, indexed by numeric codes taken from the car entry.
 */
package cn.zaldarix.app.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lib.common.utils.StringUtils;

import cn.zaldarix.app.activity.divid.DividTimeMapActivity2;
import cn.zaldarix.app.activity.reserve.ReserveCarDetailActivity;
import cn.zaldarix.app.bean.StoreInMapBean;
import cn.zaldarix.biyuanzuche.R;

import com.bumptech.glide.Glide;

/**
 * 预约版本--分时车辆
 */

public class SingleStorFragment extends Fragment {

    public DividTimeMapActivity2 mapActivity;
    /**
     * storeInMap supplies the name arrays that turn codes into labels, and carInStore supplies
     * everything else shown on the card.
     */
    public StoreInMapBean storeInMap;
    public StoreInMapBean.CarInStore carInStore;

    private RelativeLayout carLayout;
    private TextView batteryDistanceView;
    private ImageView carPicView;
    private TextView carNameView;
    private TextView companyNameView;
    private TextView stationNameView;
    private TextView priceView;
    private TextView hourDayView;
    private TextView powerTypeView;
    private TextView distanceView;

    public void setCarInStore(StoreInMapBean.CarInStore carInStore) {
        this.carInStore = carInStore;
    }

    public void setStoreInMap(StoreInMapBean storeInMap) {
        this.storeInMap = storeInMap;
    }

    public void setMapActivity(DividTimeMapActivity2 mapActivity) {
        this.mapActivity = mapActivity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_single_stor, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        bindData();
    }

    private void initViews() {
        carLayout = (RelativeLayout) getView().findViewById(R.id.prl_car_info);
        carPicView = (ImageView) getView().findViewById(R.id.iv_car_pic);
        batteryDistanceView = (TextView) getView().findViewById(R.id.tv_battery_distance);
        carNameView = (TextView) getView().findViewById(R.id.tv_car_name);
        companyNameView = (TextView) getView().findViewById(R.id.tv_company_name);
        stationNameView = (TextView) getView().findViewById(R.id.tv_station_name);
        priceView = (TextView) getView().findViewById(R.id.tv_price);
        hourDayView = (TextView) getView().findViewById(R.id.tv_hour_day);
        // The transmission/power label is written into the view with id tv_licence, and the
        // distance into the view with id tv_car_type.
        powerTypeView = (TextView) getView().findViewById(R.id.tv_licence);
        distanceView = (TextView) getView().findViewById(R.id.tv_car_type);
    }

    private void bindData() {
        carLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The car type id is what goes under the carId key, together with the host's
                // business type under the type key.
                bundle.putString("carId", carInStore.carTypeId);
                bundle.putString("type",mapActivity.businessType);
                mapActivity.openActivity(ReserveCarDetailActivity.class, bundle);
            }
        });

        // 车辆图片 & 车型
        if (!StringUtils.isEmpty(carInStore.carTypePic)) {
            Glide.with(getActivity().getApplicationContext())
                    .load(carInStore.carTypePic)
                    .centerCrop()
                    .placeholder(R.drawable.car_default)
                    .into(carPicView);
        }
        carNameView.setText(carInStore.carTypeName);
        priceView.setText("¥" + carInStore.price);
        // Only codes 2 to 6 pick a suffix, so priceType "3" gives "/" plus priceTypeName[3]. A
        // null conversion or any code outside that range leaves the suffix empty, which also keeps
        // the index within those positions.
        Integer priceType = StringUtils.toInteger(carInStore.priceType);
        if (priceType != null && priceType >= 2 && priceType <= 6) {
            hourDayView.setText("/" + storeInMap.priceTypeName[priceType]);
        } else {
            hourDayView.setText("");
        }
        companyNameView.setText(carInStore.companyName);

        Integer transmissionType = StringUtils.toInteger(carInStore.transmission);
        Integer powerType = StringUtils.toInteger(carInStore.power);
        StringBuilder stringBuilder = new StringBuilder();
        // Both codes must be 0 or 1 to build a label such as transmissionTypeName[1] + "/" +
        // powerTypeName[0]. Otherwise the view turns INVISIBLE, which keeps its space in the
        // layout, unlike GONE.
        if (transmissionType != null && transmissionType >= 0 && transmissionType <= 1 && powerType != null && powerType >= 0 && powerType <= 1) {
            stringBuilder.append(storeInMap.transmissionTypeName[transmissionType])
                    .append("/")
                    .append(storeInMap.powerTypeName[powerType]);
            powerTypeView.setVisibility(View.VISIBLE);
            powerTypeView.setText(stringBuilder.toString());
        } else {
            powerTypeView.setVisibility(View.INVISIBLE);
        }
        stationNameView.setText(carInStore.storeName);
        distanceView.setText(carInStore.distance);
    }
}
