/*
 * Shows the detail page for one car and lets the user place an order for it. initView binds views,
 * reads carId and businessType from the arguments, builds the pull-to-zoom header, zoom and
 * content views, then asks presenter to load the detail. Results come back through showCarDetail,
 * showRetry, showStationList and jumpToActivity, and getParams turns the loaded detail into order
 * fields. carDetail, returnStationId and returnAddress are shared state: showCarDetail seeds them,
 * setReturnStation replaces the return station, and the click handlers, showStationList and
 * getParams read them. setPresenter has to run before initView, which calls presenter at once.
 */
package cn.zaldarix.app.activity.payAfter.cardetail;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lib.common.utils.NetworkUtils;
import lib.common.utils.LoadingDialog;
import lib.common.utils.StringUtils;
import lib.common.utils.ToastUtils;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.zaldarix.app.MyApplication;
import cn.zaldarix.app.activity.common.CarOrStationLocActivity2;
import cn.zaldarix.app.activity.login.LoginActivity;
import cn.zaldarix.app.bean.CarInfoKeyValue;
import cn.zaldarix.app.bean.DividCarDetailBean2;
import cn.zaldarix.app.bean.ReturnCarEvent;
import cn.zaldarix.app.manager.ActivityStackManager;
import cn.zaldarix.app.manager.mvpbase.MvpBaseFragment;
import cn.zaldarix.app.tools.ConfirmDialog;
import cn.zaldarix.app.tools.GridLayoutManagerEx;
import cn.zaldarix.app.views.pullzoomview.PullToZoomScrollViewEx;
import cn.zaldarix.biyuanzuche.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayAfterCarDetailFragment extends MvpBaseFragment
        implements View.OnClickListener, DividCarDetailContract.DividCarDetailPresenter {

    private LoadingDialog loadingDialog;
    private ConfirmDialog confirmDialog;
    private ActivityStackManager stackManager;

    //获取车辆详情参数
    private String carId;
    private String businessType;
    /**
     * Display width in pixels, measured in initViews; it sets the 16:9 header height and the start
     * offset of the car picture's slide-in.
     */
    private int screenWidth;
    @Bind(R.id.no_net_ground)
    RelativeLayout no_net_ground;
    @Bind(R.id.no_net_repeat)
    TextView no_net_repeat;
    @Bind(R.id.scroll_view)
    PullToZoomScrollViewEx scroll_view;
    @Bind(R.id.toolbar_title)
    TextView toolbar_title;
    @Bind(R.id.commit)
    TextView commit;
    //普通价格
    TextView hourPriceText;
    TextView dayPriceText;
    TextView mileagePriceText;
    TextView hourUnitText;
    TextView dayUnitText;
    TextView mileageUnitText;
    //分时专有价格和公里辅助控件
    LinearLayout priceCaptionLayout;
    //车辆信息列表
    RecyclerView carInfoList;
    ImageView carPicView;
    TextView takeCarStationView;
    TextView returnCarStationView;
    TextView licenseView;
    RelativeLayout takeCarStationLayout;
    RelativeLayout returnCarStationLayout;
    RelativeLayout carInfoLayout;
    //头部、放大图、内容视图
    View headView, zoomView, contentView;
    /**
     * One target is created in initViews and reused for every picture load in showCarDetail.
     */
    private CarImageTarget carImageTarget;
    //列表适配器数据集
    private List<CarInfoKeyValue> carInfoItems;
    private DividCarDetailAdapter carInfoAdapter;
    private DividCarDetailContract.DividCarDetailView presenter;
    //车辆详情对象
    private DividCarDetailBean2 carDetail;

    //还车网点ID
    private String returnStationId;
    private String returnAddress;

    public static PayAfterCarDetailFragment newInstance(Bundle bundle) {
        PayAfterCarDetailFragment fragment = new PayAfterCarDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pay_after_car_detail;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // Order matters: ButterKnife must fill scroll_view and toolbar_title before initViews uses
        // them, and the arguments must be read before loadCarDetail takes carId and businessType.
        ButterKnife.bind(this, view);

        readArguments();
        initViews();

        presenter.loadCarDetail(carId, businessType);
    }

    private void readArguments() {
        Bundle args = getArguments();
        // With no arguments both carId and businessType stay null; the "3" default only applies
        // when a bundle exists but lacks the key.
        if (args != null) {
            carId = args.getString("carId");
            businessType = args.getString("businessType", "3");
        }
    }

    @Override
    public void setPresenter(DividCarDetailContract.DividCarDetailView presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.in_take_car_station_click:
                // Opening the map needs both a connection and a loaded detail; type "1" with the
                // car's coordinates and pickup address, while showStationList uses type "0".
                if (NetworkUtils.isConnected(hostActivity.getApplicationContext()) && carDetail != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("latitude", carDetail.latitude);
                    bundle.putString("longitude", carDetail.longitude);
                    bundle.putString("type", "1");
                    bundle.putString("pickCarAddress", carDetail.pickCarAddress);
                    hostActivity.openActivity(CarOrStationLocActivity2.class, bundle);
                } else {
                    showMessage("网络连接不可用，请稍后重试！");
                }
                break;
            case R.id.in_return_car_station_click:
                // Only requests the station list here; the stations arrive later through
                // showStationList, which opens the picker.
                if (carDetail != null && !StringUtils.isEmpty(carDetail.carId)) {
                    presenter.loadReturnStations(carDetail.carId);
                }
                break;
        }
    }

    @OnClick(R.id.no_net_repeat)
    public void onClickReTry() {
        // Retries with the same carId and businessType read in readArguments.
        presenter.loadCarDetail(carId, businessType);
    }

    @OnClick(R.id.commit)
    public void onClickConfirm() {
        // Without a loaded detail there is nothing to order, so the dialog is not shown.
        if (carDetail == null) {
            showMessage("车辆详情不能为空！");
            return;
        }
        confirmDialog.setup("温馨提示",
                "下单后，以开车门时间为用车开始时间，如果在取车时间后还没有开门，那么取车时间为用车开始时间，点击确定开始寻车。",
                "确定",
                "取消",
                new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // The dialog is dismissed before submitOrder so it is gone before the
                        // presenter starts its work.
                        confirmDialog.dismiss();
                        presenter.submitOrder();
                    }
                }, new ConfirmDialog.CancelListener() {
                    @Override
                    public void onCancel() {
                        confirmDialog.dismiss();
                    }
                });

        confirmDialog.show();
    }

    @OnClick(R.id.back)
    public void onBack() {
        // Back just finishes the host activity through showAccountLocked.
        showAccountLocked();
    }

    @Override
    public void showMessage(String message) {
        ToastUtils.show(MyApplication.getCurrentContext(), message);
    }

    @Override
    public void showLoading(String message) {

        // The text is set first. An already visible dialog is closed and reopened, so every call
        // ends with show.
        loadingDialog.setMessage(message);

        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog.show();
    }

    @Override
    public void hideLoading() {

        // The null check lets this run before initViews has created the dialog.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showTitle(String title) {
        // The title is the car name, "车辆详情页" in retry mode, or empty. The isAdded check skips
        // the write while the fragment is not attached.
        if (isAdded()) {
            toolbar_title.setText(title);
        }
    }

    @Override
    public void showRetry(boolean show) {
        // Retry mode swaps the no-network layer in and hides the scroll content and the commit
        // button; passing false reverses each of these and blanks the title.
        showTitle(show ? "车辆详情页" : "");
        no_net_ground.setVisibility(show ? View.VISIBLE : View.GONE);
        scroll_view.setVisibility(show ? View.GONE : View.VISIBLE);
        commit.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showStationList(String stationsJson) {
        Bundle bundle = new Bundle();
        bundle.putString("type", "0");
        bundle.putString("data", stationsJson);
        // Preselects the chosen return station, or the car's own station when none is set; after
        // showCarDetail both are the same station id.
        bundle.putString("stationId", StringUtils.isEmpty(returnStationId) ? carDetail.stationId : returnStationId);
        hostActivity.openActivity(CarOrStationLocActivity2.class, bundle);
    }

    @Override
    public void gotoLogin() {
        hostActivity.openActivity(LoginActivity.class);
    }

    @Override
    public Map<String, String> getParams() {
        // Builds the order form from the loaded detail plus the chosen return station; dates and
        // itemIds are sent as empty strings and payWay, useBond, orderSource and useRemainingPay
        // are fixed values.
        Map<String, String> params = new HashMap<>();
        params.put("carId", carDetail.carId);
        params.put("pickCarDate", "");
        params.put("returnCarDate", "");
        params.put("pickStationId", carDetail.stationId);
        params.put("returnStationId", returnStationId);
        params.put("pickCarAddress", carDetail.pickCarStationName);
        params.put("returnCarAddress", returnAddress);
        params.put("payWay", "2");
        params.put("useBond", "false");
        params.put("wzcToken", carDetail.wzcToken);
        params.put("itemIds", "");
        params.put("businessType", businessType);
        params.put("orderSource", "1");
        params.put("useRemainingPay", "false");
        return params;
    }

    @Override
    public Activity getHostActivity() {
        return hostActivity;
    }

    @Override
    public void jumpToActivity(int type, Class<?> target, Bundle bundle) {
        hostActivity.openActivity(target, bundle);
        // Type 1 also calls stackManager.finishAll after starting the target; any other type only
        // opens it.
        if (1 == type) {
            stackManager.finishAll();
        }
    }

    @Override
    public void showAccountLocked() {
        hostActivity.finish();
    }

    public void setReturnStation(ReturnCarEvent event) {
        // The full id and address are kept for getParams while the view shows the shortened
        // address.
        returnStationId = event.returnCarStationId;
        returnAddress = event.returnCarStationAddress;
        returnCarStationView.setText(shortenAddress(event.returnCarStationAddress));
    }

    @Override
    public void showCarDetail(DividCarDetailBean2 carDetail) {
        this.carDetail = carDetail;

        // Seeding the return station with the pickup station means an order placed without
        // choosing one returns the car where it was picked up.
        returnStationId = carDetail.stationId;
        returnAddress = carDetail.pickCarStationName;

        DividCarDetailBean2.CarInfo car = carDetail.carInfo;

        // The extra price caption is shown only for businessType "3", which is also the default
        // from readArguments.
        if ("3".equals(businessType)) {
            priceCaptionLayout.setVisibility(View.VISIBLE);
        } else {
            priceCaptionLayout.setVisibility(View.GONE);
        }

        // Each price shows "¥" plus the value, or "未知" when empty.
        if (!StringUtils.isEmpty(carDetail.hourPrice)) {
            hourPriceText.setText("\u00A5" + carDetail.hourPrice);
        } else {
            hourPriceText.setText("未知");
        }

        if (!StringUtils.isEmpty(carDetail.dayPrice)) {
            dayPriceText.setText("\u00A5" + carDetail.dayPrice);
        } else {
            dayPriceText.setText("未知");
        }

        // For these two comCode values the price text set just above is overwritten with an HTML
        // version that has a small yen sign and a big number; the empty case still gives "未知".
        if ("BJCXQC001".equals(getString(R.string.comCode)) || "GZWL001".equals(getString(R.string.comCode))) {
            if (!StringUtils.isEmpty(carDetail.hourPrice)) {
                hourPriceText.setText(Html.fromHtml("<small>\u00A5</small><big>" + carDetail.hourPrice + "</big>"));
            } else {
                hourPriceText.setText("未知");
            }

            if (!StringUtils.isEmpty(carDetail.dayPrice)) {
                dayPriceText.setText(Html.fromHtml("<small>\u00A5</small><big>" + carDetail.dayPrice + "</big>"));
            } else {
                dayPriceText.setText("未知");
            }
        }

        if (!StringUtils.isEmpty(carDetail.mileagePrice)) {
            mileagePriceText.setText("\u00A5" + carDetail.mileagePrice);
        } else {
            mileagePriceText.setText("未知");
        }

        if ("BJCXQC001".equals(getString(R.string.comCode)) || "GZWL001".equals(getString(R.string.comCode))) {
            if (!StringUtils.isEmpty(carDetail.mileagePrice)) {
                mileagePriceText.setText(Html.fromHtml("<small>\u00A5</small><big>" + carDetail.mileagePrice + "</big>"));
            } else {
                mileagePriceText.setText("未知");
            }
        }

        // The picture is only loaded when carBigPic is non-empty; otherwise carPicView keeps its
        // layout content and no slide-in runs. Glide's memory cache is cleared on this thread and
        // its disk cache on a new thread, since Glide does not allow disk clearing on the main
        // thread.
        if (!StringUtils.isEmpty(carDetail.carBigPic)) {
            Glide.get(hostActivity.getApplicationContext()).clearMemory();
            //清除图片缓存
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Glide.get(hostActivity.getApplicationContext()).clearDiskCache();
                }
            }).start();

            // For these two comCode values the bundled default drawable is loaded instead of
            // carBigPic; either way the bitmap reaches carImageTarget.
            if ("BJCXQC001".equals(getString(R.string.comCode)) || "GZWL001".equals(getString(R.string.comCode))) {
                Glide.with(hostActivity.getApplicationContext()).load(R.drawable.car_detail_default).asBitmap().centerCrop().into(carImageTarget);

            } else {
                Glide.with(hostActivity.getApplicationContext()).load(carDetail.carBigPic).asBitmap().centerCrop().into(carImageTarget);
            }
        }

        if (!StringUtils.isEmpty(carDetail.pickCarStationName)) {
            // Both station views start with the same shortened pickup name, matching the seeded
            // returnStationId and returnAddress.
            String station = shortenAddress(carDetail.pickCarStationName);
            takeCarStationView.setText(station);
            returnCarStationView.setText(station);
        } else {
            takeCarStationView.setText("未知");
            returnCarStationView.setText("未知");
        }

        if (!StringUtils.isEmpty(carDetail.carName)) {
            showTitle(carDetail.carName);
        } else {
            showTitle("未知");
        }

        // Grid items are appended in a fixed order. Example: a fuel car with fuel, sweptVolume and
        // capacity "5" and an empty age gives the type item, the fuel item, "排量…", "5座" and
        // "不限驾龄".
        if (car != null) {

            if (!StringUtils.isEmpty(car.license)) {
                licenseView.setText("车牌照号:" + MyApplication.nullToEmpty(car.license));
            } else {
                licenseView.setText("车牌照号:未知");
            }

            if (!StringUtils.isEmpty(car.power)) {
                CarInfoKeyValue item = new CarInfoKeyValue();
                item.setPicId(R.drawable.car_type_icon);

                // Power "0" is a fuel car and "1" an electric one; any other value adds neither
                // the type item nor its extras, but seats and age are still added.
                if (car.power.equals("0")) {
                    item.setName("燃油车");
                    carInfoItems.add(item);

                    //拓展属性
                    if (!StringUtils.isEmpty(car.fuel)) {
                        CarInfoKeyValue extra = new CarInfoKeyValue();
                        extra.setName(car.fuel);
                        extra.setPicId(R.drawable.car_oil_type_icon);
                        carInfoItems.add(extra);
                    }
                    if (!StringUtils.isEmpty(car.sweptVolume)) {
                        CarInfoKeyValue extra = new CarInfoKeyValue();
                        extra.setName("排量" + car.sweptVolume);
                        extra.setPicId(R.drawable.car_displacement_icon);
                        carInfoItems.add(extra);
                    }
                    if (!StringUtils.isEmpty(car.mileLeft)) {
                        CarInfoKeyValue extra = new CarInfoKeyValue();
                        extra.setName("续航" + car.mileLeft);
                        extra.setPicId(R.drawable.car_electric_percent_icon);
                        carInfoItems.add(extra);
                    }
                    if (!StringUtils.isEmpty(car.fuelPercentage)) {
                        CarInfoKeyValue extra = new CarInfoKeyValue();
                        extra.setName("油量" + car.fuelPercentage);
                        extra.setPicId(R.drawable.car_detail_oil_percent);
                        carInfoItems.add(extra);
                    }
                } else if (car.power.equals("1")) {
                    item.setName("电动车");
                    carInfoItems.add(item);

                    //拓展属性
                    if (!StringUtils.isEmpty(car.electricVolume)) {
                        CarInfoKeyValue extra = new CarInfoKeyValue();
                        extra.setName("续航" + car.electricVolume);
                        extra.setPicId(R.drawable.car_electric_percent_icon);
                        carInfoItems.add(extra);
                    }
                    if (!StringUtils.isEmpty(car.electricPercent)) {
                        CarInfoKeyValue extra = new CarInfoKeyValue();
                        extra.setName("电量" + car.electricPercent);
                        extra.setPicId(R.drawable.car_electric_icon);
                        carInfoItems.add(extra);
                    }
                }
            }

            //座位数
            if (!StringUtils.isEmpty(car.capacity)) {
                CarInfoKeyValue item = new CarInfoKeyValue();
                item.setName(car.capacity + "座");
                item.setPicId(R.drawable.car_seats_icon);
                carInfoItems.add(item);
            }

            //驾龄
            if (!StringUtils.isEmpty(car.age)) {
                CarInfoKeyValue item = new CarInfoKeyValue();
                item.setName(car.age + "驾龄");
                item.setPicId(R.drawable.car_driving_icon);
                carInfoItems.add(item);
            } else {
                CarInfoKeyValue item = new CarInfoKeyValue();
                item.setName("不限驾龄");
                item.setPicId(R.drawable.car_driving_icon);
                carInfoItems.add(item);
            }

        } else {
            // A missing car object leaves the grid items empty, but setupCarInfoList still runs
            // below.
            licenseView.setText("车牌照号:未知");
        }

        setupCarInfoList();
    }

    private void setupCarInfoList() {
        // A new adapter is built over carInfoItems each call and shown as a vertical three-column
        // grid.
        carInfoAdapter = new DividCarDetailAdapter(carInfoItems);

        carInfoList.setHasFixedSize(true);

        GridLayoutManagerEx gridLayoutManager = new GridLayoutManagerEx(hostActivity.getApplicationContext(), 3);
        gridLayoutManager.setGridOrientation(GridLayoutManagerEx.VERTICAL);
        gridLayoutManager.setScrollEnabled(true);
        gridLayoutManager.applyConfig();

        carInfoList.setLayoutManager(gridLayoutManager);
        carInfoList.setAdapter(carInfoAdapter);
    }

    /**
     * 超过16个字符的网点名称只保留前15个字符并加省略号
     */
    private String shortenAddress(String address) {
        // Example: a 20-character name keeps indices 0 to 14, which is 15 characters, then gets
        // "..." once, giving 18 characters; a 16-character name is returned unchanged, and null or
        // empty input is returned as is.
        StringBuilder addressStr = new StringBuilder();
        if (!StringUtils.isEmpty(address)) {
            if (address.length() > 16) {
                for (int i = 0; i < address.length(); i++) {
                    if (i <= 14) {
                        addressStr.append(address.charAt(i));
                    } else {
                        // The contains check makes the ellipsis appear once no matter how many
                        // characters follow index 14.
                        if (!addressStr.toString().contains("...")) {
                            addressStr.append("...");
                        }
                    }
                }
                return addressStr.toString();
            }
            return address;
        }
        return address;
    }

    /**
     * 设置价格单位，指定企业显示带删除线的原价
     */
    private void setupPriceUnits() {
        // For these two comCode values the units become fixed list prices drawn grey with a
        // strikethrough; other values get plain units.
        if ("BJCXQC001".equals(getString(R.string.comCode)) || "GZWL001".equals(getString(R.string.comCode))) {
            SpannableString hourUnit = new SpannableString("\u00A520/时");
            SpannableString dayUnit = new SpannableString("\u00A5200/日");
            SpannableString mileageUnit = new SpannableString("\u00A52/公里");
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#999999"));
            StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
            // The span ends cover just the price part: 0 to 3 is "¥20" in "¥20/时", 0 to 4 is
            // "¥200" in "¥200/日", and 0 to 2 is "¥2" in "¥2/公里".
            hourUnit.setSpan(colorSpan, 0, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            hourUnit.setSpan(strikethroughSpan, 0, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            dayUnit.setSpan(colorSpan, 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            dayUnit.setSpan(strikethroughSpan, 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            mileageUnit.setSpan(colorSpan, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            mileageUnit.setSpan(strikethroughSpan, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            hourUnitText.setText(hourUnit);
            dayUnitText.setText(dayUnit);
            mileageUnitText.setText(mileageUnit);

        } else {
            hourUnitText.setText("/时");
            dayUnitText.setText("/日");
            mileageUnitText.setText("/公里");
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {

        // The target holds the fragment softly, so a pending Glide load does not keep it alive.
        carImageTarget = new CarImageTarget(this);

        stackManager = ActivityStackManager.getInstance();

        // Both dialogs are created once here and reused by showLoading and onClickConfirm.
        loadingDialog = new LoadingDialog(hostActivity, "");
        confirmDialog = new ConfirmDialog(hostActivity, false);

        carInfoItems = new ArrayList<>();

        // The title stays blank until showCarDetail or showRetry sets it.
        showTitle("");

        // The three parts are inflated with no parent and handed to scroll_view as its header,
        // zoom and scroll content.
        headView = LayoutInflater.from(hostActivity.getApplicationContext()).inflate(R.layout.pay_after_car_detail_head_view, null, false);
        zoomView = LayoutInflater.from(hostActivity.getApplicationContext()).inflate(R.layout.pay_after_car_detail_zoom_view, null, false);
        contentView = LayoutInflater.from(hostActivity.getApplicationContext()).inflate(R.layout.pay_after_car_detail_content_view, null, false);

        scroll_view.setHeaderView(headView);
        scroll_view.setZoomView(zoomView);
        scroll_view.setScrollContentView(contentView);

        DisplayMetrics dm = new DisplayMetrics();
        hostActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        // The header height is nine sixteenths of the width; for 1080 pixels, 1080 / 16 = 67.5,
        // times 9 = 607.5, cast down to 607.
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(screenWidth, (int) (9.0F * (screenWidth / 16.0F)));
        //设置头部大小
        scroll_view.setHeaderLayoutParams(headerParams);

        // bindViews must follow the inflation above because it searches headView, zoomView and
        // contentView, and setupPriceUnits must follow bindViews because it writes the unit views
        // it finds.
        bindViews();
        setupPriceUnits();
    }

    /**
     * 查找头部、放大图和内容视图中的控件
     */
    private void bindViews() {
        hourPriceText = (TextView) headView.findViewById(R.id.tv_hour_rent_price);
        dayPriceText = (TextView) headView.findViewById(R.id.tv_day_rent_price);
        mileagePriceText = (TextView) headView.findViewById(R.id.mileage_price1);

        hourUnitText = (TextView) headView.findViewById(R.id.tv2);
        dayUnitText = (TextView) headView.findViewById(R.id.tv_day_rent_price_tv);
        mileageUnitText = (TextView) headView.findViewById(R.id.tv_gongli);

        // This caption row is toggled by businessType in showCarDetail.
        priceCaptionLayout = (LinearLayout) headView.findViewById(R.id.rl_float_caption_nomal);

        carPicView = (ImageView) zoomView.findViewById(R.id.iv_car_pic);

        takeCarStationView = (TextView) contentView.findViewById(R.id.in_take_car_station);
        returnCarStationView = (TextView) contentView.findViewById(R.id.in_return_car_station);
        licenseView = (TextView) contentView.findViewById(R.id.tv_car_licence);

        takeCarStationLayout = (RelativeLayout) contentView.findViewById(R.id.in_take_car_station_click);
        returnCarStationLayout = (RelativeLayout) contentView.findViewById(R.id.in_return_car_station_click);

        carInfoLayout = (RelativeLayout) contentView.findViewById(R.id.recyclerview_rl);
        carInfoList = (RecyclerView) contentView.findViewById(R.id.recyclerview);

        // Both station rows send their clicks to onClick, which tells them apart by id.
        takeCarStationLayout.setOnClickListener(this);
        returnCarStationLayout.setOnClickListener(this);
    }

    /**
     * 车辆图片从右侧滑入动画
     */
    private void animateCarPic() {
        // The picture starts one screen width to the right and slides to its place in 500 ms,
        // slowing down as it ends.
        ObjectAnimator carPicAnim = ObjectAnimator.ofFloat(carPicView, "translationX", screenWidth, 0);
        carPicAnim.setDuration(500);
        carPicAnim.setInterpolator(new DecelerateInterpolator());
        carPicAnim.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unbind nulls the ButterKnife fields, and presenter is dropped so this fragment no longer
        // refers to it.
        ButterKnife.unbind(this);
        presenter = null;
    }

    private static class CarImageTarget extends SimpleTarget<Bitmap> {

        /**
         * get() returns null once the fragment has been collected, and both callbacks then do
         * nothing.
         */
        private SoftReference<PayAfterCarDetailFragment> fragmentRef;

        public CarImageTarget(PayAfterCarDetailFragment fragment) {
            fragmentRef = new SoftReference<>(fragment);
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            super.onLoadFailed(e, errorDrawable);

            PayAfterCarDetailFragment fragment = fragmentRef.get();
            // The failure path also needs isAdded because getResources is only usable while
            // attached; it shows the default drawable and still runs the slide-in.
            if (fragment != null && fragment.isAdded()) {
                fragment.carPicView.setImageDrawable(fragment.getResources().getDrawable(R.drawable.car_detail_default));
                fragment.animateCarPic();
            }
        }

        @Override
        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
            PayAfterCarDetailFragment fragment = fragmentRef.get();
            // The success path checks only for a collected fragment before setting the bitmap and
            // animating.
            if (fragment != null) {
                fragment.carPicView.setImageBitmap(bitmap);
                fragment.animateCarPic();
            }
        }
    }
}
