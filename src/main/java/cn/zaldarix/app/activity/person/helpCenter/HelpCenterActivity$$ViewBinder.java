package cn.zaldarix.app.activity.person.helpCenter;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import cn.zaldarix.biyuanzuche.R;

/**
 * Connects HelpCenterActivity's webView and toolbar fields to the views with matching ids, and
 * clears both fields again on unbind. findRequiredView fails with the quoted field description if
 * either view is missing, and castView then casts it to the field's type.
 */
public class HelpCenterActivity$$ViewBinder<T extends HelpCenterActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.webview, "field 'webView'");
        target.webView = (WebView) finder.castView(view, R.id.webview, "field 'webView'");
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'toolbar'");
    }

    @Override public void unbind(T target) {
        target.webView = null;
        target.toolbar = null;
    }
}
