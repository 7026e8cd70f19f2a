/*
 * Personal center screen that shows the user's phone, verification state and avatar, and routes
 * menu taps to other screens. It is the view side of a presenter. onResume asks the presenter to
 * load user info, and the View2 methods below update the screen with user data, login state,
 * loading state and navigation. Handlers that need an account go through checkLogin, which treats
 * a held UserBean as signed in and otherwise opens login. setPresenter must be called before the
 * first onResume, and initView builds the dialogs that later calls use.
 */
package cn.zaldarix.app.activity.person.mimeCenter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lib.common.utils.LoadingDialog;
import lib.common.utils.StringUtils;
import lib.common.utils.ToastUtils;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.zaldarix.app.MyApplication;
import cn.zaldarix.app.activity.HomeActivity;
import cn.zaldarix.app.activity.WaitressActivity;
import cn.zaldarix.app.activity.login.ForgetPwdActivity;
import cn.zaldarix.app.activity.login.LoginActivity;
import cn.zaldarix.app.activity.login.RegistStepOneActivity;
import cn.zaldarix.app.activity.order.OrdersManageActivity;
import cn.zaldarix.app.activity.order.ViolationCenterActivity;
import cn.zaldarix.app.activity.person.AccountInfoActivity;
import cn.zaldarix.app.activity.person.CouponActivity;
import cn.zaldarix.app.activity.person.FeedbackActivity;
import cn.zaldarix.app.activity.person.ProfileActivity;
import cn.zaldarix.app.activity.person.helpCenter.HelpCenterActivity;
import cn.zaldarix.app.activity.zhima.ZhiMaActivity;
import cn.zaldarix.app.bean.UserBean;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.manager.mvpbase.MvpBaseFragment;
import cn.zaldarix.app.tools.AvatarLoader;
import cn.zaldarix.app.tools.ConfirmDialog;
import cn.zaldarix.app.tools.ToolbarHelper;
import cn.zaldarix.app.views.CircleImageViewPower;
import cn.zaldarix.app.views.ItemView;
import cn.zaldarix.biyuanzuche.R;

public class MimeFragment extends MvpBaseFragment implements MimeContract.View2 {
    @Bind(R.id.iv_head)
    CircleImageViewPower iv_head;
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.rl_head2)
    RelativeLayout rl_head2;
    @Bind(R.id.rl_head)
    RelativeLayout rl_head;
    @Bind(R.id.zhi_ma_rl)
    RelativeLayout zhi_ma_rl;
    @Bind(R.id.tv_phone)
    TextView tv_phone;
    @Bind(R.id.tv_auth)
    TextView tv_auth;
    @Bind(R.id.tv_menu)
    TextView tv_menu;
    @Bind(R.id.view_margintop)
    View view_margintop;
    @Bind(R.id.itemview_illegal_log)
    ItemView itemview_illegal_log;
    @Bind(R.id.itemview_feedback)
    ItemView itemview_feedback;
    @Bind(R.id.itemview_help_center)
    ItemView itemview_help_center;

    private LoadingDialog loadingDialog;
    private ConfirmDialog logoutDialog;
    private ConfirmDialog deviceDialog;


    private MimeContract.Presenter presenter;
    /**
     * Set by updateLoginState and used only to decide what tv_menu does; checkLogin does not read
     * it.
     */
    private boolean isLoggedIn;
    /**
     * Holds the last user passed to showUserInfo and stays null until then, which checkLogin
     * treats as not signed in.
     */
    private UserBean userBean;


    public static MimeFragment newInstance() {
        return new MimeFragment();
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // Views must be bound before initView, which uses toolbar, the item views and activity to
        // build the dialogs.
        ButterKnife.bind(this, view);
        initView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mime;
    }

    @Override
    public void setPresenter(MimeContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user is reloaded on every resume, so changes made on other screens show when the
        // user comes back here.
        presenter.loadUserInfo();
    }

    @Override
    public void showLoading() {
        // show is skipped when the dialog is already showing, and hideLoading skips dismiss when
        // it is hidden, so repeated or unmatched calls do nothing extra.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showUserInfo(UserBean user) {
        userBean = user;

        // Only the exact string "0" hides the credit-score row; null, empty or any other value
        // shows it.
        if ("0".equals(user.zmCreditView)) {
            zhi_ma_rl.setVisibility(View.GONE);
        } else {
            zhi_ma_rl.setVisibility(View.VISIBLE);
        }

        if (!StringUtils.isEmpty(user.headPic)) {
            // headPic only decides whether to load; the loader is not given its value.
            AvatarLoader.load(MyApplication.getCurrentContext(), iv_head);
        }

        // A null or blank phone sets the field to an empty string instead of leaving an older
        // number there.
        String userPhone = "";
        if (!StringUtils.isBlank(user.phone)) {
            userPhone = user.phone;
        }
        tv_phone.setText(userPhone);
        if (!StringUtils.isEmpty(user.status)) {
            // A parsed status from 1 to 5 updates the label: 3 shows the certified text with the
            // check icon, and 1, 2, 4 or 5 show the not-verified text with the orange icon. A null
            // result, zero, negatives or 6 and above leave the label as it was.
            Integer status = StringUtils.toInteger(user.status);
            if (status != null && status > 0 && status < 6) {
                Drawable drawable;
                if (status == 3) {
                    tv_auth.setText(getString(R.string.user_certified));
                    drawable = getResources().getDrawable(R.drawable.checkbox_yes);
                    tv_auth.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                } else {
                    tv_auth.setText(getString(R.string.un_auth));
                    drawable = getResources().getDrawable(R.drawable.cbx_no_orange);
                    tv_auth.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                }
            }
        }

    }

    @Override
    public void updateLoginState(boolean isLoggedIn) {
        // When logged in, the margin view and rl_head2 show and rl_head hides; otherwise the
        // reverse. tv_menu reads quit_login or regist to match.
        this.isLoggedIn = isLoggedIn;
        view_margintop.setVisibility(isLoggedIn?View.VISIBLE:View.GONE);
        rl_head.setVisibility(isLoggedIn ? View.GONE : View.VISIBLE);
        rl_head2.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
        tv_menu.setText(isLoggedIn ? getString(R.string.quit_login) : getString(R.string.regist));
    }

    /**
     * Takes no user argument and reads userBean instead, so it needs showUserInfo to have run
     * before a head-picture event arrives.
     */
    public void refreshHeadPic() {
        if (!StringUtils.isEmpty(userBean.headPic)) {
            AvatarLoader.load(MyApplication.getCurrentContext(), iv_head);
        }
    }

    @Override
    public void showZhiMaRetryDialog(String message, String buttonText) {
        // Confirming the dialog calls the presenter's retryZhiMa.
        activity.showConfirmDialog(message, buttonText, new BaseActivity.ClickCallback() {
            @Override
            public void onClick(View view) {
                presenter.retryZhiMa();
            }
        });
    }

    @Override
    public void jumpHome() {
        activity.openActivityClearTask(HomeActivity.class);
    }

    /**
     * Extra keys differ from the parameter names: message goes under "msg", and success under
     * "isSuccess".
     */
    @Override
    public void jumpZhiMa(String score, String scoreLine, String message, boolean success) {
        Bundle bundle = new Bundle();
        bundle.putString("score", score);
        bundle.putString("scoreLine", scoreLine);
        bundle.putString("msg", message);
        bundle.putBoolean("isSuccess", success);
        activity.openActivity(ZhiMaActivity.class, bundle);
    }

    @Override
    public void showToast(String message) {
        ToastUtils.show(MyApplication.getCurrentContext(),message);
    }

    @Override
    public Activity getHostActivity() {
        // Casts the host to MimeActivity, so the fragment must be hosted there or this throws
        // ClassCastException.
        return (MimeActivity) activity;
    }


    @OnClick(R.id.tv_menu)
    public void onTvMenu() {
        // tv_menu serves two roles: when signed in it shows logoutDialog, and otherwise it opens
        // the first registration step.
        if (isLoggedIn) {
            logoutDialog.show();
        } else {
            activity.openActivity(RegistStepOneActivity.class);
        }
    }

    @OnClick(R.id.btn_login)
    public void onToLogin() {
        activity.openActivity(LoginActivity.class);
    }

    @OnClick(R.id.rl_head2)
    public void onToProfile() {
        // onToProfile, onToOrderManage, onToIllegal, onToMyAccount, onToFeedBack, onToCoupon and
        // onToZhiMa all go through checkLogin; onToHelpCenter, onToWaitress and onToLogin do not.
        if (checkLogin()) {
            activity.openActivity(ProfileActivity.class);
        }
    }

    @OnClick(R.id.itemview_order_manage)
    public void onToOrderManage() {
        if (checkLogin()) {
            activity.openActivity(OrdersManageActivity.class);
        }
    }

    @OnClick(R.id.itemview_help_center)
    public void onToHelpCenter() {
        activity.openActivity(HelpCenterActivity.class);
    }

    @OnClick(R.id.itemview_illegal_log)
    public void onToIllegal() {
        if (checkLogin()) {
            activity.openActivity(ViolationCenterActivity.class);
        }
    }

    @OnClick(R.id.itemview_my_account)
    public void onToMyAccount() {
        if (checkLogin()) {
            Bundle bundle = new Bundle();
            // The account screen receives the cached user's userName under the "name" key.
            bundle.putString("name", userBean.userName);
            activity.openActivity(AccountInfoActivity.class, bundle);
        }
    }

    @OnClick(R.id.itemview_contact_waitress)
    public void onToWaitress() {
        activity.openActivity(WaitressActivity.class);
    }

    @OnClick(R.id.itemview_feedback)
    public void onToFeedBack() {
        if (checkLogin()) {
            activity.openActivity(FeedbackActivity.class);
        }
    }

    @OnClick(R.id.itemview_coupon)
    public void onToCoupon() {
        if (checkLogin()) {
            activity.openActivity(CouponActivity.class);
        }
    }

    @OnClick(R.id.zhi_ma_rl)
    public void onToZhiMa() {
        if (checkLogin()) {
            // The presenter's credit-score request uses the phone number of the cached user.
            presenter.authZhiMa(userBean.phone);
        }
    }

    private boolean checkLogin() {
        // Signed in here means showUserInfo has delivered a UserBean; when none has, this opens
        // login and returns false so the caller skips its action.
        boolean loggedIn = userBean != null;
        if (!loggedIn) {
            activity.openActivity(LoginActivity.class);
        }
        return loggedIn;
    }

    private void initView() {
        itemview_illegal_log.hideDeadline();
        itemview_help_center.hideDeadline();
        loadingDialog = new LoadingDialog(activity, getString(R.string.waiting));
        // The loading dialog cannot be cancelled by the user, so it stays until hideLoading
        // dismisses it.
        loadingDialog.setCancelable(false);
        ToolbarHelper.setupToolbar(activity, toolbar, R.string.my_zone);
        logoutDialog = new ConfirmDialog(activity,false);
        // logoutDialog is built once here and shown from onTvMenu when isLoggedIn is true.
        logoutDialog.setup(getString(R.string.notice), getString(R.string.logout_sure), getString(R.string.cancel1), getString(R.string.comfirm), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                logoutDialog.dismiss();
            }
        }, new ConfirmDialog.CancelListener() {
            @Override
            public void onCancel() {
                logoutDialog.dismiss();
                presenter.logout();
            }
        });
        // Both buttons of the device dialog sign the user out first, then open either
        // LoginActivity or ForgetPwdActivity.
        deviceDialog = new ConfirmDialog(activity, false, new ConfirmDialog.DeviceCheckListener() {
            @Override
            public void onLeftClick() {
                MyApplication.logout(MyApplication.getCurrentContext());
                activity.openActivity(LoginActivity.class);
            }

            @Override
            public void onRightClick() {
                MyApplication.logout(MyApplication.getCurrentContext());
                activity.openActivity(ForgetPwdActivity.class);
            }
        });
        deviceDialog.setup(getString(R.string.tip), R.drawable.tip_red, getString(R.string.not_common_device), getString(R.string.comfirm), getString(R.string.modify_pwd));
    }

    @Override
    public void onDestroy() {
        // Unbinding clears the bound view fields, and the presenter reference is dropped along
        // with the fragment.
        super.onDestroy();
        ButterKnife.unbind(this);
        presenter = null;
    }
}
