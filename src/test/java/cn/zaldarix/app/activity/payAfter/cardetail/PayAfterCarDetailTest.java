/*
 * Drives the pay-after car detail activity under Robolectric against a local test server whose
 * JSON data (cars, users, orders) each test reads and edits to steer the answers. Each test resets
 * the server, opens the screen for a car id, waits for the asynchronous load to land, then taps
 * views and checks texts, dialogs and the activities started next. Some tests point the static API
 * addresses at failing or unreachable places, and tearDown puts the saved addresses back. The
 * helpers build on each other: submitOrder taps commit and confirms the notice, and
 * chooseReturnStation runs the station list screen and hands its choice back to the detail screen.
 */
package cn.zaldarix.app.activity.payAfter.cardetail;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import cn.zaldarix.app.ApiUrls;
import cn.zaldarix.app.activity.common.CarOrStationLocActivity2;
import cn.zaldarix.app.activity.login.LoginActivity;
import cn.zaldarix.app.activity.order.OrdersManageActivity;
import cn.zaldarix.app.activity.order.VehicleControlActivity2;
import cn.zaldarix.app.activity.person.BailActivity;
import cn.zaldarix.app.activity.person.mimeCenter.MimeActivity;
import cn.zaldarix.app.bean.ReturnCarEvent;
import cn.zaldarix.app.testing.TestServer;
import cn.zaldarix.app.tools.ConfirmDialog;
import cn.zaldarix.biyuanzuche.R;
import de.greenrobot.event.EventBus;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pay-after car detail screen with the server stand-in's cars, stations and orders.
 */
@RunWith(RobolectricTestRunner.class)
public class PayAfterCarDetailTest {
    /**
     * Saved once when the class loads, before any test rewrites ApiUrls, so tearDown always has
     * the normal address to restore.
     */
    private static final String CAR_DETAIL_URL = ApiUrls.carDetailUrl;
    private static final String RETURN_STATIONS_URL = ApiUrls.carReturnStationsUrl;
    private StubServer server;
    private PayAfterCarDetailActivity activity;

    @Before
    public void setUp() throws Exception {
        // A fresh server for every test, so data one test edits (locked users, removed cars, order
        // statuses) does not reach the next.
        server = TestServer.reset();
    }

    @After
    public void tearDown() {
        // The ApiUrls fields are static and shared by all tests; left unrestored, a failing
        // address set by one test would break every later one.
        ApiUrls.carDetailUrl = CAR_DETAIL_URL;
        ApiUrls.carReturnStationsUrl = RETURN_STATIONS_URL;
    }

    private void open(String carId) {
        Intent intent = new Intent().putExtra("carId", carId);
        // setup() runs the activity through create, start and resume, so the screen sends its car
        // request at once.
        activity = Robolectric.buildActivity(PayAfterCarDetailActivity.class, intent).setup().get();
    }

    private void openLoaded(String carId) throws Exception {
        open(carId);
        // The toolbar title starts empty and is filled from the car detail answer, so a non-empty
        // title marks the load as finished.
        TestServer.waitFor(() -> !text(R.id.toolbar_title).isEmpty());
    }

    /** Makes the car detail address answer the given error code (the server failing). */
    private void failCarDetail(final String code) {
        // A separate path keeps the normal car detail handler registered, so resetting the address
        // alone brings the working answer back.
        ApiUrls.carDetailUrl = ApiUrls.HOST + "/test/failingCarDetail";
        server.on(ApiUrls.carDetailUrl, call -> {
            // Every call to the address fails with the given code, which decides how the screen
            // reacts.
            throw new StubServer.Failure(code, "失败");
        });
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // A click can post work to the main looper; idling runs it before the caller looks at
        // views or dialogs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> gridItems() {
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recyclerview);
        List<String> items = new ArrayList<>();
        // Only the children laid out in the grid are read, so the list holds the items currently
        // shown.
        for (int i = 0; i < grid.getChildCount(); i++) {
            items.add(((TextView) grid.getChildAt(i).findViewById(R.id.tv_type)).getText().toString());
        }
        return items;
    }

    private Intent nextStarted() throws Exception {
        // peek leaves the intent in place while waiting; get then takes it, so the next call sees
        // the following start.
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps the order button and confirms the notice; returns the dialog the order's answer shows, if any. */
    private ConfirmDialog submitOrder() throws Exception {
        click(R.id.commit);
        // The notice is kept before it is confirmed, so the wait below can tell it apart from a
        // later ConfirmDialog.
        final Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        notice.findViewById(R.id.btn_dialog_left).performClick();
        // Ends on either outcome: a started activity (login, order details, vehicle control) or a
        // new ConfirmDialog carrying the refusal; the identity check keeps the notice itself from
        // matching.
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null
                || ShadowDialog.getLatestDialog() != notice && ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        // Null means the order led to a navigation, and the caller reads that intent itself.
        return shadowOf(activity).peekNextStartedActivity() != null ? null : (ConfirmDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void carDetailShowsTheCarAndRetriesAfterAFailure() throws Exception {
        failCarDetail("-3");
        open("C1001");
        TestServer.waitFor(() -> visibility(R.id.no_net_ground) == View.VISIBLE);
        assertEquals(View.GONE, visibility(R.id.scroll_view));
        assertEquals(View.GONE, visibility(R.id.commit));
        assertEquals("车辆详情页", text(R.id.toolbar_title));

        // Restoring the address before the retry tap lets the same screen load successfully the
        // second time.
        ApiUrls.carDetailUrl = CAR_DETAIL_URL;
        click(R.id.no_net_repeat);
        TestServer.waitFor(() -> text(R.id.toolbar_title).equals("比亚迪 e5"));
        assertEquals(View.GONE, visibility(R.id.no_net_ground));
        assertEquals(View.VISIBLE, visibility(R.id.commit));
        // Each price is split into a value view and a unit view; joining them with spaces checks
        // hourly, daily and mileage pricing in one assertion.
        assertEquals("¥15/时 ¥150/日 ¥1.5/公里", text(R.id.tv_hour_rent_price) + text(R.id.tv2) + " "
                + text(R.id.tv_day_rent_price) + text(R.id.tv_day_rent_price_tv) + " "
                + text(R.id.mileage_price1) + text(R.id.tv_gongli));
        assertEquals("车牌照号:京A12345", text(R.id.tv_car_licence));
        assertEquals("朝阳门网点", text(R.id.in_take_car_station));
        ImageView picture = (ImageView) activity.findViewById(R.id.iv_car_pic);
        // stubs/data/files/car.png is 64 x 36
        TestServer.waitFor(() -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 64);
        TestServer.waitFor(() -> gridItems().size() > 0);
        // The grid is filled after layout, so it is compared only once children exist.
        assertEquals("[电动车, 续航280公里, 电量85, 5座, 1年驾龄]", gridItems().toString());
    }

    @Test
    public void stationsOpenTheMapAndTheChosenReturnStationIsShown() throws Exception {
        openLoaded("C1001");
        click(R.id.in_take_car_station_click);
        Intent map = nextStarted();
        assertEquals(CarOrStationLocActivity2.class.getName(), map.getComponent().getClassName());
        // The pick-up row sends type "1" for a single place on the map, while the return row sends
        // "0" for the station list.
        assertEquals("1", map.getStringExtra("type"));
        CarOrStationLocActivity2 place = Robolectric.buildActivity(CarOrStationLocActivity2.class, map).setup().get();
        // The map screen's first content child shows the address and coordinates it was given.
        assertEquals("北京市朝阳区朝阳门外大街6号\n39.924, 116.435",
                ((TextView) ((ViewGroup) place.findViewById(R.id.fl_content)).getChildAt(0)).getText().toString());

        // Row 0 is the pick-up station marked as current; position 1 picks the second station.
        assertEquals("[朝阳门网点\n北京市朝阳区朝阳门外大街6号\n当前网点, 国贸商城地下停车场B2层东区网点\n北京市朝阳区建国门外大街1号]",
                chooseReturnStation(1).toString());
        assertEquals("国贸商城地下停车场B2层东区网点", text(R.id.in_return_car_station));
        // Choosing a return station leaves the pick-up station unchanged.
        assertEquals("朝阳门网点", text(R.id.in_take_car_station));

        // the return stations can't be fetched: the loading box closes and says so
        ApiUrls.carReturnStationsUrl = "http://localhost:1/none";
        click(R.id.in_return_car_station_click);
        TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("网络连接不可用，请稍后重试！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    /** Opens the return stations from the return row and taps the one at position; returns the listed rows. */
    private List<String> chooseReturnStation(int position) throws Exception {
        click(R.id.in_return_car_station_click);
        Intent intent = nextStarted();
        // The return row must open the list mode, not the single-place map.
        assertEquals("0", intent.getStringExtra("type"));
        CarOrStationLocActivity2 stations = Robolectric.buildActivity(CarOrStationLocActivity2.class, intent).setup().get();
        ListView list = (ListView) ((ViewGroup) stations.findViewById(R.id.fl_content)).getChildAt(0);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            rows.add(list.getItemAtPosition(i).toString());
        }
        // Passing the adapter's view lets the item click listener run as for a real tap.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Picking a station finishes the list screen; idling the main looper then lets the detail
        // screen apply the choice before the caller checks the return row.
        assertTrue(stations.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        return rows;
    }

    @Test
    public void submitAsksForLoginThenCreatesTheOrder() throws Exception {
        openLoaded("C1002");
        // Logged out, the order gives no dialog but starts the login screen.
        assertNull(submitOrder());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        TestServer.login();
        assertNull(submitOrder());
        // The order just created is the last entry in the server's orders list.
        JsonArray orders = server.data.getAsJsonArray("orders");
        JsonObject order = orders.get(orders.size() - 1).getAsJsonObject();
        assertEquals(order.get("orderId").getAsString(), nextStarted().getStringExtra("orderId"));
        // no other return station chosen: the car goes back to where it is picked up
        assertEquals("S01 朝阳门网点", order.get("returnStationId").getAsString() + " " + order.get("returnCarAddress").getAsString());
        // The first order's status is changed so that the second submit reaches vehicle control
        // instead of a refusal.
        order.addProperty("status", "6");

        openLoaded("C1002");
        chooseReturnStation(1);
        assertNull(submitOrder());
        // get is used directly because submitOrder has already waited for this start.
        Intent control = shadowOf(activity).getNextStartedActivity();
        assertEquals(VehicleControlActivity2.class.getName(), control.getComponent().getClassName());
        assertTrue(control.getBooleanExtra("toOrderList", false));
        order = orders.get(orders.size() - 1).getAsJsonObject();
        assertEquals(order.get("orderId").getAsString(), control.getStringExtra("orderId"));
        // Status, car and both station ids in one string show the chosen return station reached
        // the order.
        assertEquals("1 C1002 S01 S02 国贸商城地下停车场B2层东区网点", order.get("status").getAsString() + " " + order.get("carId").getAsString() + " "
                + order.get("pickStationId").getAsString() + " " + order.get("returnStationId").getAsString() + " "
                + order.get("returnCarAddress").getAsString());
    }

    @Test
    public void aPictureThatFailsAfterTheScreenIsLeftIsDropped() throws Exception {
        // the server holds the picture's answer until the screen has closed, then fails it (HTTP 500)
        final Semaphore gate = new Semaphore(0);
        // An array so the handler lambda can set the flag from the server's thread.
        final boolean[] asked = {false};
        server.on(ApiUrls.HOST + "/test/slowPicture", call -> {
            asked[0] = true;
            // Holds the handler until the gate opens, so the failure arrives only after the screen
            // is gone.
            gate.acquireUninterruptibly();
            throw new IllegalStateException("没有这张图片");
        });
        server.find("cars", "carId", "C1001").addProperty("carBigPic", "{host}/test/slowPicture");
        ActivityController<PayAfterCarDetailActivity> controller = Robolectric.buildActivity(PayAfterCarDetailActivity.class,
                new Intent().putExtra("carId", "C1001")).setup();
        activity = controller.get();
        TestServer.waitFor(() -> !text(R.id.toolbar_title).isEmpty());
        // The screen is fully destroyed before the gate opens, making the picture answer late.
        controller.pause().stop().destroy();
        gate.release();
        // Confirms the picture was requested at all; settling then lets the late failure be
        // handled, and the test passes if nothing throws.
        TestServer.waitFor(() -> asked[0]);
        TestServer.settle();
    }

    @Test
    public void onlyErrorCodesMinusOneToMinusFiveOfferRetry() throws Exception {
        // Each code gets its own screen, finished afterwards, so one code's error panel cannot
        // hide another's.
        for (String code : new String[]{"-1", "-2", "-3", "-4", "-5"}) {
            failCarDetail(code);
            open("C1001");
            TestServer.waitFor(() -> visibility(R.id.no_net_ground) == View.VISIBLE);
            activity.finish();
        }
        ApiUrls.carDetailUrl = CAR_DETAIL_URL;
        // C9999 is not among the server's cars.
        open("C9999");
        // the server answers an unknown car with its own code: the loading box closes, no retry
        TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, visibility(R.id.no_net_ground));
        // The title stays empty because no car data came back.
        assertEquals("", text(R.id.toolbar_title));
    }

    @Test
    public void returnStationNamesOverSixteenCharactersAreShortened() throws Exception {
        openLoaded("C1001");
        ReturnCarEvent event = new ReturnCarEvent();
        // Sixteen characters are shown unchanged.
        event.returnCarStationAddress = "一二三四五六七八九十一二三四五六";
        EventBus.getDefault().post(event);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("一二三四五六七八九十一二三四五六", text(R.id.in_return_car_station));
        event.returnCarStationAddress = "一二三四五六七八九十一二三四五六七";
        EventBus.getDefault().post(event);
        shadowOf(Looper.getMainLooper()).idle();
        // Seventeen characters become the first fifteen plus "...", eighteen characters in all.
        assertEquals("一二三四五六七八九十一二三四五...", text(R.id.in_return_car_station));
    }

    @Test
    public void orderErrorCodesShowTheirDialogAndRoutes() throws Exception {
        TestServer.login();
        // The first user is the logged-in one; each case below sets one field, submits, checks the
        // dialog, then restores the field.
        JsonObject user = server.data.getAsJsonArray("users").get(0).getAsJsonObject();

        user.addProperty("locked", true);
        openLoaded("C1001");
        ConfirmDialog dialog = submitOrder();
        assertEquals("您的账户已被限制使用，请联系客服人员。", ((TextView) dialog.findViewById(R.id.tv_dialog_message)).getText().toString());
        // The lock dialog has a single button, and tapping it finishes the screen.
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_dialog_right).getVisibility());
        dialog.findViewById(R.id.btn_dialog_left).performClick();
        assertTrue(activity.isFinishing());
        user.remove("locked");

        // An unreviewed tenant is sent to MimeActivity from the dialog's left button.
        user.addProperty("userStatus", "0");
        openLoaded("C1001");
        dialog = submitOrder();
        assertEquals("您的租客信息尚未审核，请先通过资质审核。", ((TextView) dialog.findViewById(R.id.tv_dialog_message)).getText().toString());
        dialog.findViewById(R.id.btn_dialog_left).performClick();
        assertEquals(MimeActivity.class.getName(), nextStarted().getComponent().getClassName());
        user.addProperty("userStatus", "1");

        // Without a bail value the dialog offers a recharge that leads to BailActivity.
        user.remove("bail");
        openLoaded("C1001");
        dialog = submitOrder();
        assertEquals("充值 取消", ((TextView) dialog.findViewById(R.id.btn_dialog_left)).getText() + " "
                + ((TextView) dialog.findViewById(R.id.btn_dialog_right)).getText());
        dialog.findViewById(R.id.btn_dialog_left).performClick();
        assertEquals(BailActivity.class.getName(), nextStarted().getComponent().getClassName());
        user.addProperty("bail", "1000.00");

        // any other refusal only shows the server's words; the screen stays
        openLoaded("C1002");
        // The car is removed after the screen has loaded, so only the order request finds it
        // missing.
        server.data.getAsJsonArray("cars").remove(server.find("cars", "carId", "C1002"));
        dialog = submitOrder();
        assertEquals("车辆不存在", ((TextView) dialog.findViewById(R.id.tv_dialog_message)).getText().toString());
        dialog.findViewById(R.id.btn_dialog_left).performClick();
        assertFalse(activity.isFinishing());

        for (JsonElement order : server.data.getAsJsonArray("orders")) {
            // Marks every order of the logged-in phone with status 2, which makes the next submit
            // report an unfinished order.
            if (new JsonPrimitive(TestServer.PHONE).equals(order.getAsJsonObject().get("phone"))) {
                order.getAsJsonObject().addProperty("status", "2");
            }
        }
        openLoaded("C1001");
        dialog = submitOrder();
        assertEquals("您有尚未完结的订单,是否立即查看", ((TextView) dialog.findViewById(R.id.tv_dialog_message)).getText().toString());
        // The right button only closes the dialog; it is shown again so the left button can be
        // tried.
        dialog.findViewById(R.id.btn_dialog_right).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).peekNextStartedActivity());
        dialog.show();
        dialog.findViewById(R.id.btn_dialog_left).performClick();
        Intent orders = nextStarted();
        assertEquals(OrdersManageActivity.class.getName(), orders.getComponent().getClassName());
        // The orders screen is opened with isClear set to true.
        assertTrue(orders.getBooleanExtra("isClear", false));
    }
}
