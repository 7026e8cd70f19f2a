/*
 * Drives the balance recharge screen: it loads coupons, fills in the amount and description for a
 * chosen recharge option, and runs a two-step payment. startPayment first submits the recharge
 * with the account type. Only when that succeeds does it ask the server for an Alipay order string
 * or a UnionPay transaction number and hand it to the matching SDK. Alipay runs on a worker thread
 * and reports back through PayHandler, which either shows success or asks the view to query the
 * payment status a second later. All results go to the BalanceContract view, and payWithAlipay and
 * the handler share the paySucceeded flag.
 */
package cn.zaldarix.app.activity.balance;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import lib.common.utils.AppLog;
import lib.common.utils.JsonUtils;
import lib.common.utils.StringUtils;

import cn.zaldarix.app.ApiUrls;
import cn.zaldarix.app.pay.PayResult;
import cn.zaldarix.app.bean.CouponBean;
import cn.zaldarix.app.bean.RechargeTypeBean;
import cn.zaldarix.app.bean.UnionBean;
import cn.zaldarix.app.manager.mvpbase.MvpBaseActivity;
import cn.zaldarix.app.net.ResponseCallback;
import cn.zaldarix.app.service.proxy.RentalServiceProxy;

import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.unionpay.UPPayAssistEx;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * BalancePresenter 只做逻辑处理
 */
public class BalancePresenter implements BalanceContract.PresenterContract {

    /**
     * Both payment SDK calls cast this to MvpBaseActivity, so it must be that activity and not an
     * application context.
     */
    private Context context;
    private BalanceContract.BalanceView view;
    private RentalServiceProxy paymentApi;
    //是否支付宝支付成功
    private boolean paySucceeded = false;
    //银联支付
    private final String unionPayMode = ApiUrls.channelCode;
    /**
     * Created in the constructor with no looper argument, so its messages run on the constructing
     * thread's looper; the Alipay worker thread posts its result here to get back onto that
     * thread.
     */
    private final PayHandler handler;//因为支付宝需要

    /**
     * Registers itself with the view before the network proxy exists, so the view must not trigger
     * any load from inside setPresenter.
     */
    public BalancePresenter(Context context, BalanceContract.BalanceView view) {
        handler = new PayHandler(this);
        this.context = context;
        this.view = view;
        view.setPresenter(this);
        this.paymentApi = new RentalServiceProxy();
    }

    @Override
    public void loadCoupons() {
        //查询优惠券
        paymentApi.queryCoupons(context, new ResponseCallback() {
            @Override
            public void onSuccess(String jsonStr) {
                CouponBean couponBean = JsonUtils.fromJson(jsonStr, CouponBean.class);
                view.showCoupons(couponBean);
            }

            @Override
            public void onFailure(String status, String message) {
                if (!StringUtils.isEmpty(message)) {
                    view.showMessage(message);
                }
            }

            // Network errors leave the coupon display unchanged and show no message.
            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    @Override
    public void selectRechargeType(List<RechargeTypeBean> datas, int position) {
        // A null or empty list does nothing; position is not range-checked, so it must be a valid
        // index into datas.
        if (datas != null && datas.size() > 0) {
            RechargeTypeBean bean = datas.get(position);
            if (bean != null) {
                view.showMoney(bean.money);
                view.showDescription(bean.description);
            }
        }
    }

    @Override
    public void startPayment(int accountType, String money) {
        submitPayment(accountType, money);

    }


    /**
     * 提交订单接口，可能调用支付宝接口，可能调银联，可能直接显示充值成功
     *
     * @param accountType
     * @param money
     */
    private void submitPayment(final int accountType, final String money) {
        // The server receives only the account type here; money is carried in the final parameter
        // to the order request that follows.
        Map<String, String> params = new HashMap<>();
        params.put("accountType", accountType + "");
        view.showLoading();
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(String jsonStr) {
                // An empty body is the only case where the spinner is hidden here; for types 1 and
                // 2 the follow-up request shows and hides its own spinner.
                if (StringUtils.isEmpty(jsonStr)) {
                    view.hideLoading();
                }
                // 1: 支付宝, 2: 银联, 6: 直接充值成功
                if (accountType == 1) {
                    requestAlipayOrder(money);
                } else if (accountType == 2) {
                    requestUnionPayOrder(money);
                } else if (accountType == 6) {
                    view.showRechargeSuccess();
                }
            }

            @Override
            public void onFailure(String status, String message) {
                // Every failure path hides the spinner before any message, so a failed submit does
                // not leave the loading state on.
                view.hideLoading();
                if (!StringUtils.isEmpty(message)) {
                    view.showMessage(message);
                }
            }

            @Override
            public void onError(VolleyError error) {
                view.hideLoading();
            }
        };
        paymentApi.submitRecharge(context, params, callback);
    }

    //订阅，生产支付宝订单
    private void requestAlipayOrder(String money) {
        // The amount goes to the server exactly as the caller's string, with no parsing or
        // formatting.
        Map<String, String> params = new HashMap<>();
        params.put("money", money);//充值的钱
        view.showLoading();
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(String jsonStr) {
                view.hideLoading();
                // A non-empty body is treated as the complete Alipay order string and passed
                // unchanged to PayTask.
                if (!StringUtils.isEmpty(jsonStr)) {
                    payWithAlipay(jsonStr);
                }
            }

            @Override
            public void onFailure(String status, String message) {
                view.hideLoading();
                if (!StringUtils.isEmpty(message)) {
                    view.showMessage(message);
                }
            }

            @Override
            public void onError(VolleyError error) {
                view.hideLoading();
            }
        };
        paymentApi.createAlipayOrder(context, params, callback);
    }


    //订阅，生产银联订单号
    private void requestUnionPayOrder(String money) {
        Map<String, String> params = new HashMap<>();
        params.put("money", money);
        view.showLoading();
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(String jsonStr) {
                view.hideLoading();
                if (!StringUtils.isEmpty(jsonStr)) {
                    // The response must parse to a UnionBean whose tn is the transaction number
                    // that UPPayAssistEx.startPay consumes; mode always comes from
                    // ApiUrls.channelCode.
                    UnionBean bean = JsonUtils.fromJson(jsonStr, UnionBean.class);
                    startUnionPay(bean.tn, unionPayMode);
                }
            }

            @Override
            public void onFailure(String status, String message) {
                view.hideLoading();
                if (!StringUtils.isEmpty(message)) {
                    view.showMessage(message);
                } else {
                    // Unlike the Alipay order request, UnionPay failures always show a message,
                    // falling back to fixed text when the server sends none.
                    view.showMessage("支付失败");
                }
            }

            @Override
            public void onError(VolleyError error) {
                view.hideLoading();
                view.showMessage("支付失败");
            }
        };
        paymentApi.requestUnionOrder(context, params, callback);
    }


    /**
     * 开起银联的支付
     */
    public void startUnionPay(String tn, String mode) {
        // Only a return of 2 or -1 leads to the install prompt; any other value leaves the SDK to
        // carry on with the payment.
        int ret = UPPayAssistEx.startPay((MvpBaseActivity) context, null, null, tn, mode);
        if (ret == 2 || ret == -1) {
            // 需要重新安装控件
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("提示");
            builder.setMessage("完成购买需要安装银联支付控件，是否安装？");

            // The confirm text is on the negative button and the cancel text on the positive one;
            // only the confirm button starts the plugin install.
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UPPayAssistEx.installUPPayPlugin(context);
                    dialog.dismiss();
                }
            });

            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }


    /**
     * The class is static, so it holds no implicit reference to the presenter and reaches it only
     * through a SoftReference; messages that arrive after the presenter is collected are dropped.
     */
    private static class PayHandler extends Handler {
        private SoftReference<BalancePresenter> presenterRef;

        public PayHandler(BalancePresenter presenter) {
            presenterRef = new SoftReference<BalancePresenter>(presenter);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BalancePresenter presenter = presenterRef.get();
            if (presenter != null) {
                switch (msg.what) {
                    // Message 1 carries the raw Alipay result string from payWithAlipay; a null
                    // obj means the SDK returned nothing.
                    case 1:
                        if (msg.obj == null) {
                            presenter.view.showMessage("支付失败,请稍后重试");
                        } else {
                            PayResult payResult = new PayResult(msg.obj.toString());
                            payResult.parse();
                            // A status containing 6001 is not reported as failure; like any other
                            // unconfirmed result, it schedules message 100 one second later
                            // instead.
                            if (!StringUtils.isEmpty(payResult.resultStatus) && payResult.resultStatus.contains("6001")) {
                                AppLog.info("BalancePresenter", "payResult.resultStatus.contains(\"6001\") or payResult.resultStatus is null or empty");
                                presenter.handler.sendEmptyMessageDelayed(100, 1000);
                            } else if (payResult.success) {
                                // Success is shown only when parsing succeeded and the status
                                // parses to exactly 9000, e.g. "9000" gives 9000.0 and sets the
                                // flag, while "8000" leaves it false and queues the delayed status
                                // query.
                                if (StringUtils.toDouble(payResult.resultStatus) == 9000) {
                                    presenter.paySucceeded = true;
                                }
                                // payWithAlipay reset this flag to false, so it reflects only the
                                // current payment.
                                if (presenter.paySucceeded) {
                                    presenter.view.showPaySuccess();
                                } else {
                                    presenter.handler.sendEmptyMessageDelayed(100, 1000);
                                }
                            } else {
                                presenter.handler.sendEmptyMessageDelayed(100, 1000);
                            }

                        }
                        break;
                    // Message 100 hands the final answer to the view, which queries the payment
                    // status itself.
                    case 100:
                        presenter.view.queryPayStatus();
                        break;
                    default:
                        break;
                }
            }
        }
    }


    /**
     * 支付宝支付
     *
     * @param orderInfo
     */
    private void payWithAlipay(final String orderInfo) {
        // Cleared before every attempt so that an earlier success cannot make the handler report
        // this payment as paid.
        paySucceeded = false;
        try {
            // pay returns its result synchronously, so it runs on a new thread and the result is
            // sent back through handler.
            Thread payThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {

                        PayTask alipay = new PayTask((MvpBaseActivity) context);
                        String version = alipay.getVersion();
                        AppLog.info("BalancePresenter", "version---------" + version);

                        String result = alipay.pay(orderInfo, true);
                        // hideLoading is called directly from the worker thread here, not through
                        // handler.
                        view.hideLoading();
                        AppLog.info("BalancePresenter", "》》》》》》》》》》》》  " + result);
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = result;
                        // Routed to case 1 of PayHandler on the handler's looper, where the result
                        // is parsed.
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        view.hideLoading();
                        // An exception from the SDK becomes a generic failure message, posted to
                        // the handler's thread to reach the view.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                view.showMessage("支付失败");
                            }
                        });
                    }
                }
            });
            payThread.start();
        } catch (Exception e) {
            // Covers failures in creating or starting the thread itself, before any SDK call.
            view.hideLoading();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    view.showMessage("支付失败");
                }
            });
            e.printStackTrace();
        }

    }


}
