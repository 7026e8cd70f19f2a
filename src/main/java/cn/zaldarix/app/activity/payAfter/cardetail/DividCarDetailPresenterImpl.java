/*
 * Drives the car-detail screen: it loads a car's details, loads return stations and submits an
 * order through a CarService, turning each asynchronous callback into calls on the screen
 * interface held in view. Each request first shows a loading indicator, and every callback path
 * hides it again. The constructor registers this object with the screen through setPresenter, so
 * it must exist before the screen calls any load or submit method. Business failures on order
 * creation go to handleOrderError, which maps server error codes to confirm dialogs that route to
 * other screens.
 */
package cn.zaldarix.app.activity.payAfter.cardetail;

import android.content.Context;
import android.os.Bundle;

import lib.common.utils.SpUtils;
import lib.common.utils.StringUtils;
import lib.common.utils.JsonUtils;

import cn.zaldarix.app.service.CarService;
import cn.zaldarix.app.activity.order.OrdersManageActivity;
import cn.zaldarix.app.activity.order.VehicleControlActivity2;
import cn.zaldarix.app.activity.person.BailActivity;
import cn.zaldarix.app.activity.person.mimeCenter.MimeActivity;
import cn.zaldarix.app.bean.DividCarDetailBean2;
import cn.zaldarix.app.bean.DividOrderBean;
import cn.zaldarix.app.bean.StationListBean;
import cn.zaldarix.app.net.ResponseCallback;
import cn.zaldarix.app.service.proxy.CarServiceProxy;
import cn.zaldarix.app.tools.ConfirmDialog;
import cn.zaldarix.app.tools.ImageUtil;

import com.android.volley.VolleyError;

import java.util.List;
import java.util.Map;

public class DividCarDetailPresenterImpl implements DividCarDetailContract.DividCarDetailView {

    private Context context;
    /**
     * The screen side, typed as DividCarDetailPresenter per the contract; all UI output goes
     * through it.
     */
    private DividCarDetailContract.DividCarDetailPresenter view;
    /**
     * A new CarServiceProxy per instance, created in the constructor.
     */
    private CarService model;

    public DividCarDetailPresenterImpl(Context context, DividCarDetailContract.DividCarDetailPresenter view) {
        this.context = context;
        this.view = view;
        // Registration happens inside the constructor, so the screen holds this object as soon as
        // it is built.
        this.view.setPresenter(this);
        model = new CarServiceProxy();
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void loadCarDetail(String carId, String businessType) {
        //显示加载框
        view.showLoading("详情加载中...");
        // businessType is forwarded as is; the callback runs later, so the loader shown above
        // stays up until one of the three callbacks hides it.
        model.queryByCarAndType(carId, businessType, new ResponseCallback() {

            @Override
            public void onSuccess(String json) {
                view.hideLoading();
                // Success clears any retry button left by an earlier failure before the body is
                // checked.
                view.showRetry(false);
                // An empty body and a body that parses to null both end in the same
                // network-unavailable message.
                if (!StringUtils.isEmpty(json)) {
                    final DividCarDetailBean2 bean = JsonUtils.fromJson(json,
                            DividCarDetailBean2.class);
                    if (bean != null) {
                        view.showCarDetail(bean);
                    } else {
                        view.showMessage("网络连接不可用，请稍后重试！");
                    }
                } else {
                    view.showMessage("网络连接不可用，请稍后重试！");
                }
            }

            @Override
            public void onFailure(String errorCode, String msg) {
                view.hideLoading();
                // Only these five codes show the retry button; any other failure code just hides
                // the loader and shows nothing, and msg is ignored.
                if ("-3".equals(errorCode)
                        || "-1".equals(errorCode)
                        || "-2".equals(errorCode)
                        || "-5".equals(errorCode)
                        || "-4".equals(errorCode)) {
                    //显示刷新按钮
                    view.showRetry(true);
                }
            }

            @Override
            public void onError(VolleyError error) {
                view.hideLoading();
                view.showMessage("网络连接不可用，请稍后重试！");
                // Unlike a failure, a transport error also replaces the title with fixed
                // placeholder text.
                view.showTitle("未知");
            }
        });
    }

    @Override
    public void loadReturnStations(String carId) {
        view.showLoading("获取还车网点信息...");
        model.queryReturnStations(carId, new ResponseCallback() {

            @Override
            public void onSuccess(String json) {
                // The list is parsed only to check that it is non-empty; the raw json, not the
                // parsed list, goes to showStationList. A null or empty list shows nothing.
                if (!StringUtils.isEmpty(json)) {
                    List<StationListBean> list = JsonUtils.fromJsonArray(json,
                            StationListBean[].class);
                    if (list != null && list.size() > 0) {
                        view.showStationList(json);
                    }
                }
                // Hides the loader after the list is shown, on every success path, including empty
                // ones.
                view.hideLoading();
            }

            @Override
            public void onFailure(String errorCode, String msg) {
                view.hideLoading();
                // Failure here shows the server message only when present, and never shows a retry
                // button.
                if (!StringUtils.isEmpty(msg)) {
                    view.showMessage(msg);
                }
            }

            @Override
            public void onError(VolleyError error) {
                view.hideLoading();
                view.showMessage("网络连接不可用，请稍后重试！");
            }
        });

    }

    /**
     * 提交订单
     */
    @Override
    public void submitOrder() {
        // A logged-in user is detected only by a non-empty stored value under login_user; the
        // empty default counts as logged out.
        String loginUser = SpUtils.getString(context,
                "login_user", "");
        if (StringUtils.isEmpty(loginUser)) {
            // With no user, no request is made and the screen's params are never read.
            view.gotoLogin();
        } else {
            // Parameters come from the screen at call time, so they reflect whatever it holds when
            // the order is submitted.
            Map<String, String> params = view.getParams();
            createOrder(params);
        }
    }

    /**
     * 创建订单, 提交请求
     */
    private void createOrder(Map<String, String> params) {
        view.showLoading("订单提交中...");
        model.createOrder(params,
                new ResponseCallback() {

                    @Override
                    public void onSuccess(final String json) {
                        view.hideLoading();
                        // These cache and stored-value steps run before the body is checked, so
                        // they happen even when the order response is empty.
                        ImageUtil.clearCache();
                        SpUtils.putString(context, "false", "false");
                        SpUtils.putString(context, "", "");
                        if (!StringUtils.isEmpty(json)) {
                            DividOrderBean bean = JsonUtils.fromJson(json,
                                    DividOrderBean.class);
                            if (bean != null) {
                                Bundle bundle = new Bundle();
                                // The new order id and the toOrderList flag go to
                                // VehicleControlActivity2; a null orderId is passed through as is.
                                bundle.putString("orderId", bean.orderId);
                                bundle.putBoolean("toOrderList", true);
                                view.jumpToActivity(1, VehicleControlActivity2.class, bundle);
                            } else {
                                view.showMessage("网络连接不可用，请稍后重试！");
                            }
                        } else {
                            view.showMessage("网络连接不可用，请稍后重试！");
                        }
                    }

                    @Override
                    public void onFailure(final String errorCode, final String msg) {
                        view.hideLoading();
                        // All business failures go here, and the loader is hidden first so it does
                        // not stay up behind the dialog.
                        handleOrderError(errorCode, msg);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        view.hideLoading();
                        view.showMessage("网络连接不可用，请稍后重试！");
                    }
                });
    }

    /**
     * Matches errorCode case-insensitively against the known codes in order, and the first match
     * wins. Each branch builds a ConfirmDialog on the screen's Activity, and each listener
     * dismisses its dialog before any navigation. Any other code shows msg in a one-button dialog,
     * or nothing at all when msg is empty. A null errorCode reaches that last branch, since
     * equalsIgnoreCase on a literal returns false for null.
     */
    private void handleOrderError(final String errorCode, final String msg) {
        if ("ec00040".equalsIgnoreCase(errorCode)) {
            // The dialog is final so the anonymous listeners can capture it and dismiss it
            // themselves.
            final ConfirmDialog dialog = new ConfirmDialog(view.getActivity(), false);
            dialog.setup("温馨提示", "您有尚未完结的订单,是否立即查看", "确认", "取消", new ConfirmDialog.ConfirmListener() {

                @Override
                public void onConfirm() {
                    dialog.dismiss();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isClear", true);
                    // The isClear extra goes to OrdersManageActivity in both the ec00040 and the
                    // ec00081 branches.
                    view.jumpToActivity(1, OrdersManageActivity.class, bundle);
                }
            }, new ConfirmDialog.CancelListener() {

                @Override
                public void onCancel() {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else if ("ec00081".equalsIgnoreCase(errorCode)) {
            final ConfirmDialog dialog = new ConfirmDialog(view.getActivity(), false);
            // This branch shows the server msg instead of fixed text and has a null cancel label
            // and listener.
            dialog.setup("温馨提示", msg, "确认", null, new ConfirmDialog.ConfirmListener() {

                @Override
                public void onConfirm() {
                    dialog.dismiss();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isClear", true);
                    view.jumpToActivity(1, OrdersManageActivity.class, bundle);
                }
            }, null);
            dialog.show();
        } else if ("ec00104".equalsIgnoreCase(errorCode)) {
            final ConfirmDialog dialog = new ConfirmDialog(view.getActivity(), false);
            dialog.setup("温馨提示", "您的账户尚未充值保证金，请先充值保证金。", "充值", "取消", new ConfirmDialog.ConfirmListener() {

                @Override
                public void onConfirm() {
                    dialog.dismiss();
                    // Navigates with type 0 and no extras; the screen receives the type value
                    // unchanged.
                    view.jumpToActivity(0, BailActivity.class, null);
                }
            }, new ConfirmDialog.CancelListener() {

                @Override
                public void onCancel() {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else if ("ec00026".equalsIgnoreCase(errorCode)) {
            final ConfirmDialog dialog = new ConfirmDialog(view.getActivity(), false);
            dialog.setup("温馨提示", "您的租客信息尚未审核，请先通过资质审核。", "确定", null,
                    new ConfirmDialog.ConfirmListener() {

                        @Override
                        public void onConfirm() {
                            dialog.dismiss();
                            //跳转到审核界面
                            view.jumpToActivity(0, MimeActivity.class, null);
                        }
                    }, null);
            dialog.show();
        } else if ("ec00028".equalsIgnoreCase(errorCode)) {
            final ConfirmDialog dialog = new ConfirmDialog(view.getActivity(), false);
            dialog.setup("温馨提示", "您的账户已被限制使用，请联系客服人员。", "确定", null,
                    new ConfirmDialog.ConfirmListener() {

                        @Override
                        public void onConfirm() {
                            dialog.dismiss();
                            // Confirm here navigates nowhere; the screen decides, through
                            // showAccountLocked, what a locked account leads to.
                            view.showAccountLocked();
                        }
                    }, null);
            dialog.show();
        } else if ("ec00118".equalsIgnoreCase(errorCode)) {
            final ConfirmDialog dialog = new ConfirmDialog(view.getActivity(), false);
            dialog.setup("温馨提示", msg, "充值", "认证", new ConfirmDialog.ConfirmListener() {

                @Override
                public void onConfirm() {
                    dialog.dismiss();
                    //跳转到充值界面
                    view.jumpToActivity(0, BailActivity.class, null);
                }
            }, new ConfirmDialog.CancelListener() {

                @Override
                public void onCancel() {
                    dialog.dismiss();
                    // Unlike the other branches, cancel here also navigates, to MimeActivity with
                    // type 1, while confirm goes to BailActivity with type 0.
                    view.jumpToActivity(1, MimeActivity.class, null);
                }
            });
            dialog.show();
        } else if ("ec00119".equalsIgnoreCase(errorCode)) {
            final ConfirmDialog dialog = new ConfirmDialog(view.getActivity(), false);
            dialog.setup("温馨提示", msg, "认证", "取消", new ConfirmDialog.ConfirmListener() {

                @Override
                public void onConfirm() {
                    dialog.dismiss();
                    //跳转到审核界面
                    view.jumpToActivity(1, MimeActivity.class, null);
                }
            }, new ConfirmDialog.CancelListener() {

                @Override
                public void onCancel() {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else if (!StringUtils.isEmpty(msg)) {
            final ConfirmDialog dialog = new ConfirmDialog(view.getActivity(), false);
            dialog.setup("温馨提示", msg, "确定", null, new ConfirmDialog.ConfirmListener() {

                        @Override
                        public void onConfirm() {
                            dialog.dismiss();
                        }
                    },
                    null);
            dialog.show();
        }
    }
}
