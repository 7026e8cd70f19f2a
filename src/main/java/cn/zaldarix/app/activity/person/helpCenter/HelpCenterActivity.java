/*
 * Shows the help center page in a WebView under a toolbar. init binds the views and sets up the
 * toolbar. Both the toolbar's back action and the system back key go through handleBack. init then
 * loads the help list URL with the company code appended as a query parameter. Page titles replace
 * the toolbar title as they arrive, shortened for display.
 */
package cn.zaldarix.app.activity.person.helpCenter;

import android.net.http.SslError;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import lib.common.utils.StringUtils;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.zaldarix.app.ApiUrls;
import cn.zaldarix.app.api.ApiRequest;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.tools.ToolbarHelper;
import cn.zaldarix.biyuanzuche.R;

/**
 * 帮助中心
 */
public class HelpCenterActivity extends BaseActivity {

    private TextView titleView;
    @Bind(R.id.webview)
    WebView webView;
    @Bind(R.id.toolbar)
    Toolbar toolbar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_help_center;
    }

    @Override
    public void init() {
        // Binding must happen before toolbar and webView are used below; onDestroy undoes it.
        ButterKnife.bind(this);
        titleView = ToolbarHelper.setupToolbar(this, toolbar, R.string.help_center, new ToolbarHelper.BackListener() {
            @Override
            public void onBack() {
                handleBack();
            }
        });
        titleView.setSingleLine(true);
        //加载webview
        String comCode = ApiRequest.getComCode(this.getApplication());
        // For a comCode of ABC this yields the help list URL followed by "?comCode=ABC"; the code
        // is appended as is, with no encoding.
        String url = ApiUrls.helpCenterListUrl + "?comCode=" + comCode;
        // The named JavaScript interfaces are removed before loadUrl, so no page loaded here sees
        // them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        // JavaScript is turned off, so scripts in the help pages do not run.
        webView.getSettings().setJavaScriptEnabled(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A title replaces the toolbar text only while titleState is PAGE_CONTENT and the
                // title is non-empty.
                if (titleView != null && titleState == PAGE_CONTENT && !StringUtils.isEmpty(title)) {
                    // Titles longer than ten characters are cut to their first ten plus "..". A
                    // 12-character title keeps characters 0 to 9 and gains the two dots; a title
                    // of exactly ten characters is shown unchanged.
                    String shownTitle = title.length() > 10 ? title.substring(0, 10) + ".." : title;
                    titleView.setText(shownTitle);
                }
            }
        });
        webView.loadUrl(url);
    }

    /**
     * Steps back through the WebView's page history first, and closes the screen only when there
     * is no earlier page to return to.
     */
    private void handleBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    protected void onDestroy() {
        ButterKnife.unbind(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Routing the back key through handleBack makes it behave the same as the toolbar's back
        // arrow.
        handleBack();
    }
}
