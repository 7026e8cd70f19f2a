/*
 * Displays one rental order, fetched by orderId from the launch extras, and offers the actions its
 * state allows. loadOrderDetail posts orderId to an endpoint chosen by rentType and keeps the
 * parsed OrderDetailBean in orderDetail. showOrderDetail then resets every status-dependent row
 * and rebuilds the labels, map links, toolbar action and collapsible fee sections. The fee
 * builders share per-load state: orderItems for accordion taps, plus depositShown, owing,
 * hasOwing, refundTotal and derateStr. Cancel, renew, pay, invoice, violation and map taps either
 * call the server or open other activities, and a Handler carries delayed reloads and section
 * expands.
 */
package cn.zaldarix.app.activity.order;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lib.common.utils.AppLog;
import lib.common.utils.DateUtils;
import lib.common.utils.DensityUtils;
import lib.common.utils.JsonUtils;
import lib.common.utils.LoadingDialog;
import lib.common.utils.SpUtils;
import lib.common.utils.StringUtils;
import lib.common.utils.ToastUtils;

import cn.zaldarix.app.ApiUrls;
import cn.zaldarix.app.MyApplication;
import cn.zaldarix.app.activity.common.CarOrStationLocActivity2;
import cn.zaldarix.app.activity.divid.DividTimePayActivity;
import cn.zaldarix.app.adapter.ReasonListAdapter;
import cn.zaldarix.app.adapter.RefundAdapter;
import cn.zaldarix.app.bean.DividOrderBean;
import cn.zaldarix.app.bean.EvaluateBean;
import cn.zaldarix.app.bean.FromOrderDetailsEvent;
import cn.zaldarix.app.bean.OrderBean;
import cn.zaldarix.app.bean.OrderDetailBean;
import cn.zaldarix.app.bean.OrderSonPrice;
import cn.zaldarix.app.bean.OrderSonPrices;
import cn.zaldarix.app.bean.StationListBean;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.net.ApiRequest;
import cn.zaldarix.app.net.HttpJsonCallback;
import cn.zaldarix.app.net.ResponseCallback;
import cn.zaldarix.app.tools.ConfirmDialog;
import cn.zaldarix.app.tools.ScrollLinearLayoutManager;
import cn.zaldarix.app.tools.ToolbarHelper;
import cn.zaldarix.biyuanzuche.R;

import com.android.volley.VolleyError;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情
 */
public class OrderDetailActivity extends BaseActivity {

    /**
     * Header and summary text views, bound once in initViews and rewritten in place on each
     * render. A view that the current status branch skips keeps whatever an earlier load wrote
     * into it.
     */
    private TextView orderNumberText;
    private TextView companyNameText;
    private TextView carTypeText;
    private TextView carLicenseText;
    private TextView telephoneText;
    private TextView orderStatusText;
    private TextView getCarLocText; //取车地点
    private TextView returnCarLocText; //还车地点
    private TextView confirmText; //确认支付
    private TextView totalPriceText; //合计
    private TextView canUseGetTimeText; //可用开始时间
    private TextView canUsePreReturnTimeText; //可用结束时间
    private TextView realUsedTimeText; //实际时间
    private TextView needInvoiceText; //发票申请状态
    private TextView takeCarTimeText; //取车时间
    private TextView telephoneLabel;
    private TextView shopNameText;


    /**
     * Row containers whose visibility each render first resets through resetViewVisibility. The
     * status branches in showOrderDetail and showStoreOrderDetail then turn on only the rows that
     * status uses.
     */
    private RelativeLayout needInvoiceLayout; //申请发票布局
    private RelativeLayout realUsedTimeLayout; //实际用车时间布局
    private RelativeLayout getCarLocLayout; //取车地点布局
    private RelativeLayout telephoneLayout; //客服电话布局
    private RelativeLayout shopNameLayout; //门店名称布局
    private RelativeLayout returnCarLocLayout; //还车地点布局
    private LinearLayout payConfirmLayout; //支付确认布局
    private RelativeLayout useCarLayout; //用车布局
    private RelativeLayout takeCarTimeLayout; //取车时间布局
    private RelativeLayout journeyDistanceLayout; //行驶里程布局
    private RelativeLayout illegalFeeLayout; //违章费用布局
    private LinearLayout cannotUseLayout; //不可用布局
    private RelativeLayout illegalStatusLayout; //违章状态布局
    private LinearLayout feeContainer;//费用容纳布局
    private LinearLayout canUseLayout; //可用布局
    private TextView illegalStatusText; //违章状态文字
    private RelativeLayout orderStatusLayout; //订单状态布局
    private TextView pickCarLocLabel; // 取车地点可能是门店地点
    private TextView returnCarLocLabel; //还车地点可能是门店地点

    private TextView preReturnText; // 实还按钮文字


    /**
     * Divider views between rows. Several are toggled per status alongside the row they separate,
     * and resetViewVisibility hides most of them at the start of each render.
     */
    private View deadlineReturnCarLoc;
    private View deadlineRealUseTime;
    private View deadlineJourneyDistance;
    private View deadlineInvoice;
    private View deadlineBalancePay;
    private View deadlineJourneyDistance1;
    private View deadlineUseCar;
    private View deadlineStoreRow;
    /**
     * Overlay shown by checkRerentMask near the return time. Tapping rerentMaskKnowIcon, which is
     * routed through widgetClick, hides it.
     */
    private RelativeLayout rerentMaskLayout; //续租遮罩

    private ImageView rerentMaskKnowIcon; //续租遮罩知道按钮
    private TextView menuText;

    /**
     * cancelDialog is first built in setupDialogs and is replaced by a fresh instance each time
     * checkCancelFee gets a fee quote. delayDialog is built lazily on the first unpaid-renewal
     * error. errorDialog is rebuilt on every renewal failure that carries a message.
     */
    private ConfirmDialog cancelDialog;
    private ConfirmDialog contactDialog;
    private ConfirmDialog callDialog; // 联系电话提示框
    private ConfirmDialog orderWarnDialog; //警告提示框
    private ConfirmDialog delayDialog;
    private ConfirmDialog errorDialog;
    /**
     * Opens the vehicle control screen. widgetClick clears its clickable flag on tap. The next
     * status 1 or 2 render restores it, because View.setOnClickListener makes a view clickable
     * again.
     */
    private Button useCarButton;
    /**
     * Shared progress dialog shown around each request. delayOrder's unpaid-renewal path swaps it
     * for a new instance built with extra arguments, and later show and dismiss calls reach that
     * replacement.
     */
    private LoadingDialog loadingDialog;
    private Toolbar toolbar;

    /**
     * Set only by sumUnpaidExtraFees, when unpaid extra fees add up to more than zero.
     * addTotalPriceItem reads it to relabel the status as owing and show a pay bar. resetAndReload
     * clears it.
     */
    private boolean owing = false; // 是否为欠费状态
    /**
     * Set by addTotalPriceItem once it has already wired a pay button from the rest or totalToPay
     * figures. When set, the fallback that pays unpaid extra fees alone is skipped.
     */
    private boolean hasOwing = false; //是否已计算，有欠费总额未支付
    /**
     * Key sent with every request. It comes from the launch extras and may be replaced by a String
     * event in onEventMainThread, which the next load then uses.
     */
    private String orderId;
    /**
     * Either 1 or 2, since parseIntentExtras accepts only those values. A value of 2 selects the
     * reserve endpoint, the store-based render and the store phone number. The value is also
     * forwarded to the violation screens.
     */
    private int rentType = 1; // 租车类型
    private TextView payTitleText;
    /**
     * Launch flag that makes a load seeing status 7 show the payment-timeout dialog. Any other
     * status clears it.
     */
    private boolean isNormalOrder = false;

    /**
     * Status codes that have a label in OrderBean.STATUS_TYPE here. The contains check in both
     * renderers keeps the array index within these values.
     */
    public final static Integer[] visibleStatuses = {0, 1, 2, 3, 6, 7};

    /**
     * Boxed flag read from the extras. When true, back navigation opens OrdersManageActivity with
     * isClear set instead of finishing.
     */
    private Boolean isClear;
    /**
     * Sum of refundMoney over pending type-2 extra refunds, rebuilt by showExtraRefunds.
     * setPayButton and the unpaid note subtract it from the amount they show.
     */
    private double refundTotal = 0d; //减免总额
    /**
     * Sequences of the refunds counted in refundTotal, each followed by Y. It is passed to
     * DividTimePayActivity as derateStr.
     */
    private String derateStr = ""; //已减免的欠费序列
    private RecyclerView derateList;//减免优惠列表
    private View derateSeparator; //减免分割线
    private RefundAdapter derateAdapter; //优惠适配器

    /**
     * Reason picker built by showCancelReasons. onResume dismisses it before reloading.
     */
    private Dialog cancelReasonsDialog = null;
    /**
     * Row index picked in the reason list; the list's last index means the free-text reason. It is
     * not reset between dialogs, so a new dialog starts from the previous pick until a row is
     * tapped.
     */
    private int checkedIndex = 0;  //保存选择的是哪个原因

    /**
     * Indexed by a price item's type minus one, so types 1 to 5 map to the five names.
     * orderTypeTags covers only types 1 to 3.
     */
    private static final String[] orderTypeNames = {"租车订单", "续租订单", "超时用车", "优惠活动", "实付金额"};
    private static final String[] orderTypeTags = {"取", "续", "超"};
    private static final String TAG = "OrderDetailActivity";
    private String cancelReason;
    /**
     * Read after a successful cancel to decide whether to upload cancelReason. The combo-order
     * cancel paths clear it so that no reason is sent.
     */
    boolean shouldNotifyCancel = true;
    /**
     * Guard for the status 0 confirm tap in widgetClick. resetAndReload clears it and re-enables
     * confirmText at the same time.
     */
    private boolean confirmSubmitting = false;
    /**
     * Main-thread handler. Message 0 reloads the detail only, 1 runs resetAndReload with its flag
     * resets, and 123 expands the ExpandableRelativeLayout carried in obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    loadOrderDetail();
                    break;
                case 1:
                    resetAndReload();
                    break;
                case 123:
                    // The layout comes from expandDelayed, which posts it 300 ms after its section
                    // is added to feeContainer.
                    ExpandableRelativeLayout expandableLayout = (ExpandableRelativeLayout) msg.obj;
                    if (expandableLayout != null) {
                        // Delayed expands are dropped unless pageState is PAGE_CONTENT when the
                        // message arrives.
                        if (pageState == PAGE_CONTENT) {
                            expandableLayout.expand();
                        }
                        break;
                    }
                default:
                    break;
            }
        }
    };


    /**
     * 本地缓存订单详情
     */
    private OrderDetailBean orderDetail;


    /**
     * Layout that every findView call in initViews searches.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_detail2;
    }


    /**
     * On every resume, any open reason picker is dismissed and the detail is reloaded. Returning
     * from payment, renewal or invoice screens therefore redraws from server data. The reload runs
     * only when pageState is PAGE_CONTENT.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (cancelReasonsDialog != null) {
            cancelReasonsDialog.dismiss();
        }
        resetAndReload();
    }

    private void resetAndReload() {
        // Per-load flags (deposit block, submit guard, owing state) are cleared before fetching,
        // so values from the previous load do not carry over. Nothing happens unless pageState is
        // PAGE_CONTENT.
        if (pageState == PAGE_CONTENT) {
            depositShown = false;
            confirmSubmitting = false;
            owing = false;
            hasOwing = false;
            // startDividPay and startPayment disable confirmText when they open a payment screen;
            // this re-enables it for the new data.
            confirmText.setEnabled(true);
            // Drops toolbar menu items, so the render for the new status starts without them.
            if (toolbar != null) {
                toolbar.getMenu().clear();
            }

            //加载订单详情
            loadOrderDetail();
        }
    }

    /**
     * Registers with EventBus so onEventMainThread can receive order id changes. Extras must be
     * parsed and views bound before setupDialogs, because setupDialogs calls resetViewVisibility
     * on those views.
     */
    @Override
    public void initAll() {
        EventBus.getDefault().register(this);
        //获取参数
        parseIntentExtras();

        //初始化视图
        initViews();

        //初始化标题栏和对话框
        setupDialogs();

    }

    /**
     * Wires the toolbar back action, hides the menu action, resets row visibility and builds the
     * fixed dialogs. In each setup call here the ConfirmListener only dismisses, while the
     * CancelListener carries the action.
     */
    private void setupDialogs() {
        //toolbar设置
        ToolbarHelper.setupToolbar(this, toolbar, R.string.order_detail, new ToolbarHelper.BackListener() {

            @Override
            public void onBack() {
                // Same routing as onBackPressed. Both paths post FromOrderDetailsEvent so the
                // order list can refresh.
                if (isClear) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isClear", true);
                    openActivity(OrderDetailActivity.this, OrdersManageActivity.class, bundle);
                } else {
                    finish();
                }

                //向主页面发消息,通知主页面刷新订单
                EventBus.getDefault().post(new FromOrderDetailsEvent());

            }
        });


        // Stays hidden until a status branch calls setBottomButton.
        menuText.setVisibility(View.GONE);

        resetViewVisibility();
        loadingDialog = new LoadingDialog(this);
        contactDialog = new ConfirmDialog(this, true);
        // Shown for store orders that cannot be cancelled. Its action dials storeContract only
        // when the cached detail has one.
        contactDialog.setup("温馨提示", "续租请联系管理员!", "稍后联系", "现在联系", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                contactDialog.dismiss();
            }
        }, new ConfirmDialog.CancelListener() {
            @Override
            public void onCancel() {
                contactDialog.dismiss();
                if (orderDetail != null && !StringUtils.isEmpty(orderDetail.storeContract))
                    callPhone(orderDetail.storeContract);
            }
        });
        // Holds placeholder fee text. checkCancelFee builds a new dialog that quotes the server
        // amount. The action here asks for cancel reasons.
        cancelDialog = new ConfirmDialog(this, false);
        cancelDialog.setup("取消订单", "取消订单需支付违约金xxx元，您是否继续？", "确定", "取消", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                cancelDialog.dismiss();
            }
        }, new ConfirmDialog.CancelListener() {
            @Override
            public void onCancel() {
                cancelDialog.dismiss();
                fetchCancelReasons();
            }
        });

        // Daily cancel-limit warning. onCancelClicked and confirmCancelOrder install their own
        // right-button listeners before showing it, replacing this one.
        orderWarnDialog = new ConfirmDialog(this, true, new ConfirmDialog.DeviceCheckListener() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {
                cancelOrder();
            }
        });
        orderWarnDialog.setContent("订单提醒", "每日取消订单累计达到5次，当日将不能在再租用车辆，您是否确认取消订单？", "取消", "确定");

        // Its content and listeners are set again each time the phone row is tapped in
        // widgetClick.
        callDialog = new ConfirmDialog(this, true, new ConfirmDialog.DeviceCheckListener() {
            @Override
            public void onLeftClick() {
            }

            @Override
            public void onRightClick() {

            }
        });
        callDialog.setContent("", "", "确定", null);
    }

    private void parseIntentExtras() {
        //获取参数
        Intent intent = getIntent();
        if (intent != null) {
            Bundle b = intent.getExtras();
            if (b != null) {
                //获取到orderId
                orderId = b.getString("orderId");

                // getInt yields 0 when the key is absent, so rentType keeps its default of 1
                // unless the extra is exactly 1 or 2.
                int rentT = b.getInt("rentType");
                if (rentT == 1 || rentT == 2) {
                    rentType = rentT;
                }
                isClear = b.getBoolean("isClear");
                AppLog.debug(TAG, "orderId = " + orderId);
                // A missing key gives false, so only launches that set it can show the status 7
                // timeout dialog.
                isNormalOrder = b.getBoolean("isNormalOrder", false);
            }
        }
    }

    /**
     * Binds every view field once. All render and reset methods assume these lookups succeeded and
     * that this ran before them.
     */
    private void initViews() {
        toolbar = (Toolbar) findView(R.id.toolbar);
        orderNumberText = (TextView) findView(R.id.tv_order_number_value);
        orderStatusText = (TextView) findView(R.id.tv_order_status_value);
        orderStatusLayout = (RelativeLayout) findView(R.id.rl_order_status);
        needInvoiceText = (TextView) findView(R.id.tv_need_invoice);
        carTypeText = (TextView) findView(R.id.tv_car_type);
        carLicenseText = (TextView) findView(R.id.tv_car_licence);
        cannotUseLayout = (LinearLayout) findView(R.id.ll_cannot_use);
        canUseLayout = (LinearLayout) findView(R.id.ll_can_use);
        realUsedTimeLayout = (RelativeLayout) findView(R.id.rl_real_used_time);
        canUseGetTimeText = (TextView) findView(R.id.tv_canuse_get_time);
        canUsePreReturnTimeText = (TextView) findView(R.id.tv_canuse_pre_return_time);
        realUsedTimeText = (TextView) findView(R.id.tv_real_used_time);
        getCarLocLayout = (RelativeLayout) findView(R.id.rl_get_car_loc);
        getCarLocText = (TextView) findView(R.id.tv_get_car_loc);
        returnCarLocLayout = (RelativeLayout) findView(R.id.rl_return_car_loc);
        returnCarLocText = (TextView) findView(R.id.tv_return_car_loc);
        takeCarTimeLayout = (RelativeLayout) findView(R.id.rl_take_car_time);
        takeCarTimeText = (TextView) findView(R.id.take_car_time_textView);
        companyNameText = (TextView) findView(R.id.tv_company_name);
        telephoneText = (TextView) findView(R.id.tv_telephone);
        useCarLayout = (RelativeLayout) findView(R.id.rl_use_car);
        useCarButton = (Button) findView(R.id.btn_use_car);
        payConfirmLayout = (LinearLayout) findView(R.id.ll_order_detail_pay_comfirm);
        totalPriceText = (TextView) findView(R.id.tv_price_total);
        confirmText = (TextView) findView(R.id.tv_confirm);
        journeyDistanceLayout = (RelativeLayout) findView(R.id.rl_journey_distance);
        illegalFeeLayout = (RelativeLayout) findView(R.id.rl_illegal_fee);
        feeContainer = (LinearLayout) findView(R.id.ll_fee_container);
        needInvoiceLayout = (RelativeLayout) findView(R.id.rl_need_invoice);
        preReturnText = (TextView) findView(R.id.tv_pre_return);

        //分割线
        deadlineJourneyDistance = findView(R.id.deadline_journey_distance);
        deadlineUseCar = findView(R.id.deadline_use_car);
        deadlineRealUseTime = findView(R.id.deadline_real_use_time);
        deadlineJourneyDistance1 = findView(R.id.deadline_journey_distance1);
        deadlineInvoice = findView(R.id.deadline_invoice);
        deadlineBalancePay = findView(R.id.deadline_balance_pay);
        //遮罩
        rerentMaskLayout = (RelativeLayout) findView(R.id.rl_mask_rerent);
        rerentMaskKnowIcon = (ImageView) findView(R.id.iv_mask_rerent_know);
        menuText = (TextView) findView(R.id.tv_menu);


        //分割线
        deadlineReturnCarLoc = findView(R.id.deadline_return_car_loc);
        //取车地点
        pickCarLocLabel = (TextView) findView(R.id.tv_pick_car_loc);

        illegalStatusLayout = (RelativeLayout) findView(R.id.rl_order_using_illegal_status);
        illegalStatusText = (TextView) findView(R.id.tv_order_using_illegal_status);

        telephoneLayout = (RelativeLayout) findView(R.id.rl_telephone);

        shopNameLayout = (RelativeLayout) findView(R.id.rl_shop_name);
        returnCarLocLabel = (TextView) findView(R.id.tv_label_return_car_loc);
        shopNameText = (TextView) findView(R.id.tv_shop_name);

        telephoneLabel = (TextView) findView(R.id.tv_label_telephone);


        deadlineStoreRow = findView(R.id.deadline5);

        payTitleText = (TextView) findView(R.id.tv_pay_title);

        // Refund list under the fee area. showExtraRefunds fills it with every entry in
        // extraRefunds, not only the counted ones.
        derateList = (RecyclerView) findView(R.id.rv_derate);
        derateSeparator = findView(R.id.v_derate_seperate);
        ScrollLinearLayoutManager scrollLinearLayoutManager = new ScrollLinearLayoutManager(this);
        derateList.setLayoutManager(scrollLinearLayoutManager);
        derateAdapter = new RefundAdapter(this);
        derateList.setAdapter(derateAdapter);
    }

    /**
     * Handles views whose click listener is this Activity. Which rows have it depends on the last
     * render, because status branches attach or clear listeners.
     */
    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            // Reached only while confirmText's listener is this Activity, which the status 0
            // branch sets; setPayButton installs its own listener instead. A tap while
            // confirmSubmitting is true only clears the flag, so the next tap can start payment
            // again.
            case R.id.tv_confirm:
                if (orderDetail != null) {
                    if (confirmSubmitting) {
                        confirmSubmitting = false;
                    } else {
                        confirmSubmitting = true;
                        confirmText.setEnabled(false);
                        startDividPay();
                    }
                }
                break;
            // Only the status 3 branch of the rentType 1 render attaches this listener. The extras
            // carry orderId, and rentType as a string.
            case R.id.rl_order_status:
                //查看订单违章
                if (orderDetail != null && !StringUtils.isEmpty(orderDetail.orderId)) {
                    Bundle violationExtras = new Bundle();
                    violationExtras.putString("orderId", orderId);
                    violationExtras.putString("rentType", "" + rentType);
                    openActivity(ViolationActivity.class, violationExtras);
                }
                break;
            // An invoice value of 0 opens the form for submitting, and 1 opens it read-only. Any
            // other value leaves submit unset in the extras.
            case R.id.rl_need_invoice:
                //申请发票
                Bundle invoiceExtras = new Bundle();
                if ("0".equals(orderDetail.invoice)) {
                    invoiceExtras.putBoolean("submit", true); // 未申请,可以提交发票
                } else if ("1".equals(orderDetail.invoice)) {
                    invoiceExtras.putBoolean("submit", false); // 已申请过,进入只可查看的状态
                }
                invoiceExtras.putString("orderId", orderId);
                openActivity(InvoiceActivity.class, invoiceExtras);
                break;
            case R.id.rl_get_car_loc:
                if (orderDetail != null) {
                    // hasStationType is false here, so no stationType extra is sent, unlike the
                    // store map links.
                    openStationMap(orderDetail.pickCarLatitude, orderDetail.pickCarLongitude,
                            orderDetail.pickCarStationAddress, false, "没有取车网点的地理位置信息");
                }
                break;
            case R.id.rl_return_car_loc:
                // Needs carId, which the station query posts. The map opens only when that query
                // returns stations.
                if (orderDetail != null && !StringUtils.isEmpty(orderDetail.carId)) {
                    queryReturnStations();
                }
                break;
            case R.id.rl_telephone:
                // Enabled when either phone field is set, but the dialog then uses the one
                // matching rentType. If that field has no digits, extractDigits gives an empty or
                // null string and no call is made.
                if (orderDetail != null && (!StringUtils.isEmpty(orderDetail.companyContact) || !StringUtils.isEmpty(orderDetail.storeContract))) {
                    //弹出对话框询问是否要呼叫客服电话
                    if (2 == rentType) {
                        callDialog.setContent(null, orderDetail.storeContract, "取消", "呼出");
                    } else {
                        callDialog.setContent(null, orderDetail.companyContact, "取消", "呼出");
                    }
                    // The listener is replaced on every tap, so it reads the current orderDetail
                    // and rentType.
                    callDialog.setOnButtonClickListener(new ConfirmDialog.DeviceCheckListener() {
                        @Override
                        public void onLeftClick() {

                        }

                        @Override
                        public void onRightClick() {
                            //拨打电话
                            String contact;
                            if (2 == rentType) {
                                //拨打门店电话
                                contact = extractDigits(orderDetail.storeContract);
                            } else {
                                contact = extractDigits(orderDetail.companyContact);
                            }

                            if (!StringUtils.isEmpty(contact)) {
                                callPhone(contact);
                            }
                        }
                    });
                    callDialog.show();
                }
                break;
            // The button stays unclickable after this tap. A later status 1 or 2 render calls
            // setOnClickListener(this), which makes it clickable again.
            case R.id.btn_use_car:
                //直接跳转到车辆控制页面
                useCarButton.setClickable(false);
                Bundle bundle = new Bundle();
                bundle.putString("orderId", orderId);
                openActivity(VehicleControlActivity2.class, bundle);
                break;
            case R.id.iv_mask_rerent_know:
                rerentMaskLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Keeps only ASCII digits, in order, so "12-3 4" becomes "1234". Empty input returns null, and
     * input with no digits returns an empty string.
     */
    public static String extractDigits(String text) {
        if (StringUtils.isEmpty(text)) return null;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9')
                builder.append(c);
        }
        return builder.toString();
    }

    //调转分期付款页面
    private void startDividPay() {
        //首先把orderDetail变成dividOrderBean
        Bundle bundle = new Bundle();
        // Turns the cached detail into a DividOrderBean with orderType 2, using orderAmount as
        // both the order amount and the amount to pay. It is handed as JSON to
        // DividTimePayActivity under "order".
        DividOrderBean dividOrderBean = new DividOrderBean();
        dividOrderBean.orderAmount = orderDetail.orderAmount;
        dividOrderBean.orderId = orderId;
        dividOrderBean.orderNumber = orderDetail.orderNumber;
        dividOrderBean.needPay = orderDetail.orderAmount;
        dividOrderBean.orderType = 2;
        bundle.putString("order", JsonUtils.toJson(dividOrderBean));
        openActivity(DividTimePayActivity.class, bundle);
    }


    /**
     * 添加费用项
     */
    private void addPriceRow(String left_text, String right_text, ViewGroup container) {
        // Gets an indented divider, since showDivided is true and the line is always shown.
        addPriceRowDivided(left_text, right_text, true, container);
    }

    /**
     * Like addPriceRowFull, but with a Spanned label and no numeric rules. The value is always
     * prefixed with ¥, and a divider is always added.
     */
    private void addSpannedPriceRow(Spanned spanned, String right_text, boolean showDivided, ViewGroup container) {
        View row = View.inflate(this, R.layout.item_order_price_item, null);
        TextView left = (TextView) row.findViewById(R.id.tv_item_name);
        TextView right = (TextView) row.findViewById(R.id.tv_item_value);
        left.setText(spanned);
        right.setText("¥" + right_text);
        container.addView(row);
        //分割线
        View v = new View(this);
        // The divider has to be added before its LayoutParams are read. addView gives it
        // container-specific params, and the cast assumes they are LinearLayout.LayoutParams.
        v.setBackgroundColor(getResources().getColor(R.color.deadline_color));
        container.addView(v);
        //设置分割线的宽度,和大小
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        // The line is 0.5 dp high and spans the container; showDivided adds a 12 dp left inset.
        params.height = DensityUtils.getInstance(this).dp2px(0.5f);
        if (showDivided)
            params.leftMargin = DensityUtils.getInstance(this).dp2px(12);
        v.setLayoutParams(params);
    }


    private void addPriceRowDivided(String left_text, String right_text, boolean showDivided, ViewGroup container) {
        addPriceRowFull(left_text, right_text, showDivided, true, container);
    }


    /**
     * Adds one label/value row and formats the value by rule. An empty value or the text null
     * shows nothing, and non-numeric text shows as is. Numbers are formatted by orderChargeType
     * and rentType. With showLine false the divider is left out, which callers use for the last
     * row in a section.
     */
    private void addPriceRowFull(String left_text, String right_text, boolean showDivided, boolean showLine, ViewGroup container) {
        View row = View.inflate(this, R.layout.item_order_price_item, null);
        TextView left = (TextView) row.findViewById(R.id.tv_item_name);
        TextView right = (TextView) row.findViewById(R.id.tv_item_value);
        left.setText(left_text);
        if (StringUtils.isEmpty(right_text) || "null".equals(right_text)) {
            right.setText("");
        } else {
            if (StringUtils.isNumeric(right_text)) {
                Double amount = StringUtils.toDouble(right_text);
                if (amount != null && ("0".equals(orderDetail.orderChargeType) || 2 == rentType)) {
                    // Negative values keep the plain ¥ prefix and the default label colour, e.g.
                    // -20 shows as ¥-20.
                    if (amount < 0)
                        right.setText("¥" + right_text);
                    else if (amount >= 0) {
                        left.setTextColor(getResources().getColor(R.color.color_black));
                        // Zero is shown as a word for known labels. The deposit shows one of two
                        // waiver texts depending on useBond, and the two insurance labels show a
                        // gift text. Any other label shows ¥ followed by the value as written.
                        if (amount == 0) {
                            if ("押金".equals(left_text)) {
                                if ("1".equals(orderDetail.useBond)) {
                                    right.setText("已免");
                                } else {
                                    right.setText("免押金");
                                }
                            } else if ("基本保险".equals(left_text) || "不计免赔".equals(left_text)) {
                                right.setText("赠送");
                            } else {
                                right.setText("¥" + right_text);
                            }
                        } else {
                            right.setText("¥" + right_text);
                        }
                    }
                } else if (amount != null && "1".equals(orderDetail.orderChargeType)) {
                    right.setText("¥" + right_text);
                } else {
                    right.setText("");
                }
            } else {
                // Non-numeric values, such as status words, pass through unchanged.
                right.setText(right_text);
            }
        }
        container.addView(row);
        //分割线
        if (showLine) {
            View v = new View(this);
            v.setBackgroundColor(getResources().getColor(R.color.deadline_color));
            container.addView(v);
            //设置分割线的宽度,和大小
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
            params.height = DensityUtils.getInstance(this).dp2px(0.5f);
            if (showDivided)
                params.leftMargin = DensityUtils.getInstance(this).dp2px(12);
            v.setLayoutParams(params);
        }

    }

    /**
     * Row for violation-type charges. Status 2 and status 0 replace the amount with a fixed grey
     * word, status 1 shows the amount after an orange prefix, and any other status keeps the raw
     * amount. Statuses 0 to 2 also get a right arrow and open ViolationDetailActivity with orderId
     * and rentType. The divider here has no inset.
     */
    private void addPriceRowWithArrow(String left_text, String right_text, int status, ViewGroup container) {
        View row = View.inflate(this, R.layout.item_order_price_item, null);
        TextView left = (TextView) row.findViewById(R.id.tv_item_name);
        TextView right = (TextView) row.findViewById(R.id.tv_item_value);
        left.setText(left_text);
        Drawable drawable = getResources().getDrawable(R.drawable.arrow_right_black);
        if (2 == status) {
            right_text = "进行中";
            right.setTextColor(getResources().getColor(R.color.color_grays));
        } else if (status == 0) {
            right_text = "自办";
            right.setTextColor(getResources().getColor(R.color.color_grays));
        } else if (1 == status) {
            // The prefixed text is not numeric, so it is shown as built, without a second ¥.
            right_text = "(代办) ￥" + right_text;
            right.setTextColor(getResources().getColor(R.color.color_orange_red));
        }


        if (!StringUtils.isEmpty(right_text)) {
            if (StringUtils.isNumeric(right_text)) {
                right.setText("¥" + right_text);
            } else {
                right.setText(right_text);
            }
        } else {
            right.setText("");
        }
        container.addView(row);
        if (status >= 0 && status <= 2) {
            if (drawable != null) {
                right.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                right.setCompoundDrawablePadding(DensityUtils.getInstance(this).dp2px(7));
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("orderId", orderId);
                    bundle.putInt("type", rentType);
                    openActivity(ViolationDetailActivity.class, bundle);
                }
            });
        }
        //分割线
        View v = new View(this);
        v.setBackgroundColor(getResources().getColor(R.color.deadline_color));
        container.addView(v);  //添加分割线
        //设置分割线的宽度,和大小
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = DensityUtils.getInstance(this).dp2px(0.5f);
        v.setLayoutParams(params);
    }

    /**
     * Removes every fee section so a render does not append to the previous one. Each status
     * branch calls it before adding sections.
     */
    public void clearFeeViews() {
        feeContainer.removeAllViews();
    }

    /**
     * 加载订单详情
     */
    public void loadOrderDetail() {
        AppLog.debug(TAG, "获取订单详情~!");
        // Posts orderId to the reserve endpoint for store orders and to the plain endpoint
        // otherwise. The loading dialog stays up until either callback runs, and a failure offers
        // a retry that repeats this call.
        Map<String, String> map = new HashMap<>();
        map.put("orderId", orderId);
        loadingDialog.show();
        String url = 2 == rentType ? ApiUrls.reserveOrderDetailUrl : ApiUrls.orderDetailUrl;
        ApiRequest.request(this, url, map, new ResponseCallback() {

            @Override
            public void onSuccess(String response) {
                loadingDialog.dismiss();
                AppLog.debug(TAG, response);
                Log.i("xiangqing:", response);
                // orderDetail is overwritten with whatever fromJson returns. A null result
                // therefore also drops the previous detail, and the null-checked taps then do
                // nothing.
                orderDetail = JsonUtils.fromJson(response, OrderDetailBean.class);
                if (orderDetail != null) {
                    AppLog.debug(TAG, "获取到了订单详情信息,刷新界面显示");
                    showOrderDetail();
                }
            }

            @Override
            public void onFailure(String errorCode, String msg) {
                loadingDialog.dismiss();
                // The retry shows the loading dialog itself before calling again, and the call
                // then shows it again.
                showError(errorCode, msg, new BaseActivity.ClickCallback() {
                    @Override
                    public void onClick(View v) {
                        loadingDialog.show();
                        loadOrderDetail();
                    }
                });
            }
        });
    }

    /**
     * Rebuilds the screen from orderDetail. Store orders go to showStoreOrderDetail. Otherwise
     * refunds are summed, orderItems is emptied, rows are reset, and a branch per status code sets
     * rows, listeners, the toolbar action and fee sections. A missing or unparsed status leaves
     * the reset screen.
     */
    private void showOrderDetail() {
        if (2 == rentType) {
            showStoreOrderDetail();
        } else {
            // Must run before any fee section, because refundTotal feeds setPayButton and the
            // unpaid note.
            showExtraRefunds();
            // Holders from the last render are dropped, because title click handlers capture
            // indices into this list.
            orderItems.clear();
            resetViewVisibility();
            if (!StringUtils.isEmpty(orderDetail.status)) {
                Integer status = StringUtils.toInteger(orderDetail.status);
                if (status != null) {

                    // Status 7 on a launch flagged isNormalOrder shows the payment-timeout notice.
                    // Any other status clears the flag, so later loads do not show it.
                    if (isNormalOrder && 7 == status) {
                        ConfirmDialog confirmDialog = new ConfirmDialog(OrderDetailActivity.this, false);
                        confirmDialog.setup("温馨提示", "由于您10分钟内未支付成功,订单已被取消,钱款将被退回", "确定", null, null, null);
                        confirmDialog.show();
                    } else {
                        isNormalOrder = false;
                    }
                    //基本信息
                    setTextSafely(orderNumberText, orderDetail.orderNumber);
                    setTextSafely(carTypeText, orderDetail.carName);
                    if (!StringUtils.isEmpty(orderDetail.license))
                        setTextSafely(carLicenseText, MyApplication.nullToEmpty(orderDetail.license));
                    setTextSafely(companyNameText, orderDetail.companyName);
                    setTextSafely(telephoneText, orderDetail.companyContact);
                    if (Arrays.asList(visibleStatuses).contains(status)) {
                        setTextSafely(orderStatusText, OrderBean.STATUS_TYPE[status]); // 订单状态
                        // For status 3 the label is refined from returnViolationStatus: 0 shows
                        // settling, and 1 or 4 show owing. Other values fall back to
                        // peccancyStatus, which is read as 1 when missing and shown only for 0 to
                        // 2. An unparsed returnViolationStatus keeps the STATUS_TYPE label.
                        if (status == 3) {
                            Integer settleStatus = StringUtils.toInteger(orderDetail.returnViolationStatus);
                            if (settleStatus != null) {
                                if (settleStatus == 0) {
                                    setTextSafely(orderStatusText, "结算中");
                                } else if (settleStatus == 1 || settleStatus == 4) {
                                    setTextSafely(orderStatusText, "欠费");
                                } else {
                                    Integer peccancy = StringUtils.toInteger(orderDetail.peccancyStatus);
                                    if (peccancy == null) peccancy = 1;
                                    if (peccancy >= 0 && peccancy <= 2) {
                                        setTextSafely(orderStatusText, OrderDetailBean.STATUS_ILLEGAL[peccancy]);
                                    }
                                }
                            }
                            // Only status 3 links the status row to the violation list; other
                            // statuses detach it.
                            orderStatusLayout.setOnClickListener(this);
                        } else {
                            orderStatusLayout.setOnClickListener(null);
                        }
                    }

                    //客服电话
                    telephoneLayout.setOnClickListener(this);

                    // Statuses outside 0, 1, 2, 3, 6 and 7 match no case and keep the reset layout
                    // with only the basic texts.
                    switch (status) {
                        // Unpaid booking. Shows a pay bar with orderAmount and a cancel action in
                        // the toolbar, and routes confirm through widgetClick to startDividPay.
                        case 0:
                            cannotUseLayout.setVisibility(View.VISIBLE);
                            getCarLocLayout.setVisibility(View.VISIBLE);
                            returnCarLocLayout.setVisibility(View.VISIBLE);
                            payConfirmLayout.setVisibility(View.VISIBLE);
                            feeContainer.setVisibility(View.VISIBLE);
                            deadlineBalancePay.setVisibility(View.GONE);

                            applyStatusZeroOne(status);
                            // A missing orderAmount shows ¥0.00 rather than an empty total.
                            if (!StringUtils.isEmpty(orderDetail.orderAmount)) {
                                setTextSafely(totalPriceText, "¥" + orderDetail.orderAmount);
                            } else {
                                setTextSafely(totalPriceText, "¥0.00");
                            }

                            setBottomButton("取消订单", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onCancelClicked();
                                }
                            });
                            confirmText.setOnClickListener(this);
                            clearFeeViews();
                            // addPriceSection runs only when there is at least one price item, and
                            // it also appends the deposit, insurance and total block.
                            if (orderDetail.detailPrice != null && orderDetail.detailPrice.orderSonPrice != null && orderDetail.detailPrice.orderSonPrice.size() > 0)
                                addPriceSection();
                            break;
                        // Paid but not yet in use. The use-car button is live, and allowCancle
                        // chooses cancel or renew for the toolbar; for any other allowCancle value
                        // setBottomButton is not called.
                        case 1:
                            cannotUseLayout.setVisibility(View.VISIBLE);
                            getCarLocLayout.setVisibility(View.VISIBLE);
                            returnCarLocLayout.setVisibility(View.VISIBLE);
                            useCarLayout.setVisibility(View.VISIBLE);
                            deadlineUseCar.setVisibility(View.GONE);
                            feeContainer.setVisibility(View.VISIBLE);
                            deadlineBalancePay.setVisibility(View.GONE);

                            applyStatusZeroOne(status);


                            if ("1".equals(orderDetail.allowCancle)) {
                                setBottomButton("取消订单", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        onCancelClicked();
                                    }
                                });
                            } else if ("0".equals(orderDetail.allowCancle)) {
                                setBottomButton("续租", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        delayOrder();
                                    }
                                });
                            }
                            clearFeeViews();
                            if (orderDetail.detailPrice != null && orderDetail.detailPrice.orderSonPrice != null && orderDetail.detailPrice.orderSonPrice.size() > 0)
                                addPriceSection();
                            useCarButton.setOnClickListener(this);
                            break;
                        // In use. Times and addresses come from applyStatusTwoToSix, renewal goes
                        // in the toolbar, and the renewal-mask check runs. When peccancyStatus is
                        // 0 to 2, a tappable violation row is shown.
                        case 2:

                            canUseLayout.setVisibility(View.VISIBLE);
                            realUsedTimeLayout.setVisibility(View.VISIBLE);
                            getCarLocLayout.setVisibility(View.VISIBLE);
                            returnCarLocLayout.setVisibility(View.VISIBLE);
                            useCarLayout.setVisibility(View.VISIBLE);
                            feeContainer.setVisibility(View.VISIBLE);
                            applyStatusTwoToSix(status);

                            setBottomButton("续租", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    delayOrder();
                                }
                            });
                            useCarButton.setOnClickListener(this);


                            //请求续租蒙版
                            checkRerentMask();

                            //获取 用车状态
                            if (!StringUtils.isEmpty(orderDetail.peccancyStatus)) {
                                Integer peccancy = StringUtils.toInteger(orderDetail.peccancyStatus);
                                // Values outside 0 to 2, or unparsed ones, hide the row instead of
                                // indexing STATUS_ILLEGAL2.
                                if (peccancy != null && peccancy >= 0 && peccancy <= 2) {
                                    illegalStatusLayout.setVisibility(View.VISIBLE);
                                    setTextSafely(illegalStatusText, OrderDetailBean.STATUS_ILLEGAL2[peccancy]);
                                    illegalStatusLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Bundle violationExtras = new Bundle();
                                            violationExtras.putString("orderId", orderDetail.orderId);
                                            violationExtras.putString("rentType", "" + rentType);
                                            openActivity(ViolationActivity.class, violationExtras);
                                        }
                                    });
                                } else {
                                    illegalStatusLayout.setVisibility(View.GONE);
                                }
                            } else {
                                illegalStatusLayout.setVisibility(View.GONE);
                            }
                            clearFeeViews();
                            if (orderDetail.detailPrice != null && orderDetail.detailPrice.orderSonPrice != null && orderDetail.detailPrice.orderSonPrice.size() > 0) {
                                addPriceSection();
                            }

                            break;
                        // Returned. Addresses lose their arrows and click handlers. The price
                        // items and the total are added only once returnViolationStatus is no
                        // longer "0"; while it is "0", the fee area stays empty.
                        case 3:
                            feeContainer.setVisibility(View.VISIBLE);
                            deadlineBalancePay.setVisibility(View.GONE);
                            deadlineJourneyDistance1.setVisibility(View.GONE);
                            deadlineReturnCarLoc.setVisibility(View.VISIBLE);
                            deadlineRealUseTime.setVisibility(View.GONE);
                            deadlineJourneyDistance.setVisibility(View.GONE);
                            getCarLocLayout.setVisibility(View.VISIBLE);
                            returnCarLocLayout.setVisibility(View.VISIBLE);
                            getCarLocLayout.setOnClickListener(null);
                            returnCarLocLayout.setOnClickListener(null);

                            showAddresses();

                            clearFeeViews();
                            if (orderDetail.detailPrice != null && orderDetail.detailPrice.orderSonPrice != null && orderDetail.detailPrice.orderSonPrice.size() > 0) {
                                if (!"0".equals(orderDetail.returnViolationStatus)) {
                                    addOrderSonPriceItems();
                                }
                            }

                            if (orderDetail.detailPrice != null && orderDetail.detailPrice.totalPrice != null) {
                                if (!"0".equals(orderDetail.returnViolationStatus)) {
                                    addTotalPriceItem();
                                }
                            }
                            menuText.setVisibility(View.GONE);

                            break;
                        // Finished. The invoice row links to InvoiceActivity with its state, and
                        // the addresses are static. All price items and the total section are
                        // added with no status gate.
                        case 6:
                            feeContainer.setVisibility(View.VISIBLE);
                            needInvoiceLayout.setVisibility(View.VISIBLE);
                            deadlineInvoice.setVisibility(View.VISIBLE);
                            deadlineBalancePay.setVisibility(View.GONE);
                            deadlineReturnCarLoc.setVisibility(View.VISIBLE);
                            deadlineJourneyDistance.setVisibility(View.GONE);
                            getCarLocLayout.setVisibility(View.VISIBLE);
                            returnCarLocLayout.setVisibility(View.VISIBLE);

                            showAddresses();

                            if ("0".equals(orderDetail.invoice)) {
                                setTextSafely(needInvoiceText, "未申请");
                            } else if ("1".equals(orderDetail.invoice)) {
                                setTextSafely(needInvoiceText, "已申请");
                            }
                            needInvoiceLayout.setOnClickListener(this);
                            setTextSafely(getCarLocText, orderDetail.pickCarAddress);
                            setTextSafely(returnCarLocText, orderDetail.returnCarAddress);
                            clearFeeViews();
                            if (orderDetail.detailPrice != null && orderDetail.detailPrice.orderSonPrice != null && orderDetail.detailPrice.orderSonPrice.size() > 0) {
                                addOrderSonPriceItems();
                            }
                            if (orderDetail.detailPrice != null && orderDetail.detailPrice.totalPrice != null) {
                                addTotalPriceItem();
                            }
                            menuText.setVisibility(View.GONE);
                            break;

                        // Addresses become static. Charge type 1 shows only the pick-up time.
                        // Otherwise price sections are added without the deposit block, then a
                        // standalone paid-amount section when orderPayStatus is 1 and totalAmount
                        // is non-zero.
                        case 7:
                            cannotUseLayout.setVisibility(View.GONE);
                            getCarLocLayout.setVisibility(View.VISIBLE);
                            returnCarLocLayout.setVisibility(View.VISIBLE);
                            feeContainer.setVisibility(View.VISIBLE);
                            deadlineBalancePay.setVisibility(View.GONE);
                            deadlineJourneyDistance.setVisibility(View.GONE);
                            deadlineUseCar.setVisibility(View.GONE);
                            deadlineRealUseTime.setVisibility(View.GONE);

                            clearFeeViews();
                            applyStatusSeven(status);

                            menuText.setVisibility(View.GONE);
                            if ("1".equals(orderDetail.orderChargeType)) {
                                takeCarTimeLayout.setVisibility(View.VISIBLE);
                                takeCarTimeText.setText(orderDetail.pickCarDate);
                            } else {
                                if (orderDetail.detailPrice != null && orderDetail.detailPrice.orderSonPrice != null && orderDetail.detailPrice.orderSonPrice.size() > 0) {
                                    addPriceSections(false);
                                }
                                if (orderDetail.detailPrice != null && orderDetail.detailPrice.totalPrice != null && !StringUtils.isEmpty(orderDetail.detailPrice.totalPrice.totalAmount)
                                        && "1".equals(orderDetail.orderPayStatus)) {
                                    Double totalAmount = StringUtils.toDouble(orderDetail.detailPrice.totalPrice.totalAmount);
                                    // A parse failure or exactly zero skips the section; negative
                                    // amounts still add it.
                                    if (totalAmount != null && totalAmount != 0) {
                                        View totalItem = View.inflate(this, R.layout.layout_order_son_detail_item2, null);
                                        OrderItemHolder totalFeeHolder = new OrderItemHolder();
                                        bindOrderItemViews(totalItem, totalFeeHolder);
                                        feeContainer.addView(totalItem);

                                        hideItemDetails(totalFeeHolder);
                                        // With showLine false, no divider is added under the
                                        // single row.
                                        addPriceRowFull("实付金额", orderDetail.detailPrice.totalPrice.totalAmount, false, false, totalFeeHolder.feeContainer);
                                        expandDelayed(totalFeeHolder.shrinkLayout);
                                    }
                                }
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Recomputes refundTotal and derateStr from scratch each render, so reloads do not accumulate.
     * Only refunds with refundType 2 and refundStatus 0 count: entries with money 10 and 5.5 and
     * sequences 3 and 5 give 15.5 and "3Y5Y". The adapter still receives every refund. A null list
     * leaves the separator and adapter as they were.
     */
    private void showExtraRefunds() {
        refundTotal = 0d;
        derateStr = "";
        if (orderDetail.extraRefunds != null) {
            if (orderDetail.extraRefunds.size() == 0) {
                derateSeparator.setVisibility(View.GONE);
            } else {
                derateSeparator.setVisibility(View.VISIBLE);
                for (int i = 0; i < orderDetail.extraRefunds.size(); i++) {
                    if (orderDetail.extraRefunds.get(i).refundType.equals("2") && orderDetail.extraRefunds.get(i).refundStatus.equals("0")) {
                        refundTotal += Double.parseDouble(orderDetail.extraRefunds.get(i).refundMoney);
                        derateStr += orderDetail.extraRefunds.get(i).sequence + "Y";
                    }
                }
            }
            derateAdapter.getRefunds().clear();
            derateAdapter.getRefunds().addAll(orderDetail.extraRefunds);
            derateAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Store-based render for rentType 2, using one layout for all statuses. It shows store names
     * and the store phone instead of addresses, map links only below status 6, and a single price
     * pass through addPriceSection.
     */
    private void showStoreOrderDetail() {
        orderItems.clear();
        resetViewVisibility();
        // The store-row divider is shown only on this path; resetViewVisibility hides it.
        deadlineStoreRow.setVisibility(View.VISIBLE);
        if (!StringUtils.isEmpty(orderDetail.status)) {
            Integer status = StringUtils.toInteger(orderDetail.status);
            if (status != null) {
                //基本信息
                setTextSafely(orderNumberText, orderDetail.orderNumber);
                setTextSafely(carTypeText, orderDetail.carTypeName);
                if (!StringUtils.isEmpty(orderDetail.license))
                    setTextSafely(carLicenseText, MyApplication.nullToEmpty(orderDetail.license));
                setTextSafely(companyNameText, orderDetail.companyName);
                if (Arrays.asList(visibleStatuses).contains(status)) {
                    setTextSafely(orderStatusText, OrderBean.STATUS_TYPE[status]);
                    // For statuses 2 and 3, a missing peccancyStatus counts as 0. A value of 1
                    // shows a violation label and a pending row that links to ViolationActivity. A
                    // value of 0 shows the in-use or awaiting-check text and hides the row. Other
                    // values keep the STATUS_TYPE label.
                    if (status == 3 || status == 2) {
                        Integer peccancy = StringUtils.toInteger(orderDetail.peccancyStatus);
                        if (peccancy == null) peccancy = 0;
                        if (1 == peccancy) {
                            setTextSafely(orderStatusText, "违章");
                            illegalStatusLayout.setVisibility(View.VISIBLE);
                            setTextSafely(illegalStatusText, "待处理");
                            illegalStatusLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Bundle violationExtras = new Bundle();
                                    violationExtras.putString("orderId", orderDetail.orderId);
                                    violationExtras.putString("rentType", "" + rentType);
                                    openActivity(ViolationActivity.class, violationExtras);
                                }
                            });
                        } else if (peccancy == 0) {
                            if (status == 3)
                                setTextSafely(orderStatusText, "待查违章中");
                            else if (status == 2)
                                setTextSafely(orderStatusText, "使用中");
                            illegalStatusLayout.setVisibility(View.GONE);
                        }
                    } else {
                        // Only statuses other than 2 and 3 detach the status row here; for 2 and 3
                        // it keeps whatever listener it had.
                        orderStatusLayout.setOnClickListener(null);
                    }

                }

                //客服电话
                telephoneLayout.setOnClickListener(this);
                shopNameLayout.setVisibility(View.VISIBLE);

                canUseLayout.setVisibility(View.GONE);
                realUsedTimeLayout.setVisibility(View.GONE);
                getCarLocLayout.setVisibility(View.VISIBLE);
                returnCarLocLayout.setVisibility(View.VISIBLE);
                useCarLayout.setVisibility(View.GONE);
                feeContainer.setVisibility(View.VISIBLE);
                // Relabels the phone and address rows for stores and fills them with the store
                // phone and store names.
                telephoneLabel.setText("门店电话");
                setTextSafely(telephoneText, orderDetail.storeContract);
                setTextSafely(shopNameText, orderDetail.storeName);
                setTextSafely(pickCarLocLabel, "取车门店");
                setTextSafely(returnCarLocLabel, "还车门店");
                setTextSafely(getCarLocText, orderDetail.pickCarStoreName);
                setTextSafely(returnCarLocText, orderDetail.returnCarStoreName);

                // Statuses 6 and 7 remove the arrows and links. Earlier statuses open the store
                // map with stationType 0 for pick-up and 1 for return.
                if (status == 6 || status == 7) {
                    returnCarLocText.setCompoundDrawables(null, null, null, null);
                    getCarLocText.setCompoundDrawables(null, null, null, null);
                    getCarLocLayout.setOnClickListener(null);
                    returnCarLocLayout.setOnClickListener(null);
                } else {
                    getCarLocLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //跳转到取车门店地图
                            if (orderDetail != null)
                                openStationMapByType(orderDetail.pickCarStoreLatitude, orderDetail.pickCarStoreLongitude,
                                        orderDetail.pickCarStoreAddress, true, "没有取车门店的地理位置信息", true);
                        }
                    });
                    returnCarLocLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //跳转到还车门店地图
                            if (orderDetail != null)
                                openStationMapByType(orderDetail.returnCarStoreLatitude, orderDetail.returnCarStoreLongitude,
                                        orderDetail.returnCarStoreAddress, true, "没有还车门店的地理位置信息", false);
                        }
                    });
                }

                // When allowCancle is 1, the order is cancelled through the warning dialog and the
                // store cancel endpoint. Otherwise, statuses up to 2 offer renewal, which only
                // prompts to call the store, and later statuses hide the toolbar action.
                if ("1".equals(orderDetail.allowCancle)) {
                    setBottomButton("取消订单", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmCancelOrder();
                        }
                    });
                } else {
                    if (status <= 2) {
                        setBottomButton("续租", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //提示联系门店续租
                                contactDialog.show();
                            }
                        });
                    } else {
                        menuText.setVisibility(View.GONE);
                    }
                }

                clearFeeViews();
                if (orderDetail.detailPrice != null && orderDetail.detailPrice.orderSonPrice != null && orderDetail.detailPrice.orderSonPrice.size() > 0) {
                    clearFeeViews();
                    addPriceSection();
                }

            }
        }
    }

    private void openStationMap(String latitude, String longitude, String stationAddress, boolean hasStationType, String message) {
        // Pick-up variant with isGet true, which only matters when hasStationType is true.
        openStationMapByType(latitude, longitude, stationAddress, hasStationType, message, true);
    }

    /**
     * Opens CarOrStationLocActivity2 with type 1 and the given coordinates and address; both
     * coordinates must be non-empty, otherwise the message is toasted. stationType is sent only
     * when hasStationType is true: 0 for pick-up and 1 for return.
     */
    private void openStationMapByType(String latitude, String longitude, String stationAddress, boolean hasStationType, String message, boolean isGet) {
        if (!StringUtils.isEmpty(latitude) && !StringUtils.isEmpty(longitude)) {
            //跳转到车辆/网点地图
            Bundle b = new Bundle();
            b.putString("latitude", latitude);
            b.putString("longitude", longitude);
            if (hasStationType) {
                if (isGet) {
                    b.putString("stationType", "0");
                } else {
                    b.putString("stationType", "1");
                }
            }
            b.putString("type", "1");
            b.putString("pickCarAddress", stationAddress);
            openActivity(CarOrStationLocActivity2.class, b);
        } else {
            ToastUtils.show(getApplicationContext(), message);
        }
    }

    /**
     * Cancels a store order through the reserve cancel endpoint. On success it sets the
     * currentOrder preference to false and posts message 1 after 500 ms, so resetAndReload clears
     * the per-load flags before fetching. Failures go to the callback's default onErrorMessage.
     */
    private void clearCurrentOrder() {
        //清除本地的标志
        Map<String, String> map = new HashMap<>();
        map.put("orderId", orderId);
        loadingDialog.show();
        // orderId is the only parameter sent.
        ApiRequest.request(this, ApiUrls.reserveCancleOrderUrl, map, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                SpUtils.putBoolean(getApplicationContext(), "currentOrder", false);
                //关闭加载进度
                loadingDialog.dismiss();
                handler.sendEmptyMessageDelayed(1, 500);
            }

            @Override
            public void onFailure(String errorCode, String msg) {
                loadingDialog.dismiss();
                super.onErrorMessage(msg);
            }
        });
    }

    //加载费用
    private List<OrderItemHolder> orderItems = new ArrayList<>();


    //费用明细的单项明细
    private void addPriceSections(boolean showTotal) {
        // Adds one collapsible section per price item, then either the deposit, insurance and paid
        // block (showTotal true) or a damages block. These sections are not put in orderItems, get
        // no title click handler, and each opens through expandDelayed. Every caller first checks
        // that detailPrice and orderSonPrice are non-null.
        for (int i = 0; i < orderDetail.detailPrice.orderSonPrice.size(); i++) {
            OrderSonPrice orderSonPrice = orderDetail.detailPrice.orderSonPrice.get(i);
            View orderDetailItem = View.inflate(this, R.layout.layout_order_son_detail_item2, null);
            OrderItemHolder orderItemHolder = new OrderItemHolder();
            bindOrderItemViews(orderDetailItem, orderItemHolder);

            feeContainer.addView(orderDetailItem);

            // Timetable look: price visible, arrow hidden and given zero width.
            setupTimetableItem(orderItemHolder);
            if (!StringUtils.isEmpty(orderSonPrice.actuallyAmount)) {
                setTextSafely(orderItemHolder.priceText, "¥" + orderSonPrice.actuallyAmount);
            }
            Integer type = StringUtils.toInteger(orderSonPrice.type);
            if (type != null) {
                // type minus one indexes five names, so values 1 to 5 are expected.
                orderItemHolder.typeText.setText(orderTypeNames[type - 1]);

                // Only rental, renewal and overtime items (types 1 to 3) get a tag, a duration and
                // start and end times.
                if (type < 4 && type > 0) {
                    //设置实际标记
                    orderItemHolder.realGetText.setText(orderTypeTags[type - 1]);

                    Date startDate = DateUtils.parse(orderSonPrice.startTime, "yyyy-MM-dd HH:mm");
                    Date endDate = DateUtils.parse(orderSonPrice.endTime, "yyyy-MM-dd HH:mm");
                    String duration = null;
                    // rentType 1 formats the duration with formatDuration; store orders use
                    // DateUtils.getDuration on the raw strings.
                    if (rentType == 1) {
                        duration = formatDuration(startDate, endDate);
                    } else if (rentType == 2) {
                        duration = DateUtils.getDuration(orderSonPrice.startTime, orderSonPrice.endTime, "yyyy-MM-dd HH:mm");
                    }
                    if (!StringUtils.isEmpty(duration))
                        setTextSafely(orderItemHolder.holdTimeText, duration);
                    String formatPattern = "MM-dd HH:mm";
                    // Unpaid store orders show a two-digit year in front of month and day; all
                    // other orders drop the year.
                    if ("0".equals(orderDetail.status) && 2 == rentType) {
                        formatPattern = "yy-MM-dd HH:mm";
                    }
                    String timetableStart = DateUtils.reformat(orderSonPrice.startTime, "yyyy-MM-dd HH:mm", formatPattern);
                    String timetableEnd = DateUtils.reformat(orderSonPrice.endTime, "yyyy-MM-dd HH:mm", formatPattern);
                    if (!StringUtils.isEmpty(timetableStart))
                        setTextSafely(orderItemHolder.canUseGetTimeText, timetableStart);
                    if (!StringUtils.isEmpty(timetableEnd))
                        setTextSafely(orderItemHolder.canUsePreReturnTimeText, timetableEnd);
                }
                // Expanded after the 300 ms delay even for types 4 and 5.
                expandDelayed(orderItemHolder.shrinkLayout);
            }
        }
        if (showTotal) {
            View totalItem = View.inflate(this, R.layout.layout_order_son_detail_item2, null);
            OrderItemHolder totalFeeHolder = new OrderItemHolder();
            bindOrderItemViews(totalItem, totalFeeHolder);
            feeContainer.addView(totalItem);

            hideItemDetails(totalFeeHolder);
            //添加没有时间的结算内容
            String[] fees;
            // The paid total joins the candidates only when present, so lastNotZero can point at
            // it.
            if (orderDetail.detailPrice.totalPrice != null && !StringUtils.isEmpty(orderDetail.detailPrice.totalPrice.totalAmount))
                fees = new String[]{orderDetail.detailPrice.deposit, orderDetail.detailPrice.wzDeposit, orderDetail.detailPrice.sofmp, orderDetail.detailPrice.totalPrice.totalAmount};
            else
                fees = new String[]{orderDetail.detailPrice.deposit, orderDetail.detailPrice.wzDeposit, orderDetail.detailPrice.sofmp};
            // lastNotZero is the index of the last positive entry, or -1 if none, and the row at
            // that index is added without a divider. For example, deposit 500 with everything else
            // 0 and no total gives 0, so the deposit row has no line.
            int lastNotZero = -1;
            for (int i = fees.length - 1; i >= 0; i--) {
                if (!isZeroAmount(fees[i])) {
                    lastNotZero = i;
                    break;
                }
            }
            // Runs after lastNotZero is found, so a bond-covered deposit can still be the chosen
            // last row. Setting it to 0 makes addPriceRowFull show the waived text for charge type
            // 0 or store orders.
            if ("1".equals(orderDetail.useBond)) {
                orderDetail.detailPrice.deposit = "0";
            }
            boolean hideFee = false;
            // Paid store orders in status 7 skip all three deposit and insurance rows.
            if (rentType == 2) {
                if ("7".equals(orderDetail.status) && "1".equals(orderDetail.orderPayStatus))
                    hideFee = true;
            }
            // The deposit only needs to be non-empty, so a zero deposit still shows as its waiver
            // text. The two other fees need a positive amount.
            if (!hideFee && !StringUtils.isEmpty(orderDetail.detailPrice.deposit)) {
                if (lastNotZero == 0) {
                    addPriceRowFull("押金", orderDetail.detailPrice.deposit, false, false, totalFeeHolder.feeContainer);
                } else {
                    addPriceRow("押金", orderDetail.detailPrice.deposit, totalFeeHolder.feeContainer);
                }
            }
            if (!hideFee && !isZeroAmount(orderDetail.detailPrice.wzDeposit)) {
                if (lastNotZero == 1) {
                    addPriceRowFull("违章押金", orderDetail.detailPrice.wzDeposit, false, false, totalFeeHolder.feeContainer);
                } else {
                    addPriceRow("违章押金", orderDetail.detailPrice.wzDeposit, totalFeeHolder.feeContainer);
                }
            }
            // For status 0 this row has no divider either way; other statuses add one unless it is
            // the last positive entry.
            if (!hideFee && !isZeroAmount(orderDetail.detailPrice.sofmp)) {
                if (lastNotZero == 2) {
                    addPriceRowFull("不计免赔", orderDetail.detailPrice.sofmp, false, false, totalFeeHolder.feeContainer);
                } else if (!"0".equals(orderDetail.status)) {
                    addPriceRow("不计免赔", orderDetail.detailPrice.sofmp, totalFeeHolder.feeContainer);
                } else {
                    addPriceRowFull("不计免赔", orderDetail.detailPrice.sofmp, false, false, totalFeeHolder.feeContainer);
                }
            }
            // The paid total row is left out for status 0 and when the amount is not positive.
            if (orderDetail.detailPrice.totalPrice != null && !isZeroAmount(orderDetail.detailPrice.totalPrice.totalAmount)) {
                if (!"0".equals(orderDetail.status)) {
                    addPriceRowFull("实付金额", orderDetail.detailPrice.totalPrice.totalAmount, false, false, totalFeeHolder.feeContainer);
                }
            }
            expandDelayed(totalFeeHolder.shrinkLayout);
        } else {
            // Without the total block, a non-zero liquidatedDamages gets its own titleless section
            // with one row; an unparsed value is skipped.
            if (!StringUtils.isEmpty(orderDetail.detailPrice.liquidatedDamages)) {
                Double damages = StringUtils.toDouble(orderDetail.detailPrice.liquidatedDamages);
                if (damages != null && damages != 0) {
                    View damagesItem = View.inflate(this, R.layout.layout_order_son_detail_item2, null);
                    OrderItemHolder liquidatedHolder = new OrderItemHolder();
                    bindOrderItemViews(damagesItem, liquidatedHolder);
                    feeContainer.addView(damagesItem);

                    hideItemDetails(liquidatedHolder);
                    addPriceRowFull("违约金", orderDetail.detailPrice.liquidatedDamages, false, false, liquidatedHolder.feeContainer);
                    expandDelayed(liquidatedHolder.shrinkLayout);
                }
            }
        }
    }

    //添加费用明细及合计
    private void addPriceSection() {
        // Default price pass, including the deposit, insurance and total block.
        addPriceSections(true);
    }

    /**
     * Removes the right arrows that resetViewVisibility sets, for statuses whose addresses are not
     * tappable, then shows the plain addresses.
     */
    private void showAddresses() {
        getCarLocText.setCompoundDrawables(null, null, null, null);
        returnCarLocText.setCompoundDrawables(null, null, null, null);
        setTextSafely(getCarLocText, orderDetail.pickCarAddress);
        setTextSafely(returnCarLocText, orderDetail.returnCarAddress);
    }

    //添加费用明细条目
    private void addOrderSonPriceItems() {
        // Builds the collapsible sections used after return, for statuses 3 and 6. Each price item
        // gets its sub-charges, type-specific details and a title tap that acts as an accordion
        // through orderItems. Both callers add the total section afterwards when totalPrice is
        // present, so it becomes the last entry.
        for (int i = 0; i < orderDetail.detailPrice.orderSonPrice.size(); i++) {
            OrderSonPrice orderSonPrice = orderDetail.detailPrice.orderSonPrice.get(i);
            View orderDetailItem = View.inflate(this, R.layout.layout_order_son_detail_item2, null);
            OrderItemHolder orderItemHolder = new OrderItemHolder();
            bindOrderItemViews(orderDetailItem, orderItemHolder);
            feeContainer.addView(orderDetailItem);

            Integer type = StringUtils.toInteger(orderSonPrice.type);
            if (type != null) {
                orderItemHolder.typeText.setText(orderTypeNames[type - 1]);
                // Tags exist only for types below 4, so type 4 and 5 items get none.
                if (type < 4)
                    orderItemHolder.realGetText.setText(orderTypeTags[type - 1]);

                if (!StringUtils.isEmpty(orderSonPrice.actuallyAmount)) {
                    setTextSafely(orderItemHolder.priceText, "¥" + orderSonPrice.actuallyAmount);
                }

                //添加其他的费用信息
                if (orderSonPrice.orderSonPrices != null && orderSonPrice.orderSonPrices.size() > 0) {
                    for (int j = 0; j < orderSonPrice.orderSonPrices.size(); j++) {
                        OrderSonPrices orderSonPrices = orderSonPrice.orderSonPrices.get(j);
                        if (orderSonPrices != null) {
                            // A sub-charge needs both a name and an amount. PECCANCYFEE rows get
                            // the in-progress arrow row, and the sub-charge at the last index gets
                            // no divider.
                            if (!StringUtils.isEmpty(orderSonPrices.chargeName) && !StringUtils.isEmpty(orderSonPrices.amount)) {
                                if ("PECCANCYFEE".equals(orderSonPrices.itemCode)) {
                                    addPriceRowWithArrow(orderSonPrices.chargeName, orderSonPrices.amount, 2, orderItemHolder.feeContainer);
                                } else if (j < orderSonPrice.orderSonPrices.size() - 1)
                                    addPriceRow(orderSonPrices.chargeName, orderSonPrices.amount, orderItemHolder.feeContainer);
                                else
                                    addPriceRowFull(orderSonPrices.chargeName, orderSonPrices.amount, false, false, orderItemHolder.feeContainer);
                            }
                        }
                    }
                }

                // Types 1 to 3 fill the actual and hold durations, start and end times, and
                // mileage; type 4 hides the timetable rows. setupItemByType then applies the
                // visibility for the type again.
                switch (type) {
                    case 1:
                    case 2:
                    case 3:
                        Date startDate = DateUtils.parse(orderSonPrice.startTime, "yyyy-MM-dd HH:mm");
                        Date endDate = DateUtils.parse(orderSonPrice.endTime, "yyyy-MM-dd HH:mm");
                        // Example: 1 day 2 h 30 min 10 s gives 1天2小时31分钟, because formatDuration
                        // rounds part minutes up.
                        String duration = formatDuration(startDate, endDate);
                        setTextSafely(orderItemHolder.realUsedTimeText, duration);
                        setTextSafely(orderItemHolder.holdTimeText, duration);

                        String canUseStart = DateUtils.reformat(orderSonPrice.startTime, "yyyy-MM-dd HH:mm", "MM-dd HH:mm");
                        String canUseEnd = DateUtils.reformat(orderSonPrice.endTime, "yyyy-MM-dd HH:mm", "MM-dd HH:mm");

                        if (!StringUtils.isEmpty(canUseStart))
                            setTextSafely(orderItemHolder.canUseGetTimeText, canUseStart);
                        if (!StringUtils.isEmpty(canUseEnd))
                            setTextSafely(orderItemHolder.canUsePreReturnTimeText, canUseEnd);
                        if (!StringUtils.isEmpty(orderSonPrice.mileage))
                            setTextSafely(orderItemHolder.journeyDistanceText, orderSonPrice.mileage + "公里");
                        break;
                    case 4:
                        orderItemHolder.timetableLayout.setVisibility(View.GONE);
                        orderItemHolder.journeyDistanceLayout.setVisibility(View.GONE);
                        orderItemHolder.realUsedTimeLayout.setVisibility(View.GONE);
                        break;
                }

                setupItemByType(orderItemHolder, type);

                if (type == 4) {
                    // The deposit and insurance block goes on the first holder that
                    // fillDepositInfo sees: the first type 4 section, or the total when there is
                    // none.
                    fillDepositInfo(orderItemHolder);
                }
                orderItems.add(orderItemHolder);
                // position is this holder's index in orderItems when it was created. Expanding one
                // section collapses the others. The last entry, the total section when present, is
                // collapsed with hideAbove true, so its divider above stays hidden.
                final int position = orderItems.size() - 1;
                orderItemHolder.titleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //控制伸缩布局
                        if (orderItems.get(position).shrinkLayout.isExpanded()) {
                            toggleItem(orderItems.get(position), false);
                            rotateArrow(orderItems.get(position).shrinkIcon, false);
                        } else {
                            toggleItem(orderItems.get(position), true);
                            rotateArrow(orderItems.get(position).shrinkIcon, true);
                            for (int i = 0; i < orderItems.size(); i++) {
                                if (i != position) {
                                    //关闭所有明细
                                    if (i == orderItems.size() - 1) { //总费用项
                                        toggleItemExpand(orderItems.get(i), false, true);
                                    } else
                                        toggleItem(orderItems.get(i), false);
                                    rotateArrow(orderItems.get(i).shrinkIcon, false);
                                }
                            }
                        }
                    }
                });
            }
        }
    }


    //添加合计费用项
    private void addTotalPriceItem() {
        // Adds the type 5 total section and decides the pay bar. Charge type 0 shows totalAmount
        // plus paid extra fees, with a surplus or owing note from totalRest. Charge type 1 shows
        // totalAmount with an unpaid note from totalToPay. It then lists the component fees, the
        // extra-fee rows and, when no pay button was set yet, a fallback for unpaid extra fees.
        OrderDetailBean.TotalPrice totalPrice = orderDetail.detailPrice.totalPrice; //合计
        View sumUpItem = View.inflate(this, R.layout.layout_order_son_detail_item2, null);
        OrderItemHolder totalFeeHolder = new OrderItemHolder();
        bindOrderItemViews(sumUpItem, totalFeeHolder);
        feeContainer.addView(sumUpItem);

        setupItemByType(totalFeeHolder, 5);

        // The deposit block lands here only if no type 4 section took it first.
        fillDepositInfo(totalFeeHolder);

        // The title reads as fee total for charge type 1 and as paid amount otherwise.
        if ("1".equals(orderDetail.orderChargeType)) {
            setTextSafely(totalFeeHolder.typeText, "费用合计");
        } else {
            setTextSafely(totalFeeHolder.typeText, "实付金额");
        }

        //当前的订单费用合计,已经有欠费金额的
        if (!StringUtils.isEmpty(totalPrice.totalAmount) && "0".equals(orderDetail.orderChargeType)) {
            Double totalAmount = StringUtils.toDouble(totalPrice.totalAmount);
            if (totalAmount != null) {
                //增加已支付的欠费金额
                double costPaid = sumPaidExtraFees();
                // Overwrites the bean's totalAmount for this render; e.g. 100 with paid extra fees
                // of 20 and 15 shows formatAmount(135.0). A reload parses a fresh bean, so the
                // addition does not repeat across loads.
                totalPrice.totalAmount = StringUtils.formatAmount(totalAmount + costPaid);
            }
            setTextSafely(totalFeeHolder.sumPriceText, "¥" + totalPrice.totalAmount);

            if (!StringUtils.isEmpty(totalPrice.totalRest)) {
                Double rest = StringUtils.toDouble(totalPrice.totalRest);
                // A positive rest becomes a surplus note, printed in Double's text form, e.g.
                // 12.5.
                if (rest != null && rest > 0) {
                    //结余
                    totalFeeHolder.sumPriceCommentText.setVisibility(View.VISIBLE);
                    setTextSafely(totalFeeHolder.sumPriceCommentText, "(结余 ¥" + rest + ")");
                } else if (rest != null && rest < 0) { //欠费
                    totalFeeHolder.sumPriceCommentText.setVisibility(View.VISIBLE);
                    setTextSafely(totalFeeHolder.sumPriceCommentText, "(欠费 ¥" + Math.abs(rest) + ")");

                    // When returnViolationStatus is 1, the owed rest plus unpaid extra fees is
                    // paid as type 4: rest -30 and unpaid 20 give 50. When it is 4, only the rest
                    // is paid, as type 5. Other values show the note without a pay button.
                    if ("1".equals(orderDetail.returnViolationStatus)) {
                        double extraFees = sumUnpaidExtraFees();
                        // Both parts are added as absolute values.
                        double total = Math.abs(rest) + Math.abs(extraFees);
                        setPayButton(total, 4);
                        //需要显示合计
                        hasOwing = true;
                    } else if ("4".equals(orderDetail.returnViolationStatus)) {
                        // The owed amount is passed as a positive value, as for type 4, so the
                        // derate refunds that setPayButton takes off make it smaller.
                        setPayButton(Math.abs(rest), 5);
                    }
                } else {
                    //结余 隐藏
                    totalFeeHolder.sumPriceCommentText.setVisibility(View.GONE);
                }

            } else { //剩余合计未知
                totalFeeHolder.sumPriceCommentText.setVisibility(View.GONE);
            }
        } else if (!StringUtils.isEmpty(totalPrice.totalAmount) && "1".equals(orderDetail.orderChargeType)) {
            //待支付总金额
            if (!isZeroAmount(totalPrice.totalAmount)) {
                // A zero or negative total leaves sumPriceText as inflated.
                setTextSafely(totalFeeHolder.sumPriceText, "¥" + totalPrice.totalAmount);
            }

            if (!StringUtils.isEmpty(totalPrice.totalToPay)) {
                Double toPay = StringUtils.toDouble(totalPrice.totalToPay);
                // A negative totalToPay hides the note. A positive one shows it, less refundTotal
                // when there are refunds (80 with refunds of 30 shows formatAmount(50.0)), and
                // sets up a type 9 payment.
                if (toPay != null && toPay < 0) {
                    totalFeeHolder.sumPriceCommentText.setVisibility(View.GONE);
                } else if (toPay != null && toPay > 0) {
                    totalFeeHolder.sumPriceCommentText.setVisibility(View.VISIBLE);
                    if (orderDetail.extraRefunds == null || orderDetail.extraRefunds.size() == 0) {
                        setTextSafely(totalFeeHolder.sumPriceCommentText, "(未支付 ¥" + StringUtils.formatAmount(Math.abs(toPay)) + ")");
                    } else {
                        //扣除减免金额
                        setTextSafely(totalFeeHolder.sumPriceCommentText, "(未支付 ¥" + StringUtils.formatAmount(Math.abs(toPay - refundTotal)) + ")");
                    }
                    // setPayButton receives the full toPay and subtracts refundTotal itself for
                    // the bar.
                    setPayButton(toPay, 9);
                    hasOwing = true;
                } else {
                    //没有欠费的时候，隐藏欠费部分
                    totalFeeHolder.sumPriceCommentText.setVisibility(View.GONE);
                }
            } else {
                totalFeeHolder.sumPriceCommentText.setVisibility(View.GONE);
            }

        } else {
            //合计未知,不显示 总的结论,和欠费数目
            totalFeeHolder.sumPriceText.setVisibility(View.GONE);
        }


        // lastNotZero is the index of the last non-zero entry in fees below, or -1 when all
        // of them are zero or missing.
        int lastNotZero = -1; //最后一个不是0的项目的下标

        // The order matters: lastNotZero counts advance, rent, violation and coupon in this
        // sequence.
        String[] fees = new String[]{totalPrice.totalAdvance, totalPrice.totalRent, totalPrice.totalPeccancy, totalPrice.totalCoupon};
        //查找到最后一个非0的值所在的排序
        for (int i = fees.length - 1; i >= 0; i--) {
            if (!isZeroAmount(fees[i])) {
                //找到位置,退出循环
                lastNotZero = i;
                break;
            }
        }


        if ("0".equals(orderDetail.orderChargeType)) {
            // When totalDeposit is given, the advance label embeds it in orange HTML, and the
            // value is prefixed with ¥ as is.
            if (!StringUtils.isEmpty(totalPrice.totalDeposit) && !"null".equals(totalPrice.totalDeposit)) {
                Spanned spanned = Html.fromHtml("预付金(含押金<font color='#ff814a'>" + totalPrice.totalDeposit + "</font>)");
                addSpannedPriceRow(spanned, totalPrice.totalAdvance, true, totalFeeHolder.feeContainer);
            } else {
                addPriceRowDivided("预付金", totalPrice.totalAdvance, true, totalFeeHolder.feeContainer);
            }

            // Rent is listed only when the violation fee or the coupon is positive. For example,
            // advance 200, rent 150, violation 0 and coupon 0 give lastNotZero 1, so no rent row.
            if (lastNotZero > 1) {
                addPriceRowDivided("租车费用", totalPrice.totalRent, true, totalFeeHolder.feeContainer);
            }

            if (!isZeroAmount(totalPrice.totalPeccancy)) {
                addPriceRowDivided("违章费用", totalPrice.totalPeccancy, true, totalFeeHolder.feeContainer);
            }

            // Any coupon text other than exactly 0.00 is shown, including a plain 0.
            if (totalPrice.totalCoupon != null && !"0.00".equals(totalPrice.totalCoupon))
                addPriceRowDivided("优惠", totalPrice.totalCoupon, true, totalFeeHolder.feeContainer);
        } else if ("1".equals(orderDetail.orderChargeType)) {
            // Charge type 1 lists rent and make-up fees only when positive, then the coupon by the
            // same text test.
            if (!isZeroAmount(totalPrice.totalRent)) {
                addPriceRowDivided("租车费用", totalPrice.totalRent, true, totalFeeHolder.feeContainer);
            }
            if (!isZeroAmount(totalPrice.totalExtrafee)) {
                addPriceRowDivided("补缴费用", totalPrice.totalExtrafee, true, totalFeeHolder.feeContainer);
            }
            if (totalPrice.totalCoupon != null && !"0.00".equals(totalPrice.totalCoupon))
                addPriceRowDivided("优惠", totalPrice.totalCoupon, true, totalFeeHolder.feeContainer);

        }

        //添加到list界面
        orderItems.add(totalFeeHolder);

        final int position = orderItems.size() - 1;
        // Tapping the total's title collapses it if open. Otherwise every other section is
        // collapsed and this one opens. Its upper divider stays hidden in both cases.
        totalFeeHolder.titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //控制伸缩布局
                if (orderItems.get(position).shrinkLayout.isExpanded()) {
                    toggleItemExpand(orderItems.get(position), false, true);
                    rotateArrow(orderItems.get(position).shrinkIcon, false);
                } else {
                    for (int i = 0; i < orderItems.size(); i++) {
                        if (i != position) {
                            toggleItem(orderItems.get(i), false);
                            rotateArrow(orderItems.get(i).shrinkIcon, false);
                        }
                    }
                    toggleItemExpand(orderItems.get(position), true, true);
                    rotateArrow(orderItems.get(position).shrinkIcon, true);
                }
            }
        });

        // Starts open after the 300 ms delay; setupItemByType has already rotated its arrow to
        // match.
        expandDelayed(totalFeeHolder.shrinkLayout);
        //添加欠费部分
        addArrearsItems(totalFeeHolder);
        // Fallback for when no pay button came from the rest or totalToPay. sumUnpaidExtraFees
        // sets owing when unpaid fees exceed zero. This method runs only from the status 3 and 6
        // branches, so the status check lets only status 3 show the owing label and a type 4
        // payment.
        if (!hasOwing) {
            double unpaidFees = sumUnpaidExtraFees();
            Integer orderStatus = StringUtils.toInteger(orderDetail.status);
            if (owing && orderStatus < 6) {
                setTextSafely(orderStatusText, "欠费");
                setPayButton(unpaidFees, 4);
            }
        }

        // Charge type 1 with an unpaid total also relabels the status as owing.
        if ("1".equals(orderDetail.orderChargeType) && hasOwing) {
            setTextSafely(orderStatusText, "欠费");
        }
    }


    //合计已经支付的欠费总额
    private double sumPaidExtraFees() {
        // Adds up the amounts of extra fees with status 1. A null list or unparsed amounts
        // contribute nothing, so the result is 0 when no fee qualifies.
        double costPaid = 0;
        if (orderDetail.extrafees != null && orderDetail.extrafees.size() > 0) {
            for (int i = 0; i < orderDetail.extrafees.size(); i++) {
                OrderDetailBean.ExtraFees extra = orderDetail.extrafees.get(i);
                if ("1".equals(extra.status)) { //已支付
                    Double amount = StringUtils.toDouble(extra.amount);
                    if (amount != null) {
                        costPaid += amount;
                    }
                }
            }
        }
        return costPaid;
    }


    /**
     * 计算未支付的欠费总和
     */
    private double sumUnpaidExtraFees() {
        // Adds up the amounts of extra fees with status 0, skipping unparsed ones. A positive sum
        // also sets owing, which only resetAndReload clears.
        double unpaidFees = 0;
        if (orderDetail.extrafees != null && orderDetail.extrafees.size() > 0) {
            for (int i = 0; i < orderDetail.extrafees.size(); i++) {
                OrderDetailBean.ExtraFees extra = orderDetail.extrafees.get(i);
                if ("0".equals(extra.status)) { //未支付
                    Double amount = StringUtils.toDouble(extra.amount);
                    if (amount != null) {
                        unpaidFees += amount;
                    }
                }
            }
        }

        if (unpaidFees > 0) {
            owing = true; //记录最后的欠费状态
        }

        return unpaidFees;
    }


    /**
     * 设置支付按钮
     */
    private void setPayButton(Double amount, final int type) {
        // For statuses 6 and 7 the bar is hidden and no listener is set.
        if (!("6".equals(orderDetail.status) || "7".equals(orderDetail.status))) {
            payConfirmLayout.setVisibility(View.VISIBLE);
            // When refunds are present, the amount shown and paid is reduced by refundTotal, e.g.
            // 50 minus 20 gives 30.
            if (orderDetail.extraRefunds == null || orderDetail.extraRefunds.size() == 0) {
                setTextSafely(totalPriceText, "¥" + StringUtils.formatAmount(amount));
            } else {
                amount = amount - refundTotal;
                setTextSafely(totalPriceText, "¥" + StringUtils.formatAmount(amount));
            }

            // money is the absolute value in Double's text form, e.g. -12.5 becomes 12.5. This
            // string is what startPayment sends.
            final String money = "" + Math.abs(amount);
            // Type 7 relabels the bar for paying at the store. The callers in this class pass 4, 5
            // and 9.
            if (type == 7) {
                confirmText.setText("改为在线支付");
                payTitleText.setText("需到店支付:");
            }


            // Replaces any listener on confirmText, including the widgetClick routing set for
            // status 0.
            confirmText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (type == 7) {
                        String longOrderId = SpUtils.getString(getApplicationContext(), "longOrderId", "");
                        // For type 7, when the order id matches the stored longOrderId, payment
                        // waits for confirmation in a dialog.
                        if (!StringUtils.isEmpty(longOrderId) && orderDetail.orderId.equals(longOrderId)) {
                            ConfirmDialog confirmDialog = new ConfirmDialog(OrderDetailActivity.this, false, new ConfirmDialog.DeviceCheckListener() {
                                @Override
                                public void onLeftClick() {

                                }

                                @Override
                                public void onRightClick() {

                                }
                            });
                            confirmDialog.setContent("温馨提示", "此订单可到店支付，是否选择立即支付", "取消", "支付");
                            confirmDialog.setOnButtonClickListener(new ConfirmDialog.DeviceCheckListener() {
                                @Override
                                public void onLeftClick() {

                                }

                                @Override
                                public void onRightClick() {
                                    startPayment(money, type);
                                }
                            });
                            confirmDialog.show();
                            return;
                        }
                    }
                    startPayment(money, type);
                }
            });
        } else {
            payConfirmLayout.setVisibility(View.GONE);
        }

    }

    private void startPayment(String money, int type) {
        // Disables confirm, packs money, order id, order number and type into a DividOrderBean,
        // and opens DividTimePayActivity with it as JSON plus derateStr. Type 9 also adds the
        // unpaid extra-fee sequences and isShowEvaluate.
        confirmText.setEnabled(false);
        Bundle bundle = new Bundle();
        DividOrderBean dividOrderBean = new DividOrderBean();
        dividOrderBean.orderAmount = money;
        dividOrderBean.orderId = orderId;
        dividOrderBean.orderNumber = orderDetail.orderNumber;
        dividOrderBean.orderType = type;
        dividOrderBean.needPay = money;
        if (9 == type) {
            String extraFeesStr = "";
            BigDecimal unpaidTotal = new BigDecimal("0.00");
            if (orderDetail.extrafees != null && orderDetail.extrafees.size() > 0) {
                for (int i = 0; i < orderDetail.extrafees.size(); i++) {
                    OrderDetailBean.ExtraFees extraFees = orderDetail.extrafees.get(i);
                    if ("0".equals(extraFees.status)) {
                        // Unpaid extra fees are joined as sequence plus "X", e.g. "2X4X".
                        // unpaidTotal sums their amounts exactly in BigDecimal.
                        extraFeesStr += extraFees.sequence + "X";
                        unpaidTotal = unpaidTotal.add(new BigDecimal(extraFees.amount));
                    }
                }

                BigDecimal currentPay = new BigDecimal(money);
                // isShowEvaluate is set when money exceeds the unpaid extra fees, e.g. unpaid 30
                // and 20 against money 80.0 gives 50 < 80.
                if (unpaidTotal.compareTo(currentPay) < 0) {
                    //支付金额大于欠费总额
                    dividOrderBean.isShowEvaluate = true;
                }

                if (extraFeesStr.length() > 0)
                    dividOrderBean.extrafees = extraFeesStr;
            } else {
                // Without extra fees, isShowEvaluate is set only when money and totalRent parse to
                // equal Double values.
                if (StringUtils.toDouble(money).equals(StringUtils.toDouble(orderDetail.detailPrice.totalPrice.totalRent))){
                    dividOrderBean.isShowEvaluate = true;
                }
            }
        }


        //传递未支付的欠费项
        if (rentType == 1 && "3".equals(orderDetail.status)) {
            // Builds the same sequence string for any payment type on rentType 1 orders in status
            // 3, overwriting the field when non-empty.
            String extraFeesStr = "";
            if (orderDetail.extrafees != null && orderDetail.extrafees.size() > 0) {
                for (int i = 0; i < orderDetail.extrafees.size(); i++) {
                    OrderDetailBean.ExtraFees extraFees = orderDetail.extrafees.get(i);
                    if ("0".equals(extraFees.status)) {
                        extraFeesStr += extraFees.sequence + "X";
                    }
                }

                if (extraFeesStr.length() > 0) {
                    dividOrderBean.extrafees = extraFeesStr;
                    AppLog.debug(TAG, "startPayment(): extrafees:" + dividOrderBean.extrafees);
                }
            }
        }
        bundle.putString("order", JsonUtils.toJson(dividOrderBean));
        // derateStr lists the refunds already taken off the amount.
        bundle.putString("derateStr", derateStr);
        openActivity(DividTimePayActivity.class, bundle);
    }

    /**
     * 绑定欠费项目到视图上面
     */
    private void bindArrearsViews(ArrearsHolder arrearsHolder, View arrear) {
        // The row views come from the layout_item_arrears row inflated by addArrearsItems.
        arrearsHolder.otherPayText = (TextView) findChildView(arrear, R.id.tv_other_pay);  //其他支付
        arrearsHolder.otherPayValueText = (TextView) findChildView(arrear, R.id.tv_other_pay_value); //其他支付总额
        arrearsHolder.otherPayDescriptionText = (TextView) findChildView(arrear, R.id.tv_other_pay_description); // 其他支付描述
    }

    /**
     * 根据数据显示欠费项目情况
     */
    private void fillArrearsItem(ArrearsHolder arrearsHolder, OrderDetailBean.ExtraFees extraFees) {
        // Status 0 labels the fee as to be paid and status 1 as paid; other values keep the
        // inflated text. Remarks longer than 30 characters are cut to the first 30 plus an
        // ellipsis, and missing remarks show an unknown text.
        if ("0".equals(extraFees.status)) {
            arrearsHolder.otherPayText.setText("需补缴");
        } else if ("1".equals(extraFees.status)) {
            arrearsHolder.otherPayText.setText("已补缴");
        }

        if (!StringUtils.isEmpty(extraFees.amount)) {
            arrearsHolder.otherPayValueText.setText("¥" + extraFees.amount);
        } else {
            arrearsHolder.otherPayValueText.setText("¥0.00");
        }

        if (!StringUtils.isEmpty(extraFees.remarks) && extraFees.remarks.length() > 30) {
            setTextSafely(arrearsHolder.otherPayDescriptionText, extraFees.remarks.substring(0, 30) + "...");
        } else if (!StringUtils.isEmpty(extraFees.remarks)) {
            setTextSafely(arrearsHolder.otherPayDescriptionText, extraFees.remarks);
        } else {
            setTextSafely(arrearsHolder.otherPayDescriptionText, "未知");
        }
    }


    /**
     * 欠费其他支付项
     */
    public class ArrearsHolder {
        /**
         * Inner holder for one extra-fee row, filled by fillArrearsItem.
         */
        public TextView otherPayText;  //欠费状态
        public TextView otherPayValueText;  //欠费金额
        public TextView otherPayDescriptionText; //欠费说明文字
    }

    /**
     * 持有费用项视图的实体类
     */
    public static class OrderItemHolder {
        /**
         * View handles for one fee section inflated from layout_order_son_detail_item2.
         * setupTimetableItem, hideItemDetails and setupItemByType choose which parts show.
         */
        public TextView typeText;  //费用类型
        public TextView priceText; //费用总额
        public ImageView shrinkIcon;
        public TextView sumPriceText;
        public TextView sumPriceCommentText;
        public LinearLayout timetableLayout;
        public TextView realGetText;
        public TextView canUseGetTimeText;
        public TextView canUsePreReturnTimeText;
        public RelativeLayout journeyDistanceLayout;
        public TextView journeyDistanceText;
        public RelativeLayout realUsedTimeLayout;
        public TextView realUsedTimeText;
        public LinearLayout feeContainer;
        public RelativeLayout titleLayout;
        public TextView holdTimeText;
        public View dashedDeadline1;
        public View dashedDeadline2;
        public View dashedDeadline3;
        public View dashedDeadline4;
        /**
         * Collapsible body of the section; it is opened and closed through toggleItemExpand or
         * expandDelayed.
         */
        public ExpandableRelativeLayout shrinkLayout;
        public RelativeLayout bujimianpeiLayout;
        public TextView bujimianpeiValueText;
        public RelativeLayout depositLayout;
        public TextView depositValueText;
        public RelativeLayout sofmpAndDepositLayout;
        public View deadlineAboveExpandable;
        public LinearLayout arrearsContainer;
    }


    private void expandDelayed(ExpandableRelativeLayout layout) {
        // Posts message 123 with the layout to the handler 300 ms later. The handler drops it
        // unless pageState is PAGE_CONTENT at that moment.
        Message message = Message.obtain();
        message.what = 123;
        message.obj = layout;
        handler.sendMessageDelayed(message, 300);
    }


    /**
     * Lets only the first holder passed to fillDepositInfo in a load show the insurance and
     * deposit block. resetAndReload clears it.
     */
    private boolean depositShown = false;

    /**
     * Fills the insurance and deposit rows once per load; insurance shows when sofmp is positive.
     * The deposit shows the bond text when useBond is 1 and ¥ plus the value when non-zero; it is
     * hidden when empty or exactly zero. The outer block shows if either row shows, and later
     * holders get the block hidden.
     */
    private void fillDepositInfo(OrderItemHolder orderItemHolder) {
        if (!depositShown) { // 只在第一次填充不计免赔和押金
            boolean isMianpeiNeedShown = false;
            if (!isZeroAmount(orderDetail.detailPrice.sofmp)) { //不计免赔额度
                orderItemHolder.bujimianpeiLayout.setVisibility(View.VISIBLE);
                setTextSafely(orderItemHolder.bujimianpeiValueText, "¥" + orderDetail.detailPrice.sofmp);
                isMianpeiNeedShown = true;
            } else {
                orderItemHolder.bujimianpeiLayout.setVisibility(View.GONE);
            }

            String depositResult = null;

            boolean depositWaived = false;
            if ("1".equals(orderDetail.useBond)) {
                depositResult = "已免";
            } else if (!StringUtils.isEmpty(orderDetail.detailPrice.deposit)) {
                String contentValue = orderDetail.detailPrice.deposit;
                //判断是否为免押金
                if (Double.valueOf(0d).equals(StringUtils.toDouble(contentValue))) {
                    // An unparsed deposit does not equal 0.0, so it falls through to the ¥ branch
                    // with its raw text.
                    depositResult = "免押金";
                    depositWaived = true;
                } else {
                    depositResult = "¥" + contentValue;
                }
            } else {
                depositResult = "免押金";
                depositWaived = true;
            }

            if (!StringUtils.isEmpty(depositResult)) {
                if (!depositWaived) {
                    orderItemHolder.depositLayout.setVisibility(View.VISIBLE);
                    setTextSafely(orderItemHolder.depositValueText, depositResult);
                    isMianpeiNeedShown = true;
                } else {
                    orderItemHolder.depositLayout.setVisibility(View.GONE);
                }
            } else {
                //都没有内容
                orderItemHolder.depositLayout.setVisibility(View.GONE);
            }

            if (isMianpeiNeedShown) {
                orderItemHolder.sofmpAndDepositLayout.setVisibility(View.VISIBLE);
            } else {
                orderItemHolder.sofmpAndDepositLayout.setVisibility(View.GONE);
            }
            //第一次显示
            depositShown = true;
        } else {
            orderItemHolder.sofmpAndDepositLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Collapse animation, loaded once and shared by every arrow.
     */
    private Animation rotateDownAnimation;

    /**
     * Expanding always plays the shared rotate animation, kept in its end state. Collapsing plays
     * rotate_down only when the arrow still carries an animation, then clears it at the end so the
     * arrow returns to its drawable orientation. An arrow that was never rotated is left as is.
     */
    private void rotateArrow(final ImageView arrow, boolean isExpand) {
        if (isExpand) {
            if (rotateAnimation == null) {
                rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);
                LinearInterpolator lin = new LinearInterpolator();
                rotateAnimation.setInterpolator(lin);

            }
            rotateAnimation.setFillAfter(true);
            arrow.startAnimation(rotateAnimation);
        } else {
            if (arrow.getAnimation() != null) {
                if (rotateDownAnimation == null) {
                    rotateDownAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_down);
                    LinearInterpolator lin = new LinearInterpolator();
                    rotateDownAnimation.setInterpolator(lin);
                }
                // The shared animation's listener is replaced on each call, so it clears the arrow
                // passed in last.
                rotateDownAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        arrow.clearAnimation();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                rotateDownAnimation.setFillAfter(true);
                arrow.startAnimation(rotateDownAnimation);
            }
        }
    }

    /**
     * Expand animation, loaded on first use with a linear interpolator.
     */
    private Animation rotateAnimation;


    /**
     * 通过view 绑定holder上面的控件
     */
    private void bindOrderItemViews(View orderDetailItem, OrderItemHolder orderItemHolder) {
        // All lookups assume the layout_order_son_detail_item2 layout, and each caller inflates
        // that layout first.
        orderItemHolder.typeText = (TextView) findChildView(orderDetailItem, R.id.tv_order_typename);
        orderItemHolder.priceText = (TextView) findChildView(orderDetailItem, R.id.tv_order_price);
        orderItemHolder.shrinkIcon = (ImageView) findChildView(orderDetailItem, R.id.iv_order_shrink);
        orderItemHolder.sumPriceText = (TextView) findChildView(orderDetailItem, R.id.tv_sum_price);
        orderItemHolder.sumPriceCommentText = (TextView) findChildView(orderDetailItem, R.id.tv_sum_price_comment);
        orderItemHolder.timetableLayout = (LinearLayout) findChildView(orderDetailItem, R.id.ll_timetable);
        orderItemHolder.realGetText = (TextView) findChildView(orderDetailItem, R.id.tv_real_get);
        orderItemHolder.canUseGetTimeText = (TextView) findChildView(orderDetailItem, R.id.tv_canuse_get_time);
        orderItemHolder.canUsePreReturnTimeText = (TextView) findChildView(orderDetailItem, R.id.tv_canuse_pre_return_time);
        orderItemHolder.journeyDistanceLayout = (RelativeLayout) findChildView(orderDetailItem, R.id.rl_journey_distance);
        orderItemHolder.journeyDistanceText = (TextView) findChildView(orderDetailItem, R.id.tv_journey_distance);
        orderItemHolder.realUsedTimeLayout = (RelativeLayout) findChildView(orderDetailItem, R.id.rl_real_used_time);
        orderItemHolder.realUsedTimeText = (TextView) findChildView(orderDetailItem, R.id.tv_real_used_time);
        orderItemHolder.feeContainer = (LinearLayout) findChildView(orderDetailItem, R.id.ll_fee_container);
        orderItemHolder.titleLayout = (RelativeLayout) findChildView(orderDetailItem, R.id.rl_title_item);
        orderItemHolder.holdTimeText = (TextView) findChildView(orderDetailItem, R.id.tv_hold_time);
        orderItemHolder.dashedDeadline1 = findChildView(orderDetailItem, R.id.dashed_deadline);
        orderItemHolder.dashedDeadline2 = findChildView(orderDetailItem, R.id.dashed_deadline2);
        orderItemHolder.dashedDeadline3 = findChildView(orderDetailItem, R.id.dashed_deadline3);
        orderItemHolder.dashedDeadline4 = findChildView(orderDetailItem, R.id.dashed_deadline4);
        orderItemHolder.shrinkLayout = (ExpandableRelativeLayout) findChildView(orderDetailItem, R.id.ll_shrink);
        orderItemHolder.bujimianpeiLayout = (RelativeLayout) findChildView(orderDetailItem, R.id.rl_bujimianpei); //不计免赔
        orderItemHolder.bujimianpeiValueText = (TextView) findChildView(orderDetailItem, R.id.tv_bujimianpei_value);
        orderItemHolder.depositLayout = (RelativeLayout) findChildView(orderDetailItem, R.id.rl_deposit);
        orderItemHolder.depositValueText = (TextView) findChildView(orderDetailItem, R.id.tv_deposit_value);
        orderItemHolder.sofmpAndDepositLayout = (RelativeLayout) findChildView(orderDetailItem, R.id.rl_sofmp_and_deposit);
        orderItemHolder.deadlineAboveExpandable = findChildView(orderDetailItem, R.id.deadline_above_expandable);
        orderItemHolder.arrearsContainer = (LinearLayout) findChildView(orderDetailItem, R.id.ll_container_arrears);
    }


    /**
     * Shows the toolbar text action with the given title and handler; repeated calls replace both.
     */
    private void setBottomButton(final String title, View.OnClickListener listener) {
        menuText.setVisibility(View.VISIBLE);
        menuText.setText(title);
        menuText.setOnClickListener(listener);
    }


    /**
     * Shows the renewal overlay once per order when the return time is within 15 minutes of the
     * server clock. Only orders with a non-empty comboType make the request. Server time and
     * returnCarDate are parsed at minute precision.
     */
    private void checkRerentMask() {
        //从服务器获取当前时间,与还车时间比较, 15分钟以内且未展示过时显示续租蒙版
        if (!StringUtils.isEmpty(orderDetail.comboType)) {
            loadingDialog.show();
            ApiRequest.request(this, ApiUrls.serverTimeUrl, null, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    loadingDialog.dismiss();
                    if (!StringUtils.isEmpty(response)) {
                        //获取到了服务器的时间
                        Date serverTime = DateUtils.parse(response, "yyyy-MM-dd HH:mm");
                        Date returnCarTime = DateUtils.parse(orderDetail.returnCarDate, "yyyy-MM-dd HH:mm");
                        if (serverTime != null && returnCarTime != null) {
                            long now2ReturnTimeGap = returnCarTime.getTime() - serverTime.getTime();

                            // The window is (0, 900000] ms. A return at 10:30 with server time
                            // 10:20 gives 600000 and qualifies, while a return time already passed
                            // does not.
                            if (now2ReturnTimeGap > 0 && now2ReturnTimeGap <= 15 * 60 * 1000) {
                                //从本地缓存中,查看蒙版是否已经展现过,如果已经展现, 不显示, 如果未展现过, 显示
                                String rerentMaskStr = SpUtils.getString(OrderDetailActivity.this, "show_rerent_mask", "");
                                // show_rerent_mask holds a comma-separated list of order ids that
                                // have already seen the overlay.
                                List<String> rerentList = StringUtils.split(rerentMaskStr, ",");
                                boolean shouldntShowMask = false;
                                if (rerentList != null && rerentList.size() > 0 && rerentList.contains(orderId)) {
                                    //已经显示过, 不显示蒙版
                                    shouldntShowMask = true;
                                }

                                //弹出蒙版(需要显示蒙版的时候)
                                if (!shouldntShowMask) {
                                    if (rerentList == null) {
                                        rerentList = new ArrayList<String>();
                                    }
                                    // Records this order before showing the overlay, so later
                                    // loads skip it.
                                    rerentList.add(orderId);
                                    //重新缓存
                                    String finalRentList = StringUtils.join(rerentList, ",");
                                    SpUtils.putString(OrderDetailActivity.this, "show_rerent_mask", finalRentList);
                                    rerentMaskLayout.setVisibility(View.VISIBLE);
                                    rerentMaskKnowIcon.setOnClickListener(OrderDetailActivity.this);
                                }
                            } else {
                                //否则隐藏蒙版
                                rerentMaskLayout.setVisibility(View.GONE);
                                // Outside the window the overlay is hidden and its dismiss icon
                                // detached.
                                rerentMaskKnowIcon.setOnClickListener(null);
                            }
                        } else {
                            AppLog.error(TAG, "获取的服务器当前时间,或者 订单的还车时间解析错误!!!!!!!!!!!!!");
                        }
                    }
                }

                @Override
                public void onFailure(String errorCode, String msg) {
                    loadingDialog.dismiss();
                    if (!StringUtils.isEmpty(msg))
                        ToastUtils.show(OrderDetailActivity.this, msg);
                }
            });
        }
    }

    /**
     * Status 7 only: plain addresses without arrows or links.
     */
    private void applyStatusSeven(Integer status) {
        if (7 == status) {
            cannotUseLayout.setVisibility(View.GONE);
            setTextSafely(getCarLocText, orderDetail.pickCarAddress);
            setTextSafely(returnCarLocText, orderDetail.returnCarAddress);
            getCarLocText.setCompoundDrawables(null, null, null, null);
            returnCarLocText.setCompoundDrawables(null, null, null, null);
            getCarLocLayout.setOnClickListener(null);
            returnCarLocLayout.setOnClickListener(null);
        }
    }

    /**
     * Statuses 0 and 1: hides the usage-time rows and makes both address rows open maps through
     * widgetClick.
     */
    private void applyStatusZeroOne(Integer status) {
        if (status == 0 || status == 1) {
            cannotUseLayout.setVisibility(View.GONE);
            canUseLayout.setVisibility(View.GONE);
            deadlineRealUseTime.setVisibility(View.GONE);
            realUsedTimeLayout.setVisibility(View.GONE);
            setTextSafely(getCarLocText, orderDetail.pickCarAddress);
            setTextSafely(returnCarLocText, orderDetail.returnCarAddress);
            getCarLocLayout.setOnClickListener(this);
            returnCarLocLayout.setOnClickListener(this);
        }
    }

    /**
     * Status 2 hides the usage-time rows. Statuses 3 and 6 relabel the return marker, swap its
     * background and show the duration with unit D. In every case the times are shown as month-day
     * hour:minute and both address rows route to widgetClick. In this class it is called only from
     * the status 2 branch.
     */
    private void applyStatusTwoToSix(Integer status) {
        if (2 == status) { //2,3,6需要做的公共配置
            cannotUseLayout.setVisibility(View.GONE);
            canUseLayout.setVisibility(View.GONE);
            deadlineRealUseTime.setVisibility(View.GONE);
            realUsedTimeLayout.setVisibility(View.GONE);
        } else if (status == 3 || status == 6) {
            //实还
            preReturnText.setText("实还");
            Drawable realReturnBackground = getResources().getDrawable(R.drawable.bg_real_return);
            if (realReturnBackground != null) {
                preReturnText.setBackgroundDrawable(realReturnBackground);
            }
            String realUsedTime = DateUtils.getDurationWithUnit(orderDetail.pickCarDate, orderDetail.returnCarDate, "yyyy-MM-dd HH:mm", "D");
            setTextSafely(realUsedTimeText, realUsedTime);
        }
        String canUseStart = DateUtils.reformat(orderDetail.pickCarDate, "yyyy-MM-dd HH:mm", "MM-dd HH:mm");
        String canUseEnd = DateUtils.reformat(orderDetail.returnCarDate, "yyyy-MM-dd HH:mm", "MM-dd HH:mm");
        setTextSafely(canUseGetTimeText, canUseStart);
        setTextSafely(canUsePreReturnTimeText, canUseEnd);

        setTextSafely(getCarLocText, orderDetail.pickCarAddress);
        setTextSafely(returnCarLocText, orderDetail.returnCarAddress);
        getCarLocLayout.setOnClickListener(this);
        returnCarLocLayout.setOnClickListener(this);
    }


    /**
     * Posts orderId to the cancel endpoint. On success it toasts, uploads cancelReason when
     * shouldNotifyCancel is set, and posts message 0 after 1 s, which reloads without
     * resetAndReload's flag resets. Failures offer a retry that calls this again.
     */
    private void cancelOrder() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("orderId", orderId);

        loadingDialog.show();
        ApiRequest.request(this, ApiUrls.cancleOrderUrl, map, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                loadingDialog.dismiss();
                ToastUtils.show(OrderDetailActivity.this.getApplication(), "取消订单成功");

                if (shouldNotifyCancel) {
                    submitCancelReason();
                }

                //重新刷新详情
                handler.sendEmptyMessageDelayed(0, 1000);
            }

            @Override
            public void onFailure(String errorCode, String msg) {
                loadingDialog.dismiss();
                showError(errorCode, msg, new BaseActivity.ClickCallback() {
                    @Override
                    public void onClick(View view) {
                        cancelOrder();
                    }
                });
            }
        });
    }

    /**
     * Sends the chosen reason, type 1, orderId and orderNumber to the appraisal endpoint. Every
     * callback only closes the loading dialog, and the error callbacks also report the problem in
     * a toast.
     */
    private void submitCancelReason() {
        loadingDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("content", StringUtils.toParam(cancelReason));
        params.put("type", "1");
        params.put("orderId", orderDetail.orderId);
        params.put("orderNumber", orderDetail.orderNumber);
        ApiRequest.request(OrderDetailActivity.this, ApiUrls.saveAppraisedUrl, params, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(String errorCode, String msg) {
                ToastUtils.show(OrderDetailActivity.this, errorCode + ":" + msg);
                loadingDialog.dismiss();
            }

            @Override
            public void onErrorMessage(String msg) {
                ToastUtils.show(OrderDetailActivity.this, msg);
                loadingDialog.dismiss();
            }

            @Override
            public void onError(VolleyError volleyError) {
                loadingDialog.dismiss();
                ToastUtils.show(OrderDetailActivity.this, "网络连接超时，请重试");
            }
        });
    }


    //默认界面布局
    private void resetViewVisibility() {
        // Baseline before each render: hides every status-dependent row, divider and overlay. It
        // then puts right arrows back on both address texts, because some branches remove them.
        shopNameLayout.setVisibility(View.GONE);
        needInvoiceLayout.setVisibility(View.GONE);
        cannotUseLayout.setVisibility(View.GONE);
        canUseLayout.setVisibility(View.GONE);
        realUsedTimeLayout.setVisibility(View.GONE);
        journeyDistanceLayout.setVisibility(View.GONE);
        getCarLocLayout.setVisibility(View.GONE);
        returnCarLocLayout.setVisibility(View.GONE);
        feeContainer.setVisibility(View.GONE);
        illegalFeeLayout.setVisibility(View.GONE);
        useCarLayout.setVisibility(View.GONE);
        illegalStatusLayout.setVisibility(View.GONE);
        payConfirmLayout.setVisibility(View.GONE);
        deadlineInvoice.setVisibility(View.GONE);
        deadlineJourneyDistance.setVisibility(View.GONE);
        deadlineUseCar.setVisibility(View.GONE);
        deadlineRealUseTime.setVisibility(View.GONE);
        deadlineBalancePay.setVisibility(View.GONE);
        deadlineStoreRow.setVisibility(View.GONE);
        rerentMaskLayout.setVisibility(View.GONE);

        //默认显示图标
        Drawable arrow = getResources().getDrawable(R.drawable.arrow_right_black);
        int arrowPadding = DensityUtils.getInstance(this).dp2px(7);
        getCarLocText.setCompoundDrawablesWithIntrinsicBounds(null, null, arrow, null);
        getCarLocText.setCompoundDrawablePadding(arrowPadding);
        returnCarLocText.setCompoundDrawablesWithIntrinsicBounds(null, null, arrow, null);
        returnCarLocText.setCompoundDrawablePadding(arrowPadding);
    }

    /**
     * 续单
     */
    private void delayOrder() {
        // Validates renewal with the server unless comboType is 2. Success opens
        // DelayOrderActivity with renewalExist (default false), rentHour, type and order fields.
        // Error ec00058 offers cancelling or paying an unpaid renewal. Other errors with data are
        // handled as success, and plain failures show a message dialog.
        if (!isComboBlocked()) {
            loadingDialog.show();
            Map<String, String> map = new HashMap<>();
            map.put("orderId", orderId);
            ApiRequest.request(this, ApiUrls.delayValidateUrl, map, new HttpJsonCallback() {
                @Override
                public void onSuccess(String response) {
                    loadingDialog.dismiss();
                    Bundle bundle = new Bundle();
                    try {
                        JSONObject obj = new JSONObject(response);
                        bundle.putString("renewalExist", obj.optString("renewalExist", "false"));
                        bundle.putString("orderNumber", orderDetail.orderNumber);
                        bundle.putString("returnCarDate", orderDetail.returnCarDate);
                        bundle.putString("orderId", orderDetail.orderId);
                        String rentHour = obj.optString("rentHour");
                        bundle.putString("rentHour", rentHour);
                        bundle.putString("type", obj.optString("type"));
                        openActivity(DelayOrderActivity.class, bundle);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailureWithData(String errorCode, String msg, final String data) {
                    loadingDialog.dismiss();
                    if ("ec00058".equalsIgnoreCase(errorCode)) {
                        if (delayDialog == null)
                            delayDialog = new ConfirmDialog(OrderDetailActivity.this, false);

                        delayDialog.setup("温馨提示", msg, "取消订单", "支付订单", new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                //取消续租订单
                                delayDialog.dismiss();
                                // Replaces the shared loading dialog; the later dismiss in
                                // cancelRenewalOrder reaches this instance.
                                loadingDialog = new LoadingDialog(OrderDetailActivity.this, "请稍后", false);
                                loadingDialog.show();
                                cancelRenewalOrder();
                            }
                        }, new ConfirmDialog.CancelListener() {
                            @Override
                            public void onCancel() {
                                //跳转支付未付的续租订单
                                Bundle bundle = new Bundle();
                                try {
                                    // data must be a JSON object and is passed on re-serialized. A
                                    // parse error is only logged, and the dialog stays open.
                                    JSONObject object = new JSONObject(data);
                                    System.out.println(object.toString() + "hahah");
                                    bundle.putString("data", object.toString());
                                    bundle.putString("orderNum", orderDetail.orderNumber);
                                    delayDialog.dismiss();
                                    openActivity(DelayOrderUnPaidActivity.class, bundle);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        delayDialog.show();
                    } else {
                        // Any other error code that carries data is treated as a validation
                        // success, with data as the response.
                        onSuccess(data);
                    }
                }

                @Override
                public void onFailure(String errorCode, String msg) {
                    loadingDialog.dismiss();
                    if (!StringUtils.isEmpty(msg)) {
                        errorDialog = new ConfirmDialog(OrderDetailActivity.this, false);
                        int type = -1;
                        // Codes ec00047, ec00051, ec00053 and ec00060 give a dialog that can call
                        // companyContact; other codes give a dialog with one button. Nothing is
                        // shown when msg is empty.
                        switch (errorCode) {
                            case "ec00047":
                                type = 1;
                                break;
                            case "ec00051":
                                type = 3;
                                break;
                            case "ec00053":
                            case "ec00060":
                                type = 2;
                                break;
                        }
                        switch (type) {
                            case 1:
                            case 2:
                            case 3:
                                errorDialog.setup("温馨提示", msg, "稍后联系", "现在联系", new ConfirmDialog.ConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        errorDialog.dismiss();
                                    }
                                }, new ConfirmDialog.CancelListener() {
                                    //拨打客服电话
                                    @Override
                                    public void onCancel() {
                                        callPhone(orderDetail.companyContact);
                                        errorDialog.dismiss();
                                    }
                                });
                                errorDialog.show();
                                break;
                            default:
                                errorDialog.setup("温馨提示", msg, "确定", null, new ConfirmDialog.ConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        errorDialog.dismiss();
                                    }
                                }, null);
                                errorDialog.show();
                                break;
                        }
                    }
                }
            });
        }
    }

    /**
     * 是否为不支持续租的套餐订单
     */
    private boolean isComboBlocked() {
        // comboType 2 shows a notice that renewal is not available and returns true, so delayOrder
        // stops. Any other value returns false.
        boolean isCombo = false;
        if ("2".equals(orderDetail.comboType)) {
            ConfirmDialog confirmDialog = new ConfirmDialog(this, false);
            confirmDialog.setContent("温馨提示", "午间服务用车为固定租用时长，不支持续租功能，请您合理安排好用车时间，" +
                    "给您带来的不便敬请谅解", "null", "确定");
            confirmDialog.show();
            isCombo = true;
        }
        return isCombo;
    }

    /**
     * 删除未支付订单信息
     */
    private void cancelRenewalOrder() {
        // Removes the unpaid renewal for orderId. The caller shows the loading dialog, and both
        // callbacks dismiss it.
        Map<String, String> map = new HashMap<>();
        map.put("orderId", orderId);
        ApiRequest.request(this, ApiUrls.removeNopaidUrl, map, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                loadingDialog.dismiss();
                ToastUtils.show(OrderDetailActivity.this, "续租订单已取消");
            }

            @Override
            public void onFailure(String errorCode, String msg) {
                loadingDialog.dismiss();
                if (!StringUtils.isEmpty(msg))
                    ToastUtils.show(OrderDetailActivity.this, msg);
            }
        });
    }

    //查询还车地点
    private void queryReturnStations() {
        // Fetches return stations for carId. The row stays disabled until a callback re-enables
        // it, so a second query cannot start meanwhile. The map opens with type 3 and the raw
        // response only when the response parses to at least one station.
        Map<String, String> params = new HashMap<>();
        params.put("carId", orderDetail.carId);

        String url = ApiUrls.returnStationsUrl;
        loadingDialog.show();
        returnCarLocLayout.setEnabled(false);
        ApiRequest.request(this, url, params, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                loadingDialog.dismiss();
                returnCarLocLayout.setEnabled(true);
                if (!StringUtils.isEmpty(response)) {
                    List<StationListBean> stationList = JsonUtils.fromJsonArray(response, StationListBean[].class);
                    //如果没有返回的网点就不进行跳转
                    if (stationList != null && stationList.size() > 0) {
                        Bundle b = new Bundle();
                        b.putString("type", "3");
                        b.putString("data", response);
                        b.putString("orderId", orderId);
                        b.putString("returnCarStationAddr", orderDetail.returnCarStationAddress);

                        openActivity(CarOrStationLocActivity2.class, b);
                    }

                }
            }

            @Override
            public void onFailure(String errorCode, String msg) {
                returnCarLocLayout.setEnabled(true);
                loadingDialog.dismiss();
                if (!StringUtils.isEmpty(msg))
                    ToastUtils.show(OrderDetailActivity.this, msg);
            }
        });
    }

    @Override
    public void onBackPressed() {
        //通知刷新订单数据
        EventBus.getDefault().post(new FromOrderDetailsEvent());

        // FromOrderDetailsEvent is posted first, so the list refreshes on both routes. With
        // isClear set, the order list is opened with isClear instead of the default back
        // behaviour.
        if (isClear) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isClear", true);
            openActivity(this, OrdersManageActivity.class, bundle);
        } else {
            super.onBackPressed();
        }
    }

    private void onCancelClicked() {
        // Status 0: non-combo orders go to the reason picker, and combo orders go to the warning
        // dialog and a cancel without a reason upload. Other statuses first fetch the cancellation
        // fee in checkCancelFee.
        if ("0".equals(orderDetail.status)) {
            if ("0".equals(orderDetail.isComboOrder)) {
                fetchCancelReasons();
            } else {
                orderWarnDialog.setOnButtonClickListener(new ConfirmDialog.DeviceCheckListener() {
                    @Override
                    public void onLeftClick() {
                    }

                    @Override
                    public void onRightClick() {
                        shouldNotifyCancel = false;
                        cancelOrder();
                    }
                });
                orderWarnDialog.show();
            }
        } else {
            checkCancelFee(orderDetail.orderId);
        }
    }

    /**
     * Loads reason tags (type 1) for the order and appends an other-reason entry, so the list
     * always has at least one item and its last index means free text. For example, three server
     * tags give four rows, and index 3 reads the text box.
     */
    private void fetchCancelReasons() {
        String url = ApiUrls.findAppraisedTagUrl;
        Map<String, String> params = new HashMap<>();
        params.put("type", "1");
        params.put("orderId", orderDetail.orderId);

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                loadingDialog.dismiss();
                Gson gson = new Gson();
                // Gson maps the response array to EvaluateBean, and only content is used.
                List<EvaluateBean> evaluateList = gson.fromJson(response, new TypeToken<ArrayList<EvaluateBean>>() {
                }.getType());
                AppLog.debug("evaluates", evaluateList.toString());
                List<String> list = new ArrayList<>();
                for (int i = 0; i < evaluateList.size(); i++) {
                    list.add(evaluateList.get(i).content);
                }
                list.add("其他原因");
                showCancelReasons(list);
            }

            @Override
            public void onFailure(String errorCode, String msg) {
                loadingDialog.dismiss();
                ToastUtils.show(OrderDetailActivity.this, errorCode + ":" + msg);
            }

            @Override
            public void onErrorMessage(String msg) {
                loadingDialog.dismiss();
                ToastUtils.show(OrderDetailActivity.this, msg);
            }

            @Override
            public void onError(VolleyError error) {
                loadingDialog.dismiss();
                ToastUtils.show(OrderDetailActivity.this, "网络连接超时，请重试");
            }
        };

        loadingDialog.show();
        ApiRequest.request(this, url, params, callback);
    }

    /**
     * Builds the reason dialog. The warning shows for status 0 only. The free-text box starts
     * visible only when the other-reason entry is the only row, and it is limited to 100
     * characters. Confirming takes the text box for the last index or the list entry otherwise,
     * then cancels the order.
     */
    private void showCancelReasons(final List<String> reasonList) {
        RelativeLayout cancelReasonLayout = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.dialog_cancel_reasons, null);
        cancelReasonsDialog = new Dialog(this, R.style.ReasonsDialog);
        cancelReasonsDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        // The dialog is shown before its content is set. All findViewById calls come after
        // setContentView, so they search the inflated reason layout.
        cancelReasonsDialog.show();
        cancelReasonsDialog.getWindow().setContentView(cancelReasonLayout);
        TextView warningText = (TextView) cancelReasonsDialog.findViewById(R.id.tv_warning);
        if ("0".equals(orderDetail.status)) {
            warningText.setVisibility(View.VISIBLE);
        } else {
            warningText.setVisibility(View.GONE);
        }
        final EditText othersEdit = (EditText) cancelReasonsDialog.findViewById(R.id.et_others);
        if (reasonList.size() == 1) {
            othersEdit.setVisibility(View.VISIBLE);
        }
        othersEdit.setFilters(StringUtils.lengthFilters(this, 100));
        ((RelativeLayout) cancelReasonsDialog.findViewById(R.id.rl_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelReasonsDialog.dismiss();
            }
        });
        ((RelativeLayout) cancelReasonsDialog.findViewById(R.id.rl_sure)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelReasonsDialog.dismiss();
                if (checkedIndex == reasonList.size() - 1) {
                    cancelReason = othersEdit.getText().toString();
                } else {
                    cancelReason = reasonList.get(checkedIndex);
                }
                cancelOrder();
            }
        });
        String[] reasonStrings = reasonList.toArray(new String[reasonList.size()]);
        final ReasonListAdapter reasonsAdapter = new ReasonListAdapter(this, reasonStrings);
        final ListView reasonListView = (ListView) cancelReasonsDialog.findViewById(R.id.lv_reasons);
        // Checks the tapped row's box and clears the boxes of the other visible rows. It then
        // shows the text box only for the last row, hides the keyboard and records the index.
        reasonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ((CheckBox) view.findViewById(R.id.cb_yes_not)).setChecked(true);
                // Only the rows on screen have views; a row scrolled in later is bound unchecked
                // by the adapter unless it is the list's checked one.
                for (int j = 0; j < reasonListView.getChildCount(); j++) {
                    if (reasonListView.getChildAt(j) != view) {
                        ((CheckBox) reasonListView.getChildAt(j).findViewById(R.id.cb_yes_not)).setChecked(false);
                    }
                }
                if (position == reasonsAdapter.getCount() - 1) {
                    othersEdit.setVisibility(View.VISIBLE);
                    hideKeyboard(othersEdit);
                } else {
                    othersEdit.setVisibility(View.GONE);
                    hideKeyboard(othersEdit);
                }
                checkedIndex = position;
            }
        });

        reasonListView.setAdapter(reasonsAdapter);
        // Single choice mode is set after the adapter. checkedIndex, not the ListView's checked
        // position, decides which reason is used.
        reasonListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    /**
     * Hides the soft keyboard using the EditText's window token.
     */
    private void hideKeyboard(EditText edit) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }


    private void confirmCancelOrder() {
        // Store-order cancel: the warning dialog's right button runs clearCurrentOrder.
        orderWarnDialog.setOnButtonClickListener(new ConfirmDialog.DeviceCheckListener() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {
                clearCurrentOrder();
            }
        });
        orderWarnDialog.show();
    }


    /**
     * Asks the server for the fee to cancel orderId; the parameter shadows the field. A non-empty
     * money builds a new cancelDialog quoting it. Continuing cancels combo orders directly without
     * a reason upload and sends non-combo orders to the reason picker. Failures show a dialog only
     * for ec00095.
     */
    private void checkCancelFee(String orderId) {
        Map<String, String> map = new HashMap<>();
        map.put("orderId", orderId);
        loadingDialog.show();
        ApiRequest.request(this, ApiUrls.liquidatedDamageUrl, map, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                loadingDialog.dismiss();
                AppLog.debug(TAG, response);
                try {
                    JSONObject obj = new JSONObject(response);
                    String money = obj.optString("money");

                    if (!StringUtils.isEmpty(money)) {
                        // For example, money 50 replaces xxx, so the message quotes 50.
                        String content = "取消订单需缴纳xxx元，您是否确定当前订单取消？".replace("xxx", money);
                        cancelDialog = new ConfirmDialog(OrderDetailActivity.this, false);
                        cancelDialog.setup("取消订单", content, "放弃", "继续", new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                cancelDialog.dismiss();
                            }
                        }, new ConfirmDialog.CancelListener() {
                            @Override
                            public void onCancel() {
                                cancelDialog.dismiss();
                                // An isComboOrder value other than 1 or 0 only closes the dialog.
                                if (orderDetail.isComboOrder.equals("1")) {
                                    shouldNotifyCancel = false;
                                    cancelOrder();
                                } else if (orderDetail.isComboOrder.equals("0")) {
                                    fetchCancelReasons();
                                }

                            }
                        });
                        cancelDialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String errorCode, String msg) {
                loadingDialog.dismiss();
                if (errorCode.equals("ec00095")) {
                    final ConfirmDialog dialog = new ConfirmDialog(OrderDetailActivity.this, false);
                    dialog.setup("温馨提示", msg, "确定", null, new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            dialog.dismiss();
                        }
                    }, null);
                    dialog.show();
                }
            }
        });
    }

    //更新当前订单号
    public void onEventMainThread(String newOrderId) {
        // EventBus delivers posted String events to this method on the main thread. A non-empty
        // one replaces orderId for the next request; the screen is not reloaded here.
        if (!StringUtils.isEmpty(newOrderId)) {
            orderId = newOrderId;
        }
    }


    @Override
    protected void onDestroy() {
        // Balances the register call in initAll.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Turns the gap between two dates into days, hours and minutes, rounding any part minute up.
     * Example: 1 day 2 h 30 min 10 s is 95410000 ms; 1590 whole minutes plus 1 for the remainder
     * give 1591, which splits into 31 minutes, 2 hours and 1 day. Null dates, a negative gap or a
     * zero gap give 0分钟.
     */
    public static String formatDuration(Date start, Date end) {
        String duration = null;
        if (start != null && end != null) {
            long gap = end.getTime() - start.getTime();
            if (gap >= 0) {
                long remaining = gap / (60 * 1000);
                // Any leftover milliseconds count as one more minute, so a 10-second gap shows one
                // minute.
                remaining += gap % (60 * 1000) > 0 ? 1 : 0;
                long minutes = remaining % 60;
                remaining /= 60;

                long hours = remaining % 24;
                remaining /= 24;

                long days = remaining;

                //拼接
                StringBuilder builder = new StringBuilder();
                if (days > 0) builder.append(days).append("天");
                if (hours > 0) builder.append(hours).append("小时");
                if (minutes > 0) builder.append(minutes).append("分钟");

                // All three units are zero only for a zero gap, since any positive gap rounds up
                // to at least one minute.
                if (days == 0 && hours == 0 && minutes == 0) {
                    builder.append("0分钟");
                }
                duration = builder.toString();
            }
        }
        return StringUtils.isEmpty(duration) ? "0分钟" : duration;
    }


    //item设定显示项目
    public void setupTimetableItem(OrderItemHolder orderItemHolder) {
        // Timetable look for addPriceSections: price and times visible, totals and extras hidden.
        // The arrow is shrunk to zero width and zero margin so it takes no space.
        orderItemHolder.shrinkLayout.setVisibility(View.VISIBLE);
        orderItemHolder.priceText.setVisibility(View.VISIBLE);
        orderItemHolder.shrinkIcon.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) orderItemHolder.shrinkIcon.getLayoutParams();
        params.width = 0;
        params.rightMargin = 0;
        orderItemHolder.shrinkIcon.setLayoutParams(params);
        // Clears any leftover arrow rotation from earlier use.
        rotateArrow(orderItemHolder.shrinkIcon, false);
        orderItemHolder.sofmpAndDepositLayout.setVisibility(View.GONE);
        orderItemHolder.sumPriceText.setVisibility(View.GONE);
        orderItemHolder.sumPriceCommentText.setVisibility(View.GONE);
        orderItemHolder.timetableLayout.setVisibility(View.VISIBLE);
        orderItemHolder.journeyDistanceLayout.setVisibility(View.GONE);
        orderItemHolder.realUsedTimeLayout.setVisibility(View.GONE);
        orderItemHolder.dashedDeadline1.setVisibility(View.GONE);
        orderItemHolder.dashedDeadline2.setVisibility(View.GONE);
        orderItemHolder.dashedDeadline3.setVisibility(View.GONE);
        orderItemHolder.dashedDeadline4.setVisibility(View.GONE);
        orderItemHolder.deadlineAboveExpandable.setVisibility(View.VISIBLE);
        orderItemHolder.arrearsContainer.setVisibility(View.GONE);

    }

    /**
     * Titleless look for standalone blocks. Only the expandable fee rows remain; the title, price,
     * timetable and dividers are hidden.
     */
    public void hideItemDetails(OrderItemHolder orderItemHolder) {
        orderItemHolder.shrinkLayout.setVisibility(View.VISIBLE);
        orderItemHolder.priceText.setVisibility(View.GONE);
        orderItemHolder.shrinkIcon.setVisibility(View.INVISIBLE);
        orderItemHolder.sofmpAndDepositLayout.setVisibility(View.GONE);
        orderItemHolder.sumPriceText.setVisibility(View.GONE);
        orderItemHolder.sumPriceCommentText.setVisibility(View.GONE);
        orderItemHolder.timetableLayout.setVisibility(View.GONE);
        orderItemHolder.journeyDistanceLayout.setVisibility(View.GONE);
        orderItemHolder.realUsedTimeLayout.setVisibility(View.GONE);
        orderItemHolder.titleLayout.setVisibility(View.GONE);
        orderItemHolder.dashedDeadline1.setVisibility(View.GONE);
        orderItemHolder.dashedDeadline2.setVisibility(View.GONE);
        orderItemHolder.dashedDeadline3.setVisibility(View.GONE);
        orderItemHolder.dashedDeadline4.setVisibility(View.GONE);
        orderItemHolder.deadlineAboveExpandable.setVisibility(View.GONE);
    }

    /**
     * Type 4 shows only the price and fee rows. Type 5 is the total, with the sum texts, the
     * deposit block and the lower divider shown and the arrow rotated open. Any other type gets
     * the full timetable with distance, usage time and dividers.
     */
    public void setupItemByType(OrderItemHolder orderItemHolder, int type) {
        // The extra-fee container is hidden for every type, and addArrearsItems may show it
        // afterwards.
        orderItemHolder.arrearsContainer.setVisibility(View.GONE);
        if (type == 4) {
            orderItemHolder.shrinkLayout.setVisibility(View.VISIBLE);
            rotateArrow(orderItemHolder.shrinkIcon, false);
            orderItemHolder.sofmpAndDepositLayout.setVisibility(View.GONE);
            orderItemHolder.sumPriceText.setVisibility(View.GONE);
            orderItemHolder.sumPriceCommentText.setVisibility(View.GONE);
            orderItemHolder.priceText.setVisibility(View.VISIBLE);
            orderItemHolder.timetableLayout.setVisibility(View.GONE);
            orderItemHolder.journeyDistanceLayout.setVisibility(View.GONE);
            orderItemHolder.realUsedTimeLayout.setVisibility(View.GONE);
            orderItemHolder.dashedDeadline2.setVisibility(View.GONE);
            orderItemHolder.dashedDeadline3.setVisibility(View.GONE);
            orderItemHolder.dashedDeadline4.setVisibility(View.GONE);
            orderItemHolder.deadlineAboveExpandable.setVisibility(View.GONE);

        } else if (type == 5) {
            orderItemHolder.shrinkLayout.setVisibility(View.VISIBLE);
            // Rotated open because expandDelayed expands the total section shortly afterwards.
            rotateArrow(orderItemHolder.shrinkIcon, true);
            orderItemHolder.sofmpAndDepositLayout.setVisibility(View.VISIBLE);
            orderItemHolder.sumPriceText.setVisibility(View.VISIBLE);
            orderItemHolder.sumPriceCommentText.setVisibility(View.VISIBLE);
            orderItemHolder.priceText.setVisibility(View.GONE);
            orderItemHolder.timetableLayout.setVisibility(View.GONE);
            orderItemHolder.journeyDistanceLayout.setVisibility(View.GONE);
            orderItemHolder.realUsedTimeLayout.setVisibility(View.GONE);
            orderItemHolder.dashedDeadline1.setVisibility(View.GONE);
            orderItemHolder.dashedDeadline2.setVisibility(View.GONE);
            orderItemHolder.dashedDeadline3.setVisibility(View.GONE);
            orderItemHolder.dashedDeadline4.setVisibility(View.VISIBLE);
            orderItemHolder.deadlineAboveExpandable.setVisibility(View.GONE);
        } else {
            orderItemHolder.shrinkLayout.setVisibility(View.VISIBLE);
            rotateArrow(orderItemHolder.shrinkIcon, false);
            orderItemHolder.sofmpAndDepositLayout.setVisibility(View.GONE);
            orderItemHolder.sumPriceText.setVisibility(View.GONE);
            orderItemHolder.sumPriceCommentText.setVisibility(View.GONE);
            orderItemHolder.priceText.setVisibility(View.VISIBLE);
            orderItemHolder.timetableLayout.setVisibility(View.VISIBLE);
            orderItemHolder.journeyDistanceLayout.setVisibility(View.VISIBLE);
            orderItemHolder.realUsedTimeLayout.setVisibility(View.VISIBLE);
            orderItemHolder.dashedDeadline2.setVisibility(View.VISIBLE);
            orderItemHolder.dashedDeadline3.setVisibility(View.VISIBLE);
            orderItemHolder.dashedDeadline4.setVisibility(View.VISIBLE);
            orderItemHolder.deadlineAboveExpandable.setVisibility(View.VISIBLE);
        }
    }

    public void toggleItem(OrderItemHolder orderItemHolder, boolean expand) {
        // hideAbove is false, so the divider above shows only while the section is collapsed.
        toggleItemExpand(orderItemHolder, expand, false);
    }

    /**
     * 切换item的展开状态
     *
     * @param hideAbove 是否始终隐藏展开区上方的分割线
     */
    public void toggleItemExpand(OrderItemHolder orderItemHolder, boolean expand, boolean hideAbove) {
        // The lower dashed divider follows the expanded state.
        if (expand) {
            orderItemHolder.shrinkLayout.expand();
            orderItemHolder.dashedDeadline4.setVisibility(View.VISIBLE);
        } else {
            orderItemHolder.shrinkLayout.collapse();
            orderItemHolder.dashedDeadline4.setVisibility(View.GONE);
        }

        // With hideAbove true, the upper divider is hidden whether expanding or collapsing.
        if (!hideAbove) {
            if (expand) {
                orderItemHolder.deadlineAboveExpandable.setVisibility(View.GONE);
            } else {
                orderItemHolder.deadlineAboveExpandable.setVisibility(View.VISIBLE);
            }
        } else {
            orderItemHolder.deadlineAboveExpandable.setVisibility(View.GONE);
        }
    }


    //显示欠费项
    private void addArrearsItems(OrderItemHolder totalFeeHolder) {
        // Lists every extra fee, paid or not, under the total section; with no fees the container
        // is hidden.
        if (orderDetail.extrafees != null && orderDetail.extrafees.size() > 0) { //添加欠费支付的项目
            totalFeeHolder.arrearsContainer.setVisibility(View.VISIBLE);
            for (int k = 0; k < orderDetail.extrafees.size(); k++) {
                View arrear = View.inflate(this, R.layout.layout_item_arrears, null);
                ArrearsHolder arrearsHolder = new ArrearsHolder();
                //加到总项目下边
                totalFeeHolder.arrearsContainer.addView(arrear);
                bindArrearsViews(arrearsHolder, arrear);
                fillArrearsItem(arrearsHolder, orderDetail.extrafees.get(k));
            }
        } else {
            totalFeeHolder.arrearsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 判断金额是否为空或不大于0
     */
    public static boolean isZeroAmount(String price) {
        Double amount = StringUtils.toDouble(price);
        return amount == null || amount <= 0;
    }


}
