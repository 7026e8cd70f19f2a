package cn.zaldarix.app.activity.person.mimeCenter;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.zaldarix.app.views.CircleImageViewPower;
import cn.zaldarix.app.views.ItemView;
import cn.zaldarix.biyuanzuche.R;

/**
 * Connects MimeFragment's annotated fields to views in the given layout and attaches click
 * handlers that call the fragment's matching methods. Each lookup uses findRequiredView, which
 * fails with the quoted description if the id is absent, and castView then casts the view to the
 * field's type. Some views, such as tv_menu and the illegal-log, feedback and help-center items,
 * get both a field and a click handler. The login button and the order, account, waitress and
 * coupon items get only a handler. unbind clears the fields that bind set and leaves the listeners
 * on the views.
 */
public class MimeFragment$$ViewBinder<T extends MimeFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The description string only names the field in error messages; changing it does not
        // change which view is bound.
        view = finder.findRequiredView(source, R.id.iv_head, "field 'iv_head'");
        target.iv_head = (CircleImageViewPower) finder.castView(view, R.id.iv_head, "field 'iv_head'");
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.rl_head2, "field 'rl_head2' and method 'onToProfile'");
        target.rl_head2 = (RelativeLayout) finder.castView(view, R.id.rl_head2, "field 'rl_head2'");
        // The debounced listener drops a click that arrives while an earlier one is still pending,
        // so a quick double tap calls onToProfile once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onToProfile();
            }
        });
        // rl_head is only stored; unlike rl_head2 it gets no click handler.
        view = finder.findRequiredView(source, R.id.rl_head, "field 'rl_head'");
        target.rl_head = (RelativeLayout) finder.castView(view, R.id.rl_head, "field 'rl_head'");
        // Tapping the credit row calls onToZhiMa, which proceeds only when the fragment already
        // holds a user.
        view = finder.findRequiredView(source, R.id.zhi_ma_rl, "field 'zhi_ma_rl' and method 'onToZhiMa'");
        target.zhi_ma_rl = (RelativeLayout) finder.castView(view, R.id.zhi_ma_rl, "field 'zhi_ma_rl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onToZhiMa();
            }
        });
        view = finder.findRequiredView(source, R.id.tv_phone, "field 'tv_phone'");
        target.tv_phone = (TextView) finder.castView(view, R.id.tv_phone, "field 'tv_phone'");
        view = finder.findRequiredView(source, R.id.tv_auth, "field 'tv_auth'");
        target.tv_auth = (TextView) finder.castView(view, R.id.tv_auth, "field 'tv_auth'");
        // tv_menu keeps a field, so its text can be switched between logout and register, and it
        // also forwards clicks to onTvMenu.
        view = finder.findRequiredView(source, R.id.tv_menu, "field 'tv_menu' and method 'onTvMenu'");
        target.tv_menu = (TextView) finder.castView(view, R.id.tv_menu, "field 'tv_menu'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onTvMenu();
            }
        });
        // view_margintop is a plain View, so the found view is stored without a cast.
        view = finder.findRequiredView(source, R.id.view_margintop, "field 'view_margintop'");
        target.view_margintop = view;
        view = finder.findRequiredView(source, R.id.itemview_illegal_log, "field 'itemview_illegal_log' and method 'onToIllegal'");
        target.itemview_illegal_log = (ItemView) finder.castView(view, R.id.itemview_illegal_log, "field 'itemview_illegal_log'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onToIllegal();
            }
        });
        view = finder.findRequiredView(source, R.id.itemview_feedback, "field 'itemview_feedback' and method 'onToFeedBack'");
        target.itemview_feedback = (ItemView) finder.castView(view, R.id.itemview_feedback, "field 'itemview_feedback'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onToFeedBack();
            }
        });
        view = finder.findRequiredView(source, R.id.itemview_help_center, "field 'itemview_help_center' and method 'onToHelpCenter'");
        target.itemview_help_center = (ItemView) finder.castView(view, R.id.itemview_help_center, "field 'itemview_help_center'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onToHelpCenter();
            }
        });
        // btn_login has no field, so only the listener is set here and unbind has nothing to clear
        // for it.
        view = finder.findRequiredView(source, R.id.btn_login, "method 'onToLogin'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onToLogin();
            }
        });
        // The order, account, waitress and coupon items follow the same handler-only pattern; the
        // fragment keeps no reference to them.
        view = finder.findRequiredView(source, R.id.itemview_order_manage, "method 'onToOrderManage'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onToOrderManage();
            }
        });
        view = finder.findRequiredView(source, R.id.itemview_my_account, "method 'onToMyAccount'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onToMyAccount();
            }
        });
        view = finder.findRequiredView(source, R.id.itemview_contact_waitress, "method 'onToWaitress'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onToWaitress();
            }
        });
        view = finder.findRequiredView(source, R.id.itemview_coupon, "method 'onToCoupon'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onToCoupon();
            }
        });
    }

    /**
     * All twelve stored fields are nulled, but the click listeners still reach target through the
     * views for as long as the views exist.
     */
    @Override public void unbind(T target) {
        target.iv_head = null;
        target.toolbar = null;
        target.rl_head2 = null;
        target.rl_head = null;
        target.zhi_ma_rl = null;
        target.tv_phone = null;
        target.tv_auth = null;
        target.tv_menu = null;
        target.view_margintop = null;
        target.itemview_illegal_log = null;
        target.itemview_feedback = null;
        target.itemview_help_center = null;
    }
}
