/*
 * Robolectric tests of HomeActivity against the StubServer that TestServer.reset returns. Each
 * test edits the server's JSON data or the stored preferences, then opens the screen. It then
 * waits for asynchronous answers with TestServer.waitFor or settle before checking views, started
 * intents, toasts and dialogs. setUp gives every test the same start: a new server, a city named
 * 深圳, no location, no order in the vehicle key module, and preferences marking the guide, two
 * campaigns and the notice as seen.
 */
package cn.zaldarix.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EdgeEffect;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Locale;

import cn.zaldarix.app.MyApplication;
import cn.zaldarix.app.activity.bluetoothPresenter.VehicleKeyPresenter;
import cn.zaldarix.app.activity.discount.DiscountActivity2;
import cn.zaldarix.app.activity.divid.DividTimeMapActivity2;
import cn.zaldarix.app.activity.divid.DividTimeRentalActivity2;
import cn.zaldarix.app.activity.divid.PayAfterMapActivity;
import cn.zaldarix.app.activity.login.LoginActivity;
import cn.zaldarix.app.activity.login.ResetPwdActivity;
import cn.zaldarix.app.activity.order.OrdersManageActivity;
import cn.zaldarix.app.activity.order.VehicleControlActivity2;
import cn.zaldarix.app.activity.person.mimeCenter.MimeActivity;
import cn.zaldarix.app.testing.TestServer;
import cn.zaldarix.biyuanzuche.R;
import lib.common.utils.SpUtils;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen's jobs, with the server stand-in answering.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeActivityTest.ShadowDeviceEdgeEffect.class)
public class HomeActivityTest {
    /**
     * Robolectric turns the overscroll edge effect off; a device with animations on shows it, and the
     * guide overlay closes by it.
     */
    @Implements(EdgeEffect.class)
    public static class ShadowDeviceEdgeEffect {
        /**
         * Robolectric applies this replacement only when running at API level 31 or above; below
         * that the real EdgeEffect is left alone.
         */
        @Implementation(minSdk = 31)
        protected int getCurrentEdgeEffectBehavior() {
            return 0; // EdgeEffect.TYPE_GLOW
        }
    }

    /**
     * The server whose data JSON the tests edit to change what the home screen receives.
     */
    private StubServer server;
    /**
     * Drives the activity's lifecycle so tests can pause and resume it.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        server = TestServer.reset();
        // City and location are static fields on MyApplication, so they are set here instead of
        // being left over from an earlier test.
        MyApplication.currentCity = new MyApplication.City();
        MyApplication.location = null;
        // With no stored order the key button stays hidden, unless a test adds an in-use order or
        // stores one.
        VehicleKeyPresenter.getInstance(RuntimeEnvironment.getApplication()).clear();
        // A returning user who has seen the guide, the campaigns and the notice, unless a test says otherwise.
        seen("show_guide_page1", "1");
        seen("gifts_recharge", "g1");
        seen("gifts_share", "g2");
        seen("notification_id", "n1");
        // A city is already known, so the screen does not go through location lookup. Tests that
        // need the lookup set this to "" first.
        MyApplication.currentCity.cityName = "深圳";
    }

    private static void seen(String key, String value) {
        SpUtils.putString(RuntimeEnvironment.getApplication(), key, value);
    }

    private void open() throws Exception {
        // Each call builds a new HomeActivity and replaces home, so a second open in one test
        // checks a fresh screen.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        TestServer.settle();
    }

    private void resume() throws Exception {
        // Pausing and resuming makes the screen reload its server data. The tests use this to pick
        // up edits to server.data.
        controller.pause().resume();
        TestServer.settle();
    }

    private Intent next() {
        // getNextStartedActivity removes the intent it returns. Each call gives the next started
        // screen, and null once none are left.
        return shadowOf(home).getNextStartedActivity();
    }

    private void click(int id) {
        home.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void adCarouselCountsItsImagesAndAdvancesEveryFiveSeconds() throws Exception {
        open();
        // The total label reaching "3" shows that the three ads have arrived. The wait for "2"
        // then spans the carousel's timer, and pager item 1 (zero-based) is that second ad.
        TestServer.waitFor(() -> text(R.id.tv_fenmu).equals("3"));
        assertEquals("1", text(R.id.fenzi));
        TestServer.waitFor(() -> text(R.id.fenzi).equals("2"));
        assertEquals(1, ((ViewPager) home.findViewById(R.id.vp_ad)).getCurrentItem());
    }

    @Test
    public void guideShowsOnAFreshInstallOnlyAndASwipePastTheLastPageClosesIt() throws Exception {
        seen("show_guide_page1", "0");
        open();
        // helpView and helpPager are static fields on HomeActivity, so the test reads them
        // directly.
        assertNotNull(HomeActivity.helpView.getParent());
        ViewPager pager = HomeActivity.helpPager;
        // Jumps without animation to page 1, which the swipe then has to go past to close the
        // guide.
        pager.setCurrentItem(1, false);
        swipeLeft(pager);
        assertNull(HomeActivity.helpView.getParent());

        // The static field still holds the first guide's view, so it is cleared here. Finding it
        // still null after the second open shows that no guide was built again.
        HomeActivity.helpView = null;
        open();
        assertNull(HomeActivity.helpView);
    }

    private static void swipeLeft(View view) {
        long t = SystemClock.uptimeMillis();
        // The swipe starts 10 px from the right edge at mid-height, makes ten moves of 25 px 10 ms
        // apart, and lifts 250 px left of the start after 120 ms. On a 1080 px wide pager that
        // runs from x=1070 to x=820.
        float y = view.getHeight() / 2f;
        float x = view.getWidth() - 10;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 25, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 250, y, 0));
    }

    @Test
    public void cityLabelComesFromTheDeviceLocation() throws Exception {
        // An empty city makes the screen work out the city from the device location.
        MyApplication.currentCity.cityName = "";
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(43.8);
        location.setLongitude(87.6);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        // The network provider's last known fix is set to these coordinates, stamped with the
        // current time.
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        Geocoder geocoder = new Geocoder(RuntimeEnvironment.getApplication());
        Address address = new Address(Locale.CHINA);
        address.setLocality("乌鲁木齐市");
        address.setAddressLine(0, "新疆乌鲁木齐市天山区");
        // The geocoder answers every lookup with this one address, whose locality becomes the
        // city.
        shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
        // LocationClient is pointed at this geocoder. The finally block puts it back, so other
        // tests don't inherit the address.
        LocationClient.setGeocoderForTest(geocoder);
        try {
            open();
            // The label gives the same result as StringUtils.ellipsize("乌鲁木齐市", "...", 4), while
            // the stored city keeps the full name.
            TestServer.waitFor(() -> text(R.id.tv_city).equals("乌鲁木齐..."));
            assertEquals("乌鲁木齐市", MyApplication.currentCity.cityName);
        } finally {
            LocationClient.setGeocoderForTest(null);
        }
        click(R.id.tv_city);
        assertEquals(CitiesActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void aFailedLocationFixShowsTheNotice() throws Exception {
        // The city is empty and no location is given, so the lookup fails. The notice shows
        // loc_fail, and the city stays "".
        MyApplication.currentCity.cityName = "";
        open();
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.loc_fail), ((TextView) dialog.findViewById(R.id.tv_dialog_message)).getText().toString());
        assertEquals("", MyApplication.currentCity.cityName);
    }

    @Test
    public void buttonsOpenTheirScreensWithTheirExtras() throws Exception {
        TestServer.login();
        // Adds an order with status "2" for the logged-in phone. The key button later passes its
        // id on as orderId.
        server.data.getAsJsonArray("orders").add(order("9001", "2"));
        open();
        click(R.id.book);
        Intent intent = next();
        assertEquals(DividTimeRentalActivity2.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("book", false));
        assertEquals("HomeActivity", intent.getStringExtra("activityName"));
        click(R.id.use);
        assertEquals(DividTimeMapActivity2.class.getName(), next().getComponent().getClassName());
        click(R.id.taocan);
        intent = next();
        assertEquals(DiscountActivity2.class.getName(), intent.getComponent().getClassName());
        assertEquals("0", intent.getStringExtra("orderChargeType"));
        click(R.id.me);
        assertEquals(MimeActivity.class.getName(), next().getComponent().getClassName());
        click(R.id.order);
        assertEquals(OrdersManageActivity.class.getName(), next().getComponent().getClassName());
        click(R.id.bt_key);
        intent = next();
        assertEquals(VehicleControlActivity2.class.getName(), intent.getComponent().getClassName());
        assertEquals("9001", intent.getStringExtra("orderId"));
        assertTrue(intent.getBooleanExtra("homeStart", false));
    }

    @Test
    public void rentButtonFollowsTheServersChargeType() throws Exception {
        open();
        click(R.id.bt_wyzc);
        Intent intent = next();
        assertEquals(DividTimeRentalActivity2.class.getName(), intent.getComponent().getClassName());
        assertEquals("0", intent.getStringExtra("orderChargeType"));

        // Charge type "1" makes the rent button open PayAfterMapActivity; removing the field makes
        // the button open nothing.
        server.data.getAsJsonObject("company").addProperty("orderChargeType", "1");
        resume();
        // The new charge type only arrives after resume, asynchronously, so awaitRentOpens keeps
        // tapping until the result changes.
        awaitRentOpens(PayAfterMapActivity.class);

        server.data.getAsJsonObject("company").remove("orderChargeType");
        resume();
        awaitRentOpens(null);
    }

    /** Taps the rent button until what it opens (null: nothing) follows the server's new charge type. */
    private void awaitRentOpens(Class<?> screen) throws Exception {
        TestServer.waitFor(() -> {
            click(R.id.bt_wyzc);
            Intent intent = next();
            // next() removes each intent, so an intent from an earlier tap can't satisfy a later
            // check.
            return screen == null ? intent == null : intent != null && intent.getComponent().getClassName().equals(screen.getName());
        });
    }

    @Test
    public void myOrdersAsksForALoginThenOpensTheTarget() throws Exception {
        open();
        click(R.id.order);
        Intent intent = next();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(OrdersManageActivity.class.getName(), intent.getStringExtra("target"));

        // The login screen is built from the very intent home started, so it keeps the "target"
        // extra that says what to open after logging in.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((TextView) login.findViewById(R.id.et_login_phone)).setText(TestServer.PHONE);
        ((TextView) login.findViewById(R.id.et_login_pwd)).setText("wrong");
        login.findViewById(R.id.btn_login).performClick();
        TestServer.waitFor(() -> ShadowToast.getLatestToast() != null);
        // A wrong password shows this toast and leaves the login screen open.
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        ((TextView) login.findViewById(R.id.et_login_pwd)).setText(TestServer.PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        TestServer.waitFor(login::isFinishing);
        // A good login stores phone and password under login_user and user_pwd, closes the login
        // screen and starts the target.
        assertEquals(TestServer.PHONE, SpUtils.getString(login, "login_user", ""));
        assertEquals(TestServer.PASSWORD, SpUtils.getString(login, "user_pwd", ""));
        assertEquals(OrdersManageActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    private static JsonObject order(String orderId, String status) {
        JsonObject order = new JsonObject();
        order.addProperty("orderId", orderId);
        order.addProperty("status", status);
        order.addProperty("phone", TestServer.PHONE);
        return order;
    }

    @Test
    public void keyButtonShowsOnlyWithAnOrderInUse() throws Exception {
        TestServer.login();
        open();
        // Waiting for the rent button shows that the orders have loaded. With no in-use order, the
        // key button stays gone and the key module holds no order id.
        TestServer.waitFor(() -> home.findViewById(R.id.bt_wyzc).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.bt_key).getVisibility());
        assertNull(VehicleKeyPresenter.getInstance(home).getOrderId());

        // An order with status "1" is added. After resume, the key button replaces the rent button
        // and the key module stores the order id.
        server.data.getAsJsonArray("orders").add(order("9002", "1"));
        controller.pause().resume();
        TestServer.waitFor(() -> home.findViewById(R.id.bt_key).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.bt_wyzc).getVisibility());
        assertEquals("9002", VehicleKeyPresenter.getInstance(home).getOrderId());
    }

    @Test
    public void noOrderCodesFallBackToTheKeyModulesOrder() throws Exception {
        // The stored login is no longer valid on the server: it answers -3.
        SpUtils.putString(RuntimeEnvironment.getApplication(), "login_user", TestServer.PHONE);
        SpUtils.putString(RuntimeEnvironment.getApplication(), "user_pwd", "expired1");
        // The key module already holds order 9003. After the server refuses the login, the button
        // falls back to that order.
        VehicleKeyPresenter.getInstance(RuntimeEnvironment.getApplication()).updateOrder("9003");
        open();
        TestServer.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, home.findViewById(R.id.bt_key).getVisibility());
        click(R.id.bt_key);
        assertEquals("9003", next().getStringExtra("orderId"));

        // Once the key module's order is cleared, resuming hides the key button.
        VehicleKeyPresenter.getInstance(home).clear();
        resume();
        TestServer.waitFor(() -> home.findViewById(R.id.bt_key).getVisibility() == View.GONE);
    }

    @Test
    public void aWeakStoredPasswordBringsThePrompt() throws Exception {
        // "123456" has no letter, so it fails StringUtils.isStrongPassword.
        server.data.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("password", "123456");
        SpUtils.putString(RuntimeEnvironment.getApplication(), "login_user", TestServer.PHONE);
        SpUtils.putString(RuntimeEnvironment.getApplication(), "user_pwd", "123456");
        open();
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您的密码过于简单，请修改密码", ((TextView) dialog.findViewById(R.id.tv_dialog_message)).getText().toString());
        // The dialog's left button opens ResetPwdActivity.
        dialog.findViewById(R.id.btn_dialog_left).performClick();
        assertEquals(ResetPwdActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void unseenCampaignsShowFirstAndOnlyOnce() throws Exception {
        // Empty values mark g1 and g2 as unseen. The added g0 is stored under gifts_register, so
        // it counts as seen.
        seen("gifts_recharge", "");
        seen("gifts_share", "");
        JsonArray campaigns = server.data.getAsJsonArray("giftCampaigns");
        JsonObject seenBefore = new JsonObject();
        seenBefore.addProperty("campaignId", "g0");
        seenBefore.addProperty("campaignType", "4");
        campaigns.add(seenBefore);
        seen("gifts_register", "g0");
        open();
        TestServer.waitFor(() -> HomeActivity.giftsView != null && HomeActivity.giftsView.getParent() != null);
        ViewPager pager = HomeActivity.giftsPager;
        // All three campaigns get a page, so the third dot shows. Showing them also stores g2
        // under gifts_share.
        assertEquals(3, pager.getAdapter().getCount());
        // g1 and g2 are new, g0 was seen before and goes last.
        assertEquals("[g1, g2, g0]", campaignIds(pager));
        assertEquals(View.VISIBLE, HomeActivity.giftsView.findViewById(R.id.iv_dot3).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_toshare).getVisibility());
        assertEquals("g2", SpUtils.getString(home, "gifts_share", ""));

        // Dismissing detaches the overlay. After resume, giftsView is either that same detached
        // view or a new one that is not attached.
        HomeActivity.giftsView.findViewById(R.id.iv_gifts_dismiss).performClick();
        View dismissed = HomeActivity.giftsView;
        assertNull(dismissed.getParent());
        resume();
        assertTrue(HomeActivity.giftsView == dismissed || HomeActivity.giftsView.getParent() == null);

        // The share icon shows every campaign again, in the server's order.
        click(R.id.iv_toshare);
        // Tapping the share icon builds a new overlay, which replaces the dismissed view in
        // giftsView.
        TestServer.waitFor(() -> HomeActivity.giftsView != dismissed);
        assertEquals("[g1, g2, g0]", campaignIds(HomeActivity.giftsPager));
    }

    @Test
    public void twoUnseenCampaignsShowTwoDots() throws Exception {
        // Only the two campaigns from setUp are unseen, so the pager has two pages, the dot row
        // shows and the third dot is gone.
        seen("gifts_recharge", "");
        seen("gifts_share", "");
        open();
        TestServer.waitFor(() -> HomeActivity.giftsView != null && HomeActivity.giftsView.getParent() != null);
        assertEquals(2, HomeActivity.giftsPager.getAdapter().getCount());
        assertEquals(View.VISIBLE, HomeActivity.giftsView.findViewById(R.id.ll_dots).getVisibility());
        assertEquals(View.GONE, HomeActivity.giftsView.findViewById(R.id.iv_dot3).getVisibility());
    }

    private static String campaignIds(ViewPager pager) {
        // Reads the adapter's giftsList and prints the campaign ids in page order, as in "[g1, g2,
        // g0]".
        return ((cn.zaldarix.app.adapter.GiftsFragmentNewAdapter) pager.getAdapter()).giftsList.stream()
                .map(gift -> gift.campaignId).collect(java.util.stream.Collectors.toList()).toString();
    }

    @Test
    public void theNoticeShowsOncePerId() throws Exception {
        // An empty stored id marks the notice as unseen. Showing it stores the server's id n1.
        seen("notification_id", "");
        open();
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("春节期间正常营业，祝您用车愉快！", ((TextView) dialog.findViewById(R.id.tv_dialog_message)).getText().toString());
        assertEquals("n1", SpUtils.getString(home, "notification_id", ""));
        dialog.findViewById(R.id.btn_dialog_left).performClick();

        // Clears Robolectric's record of dialogs, so the next check sees only dialogs shown after
        // resume.
        ShadowDialog.reset();
        resume();
        assertNull(ShadowDialog.getLatestDialog());

        // A new id on the server counts as unseen, so the notice shows again on the next resume.
        server.data.getAsJsonObject("notification").addProperty("id", "n2");
        controller.pause().resume();
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null);
    }

    @Test
    public void twoBackPressesWithinThreeSecondsLeaveTheApp() throws Exception {
        open();
        // The first back press only shows the quit_app toast; the second, right after it, finishes
        // the activity.
        home.onBackPressed();
        assertEquals(home.getString(R.string.quit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
