/*
 * Exercises TradeDetailActivity's paged trade list against StubServer data. It covers five rows
 * per page, a footer that loads more until the trades run out, a pull-down that returns to the
 * first page, and the row button that opens an order. start builds the screen and keeps its
 * XListView. rows counts through the adapter wrapped by the header/footer adapter, so header and
 * footer views are not counted. Each test changes the server data or the login before calling
 * start, so the first load sees the change.
 */
package cn.zaldarix.app.activity.person;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.zaldarix.app.MyApplication;
import cn.zaldarix.app.activity.order.OrderDetailActivity;
import cn.zaldarix.app.testing.TestServer;
import cn.zaldarix.app.views.XListView;
import cn.zaldarix.biyuanzuche.R;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The trade list, in pages of 5 from the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeDetailActivityTest {
    private StubServer server;
    private TradeDetailActivity activity;
    private XListView list;

    @Before
    public void setUp() throws Exception {
        server = TestServer.reset();
        TestServer.login();
    }

    private void start() {
        activity = Robolectric.buildActivity(TradeDetailActivity.class).setup().get();
        list = (XListView) activity.findViewById(R.id.listview);
    }

    private int rows() {
        // getWrappedAdapter returns the data adapter alone, so the count is the number of trades
        // shown.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private TextView footer() {
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        // The footer is the last item of the HeaderViewListAdapter. Its first child holds the
        // load-more label that the tests compare.
        return (TextView) ((ViewGroup) adapter.getView(adapter.getCount() - 1, null, list)).getChildAt(0);
    }

    private void awaitRows(final int count) throws Exception {
        // Waits for both the row count and a settled layout, so that getChildAt sees the rebound
        // rows.
        TestServer.waitFor(() -> rows() == count && !activity.getWindow().getDecorView().isLayoutRequested());
    }

    /**
     * Sends synthetic events at x=100 straight to onTouchEvent. A down at y=10 followed by a move
     * and an up at y=400 is a 390-pixel drag from the top, which the test uses as pull-to-refresh.
     */
    private void touch(int action, float y) {
        long now = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(now, now, action, 100, y, 0));
    }

    private TextView statePage(int id) {
        return (TextView) activity.findViewById(id);
    }

    @Test
    public void pagesLoadMoreToTheEndRefreshAndOpenTheOrder() throws Exception {
        // Dropping the second trade's orderId sets up the final check, where that row opens
        // nothing.
        server.data.getAsJsonArray("trades").get(1).getAsJsonObject().remove("orderId");
        start();
        // The list goes 5, then 10, then 12 rows: two full pages and a last page of two, so the
        // server holds 12 trades. The footer switches to its end label only after that short page.
        awaitRows(5);
        assertEquals("查看更多", footer().getText().toString());
        footer().performClick();
        awaitRows(10);
        footer().performClick();
        awaitRows(12);
        assertEquals("已经看到最后啦!", footer().getText().toString());

        // pull down from the top: back to the first page, load more on again
        touch(MotionEvent.ACTION_DOWN, 10);
        touch(MotionEvent.ACTION_MOVE, 400);
        touch(MotionEvent.ACTION_UP, 400);
        // The refresh returns the list to the first 5 rows, and the footer offers more again.
        awaitRows(5);
        assertEquals("查看更多", footer().getText().toString());

        // Data rows come after the header views among the list's children.
        ViewGroup firstRow = (ViewGroup) list.getChildAt(list.getHeaderViewsCount());
        assertEquals("大众朗逸舒适版", ((TextView) firstRow.findViewById(R.id.tv_car_name)).getText().toString());
        assertEquals("￥100.00", ((TextView) firstRow.findViewById(R.id.tv_rent_price)).getText().toString());
        ((Button) firstRow.findViewById(R.id.btn_detail)).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), started.getComponent().getClassName());
        // The detail button passes the first trade's orderId, T001.
        assertEquals("T001", started.getStringExtra("orderId"));

        // the second trade has no order: its row, a view used before, opens nothing
        ViewGroup reused = (ViewGroup) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(1, firstRow, list);
        ((Button) reused.findViewById(R.id.btn_detail)).performClick();
        // Rebinding firstRow as the convertView for trade 2 must clear the first trade's order
        // from the button. Otherwise the tap would start OrderDetailActivity again.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void noTradesShowsTheEmptyText() throws Exception {
        // With an empty trades array, the state page shows the empty message and the footer
        // already shows the end label.
        server.data.add("trades", new JsonArray());
        start();
        TestServer.waitFor(() -> statePage(R.id.tv_page_state_message) != null);
        assertEquals("暂无交易记录", statePage(R.id.tv_page_state_message).getText().toString());
        assertEquals("已经看到最后啦!", footer().getText().toString());
    }

    @Test
    public void aFailedLoadOffersRetry() throws Exception {
        // Logging out before start makes the first load fail. After logging in, the retry button
        // loads the first page and removes the state message view.
        MyApplication.logout(RuntimeEnvironment.getApplication());
        start();
        TestServer.waitFor(() -> statePage(R.id.tv_page_state_message) != null);
        assertEquals("请先登录", statePage(R.id.tv_page_state_message).getText().toString());
        TestServer.login();
        ((Button) activity.findViewById(R.id.btn_page_state_action)).performClick();
        awaitRows(5);
        assertEquals(null, activity.findViewById(R.id.tv_page_state_message));
    }
}
