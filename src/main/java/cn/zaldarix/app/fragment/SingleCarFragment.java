/*
 * Shows one car picked on the area-selection map as a compact card, and opens that car's detail
 * screen when it is tapped. The host map activity first hands over a display mode, the selected
 * map item and itself through the three setters. onActivityCreated then looks up the card's views
 * and fills them from the item's car bean. The tap handler reads the host's combo id and business
 * type when the tap happens, not when the card is built.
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
import cn.zaldarix.app.activity.divid.DivideCarDetailActivity2;
import cn.zaldarix.app.activity.payAfter.cardetail.PayAfterCarDetailActivity;
import cn.zaldarix.app.bean.DivideCarBean;
import cn.zaldarix.biyuanzuche.R;

import com.bumptech.glide.Glide;

/**
 * 单个车辆,用于地图区域选车模式单车显示
 */

public class SingleCarFragment extends Fragment {

    /**
     * Chooses the detail screen: "0" opens the divided-rental detail and "1" the pay-after detail,
     * while any other value makes a tap do nothing. It must be non-null when the card is tapped,
     * since the handler calls equals on it.
     */
    private String mode;
    /**
     * This item and the host activity are read in bindData and in the click handler, so both must
     * be set before the fragment reaches onActivityCreated. They live only in plain fields, not in
     * the fragment arguments.
     */
    public DividTimeMapActivity2.MapCarItem mapItem;
    public DividTimeMapActivity2 mapActivity;

    private RelativeLayout carInfoLayout;
    private TextView batteryDistanceView;
    private ImageView carPicView;
    private TextView carNameView;
    private TextView companyNameView;
    private TextView stationNameView;
    private TextView priceView;
    private TextView hourDayView;
    private TextView licenceView;
    private TextView carTypeView;
    private TextView distanceView;

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setMapItem(DividTimeMapActivity2.MapCarItem mapItem) {
        this.mapItem = mapItem;
    }

    public void setMapActivity(DividTimeMapActivity2 mapActivity) {
        this.mapActivity = mapActivity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_single_car, container, false);
    }

    /**
     * Views are looked up only after the inflated layout is attached, and initViews must run
     * before bindData because bindData writes into the fields it fills.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        bindData();
    }

    private void initViews() {
        carInfoLayout = (RelativeLayout) getView().findViewById(R.id.prl_car_info);
        carPicView = (ImageView) getView().findViewById(R.id.iv_car_pic);
        batteryDistanceView = (TextView) getView().findViewById(R.id.tv_battery_distance);
        carNameView = (TextView) getView().findViewById(R.id.tv_car_name);
        companyNameView = (TextView) getView().findViewById(R.id.tv_company_name);
        stationNameView = (TextView) getView().findViewById(R.id.tv_station_name);
        priceView = (TextView) getView().findViewById(R.id.tv_price);
        hourDayView = (TextView) getView().findViewById(R.id.tv_hour_day);
        licenceView = (TextView) getView().findViewById(R.id.tv_licence);
        carTypeView = (TextView) getView().findViewById(R.id.tv_car_type);
        distanceView = (TextView) getView().findViewById(R.id.tv_distance);
    }

    private void bindData() {
        // Only the display code below uses this local; the click handler reads mapItem.carBean
        // again at tap time.
        final DivideCarBean car = mapItem.carBean;

        carInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode.equals("0")) {
                    if (!StringUtils.isEmpty(mapItem.carBean.carId)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("carId", mapItem.carBean.carId);
                        bundle.putString("comboId", mapActivity.comboId);
                        // Only business types "3" and "2" are forwarded, so for any other value
                        // the bundle carries no businessType key.
                        if (mapActivity.businessType.equals("3")){
                            bundle.putString("businessType","3");
                        }else if(mapActivity.businessType.equals("2")){
                            bundle.putString("businessType","2");
                        }
                        mapActivity.openActivity(DivideCarDetailActivity2.class, bundle);
                    }
                } else if (mode.equals("1")) {
                    if (!StringUtils.isEmpty(mapItem.carBean.carId)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("carId", mapItem.carBean.carId);
                        bundle.putString("comboId", mapActivity.comboId);
                        if (mapActivity.businessType.equals("3")){
                            bundle.putString("businessType","3");
                        }else if(mapActivity.businessType.equals("2")){
                            bundle.putString("businessType","2");
                        }
                        mapActivity.openActivity(PayAfterCarDetailActivity.class, bundle);
                    }
                }
            }
        });

        // 车辆图片 & 车型
        if (!StringUtils.isEmpty(car.carPic)) {
            // The image is loaded through the application context, so the request follows the
            // app's lifecycle rather than this fragment's. With no picture URL, the image view
            // keeps what the layout gives it.
            Glide.with(getActivity().getApplicationContext())
                    .load(car.carPic)
                    .centerCrop()
                    .placeholder(R.drawable.car_default)
                    .into(carPicView);
        }
        carNameView.setText(car.carName);
        // The yuan sign is prefixed, so price "25" shows as "¥25". The suffix marks an hourly
        // average for price type "0" and a daily average for "1", and stays as the layout set it
        // for any other type.
        priceView.setText("¥" + car.price);
        if (car.priceType.equals("0")) {
            hourDayView.setText("/时均");
        } else if (car.priceType.equals("1")) {
            hourDayView.setText("/日均");
        }
        companyNameView.setText(car.companyName);
        stationNameView.setText(car.stationName);
        licenceView.setText(car.license);
        distanceView.setText(car.distance);

        // Power "0" is a fuel car: the battery line is hidden and the type reads automatic/fuel
        // for transmission "1" or manual/fuel for "0". Power "1" is always labelled
        // automatic/electric.
        String transmission = car.transmission;
        String power = car.power;
        if (power.equals("0")) {
            batteryDistanceView.setVisibility(View.GONE);
            if (transmission.equals("1")) {
                carTypeView.setText("自/油");
            } else if (transmission.equals("0")){
                carTypeView.setText("手/油");
            }
        } else if (power.equals("1")) {
            carTypeView.setText("自/电");
            carTypeView.setVisibility(View.VISIBLE);
            // A non-empty range value takes priority and is shown after the range label. Otherwise
            // the charge percentage is shown, with a percent sign appended only when it is
            // missing, so "80" and "80%" both show as 80%. With neither value the battery line is
            // hidden.
            if (!"".equals(car.electricVolume) && car.electricVolume != null) {
                batteryDistanceView.setText("续航" + car.electricVolume);
            } else if (!"".equals(car.electricPercent) && car.electricPercent != null) {
                if (car.electricPercent.contains("%")) {
                    batteryDistanceView.setText("电量" + car.electricPercent);
                } else {
                    batteryDistanceView.setText("电量" + car.electricPercent + "%");
                }
            } else {
                batteryDistanceView.setVisibility(View.GONE);
            }
        }
    }
}
