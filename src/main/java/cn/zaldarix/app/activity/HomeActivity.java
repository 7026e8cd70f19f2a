/*
 * Runs the home screen: an ad carousel built from asset images that advances on its own, the
 * navigation buttons, and overlays for a one-time help guide, gift campaigns and server notices.
 * initData finds the views and builds the carousel once. Each onResume then refetches the billing
 * mode, the user's running order, gift campaigns and the latest notice, starts a Timer that posts
 * carousel steps to the main-thread handler, and resolves the city. onPause cancels that Timer.
 * Server replies are stored in fields such as orderChargeType, orderId and giftBeans, and
 * widgetClick and the ad click listener read those fields later to pick a destination. Several
 * branches change labels and routes according to the R.string.comCode resource.
 */
package cn.zaldarix.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.EdgeEffectCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lib.common.utils.AppLog;
import lib.common.utils.LoadingDialog;
import lib.common.utils.SpUtils;
import lib.common.utils.StringUtils;
import lib.common.utils.ToastUtils;

import cn.zaldarix.app.ApiUrls;
import cn.zaldarix.app.MyApplication;
import cn.zaldarix.app.activity.balance.BalanceActivity;
import cn.zaldarix.app.activity.bluetoothPresenter.VehicleKeyPresenter;
import cn.zaldarix.app.activity.discount.DiscountActivity2;
import cn.zaldarix.app.activity.divid.DividTimeMapActivity2;
import cn.zaldarix.app.activity.divid.DividTimeRentalActivity2;
import cn.zaldarix.app.activity.divid.PayAfterGoogleMapActivity;
import cn.zaldarix.app.activity.divid.PayAfterMapActivity;
import cn.zaldarix.app.activity.enterprise.EnterpriseApplyActivity;
import cn.zaldarix.app.activity.enterprise.UnderVerifyActivity;
import cn.zaldarix.app.activity.h5lanzhou.H5Activity;
import cn.zaldarix.app.activity.login.LoginActivity;
import cn.zaldarix.app.activity.login.ResetPwdActivity;
import cn.zaldarix.app.activity.order.OrdersManageActivity;
import cn.zaldarix.app.activity.order.VehicleControlActivity2;
import cn.zaldarix.app.activity.person.mimeCenter.MimeActivity;
import cn.zaldarix.app.adapter.GiftsFragmentNewAdapter;
import cn.zaldarix.app.adapter.HelpFragmentAdapter;
import cn.zaldarix.app.bean.GiftsBean;
import cn.zaldarix.app.manager.ActivityStackManager;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.net.ApiRequest;
import cn.zaldarix.app.net.ExtendedApiCallback;
import cn.zaldarix.app.net.ResponseCallback;
import cn.zaldarix.app.tools.ConfirmDialog;
import cn.zaldarix.app.tools.DepthPageTransformer;
import cn.zaldarix.app.tools.LocationHelper;
import cn.zaldarix.biyuanzuche.R;

import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class HomeActivity extends BaseActivity {
    CirclePageIndicator pageIndicator;
    /** 记录当前显示的广告牌编号 */
    int currentAdIndex = 0;
    /**
     * Recreated in each onResume and cancelled in onPause. A java.util.Timer cannot schedule tasks
     * once it has been cancelled, so each resume needs a new instance.
     */
    Timer autoScrollTimer;
    private static final String TAG = "HomeActivity";

    /**
     * pageNumText shows the 1-based current slide, pageTotalText shows the slide count set by
     * loadAds, and lineText is the separator between them. initAdPager gives all three a bold
     * monospace face.
     */
    private TextView pageNumText, pageTotalText, lineText;// 轮播图页码文本View
    private TextView cityView;// 城市View
    private TextView dubaiText;// 迪拜View
    private ViewPager adPager;// 广告页签
    /**
     * Filled only on the UI thread in loadAds, with one ImageView per decoded asset drawable.
     * adPagerAdapter reports its size as the page count.
     */
    private List<ImageView> adViews;// 广告页签视图样式
    private ImageView adImageView;// 用来添加到ViewList中使用的中间变量View
    private RelativeLayout wyzcButton;// 我要租车View
    private TextView bookButton;// 我要预约View
    private TextView useButton;// 我要用车View
    private TextView orderButton; // 我的订单 view
    private TextView meButton; // 关于我
    private TextView taocanButton; // 套餐
    public static ViewPager giftsPager;
    public static ViewPager helpPager;
    public static RelativeLayout rootLayout;
    /**
     * rootLayout is the container that both overlays are added to and removed from. giftsView
     * holds the campaign pager and helpView holds the first-launch guide.
     */
    public static View giftsView;

    public static View helpView;
    private RelativeLayout keyButton;// 车辆控制按钮
    private TextView versionText;
    private ImageView shareIcon;
    private String[] adUrls;// 轮播图链接地址数组
    /**
     * Built from adUrls only for the comCode values that set that array, and null otherwise, so
     * taps on slides then do nothing. Entry i belongs to slide i, matching the asset order in
     * adViews.
     */
    private List<String> adUrlList; // 轮播图链接地址集合
    private Dialog dialog;
    private ArrayList<Drawable> adDrawables;
    private ConfirmDialog passwordDialog;// 密码过于简单时的修改提示对话框

    /**
     * Compared with "3" when the order button is tapped. That value sends the tap through
     * checkEnterpriseStatus instead of straight to the order list.
     */
    private String enterpriseState = "";
    private String cityName;
    /**
     * Billing mode from fetchPayMode, "0" until the server answers. For the rent button,
     * widgetClick opens time rental on "0", the pay-after map on "1", and does nothing on any
     * other value.
     */
    private String orderChargeType = "0";
    private InputStream adStream;
    private Drawable adDrawable;
    private Gson gson;
    /**
     * Running order id from fetchOrderStatus. After certain failure codes it is instead the id
     * held by VehicleKeyPresenter. The key button hands it to vehicle control.
     */
    private String orderId;
    private JSONObject notificationJson = null;
    private ImageView helpDot1, helpDot2, giftDot1, giftDot2, giftDot3;
    /**
     * sortedGifts and matchedGifts are reused across onResume calls and cleared rather than
     * reallocated. showGifts uses them to build the display order for type "1".
     */
    private List<GiftsBean> sortedGifts = null;
    private List<GiftsBean> matchedGifts = null;
    /**
     * Non-null while the location failure dialog is on screen, so repeated failed fixes do not
     * stack dialogs.
     */
    private ConfirmDialog locationFailDialog = null;
    private LoadingDialog loadingDialog;


    /**
     * Pages are the prebuilt ImageViews in adViews. instantiateItem attaches one, and the view
     * itself serves as the page key, which isViewFromObject compares by identity.
     */
    private PagerAdapter adPagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return adViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView iv = adViews.get(position);
            container.addView(iv);
            // The listener reads currentAdIndex rather than position, so it resolves the slide
            // that is showing when tapped. A value starting with "http" opens through ACTION_VIEW.
            // Other values are matched by their trailing class name; for example, one ending in
            // "BalanceActivity" opens the balance screen only after checkLogin reports a stored
            // login.
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adUrlList != null && adUrlList.size() > 0) {
                        String url = adUrlList.get(currentAdIndex);
                        AppLog.debug(TAG, "轮播图点击事件 url : " + url);
                        if (!StringUtils.isEmpty(url)) {
                            if (url.startsWith("http")) {
                                Uri uri = Uri.parse(url);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            } else if (url.endsWith("MimeActivity")) {
                                openActivity(MimeActivity.class);
                            } else if (url.endsWith("BalanceActivity")) {
                                if (!checkLogin())
                                    openActivity(BalanceActivity.class);
                            } else if (url.endsWith("ShareActivity")) {
                                // giftBeans is set only after a fetchGifts reply, so a tap that
                                // comes earlier only logs.
                                if (giftBeans != null) {
                                    AppLog.debug(TAG, "在获取到活动列表之后,然后点击轮播图,然后进入到ShareActivity");
                                    openShareActivity();
                                } else {
                                    AppLog.debug(TAG, "跳转分享兑换码界面,but giftBeans is null.");
                                }
                            }
                        }
                    }
                }
            });
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    };
    private Field edgeField;
    private EdgeEffectCompat rightEdgeEffect;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_home4;
    }


    @Override
    public void initData() {
        SpUtils.putString(this, "poiInfo", "");
        // Order matters here. findViews must run before initAdPager, which attaches listeners and
        // the adapter to the found views. initAdPager must create adViews before loadAds fills it.
        findViews();
        initAdPager();
        loadAds();
        initGuidePage();
    }

    private void initGuidePage() {
        // "0", the default, means the guide has not been shown yet. The flag is set to "1" at the
        // end, so the guide appears only on the first launch that reaches this point.
        if (SpUtils.getString(this, "show_guide_page1", "0").equals("0")) {
            rootLayout = (RelativeLayout) findView(R.id.prl_root);
            helpView = LayoutInflater.from(getApplicationContext()).inflate(
                    R.layout.dialog_help, null);
            helpView.setLayoutParams(new ViewGroup.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            helpDot1 = (ImageView) helpView.findViewById(R.id.iv_help1);
            helpDot2 = (ImageView) helpView.findViewById(R.id.iv_help2);
            rootLayout.addView(helpView);
            helpPager = (ViewPager) helpView.findViewById(R.id.viewpager1);


            // Reads ViewPager's private mRightEdge field by reflection to tell when the user drags
            // past the last guide page. If the lookup fails, rightEdgeEffect stays null and the
            // listener below never removes the guide.
            try {
                edgeField = helpPager.getClass().getDeclaredField("mRightEdge");
                if (edgeField != null) {
                    edgeField.setAccessible(true);
                    rightEdgeEffect = (EdgeEffectCompat) edgeField.get(helpPager);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            HelpFragmentAdapter adapter = new HelpFragmentAdapter(
                    getSupportFragmentManager());
            helpPager.setAdapter(adapter);
            helpPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                    // The right edge effect is active only while the user overscrolls past the
                    // final page, so a scroll state change at that moment dismisses the guide.
                    if (rightEdgeEffect != null && !rightEdgeEffect.isFinished()) {
                        rootLayout.removeView(helpView);
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // There are two guide pages: page 0 highlights the first dot and page 1 the
                    // second. Any other position leaves the dots unchanged.
                    switch (position) {
                        case 0:
                            setHelpDots(R.drawable.help_dots_selected,
                                    R.drawable.help_dots_unselected);
                            break;
                        case 1:
                            setHelpDots(R.drawable.help_dots_unselected,
                                    R.drawable.help_dots_selected);
                            break;
                        default:
                            break;
                    }
                }
            });


            SpUtils.putString(this, "show_guide_page1", "1");
        }
    }

    private void setHelpDots(int id1, int id2) {
        helpDot1.setImageResource(id1);
        helpDot2.setImageResource(id2);
    }

    private void setGiftDots(int id1, int id2, int id3) {
        giftDot1.setImageResource(id1);
        giftDot2.setImageResource(id2);
        giftDot3.setImageResource(id3);
    }

    private void initCity() {
        // An empty app-wide city name triggers a fresh location request. Otherwise the stored name
        // is passed through StringUtils.ellipsize with "..." and 4 before display.
        if (StringUtils.isEmpty(MyApplication.currentCity.cityName)) {
            requestLocation();
        } else {
            cityName = StringUtils.ellipsize(
                    MyApplication.currentCity.cityName, "...",
                    4);
            cityView.setText(cityName);
        }
    }

    private void requestLocation() {
        new LocationHelper(this, new LocationHelper.LocationCallback() {
            @Override
            public void onLocationReceived(BDLocation location) {
                // Called before the null check because showLocationFailDialog tests for a null
                // location itself.
                showLocationFailDialog(location);
                if (location != null) {
                    // 当获取用户城市名称成功之后,更新视图
                    if (!StringUtils.isEmpty(location.getCity())
                            && cityView != null) {
                        cityName = StringUtils.ellipsize(location.getCity(),
                                "...", 4);
                        cityView.setText(cityName);
                    }
                }

                // The fix is stored app-wide only when both coordinates are positive, an address
                // string exists and no location was stored before. Every other reply clears
                // currentCity.cityName to "", including a good one after MyApplication.location is
                // already set, so the next initCity requests a location again.
                if (location != null && location.getLatitude() > 0
                        && location.getLongitude() > 0
                        && !StringUtils.isEmpty(location.getAddrStr())
                        && MyApplication.location == null) {

                    MyApplication.location = location;
                    MyApplication.currentCity.cityName = location
                            .getCity();
                    MyApplication.currentCity.latitude = location
                            .getLatitude();
                    MyApplication.currentCity.longitude = location
                            .getLongitude();
                } else {
                    MyApplication.currentCity.cityName = "";
                }
            }

            @Override
            public void onLocationFailed() {

            }
        }).start();
    }

    private void showLocationFailDialog(BDLocation location) {
        // Both coordinates equal to Double.MIN_VALUE are treated as a failed fix. The dialog field
        // doubles as a guard, and confirming resets it to null so a later failure can show the
        // dialog again.
        if (locationFailDialog == null && location != null && location.getLatitude() == Double.MIN_VALUE && location.getLongitude() == Double.MIN_VALUE) {
            locationFailDialog = new ConfirmDialog(this, false);
            locationFailDialog.setup(getString(R.string.notice), getString(R.string.loc_fail), getString(R.string.comfirm), null, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    locationFailDialog.dismiss();
                    locationFailDialog = null;
                }
            }, null);
            locationFailDialog.show();
        }
    }

    private void initAdPager() {
        adViews = new ArrayList<ImageView>();

        try {
            // Replaces ViewPager's private mScroller with a SlowScroller that uses an
            // AccelerateInterpolator and a 350 ms duration, which sets how long page changes
            // animate. A reflection error leaves the default scroller in place.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            SlowScroller scroller = new SlowScroller(adPager.getContext(),
                    new AccelerateInterpolator());
            scrollerField.set(adPager, scroller);
            scroller.setScrollDuration(350);
        } catch (Exception e) {
            e.printStackTrace();
        }

        adPager.setAdapter(adPagerAdapter);
        adPager.setPageTransformer(true, new DepthPageTransformer());

        wyzcButton.setOnClickListener(this);
        bookButton.setOnClickListener(this);
        useButton.setOnClickListener(this);
        meButton.setOnClickListener(this);
        orderButton.setOnClickListener(this);
        taocanButton.setOnClickListener(this);
        keyButton.setOnClickListener(this);
        cityView.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
        // Binds the indicator to the ad pager. The handler's auto-advance goes through
        // pageIndicator.setCurrentItem instead of the pager directly.
        pageIndicator.setViewPager(adPager);
        pageTotalText.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
        pageNumText.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
        lineText.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);

        adPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Keeps currentAdIndex and the page label in step with the visible slide, so the
            // handler's next step and the click listener both start from it. Example: selecting
            // position 2 shows "3" and sets currentAdIndex to 2.
            @Override
            public void onPageSelected(final int position) {
                pageNumText.setText(String.valueOf(position + 1));
                currentAdIndex = position;
            }
        });


        // 根据公司配置首页按钮及轮播图链接
        String comCode = getResources().getString(R.string.comCode);
        // Each branch needs an exact comCode match and then either relabels a button or supplies
        // adUrls. Codes not listed keep the layout defaults and get no slide links.
        if (!StringUtils.isEmpty(comCode)
                && comCode.equals("DN00001")) {
            taocanButton.setText("充电桩");
        } else if (!StringUtils.isEmpty(comCode)
                && comCode.equals("FSX00001")) {
            adUrls = new String[]{
                    "https://mp.weixin.qq.com/s/CM91OGWnmGRy4nFIl80Vew",
                    "http://mp.weixin.qq.com/s/q8_C2lPmAMK2vSzp1cMiaA",
                    "http://mp.weixin.qq.com/s/3B7ig9TnURc4FFWEXdwSFg",
                    "https://mp.weixin.qq.com/s/FDOPFxDW2-fcta33escU7A",
                    "http://mp.weixin.qq.com/s/pqqv-qswCQnhQODb-ie-ZA"};
        } else if (!StringUtils.isEmpty(comCode)
                && comCode.equals("TYYS001")) {
            // 导购页面不显示预约租车
            bookButton.setText("敬请期待");
            bookButton.setTextColor(getResources().getColor(
                    R.color.home_gray));
        } else if (!StringUtils.isEmpty(comCode)
                && (comCode.equals("BJCXQC001") || comCode
                .equals("GZWL001"))) {
            adUrls = new String[]{
                    "cn.zaldarix.app.activity.person.mimeCenter.MimeActivity",
                    "cn.zaldarix.app.activity.balance.BalanceActivity",
                    "cn.zaldarix.app.activity.ShareActivity"};
        }
        // Arrays.asList wraps adUrls as a fixed-size list backed by the array, so the link order
        // stays that of adUrls.
        if (adUrls != null && adUrls.length > 0) {
            adUrlList = Arrays.asList(adUrls);
        }


    }

    private void findViews() {
        pageNumText = findView(R.id.fenzi);
        pageTotalText = findView(R.id.tv_fenmu);
        lineText = findView(R.id.line);
        cityView = findView(R.id.tv_city);
        dubaiText = findView(R.id.tv_dubai);

        // For this comCode the city selector is hidden and the fixed dubaiText label is shown
        // instead, so the city tap target is not reachable.
        if ("HW00001".equals(getResources().getString(
                R.string.comCode))) {
            cityView.setVisibility(View.GONE);
            dubaiText.setVisibility(View.VISIBLE);
        }
        adPager = findView(R.id.vp_ad);
        wyzcButton = findView(R.id.bt_wyzc);
        useButton = findView(R.id.use);
        bookButton = findView(R.id.book);
        meButton = findView(R.id.me);
        orderButton = findView(R.id.order);
        // 该公司的首页订单按钮显示为车辆充电
        if ("LZNT001".equals(getResources().getString(R.string.comCode))) {
            orderButton.setText("车辆充电");
            // setCompoundDrawables draws only drawables that have bounds, so the bounds are set to
            // the image's minimum size before the drawable is attached above the text.
            Drawable img = getResources().getDrawable(R.drawable.e_charge);
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            orderButton.setCompoundDrawables(null, img, null, null);
        }
        taocanButton = findView(R.id.taocan);
        keyButton = findView(R.id.bt_key);
        versionText = findView(R.id.tv_version);
        shareIcon = findView(R.id.iv_toshare);
        pageIndicator = findView(R.id.CirclePageIndicator);
    }

    @Override
    public void widgetClick(View v) {
        Bundle bundle;
        // Handles every view that initAdPager registers with this activity as click listener; ids
        // not listed fall through to the empty default.
        switch (v.getId()) {
            case R.id.tv_city:
            openActivity(CitiesActivity.class);
            break;
            case R.id.iv_toshare:
            fetchGifts("2");
            break;
            case R.id.taocan:
            bundle = new Bundle();
            bundle.putString("orderChargeType", orderChargeType);
            openActivity(DiscountActivity2.class, bundle);
            break;
            case R.id.book:// 预约用车
            // Matches the relabelled book button that initAdPager sets up for this comCode: the
            // tap is ignored and no booking screen opens.
            if (!StringUtils.isEmpty(getResources().getString(R.string.comCode))
                    && "TYYS001".equals(getResources()
                    .getString(R.string.comCode))) {
                return;
            }
            bundle = new Bundle();
            bundle.putBoolean("book", true);
            bundle.putString("activityName", "HomeActivity");
            openActivity(
                    DividTimeRentalActivity2.class,
                    bundle
            );
            break;
            case R.id.use:// 我要用车
            openActivity(DividTimeMapActivity2.class);
            break;
            case R.id.order:
            // For this comCode the order button leads to H5Activity. Without a stored
            // "login_user", LoginActivity opens first and gets the target class name under
            // "target".
            if (!StringUtils.isEmpty(getResources().getString(R.string.comCode))
                    && "LZNT001".equals(getResources()
                    .getString(R.string.comCode))) {
                if (StringUtils.isEmpty(SpUtils.getString(
                        getApplicationContext(),
                        "login_user", ""))) {
                    bundle = new Bundle();
                    bundle.putString(
                            "target",
                            H5Activity.class.getName());
                    openActivity(LoginActivity.class, bundle);
                } else {

                    openActivity(H5Activity.class);
                }
            } else {
                if (StringUtils.isEmpty(SpUtils.getString(
                        getApplicationContext(),
                        "login_user", ""))) {
                    bundle = new Bundle();
                    bundle.putString(
                            "target",
                            OrdersManageActivity.class.getName());
                    openActivity(LoginActivity.class, bundle);
                } else {
                    if (enterpriseState.equals("3")) {
                        // The loading dialog must exist before checkEnterpriseStatus runs, because
                        // showLoading uses loadingDialog without a null check.
                        loadingDialog = new LoadingDialog(this, "");
                        checkEnterpriseStatus();
                    } else {
                        openActivity(OrdersManageActivity.class);
                    }
                }
            }
            break;
            case R.id.me:
            openActivity(MimeActivity.class);
            break;
            case R.id.bt_wyzc:// 我要租车
            if (orderChargeType.equals("0")) {
                bundle = new Bundle();
                bundle.putString("orderChargeType", orderChargeType);
                openActivity(
                        DividTimeRentalActivity2.class,
                        bundle
                );
            } else if (orderChargeType.equals("1")) {
                // For this comCode the map needs Google Play services. When they are unavailable,
                // the platform's error dialog is shown with request code 2404 if the error is
                // user-resolvable, and in every unavailable case the tap stops there.
                if ("HW00001".equals(getResources().getString(R.string.comCode))) {
                    int playServicesStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
                    if (playServicesStatus != ConnectionResult.SUCCESS) {
                        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
                        if (googleAPI.isUserResolvableError(playServicesStatus)) {
                            googleAPI
                                    .getErrorDialog(this, playServicesStatus, 2404).show();
                        }
                        return;
                    }
                    openActivity(PayAfterGoogleMapActivity.class);
                } else {
                    openActivity(PayAfterMapActivity.class);
                }
            }
            break;
            case R.id.bt_key://  车辆控制
            bundle = new Bundle();
            // The key button becomes visible only in fetchOrderStatus paths that also assign
            // orderId, so the id passed here is the one that made the button appear.
            bundle.putString("orderId", orderId);
            bundle.putBoolean("homeStart", true);
            openActivity(
                    VehicleControlActivity2.class,
                    bundle
            );
            break;
            default:
        }
    }

    /**
     * Shows the loading dialog, then asks the server for the user's business type. Every callback
     * dismisses the dialog. On success, "0" opens the application screen and "1" the verification
     * screen, while "2" and "3" only show a toast.
     */
    private void checkEnterpriseStatus() {
        showLoading("请稍后...");
        ApiRequest.request(this,
                ApiUrls.governmentUserBusinessTypeUrl, null,
                new ExtendedApiCallback() {

                    @Override
                    public void onError(VolleyError error) {
                        dismissLoading();
                    }

                    @Override
                    public void onFailure(String msg) {
                        ToastUtils.show(getApplicationContext(),
                                "tips2");
                        dismissLoading();
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        ToastUtils.show(getApplicationContext(),
                                "tips1");
                        dismissLoading();
                    }

                    @Override
                    public void onSuccess(final String status) {
                        ToastUtils.show(getApplicationContext(),
                                status);
                        dismissLoading();
                        switch (status) {
                            case "0":// 没有申请过, 跳转到企业注册界面
                            openActivity(EnterpriseApplyActivity.class);
                            break;
                            case "1":// 正在审核, 跳转到认证界面
                            openActivity(UnderVerifyActivity.class);
                            break;
                            case "2":// 审核成功
                            ToastUtils.show(getApplicationContext(),
                                    "跳转到审核成功页面.");
                            break;
                            case "3":// 车辆信息也审核成功
                            ToastUtils.show(getApplicationContext(),
                                    "跳转到车辆列表页面.");
                            break;
                            default:
                            break;
                        }
                    }
                });
    }


    private void showLoading(String msg) {
        // Dismissing a dialog that is already showing and then showing it again puts the new
        // message on screen from a fresh show.
        loadingDialog.setMessage(msg);
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog.show();

    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These requests are asynchronous and their callbacks can arrive in any order. Until
        // fetchPayMode answers, a rent tap uses the previous or default orderChargeType.
        fetchPayMode();// 改变首页底部按钮显示状态,根据公司来获取 其计费方式信息
        fetchOrderStatus();
        // Removes any gifts overlay left from an earlier resume before fetchGifts("1") may add a
        // new one, so overlays do not pile up.
        if (rootLayout != null && giftsView != null) {
            rootLayout.removeView(giftsView);
        }
        fetchGifts("1");
        fetchNotification();
        // The first step comes after 5000 ms and then every 5000 ms. The task runs on the Timer's
        // thread, so it only posts message 2 and the handler changes the views on the main thread.
        autoScrollTimer = new Timer();
        autoScrollTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(2);
            }
        };
        autoScrollTimer.schedule(autoScrollTask, 5000, 5000);
        initCity();
    }

    private void fetchNotification() {
        ApiRequest.request(this,
                ApiUrls.notificationUrl, null,
                new ResponseCallback() {
                    @Override
                    public void onError(VolleyError error) {
                    }

                    @Override
                    public void onSuccess(final String data) {
                        AppLog.debug("notification", data);
                        if (!StringUtils.isEmpty(data)) {
                            try {
                                notificationJson = new JSONObject(
                                        data);
                                // The notice is skipped when both id and content are empty, or
                                // when its id equals the stored "notification_id". Example: if "7"
                                // is stored, a reply with id "7" shows nothing, while id "8" shows
                                // the dialog and stores "8", so each notice appears once.
                                if ((StringUtils.isEmpty(notificationJson
                                        .optString("id")) && StringUtils
                                        .isEmpty(notificationJson
                                                .optString("content")))
                                        || notificationJson
                                        .optString("id")
                                        .equals(SpUtils.getString(
                                                HomeActivity.this,
                                                "notification_id",
                                                ""))) {
                                } else {
                                    ConfirmDialog dialog = new ConfirmDialog(
                                            HomeActivity.this,
                                            false
                                    );
                                    dialog.setup(
                                            "温馨提示",
                                            notificationJson
                                                    .optString("content"),
                                            "确定", null, new ConfirmDialog.ConfirmListener() {

                                        @Override
                                        public void onConfirm() {
                                            dialog.dismiss();
                                        }
                                    }, null);
                                    dialog.show();
                                    SpUtils.putString(
                                            HomeActivity.this,
                                            "notification_id",
                                            notificationJson
                                                    .optString("id")
                                    );
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            ToastUtils.show(getApplicationContext(),
                                    "notification is null!");
                        }
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        ToastUtils.show(getApplicationContext(),
                                code + ":" + msg);
                    }
                });
    }

    /**
     * Replaced in onResume before it is scheduled; the task created there is cancelled in onPause.
     */
    TimerTask autoScrollTask = new TimerTask() {
        @Override
        public void run() {
            System.out.println(currentAdIndex + "---"
                    + Thread.currentThread().getId());
            // Posts the step message instead of touching views from the Timer thread.
            handler.sendEmptyMessage(2);
        }
    };

    /**
     * 获取公司对应的计费方式信息,以改变首页底部按钮显示状态.
     */
    private void fetchPayMode() {
        ApiRequest.request(this,
                ApiUrls.orderChargeUrl, new HashMap<String, String>(),
                new ResponseCallback() {
                    @Override
                    public void onError(VolleyError error) {
                    }

                    @Override
                    public void onSuccess(final String data) {
                        if (!StringUtils.isEmpty(data)) {
                            try {
                                JSONObject json = new JSONObject(
                                        data);
                                // optString returns "" when the key is missing. That matches
                                // neither "0" nor "1" in widgetClick, so the rent button then does
                                // nothing until a later reply sets a known mode.
                                orderChargeType = json
                                        .optString("orderChargeType");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            ToastUtils.show(HomeActivity.this,
                                    "PayMod is null!");
                        }
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                    }
                });
    }

    /**
     * 获取礼物数据
     */
    private void fetchGifts(final String type) {
        // Type "1" comes from onResume and filters and reorders campaigns against the ids seen
        // before. Type "2" comes from the share icon and shows the overlay in server order. Both
        // paths first store the list in giftBeans and update the share icon.
        ApiRequest.request(this,
                ApiUrls.findGiftCampaignUrl, new HashMap<String, String>(),
                new ResponseCallback() {


                    @Override
                    public void onSuccess(String data) {
                        AppLog.debug("giftsdata", data);
                        if (data != null) {
                            gson = new Gson();
                            // Gson maps the JSON array onto GiftsBean objects. The anonymous
                            // TypeToken subclass keeps the generic element type, which a plain
                            // class literal would lose.
                            List<GiftsBean> giftList = gson
                                    .fromJson(
                                            data,
                                            new TypeToken<ArrayList<GiftsBean>>() {
                                            }
                                                    .getType()
                                    );
                            giftBeans = giftList; // 供跳转分享页面使用
                            updateGiftIcon(giftList);
                            showGifts(giftList, type);
                        } else {
                            ToastUtils.show(getApplicationContext(),
                                    "data is null !");
                        }
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        // Any failed or errored request hides the share icon, so the overlay
                        // cannot be opened without campaign data.
                        shareIcon.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        shareIcon.setVisibility(View.GONE);
                    }

                });
    }


    private void showGifts(final List<GiftsBean> gifts, String type) {
        // An empty list shows nothing for either type.
        if (gifts.size() != 0) {
            // Type "2" inflates the overlay, adds it over rootLayout at full size, and fills its
            // pager through GiftsFragmentNewAdapter. The dismiss icon removes it again.
            if (type.equals("2")) {
                rootLayout = (RelativeLayout) findView(R.id.prl_root);
                giftsView = LayoutInflater.from(getApplicationContext())
                        .inflate(
                                R.layout.dialog_gifts_new, null
                        );
                ImageView ivDismiss = (ImageView) giftsView
                        .findViewById(R.id.iv_gifts_dismiss);

                ivDismiss.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        rootLayout.removeView(giftsView);
                    }
                });
                LinearLayout llDots = (LinearLayout) giftsView
                        .findViewById(R.id.ll_dots);

                giftDot1 = (ImageView) giftsView.findViewById(R.id.iv_dot1);
                giftDot2 = (ImageView) giftsView.findViewById(R.id.iv_dot2);
                giftDot3 = (ImageView) giftsView.findViewById(R.id.iv_dot3);
                // With one gift the dot row is hidden, with two the third dot is hidden, and with
                // three all dots show. For more than three the row keeps its inflated visibility,
                // and only the first three positions move the highlight.
                if (gifts.size() == 1) {

                    llDots.setVisibility(View.GONE);
                } else if (gifts.size() == 2) {
                    llDots.setVisibility(View.VISIBLE);
                    giftDot3.setVisibility(View.GONE);
                } else if (gifts.size() == 3) {
                    llDots.setVisibility(View.VISIBLE);

                }

                giftsView
                        .setLayoutParams(new ViewGroup.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT));
                rootLayout.addView(giftsView);
                giftsPager = (ViewPager) giftsView
                        .findViewById(R.id.vp_gifts);
                giftsPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        if (gifts.size() == 2 || gifts.size() == 3) {
                            switch (position) {
                                case 0:
                                    setGiftDots(R.drawable.activity_dots_selected,
                                            R.drawable.activity_dots_unselected,
                                            R.drawable.activity_dots_unselected);
                                    break;
                                case 1:
                                    setGiftDots(R.drawable.activity_dots_unselected,
                                            R.drawable.activity_dots_selected,
                                            R.drawable.activity_dots_unselected);
                                    break;
                                case 2:
                                    setGiftDots(R.drawable.activity_dots_unselected,
                                            R.drawable.activity_dots_unselected,
                                            R.drawable.activity_dots_selected);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                });
                GiftsFragmentNewAdapter adapter = new GiftsFragmentNewAdapter(getSupportFragmentManager());
                adapter.setContext(this);

                adapter.setGifts(gifts);
                giftsPager.setAdapter(adapter);
            } else if (type.equals("1")) {
                // Campaigns whose id matches none of the three stored ids go first. Matched ones
                // are appended after them only when at least one new campaign exists. Example:
                // with "A" stored as recharge and a reply of [A, B], sortedGifts becomes [B] and
                // then [B, A].
                String rechargePresentId = SpUtils.getString(this,
                        "gifts_recharge", "");
                String sharePresentId = SpUtils.getString(this, "gifts_share",
                        "");
                String registPresentId = SpUtils.getString(this,
                        "gifts_register", "");
                if (sortedGifts == null) {
                    sortedGifts = new ArrayList<GiftsBean>();
                } else {
                    sortedGifts.clear();
                }
                for (int i = 0; i < gifts.size(); i++) {
                    if (!gifts.get(i).campaignId
                            .equals(rechargePresentId)
                            && !gifts.get(i).campaignId
                            .equals(sharePresentId)
                            && !gifts.get(i).campaignId
                            .equals(registPresentId)) {
                        sortedGifts.add(gifts.get(i));
                    }
                }

                // If every campaign matches a stored id, sortedGifts stays empty and the final
                // showGifts call shows nothing. The overlay therefore opens on resume only when
                // something new has arrived.
                if (sortedGifts.size() > 0) {
                    if (matchedGifts == null) {
                        matchedGifts = new ArrayList<GiftsBean>();
                    } else {
                        matchedGifts.clear();
                    }
                    for (int i = 0; i < gifts.size(); i++) {
                        if (gifts.get(i).campaignId
                                .equals(rechargePresentId)
                                || gifts.get(i).campaignId
                                .equals(sharePresentId)
                                || gifts.get(i).campaignId
                                .equals(registPresentId)) {
                            matchedGifts.add(gifts.get(i));
                        }
                    }
                    for (int i = 0; i < matchedGifts.size(); i++) {
                        sortedGifts.add(matchedGifts.get(i));
                    }
                }

                // Records one id per campaign type: "1" goes to gifts_recharge, "3" to gifts_share
                // and "4" to gifts_register. A later entry of the same type overwrites an earlier
                // one, and these ids drive the filtering on the next resume.
                for (int i = 0; i < sortedGifts.size(); i++) {
                    if (sortedGifts.get(i).campaignType
                            .equals("1")) {
                        SpUtils.putString(this,
                                "gifts_recharge", sortedGifts
                                .get(i).campaignId
                        );
                    } else if (sortedGifts.get(i).campaignType
                            .equals("3")) {
                        SpUtils.putString(this, "gifts_share",
                                sortedGifts.get(i).campaignId);
                    } else if (sortedGifts.get(i).campaignType
                            .equals("4")) {
                        SpUtils.putString(this,
                                "gifts_register", sortedGifts
                                .get(i).campaignId
                        );
                    }
                }

                // Reuses the type "2" path to display the reordered list.
                showGifts(sortedGifts, "2");
            }
        }
    }

    /**
     * 更新分享图标
     */
    private void updateGiftIcon(List<GiftsBean> gifts) {
        // A null list leaves the icon as it was. An empty list hides it and a non-empty one shows
        // it.
        if (gifts != null) {
            if (gifts.size() == 0) {
                shareIcon.setVisibility(View.GONE);
            } else {
                shareIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the task and Timer created by the latest onResume. The next resume creates fresh
        // ones.
        autoScrollTask.cancel();
        autoScrollTimer.cancel();
    }

    /**
     * 检测用户的订单状态
     */
    private void fetchOrderStatus() {
        // When no login is stored, the key button is hidden and no request or password check is
        // made.
        if (StringUtils.isEmpty(SpUtils.getString(
                getApplicationContext(),
                "login_user", ""))) {
            setKeyButtonVisible(false);
        } else {
            ApiRequest.request(this,
                    ApiUrls.checkUserUsingOrderUrl, null,
                    new ExtendedApiCallback() {
                        @Override
                        public void onError(VolleyError error) {
                            ToastUtils.show(
                                    getApplicationContext(),
                                    "信息获取超时!"
                            );
                            setKeyButtonVisible(false);
                            System.out.println("2222"
                                    + error.getMessage());
                        }

                        @Override
                        public void onFailure(final String msg) {
                            ToastUtils.show(getApplicationContext(), msg);
                        }

                        @Override
                        public void onFailure(String code, String msg) {
                            ToastUtils.show(getApplicationContext(),
                                    msg);
                            AppLog.debug(TAG, "onFailure:" + "code=" + code + ",msg=" + msg);
                            setKeyButtonVisible(false);
                            // For codes "-1", "-3" and "-4", falls back to the order id kept by
                            // VehicleKeyPresenter. If it holds one, the key button shows again and
                            // orderId takes that value.
                            if ("-1".equals(code) || "-3".equals(code) || "-4".equals(code)) {
                                String boundOrderId = VehicleKeyPresenter.getInstance(HomeActivity.this).getOrderId();
                                if (!StringUtils.isEmpty(boundOrderId)) {
                                    setKeyButtonVisible(true);
                                    orderId = boundOrderId;
                                }
                            }

                        }

                        @Override
                        public void onSuccess(final String data) {
                            // A non-empty orderId shows the key button and refreshes the
                            // presenter, while an empty reply or id hides the button and clears
                            // the presenter. A JSON parse error leaves both as they were. The
                            // password check runs only on this success path.
                            if (!StringUtils.isEmpty(data)) {
                                try {
                                    JSONObject json = new JSONObject(
                                            data);
                                    orderId = json
                                            .optString("orderId");
                                    if (!StringUtils.isEmpty(orderId)) {
                                        setKeyButtonVisible(true);
                                        VehicleKeyPresenter.getInstance(HomeActivity.this).updateOrder(orderId);// 更新控车模块头部的车辆信息.
                                    } else {
                                        setKeyButtonVisible(false);
                                        VehicleKeyPresenter.getInstance(HomeActivity.this).clear();// 清空控车模块头部的车辆信息.
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                setKeyButtonVisible(false);
                                VehicleKeyPresenter.getInstance(HomeActivity.this).clear();// 清空控车模块头部的车辆信息.
                            }
                            // 开始检查用户的登陆密码是否属于简单密码.
                            checkPasswordStrength();
                        }

                    });
        }
    }

    /**
     * 根据当前订单状态,设置 Home 的 KeyButton 的可见性
     */
    private void setKeyButtonVisible(boolean visible) {
        // The key button and the rent button are never both visible: one always hides the other.
        if (!visible) {
            keyButton.setVisibility(View.GONE);
            wyzcButton.setVisibility(View.VISIBLE);
        } else {
            keyButton.setVisibility(View.VISIBLE);
            wyzcButton.setVisibility(View.GONE);
        }
    }

    /**
     * 检测密码强度
     */
    private void checkPasswordStrength() {
        AppLog.debug(TAG, "checkPasswordStrength()...");
        // Checks the stored "user_pwd" preference. When StringUtils.isStrongPassword rejects it, a
        // new prompt appears on every resume whose order-status request succeeds, and confirming
        // it opens the reset screen.
        if (!StringUtils.isStrongPassword(SpUtils.getString(this, "user_pwd",
                ""))) {
            passwordDialog = new ConfirmDialog(this, false);
            passwordDialog.setup(null, "您的密码过于简单，请修改密码", "确定", null,
                    new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            passwordDialog.dismiss();
                            // app 跳转到修改密码界面
                            openActivity(ResetPwdActivity.class);
                        }
                    }, null);
            AppLog.debug(TAG, "提示跳转到重置密码界面 的对话框 显示");
            passwordDialog.show();
        }
    }

    private void loadAds() {
        if (adDrawables == null)
            adDrawables = new ArrayList<Drawable>();
        // A background thread lists the asset folder named by R.string.ads_path and decodes each
        // file into a Drawable. An IOException ends the loop early and keeps the drawables decoded
        // so far.
        new Thread(new Runnable() {

            @Override
            public void run() {
                String path = getResources().getString(
                        R.string.ads_path);
                String[] adNames;
                try {
                    adNames = getAssets().list(path);
                    adDrawables.clear();
                    for (String adName : adNames) {
                        adStream = getAssets().open(
                                path + File.separator + adName);
                        adDrawable = Drawable.createFromStream(
                                adStream, adName);
                        adStream.close();
                        adDrawables.add(adDrawable);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Back on the UI thread, adViews is rebuilt from the drawables, the
                        // adapter is told the page set changed, and the total label is set to the
                        // new count.
                        adViews.clear();
                        for (final Drawable drawable : adDrawables) {
                            adImageView = new ImageView(HomeActivity.this);
                            adImageView.setImageDrawable(drawable);
                            adImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            adViews.add(adImageView);
                        }

                        adPagerAdapter.notifyDataSetChanged();
                        pageTotalText.setText(String.valueOf(adViews.size()));
                        try {
                            adStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        System.out.println("hahhahhaha");
                    }
                });
            }
        }).start();
    }

    /**
     * Built on the main thread, so its messages run there. Message 1, posted by handleBackPress,
     * ends the double-press window, and message 2, posted by the Timer, advances the carousel.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    lastBackPressTime = -1L;
                    break;
                case 2:
                    // Example: with 3 slides and currentAdIndex 2, the pre-increment gives 3, and
                    // 3 % 3 = 0 selects the first slide and shows "1". The modulo keeps the
                    // selected page in range while the counter climbs.
                    pageIndicator
                            .setCurrentItem(++currentAdIndex
                                    % adViews.size());
                    pageNumText.setText(String.valueOf((currentAdIndex)
                            % adViews.size() + 1));
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Set by each successful fetchGifts reply. The ad click listener and openShareActivity read it
     * to find the share campaign.
     */
    private List<GiftsBean> giftBeans = null;

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    /**
     * Values of zero or less mean no back press is pending.
     */
    private long lastBackPressTime = -1L;

    public void handleBackPress() {
        // Example: a press at 10000 ms shows the toast, stores the time and posts a reset for 3000
        // ms later. A second press at 11500 ms is 1500 ms after the first, under 3000, so the app
        // finishes every tracked activity. Without a second press, the reset sets the field back
        // to -1.
        if (lastBackPressTime <= 0L) {
            ToastUtils.showResource(this, R.string.quit_app);
            lastBackPressTime = System.currentTimeMillis();
        } else {
            if (System.currentTimeMillis() - lastBackPressTime < 3000L) {
                super.onBackPressed();
                ActivityStackManager.getInstance().finishAll();
                return;
            }
            lastBackPressTime = System.currentTimeMillis();
        }
        handler.sendEmptyMessageDelayed(1, 3000);
    }


    public void dialog(View view) {
        dialog.show();
    }


    /**
     * When "login_user" is empty, it opens LoginActivity and returns true. Callers go on only when
     * it returns false.
     */
    public boolean checkLogin() {
        boolean needsLogin = false;
        if (StringUtils.isEmpty(SpUtils.getString(
                getApplicationContext(),
                "login_user", ""))) {
            // 判断用户是否登录
            startActivity(new Intent(getApplicationContext(),
                    LoginActivity.class));
            needsLogin = true;
        }
        return needsLogin;
    }

    /**
     * Opens ShareActivity for the first campaign of type "3" and passes its id under the key
     * "campaginId". If no campaign has that type, nothing opens. The caller has already checked
     * that giftBeans is not null.
     */
    private void openShareActivity() {
        if (!checkLogin()) {// 跳转到分享页面之前,判断是否为登录状态
            if (giftBeans.size() > 0) {
                for (GiftsBean bean : giftBeans) {
                    if (bean.campaignType
                            .equals("3")) {
                        Intent intent = new Intent(
                                getApplicationContext(),
                                ShareActivity.class
                        );
                        Bundle bundle = new Bundle();
                        bundle.putString("campaginId",
                                bean.campaignId);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        return;
                    }
                }
            } else {
                AppLog.debug(TAG, "活动列表大小为空,不能跳转到ShareActivity");
            }
        }
    }

}
