/*
 * Drives the order detail screen under Robolectric against the in-process StubServer, checking
 * what each order shows and where each tap leads. Every test resets the server data and logs in.
 * Some tests edit an order's live JSON before opening the screen, and `open` then waits for the
 * first load. The helpers read views, the fee sections and their rows, the dialogs that are
 * showing, and the next started activity. Tests that reopen the screen destroy the previous
 * controller first, so `tearDown` only has to close the last one.
 */
package cn.zaldarix.app.activity.order;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import cn.zaldarix.app.activity.common.CarOrStationLocActivity2;
import cn.zaldarix.app.activity.divid.DividTimePayActivity;
import cn.zaldarix.app.testing.TestServer;
import cn.zaldarix.app.tools.ConfirmDialog;
import cn.zaldarix.biyuanzuche.R;
import de.greenrobot.event.EventBus;
import lib.common.utils.LoadingDialog;
import lib.common.utils.SpUtils;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The order detail screen's jobs, run as a user runs them against the server stand-in's orders.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest {
    private StubServer server;
    /**
     * The controller of the screen now open. Tests that reopen the screen replace it, and
     * `tearDown` destroys whichever one is left.
     */
    private ActivityController<OrderDetailActivity> controller;
    private OrderDetailActivity activity;

    @Before
    public void setUp() throws Exception {
        // Restoring the server data here keeps one test's edits to orders from reaching the next
        // test.
        server = TestServer.reset();
        TestServer.login();
    }

    @After
    public void tearDown() {
        // This is null when no screen was opened, or when a test has already destroyed its last
        // controller and cleared the field. Destroying again would run the lifecycle twice.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Builds the launch intent with the four extras the screen reads, then runs it through create,
     * start and resume. The status text is empty until the order detail has arrived, so waiting
     * for it to be non-empty means the first load has landed. The 300 ms idle then runs any
     * main-looper work the screen posted after filling in the views.
     */
    private void open(String orderId, int rentType, boolean isClear, boolean isNormalOrder) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("rentType", rentType);
        intent.putExtra("isClear", isClear);
        intent.putExtra("isNormalOrder", isNormalOrder);
        controller = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup();
        activity = controller.get();
        TestServer.waitFor(() -> !text(R.id.tv_order_status_value).isEmpty());
        idle(300);
    }

    /**
     * Rent type 1, no isClear and not a normal order cover most single-screen tests. Store orders
     * pass rent type 2 through the full overload.
     */
    private void open(String orderId) throws Exception {
        open(orderId, 1, false, false);
    }

    /**
     * Returns the order object held in the server data itself, not a copy. Properties added or
     * removed here before `open`, or between taps, change what the server sends next. An unknown
     * id fails the test with that id as the message.
     */
    private JsonObject order(String orderId) {
        for (JsonElement element : server.data.getAsJsonArray("orders")) {
            if (element.getAsJsonObject().get("orderId").getAsString().equals(orderId)) {
                return element.getAsJsonObject();
            }
        }
        throw new AssertionError(orderId);
    }

    private static void idle(long millis) {
        // Robolectric's main looper is paused. This moves its clock forward, so posted and delayed
        // tasks due in that window run now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String text(int id) {
        // Only works for a view that is a TextView. Any other view type makes the cast throw.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /** The fee sections added to ll_fee_container. */
    private List<View> sections() {
        // The fee sections are the direct children of the screen's ll_fee_container. Each section
        // has its own inner container with the same id, which `rows` reads. The order of the
        // returned list is the display order, so index 0 is the item section and the last index is
        // the total.
        ViewGroup fees = (ViewGroup) activity.findViewById(R.id.ll_fee_container);
        List<View> sections = new ArrayList<>();
        for (int i = 0; i < fees.getChildCount(); i++) {
            sections.add(fees.getChildAt(i));
        }
        return sections;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The fee rows of a section, as "name value" texts; a divider after a row adds " |". */
    private static List<String> rows(View section) {
        // Searching from the section finds that section's own container, not the screen-level one
        // with the same id.
        LinearLayout container = (LinearLayout) section.findViewById(R.id.ll_fee_container);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            // A child with a name view is a fee row. Any other child counts as a divider and is
            // added to the row before it. This needs the container to start with a row. Example:
            // row, divider, row gives "[a ¥1 |, b ¥2]".
            if (child.findViewById(R.id.tv_item_name) != null) {
                rows.add(text(child, R.id.tv_item_name) + " " + text(child, R.id.tv_item_value));
            } else {
                rows.set(rows.size() - 1, rows.get(rows.size() - 1) + " |");
            }
        }
        return rows;
    }

    /**
     * Scans from the newest dialog back to the oldest. When several confirm dialogs have been
     * shown during a test, the one returned is the latest still on screen. Null means none is
     * showing, which the `waitFor` checks rely on.
     */
    private static ConfirmDialog confirmDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i) instanceof ConfirmDialog && dialogs.get(i).isShowing()) {
                return (ConfirmDialog) dialogs.get(i);
            }
        }
        return null;
    }

    private static String message(Dialog dialog) {
        // The message view is looked up under the dialog's content root, so this works for any
        // ConfirmDialog whatever its layout wrapper.
        return text(dialog.findViewById(android.R.id.content), R.id.tv_dialog_message);
    }

    /**
     * True while a LoadingDialog is on screen. Tests wait for this to turn false to know a reload
     * has finished before checking that something did not appear.
     */
    private static boolean loading() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof LoadingDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    private Intent next() {
        // Takes the intent off Robolectric's started-activity queue. A second call returns the
        // next one, or null when nothing more was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachStatusShowsItsTextButtonAndFeeSections() throws Exception {
        // Each row lists the order id, rent type, expected status text, the menu text (empty when
        // the menu is hidden) and the number of fee sections.
        String[][] cases = {
                {"O1001", "1", "待支付", "取消订单", "2"},
                {"O1002", "1", "已预订", "取消订单", "2"},
                {"O1003", "1", "使用中", "续租", "3"},
                {"O1004", "1", "欠费", "", "2"},
                {"O1005", "1", "已完成", "", "2"},
                {"O1006", "1", "已取消", "", "3"},
                {"S2001", "2", "已预订", "取消订单", "2"}};
        for (String[] c : cases) {
            open(c[0], Integer.parseInt(c[1]), false, false);
            assertEquals(c[0], c[2], text(R.id.tv_order_status_value));
            assertEquals(c[0], c[3], shown(R.id.tv_menu) ? text(R.id.tv_menu) : "");
            assertEquals(c[0], Integer.parseInt(c[4]), sections().size());
            // Each case destroys its own screen before the next one opens.
            controller.pause().stop().destroy();
        }
        // Cleared so `tearDown` does not destroy the last controller a second time.
        controller = null;
    }

    @Test
    public void feeSectionsListRefundsAndExpandAndCollapseOnTap() throws Exception {
        open("O1004");
        View item = sections().get(0);
        View total = sections().get(1);
        // The item section's rows each end with a divider, including the last one.
        assertEquals("[租车费用 ¥200.00 |, 违章费用 进行中 |]", rows(item).toString());
        ExpandableRelativeLayout itemFees = (ExpandableRelativeLayout) item.findViewById(R.id.ll_shrink);
        ExpandableRelativeLayout totalFees = (ExpandableRelativeLayout) total.findViewById(R.id.ll_shrink);
        // The item section starts collapsed and the total section starts expanded.
        assertFalse(itemFees.isExpanded());
        assertTrue(totalFees.isExpanded());

        // Expanding one section collapses the other, so only one is open at a time. A second tap
        // on the same title collapses it again.
        item.findViewById(R.id.rl_title_item).performClick();
        assertTrue(itemFees.isExpanded());
        assertFalse(totalFees.isExpanded());
        item.findViewById(R.id.rl_title_item).performClick();
        assertFalse(itemFees.isExpanded());

        // The earlier screen is closed before the O1005 refund list is changed, so the reopened
        // screen loads the extended list.
        controller.pause().stop().destroy();
        JsonArray extraRefunds = order("O1005").getAsJsonArray("extraRefunds");
        // Appends copies of the first refund with refundType 2, then 1, making three entries. The
        // expected names show the label following refundType: the type-2 copy reads differently
        // from the other two.
        for (String type : new String[]{"2", "1"}) {
            JsonObject extra = extraRefunds.get(0).getAsJsonObject().deepCopy();
            extra.addProperty("refundType", type);
            extraRefunds.add(extra);
        }
        open("O1005");
        // the list lies below the first screen: every row is laid out, each at its full height
        RecyclerView refunds = (RecyclerView) activity.findViewById(R.id.rv_derate);
        assertEquals(3, refunds.getChildCount());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            View refund = refunds.getChildAt(i);
            assertEquals(refund.getMeasuredHeight(), refund.getHeight());
            assertTrue(refund.getHeight() > 0);
            names.add(text(refund, R.id.tv_item_name) + " " + text(refund, R.id.tv_item_value));
        }
        assertEquals("[退款 ¥20.00, 减免 ¥20.00, 退款 ¥20.00]", names.toString());
        // The list's height equals three equal rows, so it wraps its contents rather than
        // scrolling within a fixed box.
        assertEquals(3 * refunds.getChildAt(0).getHeight(), refunds.getHeight());
    }

    @Test
    public void payOpensInstallmentPaymentWithTheOrderJson() throws Exception {
        open("O1001");
        // The amount to pay shown for an unpaid order is the order's full amount.
        assertEquals("¥230.00", text(R.id.tv_price_total));
        click(R.id.tv_confirm);
        Intent intent = next();
        assertEquals(DividTimePayActivity.class.getName(), intent.getComponent().getClassName());
        // The payment screen gets the order as a JSON string. orderType 2 in it marks the first
        // payment of an order, as opposed to the types used for arrears below.
        JSONObject order = new JSONObject(intent.getStringExtra("order"));
        assertEquals("O1001", order.getString("orderId"));
        assertEquals("ZL20250601001", order.getString("orderNumber"));
        assertEquals("230.00", order.getString("orderAmount"));
        assertEquals("230.00", order.getString("needPay"));
        assertEquals(2, order.getInt("orderType"));
    }

    @Test
    public void cancelWithReasonAfterTheFeeCancelsOnTheServerAndReloads() throws Exception {
        open("O1002");
        click(R.id.tv_menu);
        TestServer.waitFor(() -> confirmDialog() != null);
        ConfirmDialog fee = confirmDialog();
        // A booked order's cancel first shows the fee warning from the server. Only after
        // confirming does the reason list appear.
        assertEquals("取消订单需缴纳30元，您是否确定当前订单取消？", message(fee));
        fee.findViewById(R.id.btn_dialog_right).performClick();

        TestServer.waitFor(() -> reasonsDialog() != null);
        ListView reasons = (ListView) reasonsDialog().findViewById(R.id.lv_reasons);
        assertEquals(4, reasons.getCount());
        // Picks list position 1. The server records that reason's text as the order's appraisal.
        reasons.performItemClick(reasons.getChildAt(1), 1, 1);
        reasonsDialog().findViewById(R.id.rl_sure).performClick();

        TestServer.waitFor(() -> "取消订单成功".equals(ShadowToast.getTextOfLatestToast()));
        // The server sets status "7" on cancel, and the screen's later reload shows that status as
        // cancelled.
        assertEquals("7", order("O1002").get("status").getAsString());
        TestServer.waitFor(() -> server.data.getAsJsonArray("orderAppraisals").size() == 1);
        assertEquals("车辆距离太远", server.data.getAsJsonArray("orderAppraisals").get(0).getAsJsonObject().get("content").getAsString());
        // The reload after a cancel is delayed. Advancing a full second lets it run before waiting
        // for the new status text.
        idle(1000);
        TestServer.waitFor(() -> "已取消".equals(text(R.id.tv_order_status_value)));
        assertFalse(shown(R.id.tv_menu));
    }

    @Test
    public void aReasonTappedFurtherDownTheListIsTheOneCheckedAndSent() throws Exception {
        // Thirty extra reasons make the list longer than its visible rows, so rows get recycled
        // while scrolling.
        JsonArray tags = server.data.getAsJsonObject("orderCancelTags").getAsJsonArray("1");
        for (int i = 1; i <= 30; i++) {
            JsonObject tag = new JsonObject();
            tag.addProperty("content", "原因" + i);
            tags.add(tag);
        }
        open("O1002");
        click(R.id.tv_menu);
        TestServer.waitFor(() -> confirmDialog() != null);
        confirmDialog().findViewById(R.id.btn_dialog_right).performClick();
        TestServer.waitFor(() -> reasonsDialog() != null);
        ListView reasons = (ListView) reasonsDialog().findViewById(R.id.lv_reasons);
        // Fewer child views than items proves the list recycles its row views.
        assertTrue(reasons.getChildCount() < reasons.getCount());
        scrollRows(reasons, 10);
        // The second visible row after scrolling is the one tapped. Its adapter position is the
        // first visible position plus one.
        int chosen = reasons.getFirstVisiblePosition() + 1;
        View row = reasons.getChildAt(1);
        reasons.performItemClick(row, chosen, chosen);
        assertTrue(((CheckBox) row.findViewById(R.id.cb_yes_not)).isChecked());
        // scrolled on, the row's view shows other reasons: none of them checked
        scrollRows(reasons, 10);
        assertTrue(reasons.getFirstVisiblePosition() > chosen);
        for (int i = 0; i < reasons.getChildCount(); i++) {
            assertFalse(((CheckBox) reasons.getChildAt(i).findViewById(R.id.cb_yes_not)).isChecked());
        }
        reasonsDialog().findViewById(R.id.rl_sure).performClick();
        TestServer.waitFor(() -> server.data.getAsJsonArray("orderAppraisals").size() == 1);
        // The saved text follows the list position offset by two, which lines up the tapped
        // position with the numbering of the added reasons.
        assertEquals("原因" + (chosen - 2), server.data.getAsJsonArray("orderAppraisals").get(0).getAsJsonObject().get("content").getAsString());
    }

    /** Scrolls the list down row by row, as a finger does. */
    private static void scrollRows(ListView list, int rows) {
        for (int i = 0; i < rows; i++) {
            // Scrolls by the height of the first visible row. The 10 ms idle lets the list lay out
            // again before the next step measures a row.
            list.scrollListBy(list.getChildAt(0).getHeight());
            idle(10);
        }
    }

    /**
     * Finds the reason dialog by the list it contains, since it is not a ConfirmDialog. Returns
     * null until it is showing.
     */
    private static Dialog reasonsDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.lv_reasons) != null) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void cancelStoreOrderAfterTheWarning() throws Exception {
        open("S2001", 2, false, false);
        click(R.id.tv_menu);
        // A store order skips the fee step: confirming the single warning sends the cancel.
        confirmDialog().findViewById(R.id.btn_dialog_right).performClick();
        // the server's change is seen once the app has its answer and has queued the reload
        TestServer.waitFor(() -> !activity.getSharedPreferences(SpUtils.FILE_NAME, 0).getBoolean("currentOrder", true));
        // At this point the server has already set the cancelled status, though the screen may
        // still be showing the old one.
        assertEquals("7", order("S2001").get("status").getAsString());
        idle(500);
        TestServer.waitFor(() -> "已取消".equals(text(R.id.tv_order_status_value)));
    }

    @Test
    public void renewalCheckOpensDelayOrderWithItsExtras() throws Exception {
        open("O1003");
        click(R.id.tv_menu);
        // The renewal check is a server call, so the delay screen starts only once its answer
        // arrives.
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = next();
        assertEquals(DelayOrderActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("true", intent.getStringExtra("renewalExist"));
        assertEquals("ZL20250601003", intent.getStringExtra("orderNumber"));
        // The return time, rental hours and type are passed through as strings from the order
        // data.
        assertEquals("2025-06-03 10:00", intent.getStringExtra("returnCarDate"));
        assertEquals("O1003", intent.getStringExtra("orderId"));
        assertEquals("4", intent.getStringExtra("rentHour"));
        assertEquals("1", intent.getStringExtra("type"));
    }

    @Test
    public void unpaidRenewalOffersPayOrCancel() throws Exception {
        open("O1007");
        click(R.id.tv_menu);
        TestServer.waitFor(() -> confirmDialog() != null);
        assertEquals("您有一笔未支付的续租订单", message(confirmDialog()));
        // The right button pays the pending renewal. The payment screen gets the renewal as JSON,
        // under the renewal's own id, plus the parent order number.
        confirmDialog().findViewById(R.id.btn_dialog_right).performClick();
        Intent pay = next();
        assertEquals(DelayOrderUnPaidActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("R1007", new JSONObject(pay.getStringExtra("data")).getString("orderId"));
        assertEquals("ZL20250601007", pay.getStringExtra("orderNum"));

        click(R.id.tv_menu);
        TestServer.waitFor(() -> confirmDialog() != null);
        // The left button cancels the renewal instead. The server then drops the order's
        // unpaidRenewal entry.
        confirmDialog().findViewById(R.id.btn_dialog_left).performClick();
        TestServer.waitFor(() -> "续租订单已取消".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(order("O1007").has("unpaidRenewal"));
    }

    @Test
    public void renewalRefusalsAndStoreRenewalOfferACall() throws Exception {
        JsonObject refusal = new JsonObject();
        refusal.addProperty("code", "ec00047");
        refusal.addProperty("msg", "该车辆已被预订, 请联系客服");
        // `refusal` stays attached to the order, so changing its code later changes the server's
        // next answer without reopening the screen.
        order("O1003").add("renewalRefusal", refusal);
        open("O1003");
        click(R.id.tv_menu);
        TestServer.waitFor(() -> confirmDialog() != null);
        assertEquals("该车辆已被预订, 请联系客服", message(confirmDialog()));
        confirmDialog().findViewById(R.id.btn_dialog_right).performClick();
        // For this refusal code the right button dials the company number.
        assertEquals("tel:400-800-1234", next().getData().toString());

        refusal.addProperty("code", "ec00099");
        click(R.id.tv_menu);
        TestServer.waitFor(() -> confirmDialog() != null);
        // Any other refusal code only shows the message. The call button is hidden.
        assertEquals(View.GONE, confirmDialog().findViewById(R.id.btn_dialog_right).getVisibility());

        controller.pause().stop().destroy();
        // Turning off cancelling for a store order turns its menu into renewal, and the call
        // offered dials the store.
        order("S2001").addProperty("allowCancle", "0");
        open("S2001", 2, false, false);
        assertEquals("续租", text(R.id.tv_menu));
        click(R.id.tv_menu);
        confirmDialog().findViewById(R.id.btn_dialog_right).performClick();
        assertEquals("tel:010-6478 1234", next().getData().toString());
    }

    @Test
    public void callDialsTheCompanyOrStoreDigits() throws Exception {
        open("O1001");
        click(R.id.rl_telephone);
        assertEquals("400-800-1234", message(confirmDialog()));
        confirmDialog().findViewById(R.id.btn_dialog_right).performClick();
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dialog shows the number as formatted, while the dial intent carries only its digits
        // through `extractDigits`.
        assertEquals("tel:4008001234", dial.getData().toString());

        controller.pause().stop().destroy();
        open("S2001", 2, false, false);
        // A store order labels the row as the store phone and dials the store's digits.
        assertEquals("门店电话", text(R.id.tv_label_telephone));
        click(R.id.rl_telephone);
        confirmDialog().findViewById(R.id.btn_dialog_right).performClick();
        assertEquals("tel:01064781234", next().getData().toString());
    }

    @Test
    public void locationsOpenTheStationMapAndTheReturnStations() throws Exception {
        open("O1003");
        click(R.id.rl_get_car_loc);
        Intent map = next();
        assertEquals(CarOrStationLocActivity2.class.getName(), map.getComponent().getClassName());
        assertEquals("39.99", map.getStringExtra("latitude"));
        assertEquals("116.47", map.getStringExtra("longitude"));
        // Pick-up opens the map directly with the station's coordinates and type 1. Only store
        // orders add stationType.
        assertEquals("1", map.getStringExtra("type"));
        assertEquals("望京站", map.getStringExtra("pickCarAddress"));
        assertFalse(map.hasExtra("stationType"));

        click(R.id.rl_return_car_loc);
        // For a rent-type-1 order the return row first asks the server, then opens the station
        // list as type 3.
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent stations = next();
        assertEquals("3", stations.getStringExtra("type"));
        assertEquals("O1003", stations.getStringExtra("orderId"));
        assertEquals("望京站", stations.getStringExtra("returnCarStationAddr"));
        // Opens the started station screen with the same intent, to check the list it builds from
        // the order's stations.
        CarOrStationLocActivity2 screen = Robolectric.buildActivity(CarOrStationLocActivity2.class, stations).setup().get();
        ListView list = (ListView) ((ViewGroup) screen.findViewById(R.id.fl_content)).getChildAt(0);
        assertEquals("望京站\n北京市朝阳区望京街10号\n当前网点 国贸站\n北京市朝阳区建国门外大街1号",
                list.getItemAtPosition(0) + " " + list.getItemAtPosition(1));
        // Choosing another station leaves the screen open, so the choice is not a plain
        // pick-and-close.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertFalse(screen.isFinishing());

        controller.pause().stop().destroy();
        open("S2001", 2, false, false);
        // A store order's return row opens the store's map directly with stationType 1.
        click(R.id.rl_return_car_loc);
        Intent store = next();
        assertEquals("1", store.getStringExtra("stationType"));
        assertEquals("39.91", store.getStringExtra("latitude"));
        assertEquals("北京市朝阳区建国门外大街1号", store.getStringExtra("pickCarAddress"));
    }

    @Test
    public void violationInvoiceAndVehicleScreensOpenWithTheirExtras() throws Exception {
        open("O1004");
        // An arrears order's status row opens the violation list.
        click(R.id.rl_order_status);
        Intent violations = next();
        assertEquals(ViolationActivity.class.getName(), violations.getComponent().getClassName());
        assertEquals("O1004", violations.getStringExtra("orderId"));
        assertEquals("1", violations.getStringExtra("rentType"));

        LinearLayout itemFees = (LinearLayout) sections().get(0).findViewById(R.id.ll_fee_container);
        // Child 2 of the item section is the violation fee row, after the rental fee row and its
        // divider. It opens that order's violation detail with type 1.
        itemFees.getChildAt(2).performClick();
        Intent detail = next();
        assertEquals(ViolationDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("O1004", detail.getStringExtra("orderId"));
        assertEquals(1, detail.getIntExtra("type", 0));

        controller.pause().stop().destroy();
        open("O1005");
        // A completed order with no invoice offers one. The invoice screen opens in submit mode.
        assertEquals("未申请", text(R.id.tv_need_invoice));
        click(R.id.rl_need_invoice);
        Intent invoice = next();
        assertEquals(InvoiceActivity.class.getName(), invoice.getComponent().getClassName());
        assertTrue(invoice.getBooleanExtra("submit", false));
        assertEquals("O1005", invoice.getStringExtra("orderId"));

        controller.pause().stop().destroy();
        open("O1003");
        click(R.id.btn_use_car);
        Intent vehicle = next();
        assertEquals(VehicleControlActivity2.class.getName(), vehicle.getComponent().getClassName());
        assertEquals("O1003", vehicle.getStringExtra("orderId"));
    }

    private static String inMinutes(int minutes) {
        // Formats the current time moved by the given number of minutes, in the same pattern as
        // the order's return date. The multiply is done in long so large offsets cannot overflow
        // int.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(System.currentTimeMillis() + minutes * 60000L));
    }

    @Test
    public void renewalReminderShowsOnceWithinFifteenMinutesOfTheReturn() throws Exception {
        order("O1003").addProperty("returnCarDate", inMinutes(10));
        open("O1003");
        // Ten minutes before the return falls inside the reminder window. Showing the reminder
        // stores the order id under show_rerent_mask.
        TestServer.waitFor(() -> shown(R.id.rl_mask_rerent));
        assertEquals("O1003", SpUtils.getString(activity, "show_rerent_mask", ""));
        click(R.id.iv_mask_rerent_know);
        assertFalse(shown(R.id.rl_mask_rerent));

        // The stored id keeps the reminder from showing again when a resume reloads the order.
        controller.pause().resume();
        TestServer.waitFor(() -> !loading());
        assertFalse(shown(R.id.rl_mask_rerent));
    }

    @Test
    public void backWithIsClearOpensTheOrderListAndAnEventSwitchesTheOrder() throws Exception {
        open("O1001", 1, true, false);
        // A posted order id switches the screen to that order, and the reload happens on resume.
        EventBus.getDefault().post("O1002");
        controller.pause().resume();
        TestServer.waitFor(() -> "已预订".equals(text(R.id.tv_order_status_value)));
        assertEquals("ZL20250601002", text(R.id.tv_order_number_value));

        // With isClear set, back opens the order list and passes the flag on, rather than only
        // closing.
        activity.onBackPressed();
        Intent list = next();
        assertEquals(OrdersManageActivity.class.getName(), list.getComponent().getClassName());
        assertTrue(list.getBooleanExtra("isClear", false));
    }

    // Rules the jobs rest on

    private boolean tappable(int id) {
        // Tells whether a row was given a click listener. Rows with no action for a status have
        // none, even when they are visible.
        return activity.findViewById(id).hasOnClickListeners();
    }

    @Test
    public void statusChoosesTheRowsAndTheirTaps() throws Exception {
        // Unpaid shows the pay bar and no car-use row. Booked shows the reverse. In-use shows the
        // violation row.
        open("O1001");
        assertTrue(shown(R.id.ll_order_detail_pay_comfirm));
        assertFalse(shown(R.id.rl_use_car));
        assertTrue(tappable(R.id.rl_get_car_loc));
        controller.pause().stop().destroy();

        open("O1002");
        assertTrue(shown(R.id.rl_use_car));
        assertFalse(shown(R.id.ll_order_detail_pay_comfirm));
        controller.pause().stop().destroy();

        open("O1003");
        assertTrue(shown(R.id.rl_order_using_illegal_status));
        assertEquals("无违章", text(R.id.tv_order_using_illegal_status));
        controller.pause().stop().destroy();

        // After return, the status row opens violations and the station rows stop reacting. The
        // invoice row appears only once the order is complete.
        open("O1004");
        assertTrue(tappable(R.id.rl_order_status));
        assertFalse(tappable(R.id.rl_get_car_loc));
        assertFalse(shown(R.id.rl_need_invoice));
        controller.pause().stop().destroy();

        open("O1005");
        assertTrue(shown(R.id.rl_need_invoice));
        assertFalse(tappable(R.id.rl_order_status));
        controller.pause().stop().destroy();

        // A cancelled normal order opens with a dialog explaining the cancellation and refund.
        open("O1006", 1, false, true);
        assertFalse(tappable(R.id.rl_get_car_loc));
        assertFalse(tappable(R.id.rl_return_car_loc));
        assertEquals("由于您10分钟内未支付成功,订单已被取消,钱款将被退回", message(confirmDialog()));
    }

    @Test
    public void returnedOrderTextFollowsSettlementThenViolations() throws Exception {
        // With return violation status "0" the order is still settling, and the screen shows no
        // fee sections.
        order("O1004").addProperty("returnViolationStatus", "0");
        open("O1004");
        assertEquals("结算中", text(R.id.tv_order_status_value));
        assertEquals(0, sections().size());
        controller.pause().stop().destroy();

        // Status "2" with violations handled and no unpaid extras shows the handled status text.
        order("O1004").addProperty("returnViolationStatus", "2");
        order("O1004").addProperty("peccancyStatus", "2");
        order("O1004").remove("extrafees");
        open("O1004");
        assertEquals("违章已处理", text(R.id.tv_order_status_value));
    }

    @Test
    public void totalAddsPaidExtrasAndNotesTheRestOrTheOwedAmountToPay() throws Exception {
        open("O1004");
        View total = sections().get(1);
        // The total adds the paid extras. The note gives the owed rest of 50 from totalRest, and
        // the arrears list names the unpaid extra fee.
        assertEquals("¥320.00", text(total, R.id.tv_sum_price));
        assertEquals("(欠费 ¥50.0)", text(total, R.id.tv_sum_price_comment));
        assertEquals("[预付金 ¥250.00 |, 租车费用 ¥200.00 |, 违章费用 ¥100.00 |]", rows(total).toString());
        ViewGroup arrears = (ViewGroup) total.findViewById(R.id.ll_container_arrears);
        assertEquals("需补缴", text(arrears.getChildAt(0), R.id.tv_other_pay));
        assertEquals("燃油费", text(arrears.getChildAt(1), R.id.tv_other_pay_description));
        // The amount to pay is the owed 50 plus the unpaid 30 extra fee, which is 80. The payment
        // JSON carries orderType 4 and the order's extrafees value.
        assertEquals("¥80.00", text(R.id.tv_price_total));
        click(R.id.tv_confirm);
        Intent pay = next();
        JSONObject order = new JSONObject(pay.getStringExtra("order"));
        assertEquals(4, order.getInt("orderType"));
        assertEquals("80.0", order.getString("orderAmount"));
        assertEquals("1X", order.getString("extrafees"));
        controller.pause().stop().destroy();

        open("O1005");
        // A completed order with a positive rest notes a balance, and has no pay bar.
        assertEquals("(结余 ¥20.0)", text(sections().get(1), R.id.tv_sum_price_comment));
        assertFalse(shown(R.id.ll_order_detail_pay_comfirm));
        controller.pause().stop().destroy();

        // No balance owed, but an unpaid extra fee: the order still owes it.
        order("O1004").getAsJsonObject("detailPrice").getAsJsonObject("totalPrice").addProperty("totalRest", "0");
        order("O1004").addProperty("returnViolationStatus", "2");
        open("O1004");
        // With the rest set to zero, the unpaid extra fee alone keeps the status at arrears, and
        // the amount to pay is that fee's 30.
        assertEquals("欠费", text(R.id.tv_order_status_value));
        assertEquals("¥30.00", text(R.id.tv_price_total));
    }

    /** Gives the order one derate of 30 that is still to be taken off (sequence 5). */
    private static void addDerate(JsonObject o) {
        // The amounts are strings, as in the order data. refundStatus "0" means the derate is
        // still to be taken off.
        JsonObject derate = new JsonObject();
        derate.addProperty("refundType", "2");
        derate.addProperty("refundStatus", "0");
        derate.addProperty("refundMoney", "30");
        derate.addProperty("sequence", "5");
        JsonArray refunds = new JsonArray();
        refunds.add(derate);
        // Replaces the order's whole refund list with this single derate.
        o.add("extraRefunds", refunds);
    }

    @Test
    public void amountToPayOfChargeTypeOneTakesOffTheDerates() throws Exception {
        JsonObject o = order("O1004");
        // Charge type 1 bases the total section on totalToPay. Example: 80 minus the derate of 30
        // leaves 50, shown as the unpaid note and the amount to pay.
        o.addProperty("orderChargeType", "1");
        o.getAsJsonObject("detailPrice").getAsJsonObject("totalPrice").addProperty("totalToPay", "80");
        addDerate(o);
        open("O1004");
        assertEquals("费用合计", text(sections().get(1), R.id.tv_order_typename));
        assertEquals("(未支付 ¥50.00)", text(sections().get(1), R.id.tv_sum_price_comment));
        assertEquals("欠费", text(R.id.tv_order_status_value));
        assertEquals("¥50.00", text(R.id.tv_price_total));
        click(R.id.tv_confirm);
        Intent pay = next();
        JSONObject order = new JSONObject(pay.getStringExtra("order"));
        // This payment uses orderType 9. It carries needPay 50 and the flag to show the
        // evaluation, and the derate sequence goes in its own extra.
        assertEquals(9, order.getInt("orderType"));
        assertEquals("50.0", order.getString("needPay"));
        assertTrue(order.getBoolean("isShowEvaluate"));
        assertEquals("5Y", pay.getStringExtra("derateStr"));
    }

    @Test
    public void owedRestAfterViolationsTakesOffTheDerates() throws Exception {
        JsonObject o = order("O1004");
        // With violations finished and no extras, only the rest is owed. Example: 50 minus the
        // derate of 30 leaves 20 to pay, sent with orderType 5.
        o.addProperty("returnViolationStatus", "4");
        o.remove("extrafees");
        addDerate(o);
        open("O1004");
        assertEquals("(欠费 ¥50.0)", text(sections().get(1), R.id.tv_sum_price_comment));
        assertEquals("¥20.00", text(R.id.tv_price_total));
        click(R.id.tv_confirm);
        JSONObject order = new JSONObject(next().getStringExtra("order"));
        assertEquals(5, order.getInt("orderType"));
        assertEquals("20.0", order.getString("needPay"));
    }

    @Test
    public void theLastNonZeroDepositRowHasNoDivider() throws Exception {
        JsonObject price = order("O1002").getAsJsonObject("detailPrice");
        // Zero amounts are left out of the deposit rows, and the last row shown has no divider.
        price.getAsJsonObject("totalPrice").addProperty("totalAmount", "0");
        price.addProperty("sofmp", "0");
        open("O1002");
        assertEquals("[押金 ¥500 |, 违章押金 ¥2000]", rows(sections().get(1)).toString());
        controller.pause().stop().destroy();

        // Once the waiver amount is non-zero it becomes the last row, and the deposit row before
        // it gets a divider.
        price.addProperty("sofmp", "20");
        open("O1002");
        assertEquals("[押金 ¥500 |, 违章押金 ¥2000 |, 不计免赔 ¥20]", rows(sections().get(1)).toString());
        controller.pause().stop().destroy();

        // A zero top-level totalAmount with a non-zero totalPrice amount adds the paid-amount row
        // last.
        price.addProperty("totalAmount", "0");
        price.getAsJsonObject("totalPrice").addProperty("totalAmount", "260.00");
        open("O1002");
        assertEquals("[押金 ¥500 |, 违章押金 ¥2000 |, 不计免赔 ¥20 |, 实付金额 ¥260.00]", rows(sections().get(1)).toString());
        controller.pause().stop().destroy();

        // a returned order's deposit that is no number is shown as it came, after the ¥
        order("O1004").getAsJsonObject("detailPrice").addProperty("deposit", "到店确定");
        open("O1004");
        // The text is copied as it arrives, with the ¥ sign added in front and no number
        // formatting.
        assertEquals("¥到店确定", text(sections().get(1), R.id.tv_deposit_value));
    }

    @Test
    public void failuresShowTheErrorOrTheReason() throws Exception {
        // Clearing the preferences logs the user out, so the first load fails and the page state
        // view takes the place of the content.
        RuntimeEnvironment.getApplication().getSharedPreferences(SpUtils.FILE_NAME, 0).edit().clear().commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class);
        intent.putExtra("orderId", "O1002");
        controller = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup();
        activity = controller.get();
        TestServer.waitFor(() -> activity.findViewById(R.id.tv_page_state_message) != null);
        assertEquals("请先登录", text(R.id.tv_page_state_message));
        TestServer.login();
        // The page state's action button retries the load after logging in.
        click(R.id.btn_page_state_action);
        TestServer.waitFor(() -> "已预订".equals(text(R.id.tv_order_status_value)));

        // The order moved on after it was shown: the server refuses the cancel.
        order("O1002").addProperty("status", "2");
        // The screen still shows the old status and menu. The server's refusal reason appears in a
        // dialog.
        click(R.id.tv_menu);
        TestServer.waitFor(() -> confirmDialog() != null);
        assertEquals("已过取车时间, 订单不能取消", message(confirmDialog()));
        controller.pause().stop().destroy();

        // Without the pick-up latitude, the tap shows a toast and starts nothing.
        order("O1001").remove("pickCarLatitude");
        open("O1001");
        click(R.id.rl_get_car_loc);
        assertEquals("没有取车网点的地理位置信息", ShadowToast.getTextOfLatestToast());
        assertNull(next());
    }

    @Test
    public void reminderOnlyWithinFifteenMinutesAhead() throws Exception {
        // Twenty minutes ahead is outside the 15-minute window, and a return time already past
        // shows nothing either.
        order("O1003").addProperty("returnCarDate", inMinutes(20));
        open("O1003");
        TestServer.waitFor(() -> !loading());
        assertFalse(shown(R.id.rl_mask_rerent));
        controller.pause().stop().destroy();

        order("O1003").addProperty("returnCarDate", inMinutes(-1));
        open("O1003");
        TestServer.waitFor(() -> !loading());
        assertFalse(shown(R.id.rl_mask_rerent));
        // A reminder that is not shown stores no order id.
        assertEquals("", SpUtils.getString(activity, "show_rerent_mask", ""));
    }

    @Test
    public void helpersFormatDurationsDigitsAndZeroAmounts() {
        Date start = new Date(0);
        // Partial minutes round up. 93,930,000 ms is 26 h 5 min 30 s, shown as 1 day, 2 hours, 6
        // minutes, and 61 s shows as 2 minutes. Zero units are left out. An end before the start,
        // or a null start, gives 0 minutes.
        assertEquals("1天2小时6分钟", OrderDetailActivity.formatDuration(start, new Date(93930000L)));
        assertEquals("1分钟", OrderDetailActivity.formatDuration(start, new Date(60000L)));
        assertEquals("2分钟", OrderDetailActivity.formatDuration(start, new Date(61000L)));
        assertEquals("1小时", OrderDetailActivity.formatDuration(start, new Date(3600000L)));
        assertEquals("0分钟", OrderDetailActivity.formatDuration(start, start));
        assertEquals("0分钟", OrderDetailActivity.formatDuration(new Date(60000L), start));
        assertEquals("0分钟", OrderDetailActivity.formatDuration(null, start));

        // Keeps only the digits. Text with no digits gives an empty string, while an empty input
        // gives null.
        assertEquals("4001234567", OrderDetailActivity.extractDigits("400-123 4567"));
        assertEquals("", OrderDetailActivity.extractDigits("无"));
        assertNull(OrderDetailActivity.extractDigits(""));

        // Anything that is not a number above zero counts as zero: zero itself, negatives, null
        // and text that does not parse.
        assertTrue(OrderDetailActivity.isZeroAmount("0.00"));
        assertTrue(OrderDetailActivity.isZeroAmount("-5"));
        assertTrue(OrderDetailActivity.isZeroAmount(null));
        assertTrue(OrderDetailActivity.isZeroAmount("abc"));
        assertFalse(OrderDetailActivity.isZeroAmount("0.01"));
    }
}
