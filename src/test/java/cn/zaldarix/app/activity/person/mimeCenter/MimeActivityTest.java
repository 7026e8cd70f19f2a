/*
 * Tests MimeActivity, the personal centre, logged in and logged out. It checks which header shows
 * and which screen each entry starts, and it covers logout, the credit authorisation dialog and
 * avatar refresh. It also tests HelpCenterActivity's web page. open builds a fresh activity and
 * calls TestServer.settle, so server answers are applied before assertions. Server state is
 * changed by editing the first user in server.data before open, and nextScreen consumes one
 * started intent per check.
 */
package cn.zaldarix.app.activity.person.mimeCenter;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;

import cn.zaldarix.app.MyApplication;
import cn.zaldarix.app.activity.HomeActivity;
import cn.zaldarix.app.activity.WaitressActivity;
import cn.zaldarix.app.activity.login.LoginActivity;
import cn.zaldarix.app.activity.login.RegistStepOneActivity;
import cn.zaldarix.app.activity.order.OrdersManageActivity;
import cn.zaldarix.app.activity.order.ViolationCenterActivity;
import cn.zaldarix.app.activity.person.AccountInfoActivity;
import cn.zaldarix.app.activity.person.CouponActivity;
import cn.zaldarix.app.activity.person.FeedbackActivity;
import cn.zaldarix.app.activity.person.ProfileActivity;
import cn.zaldarix.app.activity.person.helpCenter.HelpCenterActivity;
import cn.zaldarix.app.bean.ShowNewHeadEvent;
import cn.zaldarix.app.testing.TestServer;
import cn.zaldarix.app.tools.ConfirmDialog;
import cn.zaldarix.app.tools.ImageUtil;
import cn.zaldarix.biyuanzuche.R;
import de.greenrobot.event.EventBus;
import lib.common.utils.SpUtils;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The personal centre and the help centre, with the server stand-in answering.
 */
@RunWith(RobolectricTestRunner.class)
public class MimeActivityTest {
    private StubServer server;
    private MimeActivity mime;

    @Before
    public void setUp() throws Exception {
        server = TestServer.reset();
    }

    private void open() throws Exception {
        mime = Robolectric.buildActivity(MimeActivity.class).setup().get();
        TestServer.settle();
    }

    private View view(int id) {
        return mime.findViewById(id);
    }

    /** Taps a view; ButterKnife takes the next tap only after the main looper has run. */
    private void click(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ConfirmDialog confirmDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Scans from newest to oldest, so it returns the latest ConfirmDialog whether or not it is
        // still showing.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i) instanceof ConfirmDialog) {
                return (ConfirmDialog) dialogs.get(i);
            }
        }
        return null;
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private String nextScreen() {
        // Consumes the next started intent, so each check sees only what its own tap started.
        // Returns null when nothing was started.
        Intent intent = shadowOf(mime).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private void setStatus(String status) {
        // Writes "status" as a string on the first user. It takes effect on the next open.
        server.data.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("status", status);
    }

    @Test
    public void loggedInShowsTheUserAndLoggedOutTheLoginEntries() throws Exception {
        TestServer.login();
        open();
        // Logged in shows rl_head2 and hides rl_head. Logged out reverses this, and tv_menu turns
        // into the register entry.
        assertEquals(View.VISIBLE, view(R.id.rl_head2).getVisibility());
        assertEquals(View.GONE, view(R.id.rl_head).getVisibility());
        assertEquals(TestServer.PHONE, text(R.id.tv_phone));
        assertEquals(mime.getString(R.string.un_auth), text(R.id.tv_auth));
        assertEquals(mime.getString(R.string.quit_login), text(R.id.tv_menu));

        MyApplication.logout(RuntimeEnvironment.getApplication());
        open();
        assertEquals(View.VISIBLE, view(R.id.rl_head).getVisibility());
        assertEquals(View.GONE, view(R.id.rl_head2).getVisibility());
        assertEquals(mime.getString(R.string.regist), text(R.id.tv_menu));
        // Logged out, tv_menu starts registration and btn_login starts the login screen.
        click(R.id.tv_menu);
        assertEquals(RegistStepOneActivity.class.getName(), nextScreen());
        click(R.id.btn_login);
        assertEquals(LoginActivity.class.getName(), nextScreen());
    }

    @Test
    public void statusThreeIsCertifiedAndOtherKnownStatusesAreNot() throws Exception {
        TestServer.login();
        // Status 3 reads as certified, and 5 as not certified.
        setStatus("3");
        open();
        assertEquals(mime.getString(R.string.user_certified), text(R.id.tv_auth));
        setStatus("5");
        open();
        assertEquals(mime.getString(R.string.un_auth), text(R.id.tv_auth));
        // Outside 1 to 5 the label is left as the layout has it.
        setStatus("7");
        open();
        assertEquals("", text(R.id.tv_auth));
    }

    @Test
    public void entriesOpenTheirScreensWhenLoggedIn() throws Exception {
        TestServer.login();
        open();
        // Each pair is a view id and the activity its tap must start. The taps run in order, and
        // each intent is consumed before the next tap.
        Object[][] entries = {
                {R.id.rl_head2, ProfileActivity.class},
                {R.id.itemview_order_manage, OrdersManageActivity.class},
                {R.id.itemview_help_center, HelpCenterActivity.class},
                {R.id.itemview_illegal_log, ViolationCenterActivity.class},
                {R.id.itemview_contact_waitress, WaitressActivity.class},
                {R.id.itemview_feedback, FeedbackActivity.class},
                {R.id.itemview_coupon, CouponActivity.class},
        };
        for (Object[] entry : entries) {
            click((Integer) entry[0]);
            assertEquals(((Class<?>) entry[1]).getName(), nextScreen());
        }
        // The account entry also passes the seeded user's name as "name".
        click(R.id.itemview_my_account);
        Intent intent = shadowOf(mime).getNextStartedActivity();
        assertEquals(AccountInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("张三", intent.getStringExtra("name"));
    }

    @Test
    public void guardedEntriesAskForALoginWithoutUserInfo() throws Exception {
        // Not logged in, every guarded entry starts LoginActivity instead of its own screen. The
        // help centre opens without a login.
        open();
        int[] guarded = {R.id.rl_head2, R.id.itemview_order_manage, R.id.itemview_illegal_log,
                R.id.itemview_my_account, R.id.itemview_feedback, R.id.itemview_coupon, R.id.zhi_ma_rl};
        for (int id : guarded) {
            click(id);
            assertEquals(LoginActivity.class.getName(), nextScreen());
        }
        click(R.id.itemview_help_center);
        assertEquals(HelpCenterActivity.class.getName(), nextScreen());
    }

    @Test
    public void logoutEndsTheLoginOnTheServerAndTheDeviceAndGoesHome() throws Exception {
        TestServer.login();
        open();
        click(R.id.tv_menu);
        // Logged in, tv_menu means logout and asks for confirmation first. The right button
        // confirms.
        Dialog dialog = confirmDialog();
        assertEquals(mime.getString(R.string.logout_sure), ((TextView) dialog.findViewById(R.id.tv_dialog_message)).getText().toString());
        dialog.findViewById(R.id.btn_dialog_right).performClick();
        // peek leaves the intent in place, so nextScreen below can still consume it.
        TestServer.waitFor(() -> shadowOf(mime).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), nextScreen());
        // Logout clears login_user in preferences and marks the server user as loggedOut.
        assertEquals("", SpUtils.getString(mime, "login_user", ""));
        assertTrue(server.data.getAsJsonArray("users").get(0).getAsJsonObject().has("loggedOut"));
    }

    @Test
    public void creditAuthorisationReportsTheRefusalAndOffersARetry() throws Exception {
        TestServer.login();
        open();
        click(R.id.zhi_ma_rl);
        TestServer.waitFor(() -> confirmDialog() != null);
        Dialog dialog = confirmDialog();
        // The refusal dialog must carry a non-empty message and a retry button on the left.
        assertFalse(((TextView) dialog.findViewById(R.id.tv_dialog_message)).getText().toString().isEmpty());
        assertEquals("重试", ((TextView) dialog.findViewById(R.id.btn_dialog_left)).getText().toString());
        // Clearing the shown dialogs means the next wait passes only for a new dialog raised by
        // the retry.
        ShadowDialog.reset();
        dialog.findViewById(R.id.btn_dialog_left).performClick();
        TestServer.waitFor(() -> confirmDialog() != null);
    }

    @Test
    public void aNewHeadEventRefreshesTheAvatar() throws Exception {
        TestServer.login();
        server.data.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("headPic", "head_pic.jpg");
        open();
        // Saves a 40x30 bitmap under the head picture name, then posts the event. The avatar's
        // height of 30 is checked with no wait, so the image must be reloaded synchronously when
        // the event is delivered.
        ImageUtil.saveBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), MyApplication.headPicName);
        EventBus.getDefault().post(new ShowNewHeadEvent(true));
        Drawable avatar = ((ImageView) view(R.id.iv_head)).getDrawable();
        assertEquals(30, ((BitmapDrawable) avatar).getBitmap().getHeight());
    }

    @Test
    public void helpCentreLoadsTheCompanysPageTitlesItselfAndGoesBackInHistory() throws Exception {
        HelpCenterActivity help = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
        WebView webView = (WebView) help.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(webView);
        String url = shadow.getLastLoadedUrl();
        // The loaded URL must end with the comCode query built from the app's comCode string.
        assertTrue(url, url.endsWith("?comCode=" + help.getString(R.string.comCode)));

        // The renderer reports the page's title, as a device's WebView does once the page loads.
        String page;
        // The test fetches the page itself to get its title, then hands the title to the
        // WebChromeClient.
        try (InputStream in = new URL(url).openStream()) {
            // The "\\A" delimiter makes the whole stream a single token.
            page = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
        // Adding 7 skips the "<title>" tag itself.
        String title = page.substring(page.indexOf("<title>") + 7, page.indexOf("</title>"));
        shadow.getWebChromeClient().onReceivedTitle(webView, title);
        TextView titleView = (TextView) help.findViewById(R.id.tv_toolbar_title);
        // The page title must be longer than ten characters; it shows as its first ten characters
        // plus "..". A two-character title is kept whole.
        assertEquals(title.substring(0, 10) + "..", titleView.getText().toString());
        shadow.getWebChromeClient().onReceivedTitle(webView, "帮助");
        assertEquals("帮助", titleView.getText().toString());

        // With history, back calls goBack once and the screen stays open. Without history, back
        // finishes the screen.
        shadow.setCanGoBack(true);
        help.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(help.isFinishing());
        shadow.setCanGoBack(false);
        help.onBackPressed();
        assertTrue(help.isFinishing());
    }
}
