/*
 * Drives two paged list screens against the stub server: the transaction list of
 * AccountInfoActivity and the violation list of ViolationCenterActivity. The adapter's last item
 * is taken to be the footer row, which shows loading or end text. The sizes helper records row
 * counts (items minus that footer) through an adapter observer, and footer finds that row. The
 * tests scroll to the end to pull further pages, read row texts and the intent a click starts,
 * check the empty text, and fake a pull-to-refresh by touch events plus a direct listener call.
 * Each test starts from reloaded server data and a stored login.
 */
package cn.zaldarix.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import cn.zaldarix.app.activity.order.OrderDetailActivity;
import cn.zaldarix.app.activity.order.ViolationCenterActivity;
import cn.zaldarix.app.activity.order.ViolationDetailActivity;
import cn.zaldarix.app.activity.person.AccountInfoActivity;
import cn.zaldarix.app.bean.PeccancyBean;
import cn.zaldarix.app.testing.TestServer;
import cn.zaldarix.biyuanzuche.R;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The transaction list (TransactionFragment in AccountInfoActivity) and the violation list (VioCenterFragment in
 * ViolationCenterActivity): pages from the server stand-in on BaseListFragment.
 */
@RunWith(RobolectricTestRunner.class)
public class ListFragmentsTest {
    /**
     * Tests edit server.data to change what the next request returns; the next reset undoes those
     * edits.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.reset();
        TestServer.login();
    }

    private static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.recycler_view);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Records the row count now (if any) and each time the list changes. */
    private static List<Integer> sizes(final RecyclerView list) {
        final List<Integer> sizes = new ArrayList<>();
        // One is subtracted for the footer, so for example 6 items records 5 rows; a list holding
        // only the footer records nothing at the start.
        if (list.getAdapter().getItemCount() > 1) {
            sizes.add(list.getAdapter().getItemCount() - 1);
        }
        // Only onChanged is overridden, so only whole-list change notifications are recorded; the
        // default observer ignores item-range insertions and removals.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                sizes.add(list.getAdapter().getItemCount() - 1);
            }
        });
        return sizes;
    }

    private static View footer(RecyclerView list) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1);
        // If the footer is not laid out, the list itself is returned, so a following findViewById
        // searches all present rows and may give null.
        return holder == null ? list : holder.itemView;
    }

    @Test
    public void transactionsPageToTheEndAndARowOpensItsOrder() throws Exception {
        Intent intent = new Intent().putExtra("name", "张三");
        AccountInfoActivity activity = Robolectric.buildActivity(AccountInfoActivity.class, intent).setup().get();
        final RecyclerView list = list(activity);
        List<Integer> sizes = sizes(list);
        // Each pass scrolls to the last item so the footer comes into view, which is what makes
        // the fragment ask for the next page. The loop ends at 13 items, that is 12 rows plus the
        // footer, once the footer's text is visible.
        TestServer.waitFor(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            View info = footer(list).findViewById(R.id.tv_info);
            return list.getAdapter().getItemCount() == 13 && info != null && info.isShown();
        });
        // The three recorded counts show pages of five: 5, then 10, then 12 when the last page
        // brings only two rows.
        assertEquals("[5, 10, 12]", sizes.toString());
        assertEquals("没有更多了", text(footer(list), R.id.tv_info));

        list.scrollToPosition(0);
        TestServer.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // The amount is shown as a negative sum with the currency sign and two decimals.
        assertEquals("大众朗逸舒适版 -¥100.00 201806010001", text(row, R.id.tradeName) + " " + text(row, R.id.amount)
                + " " + text(row, R.id.tradeNumber));
        row.performClick();
        // The click must start OrderDetailActivity with the row's order id as the "orderId" extra.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("T001", started.getStringExtra("orderId"));
    }

    @Test
    public void noTransactionsShowsTheEmptyText() throws Exception {
        // JsonObject.add replaces the existing "trades" member, so the server answers the first
        // page with no rows.
        server.data.add("trades", new JsonArray());
        AccountInfoActivity activity = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
        TestServer.waitFor(() -> activity.findViewById(R.id.empty_view).isShown());
        assertEquals("您没有交易记录...", text(activity.getWindow().getDecorView(), R.id.tv_empty));
    }

    @Test
    public void violationsListByTypeAndARowOpensTheDetail() throws Exception {
        Activity activity = Robolectric.buildActivity(ViolationCenterActivity.class).setup().get();
        final RecyclerView list = list(activity);
        // The test waits for the third item's holder too, so the row read below is certainly
        // bound.
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 4 && list.findViewHolderForAdapterPosition(2) != null);
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("V002 审核中 0分 ¥100 建国路", text(row, R.id.tv_id) + " " + text(row, R.id.tv_status) + " "
                + text(row, R.id.tv_fen) + " " + text(row, R.id.tv_orderAmount) + " " + text(row, R.id.tv_address));
        // The status colour of this row is compared with the blue1 resource, as Resources.getColor
        // returns it.
        assertEquals(activity.getResources().getColor(R.color.blue1), ((TextView) row.findViewById(R.id.tv_status)).getCurrentTextColor());
        String time = text(row, R.id.tv_time);
        // Only the date at the start and the time at the end are fixed; the text between them is
        // not checked.
        assertTrue(time, time.startsWith("2018年06月10日 ") && time.endsWith(" 17:40"));
        row.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViolationDetailActivity.class.getName(), started.getComponent().getClassName());
        // This activity was started without a "type" extra, and its rows still start the detail
        // screen with type 1.
        assertEquals(1, started.getIntExtra("type", -1));
        assertEquals("V002", ((PeccancyBean) started.getSerializableExtra("peccancyBean")).peccancyCode);

        // A second screen with type 0 lists another set of violations, which must reach both the
        // fragment's arguments and the detail intent.
        Activity reserve = Robolectric.buildActivity(ViolationCenterActivity.class, new Intent().putExtra("type", 0)).setup().get();
        final RecyclerView reserveList = list(reserve);
        TestServer.waitFor(() -> reserveList.getAdapter().getItemCount() == 2 && reserveList.findViewHolderForAdapterPosition(0) != null);
        row = reserveList.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("RV001 未处理", text(row, R.id.tv_id) + " " + text(row, R.id.tv_status));
        Fragment fragment = ((FragmentActivity) reserve).getSupportFragmentManager().findFragmentById(R.id.fl_content);
        assertEquals(0, fragment.getArguments().getInt("type"));
        row.performClick();
        assertEquals(0, shadowOf(reserve).getNextStartedActivity().getIntExtra("type", -1));
    }

    @Test
    public void pullToRefreshStartsAgainFromTheFirstPage() throws Exception {
        AccountInfoActivity activity = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
        final RecyclerView list = list(activity);
        TestServer.waitFor(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return list.getAdapter().getItemCount() == 13;
        });
        // The first trade is removed on the server, so after a refresh the first row must be the
        // next trade.
        server.data.getAsJsonArray("trades").remove(0);
        list.scrollToPosition(0);
        TestServer.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        // The observer is registered only after the list has settled, and cleared, so only changes
        // caused by the refresh are counted.
        List<Integer> sizes = sizes(list);
        sizes.clear();
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.refresh_layout);
        // a pull: the layout takes the gesture and shows the spinner; its listener is called when the
        // spinner's view animation ends, which Robolectric does not play, so it is called here
        long now = SystemClock.uptimeMillis();
        // One ACTION_DOWN at y 10 and eight ACTION_MOVE events down to y 810 make an 800-pixel
        // drag, all with the same timestamps.
        for (int y = 10; y <= 810; y += 100) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, y == 10 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 810, 0));
        assertTrue(refresh.isRefreshing());
        // The listener is read by reflection from the support library's private mListener field,
        // so a library that names it otherwise makes this test fail.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // A first count of 5 rather than 12 shows that the refresh reloaded from the first page
        // and dropped the paged rows.
        TestServer.waitFor(() -> !sizes.isEmpty() && !refresh.isRefreshing());
        assertEquals(5, (int) sizes.get(0));
        assertEquals("丰田卡罗拉豪华版", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tradeName));

        // no trades left on the next refresh: the spinner stops, the rows go and the empty text shows
        server.data.add("trades", new JsonArray());
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        TestServer.waitFor(() -> !refresh.isRefreshing());
        // The last recorded count must be 0, and the empty view must be showing.
        assertEquals(0, (int) sizes.get(sizes.size() - 1));
        assertTrue(activity.findViewById(R.id.empty_view).isShown());
    }
}
