/*
 * Opens the post-pay order screen for order PA1001 with the isClear flag set. It waits for the
 * order to load and then reads six text fields. It then checks that a back press starts the order
 * list instead of closing the screen. TestServer is reset and logged in before the activity is
 * built, so the first load sees fresh, logged-in data.
 */
package cn.zaldarix.app.activity.payAfter.orderdetails;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.zaldarix.app.activity.order.OrdersManageActivity;
import cn.zaldarix.app.testing.TestServer;
import cn.zaldarix.biyuanzuche.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The post-pay order screen with an order of the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PostPayOrderDetailsTest {

    @Test
    public void showsTheOrderAndBackWithIsClearOpensTheOrderList() throws Exception {
        TestServer.reset();
        TestServer.login();
        Intent intent = new Intent().putExtra("orderId", "PA1001").putExtra("isClear", true);
        PostPayOrderDetailsActivity activity = Robolectric.buildActivity(PostPayOrderDetailsActivity.class, intent).setup().get();
        TextView number = (TextView) activity.findViewById(R.id.tv_order_number);
        // The fields are filled after the order arrives, so the test waits for a non-empty order
        // number before reading any of them.
        TestServer.waitFor(() -> number.getText().length() > 0);
        StringBuilder shown = new StringBuilder();
        // Each text is followed by '|', so a missing or swapped field shows up as a shifted
        // segment in one string comparison. The pick-up and return stations are expected to be the
        // same.
        for (int id : new int[]{R.id.tv_order_number, R.id.tv_order_status, R.id.tv_order_car, R.id.tv_order_license,
                R.id.tv_order_pick_station, R.id.tv_order_return_station}) {
            shown.append(((TextView) activity.findViewById(id)).getText()).append('|');
        }
        assertEquals("NO1001|已完成|大众 朗逸|京B67890|朝阳门网点|朝阳门网点|", shown.toString());

        // onKeyDown must return true, meaning back was consumed. With isClear set, the screen
        // starts OrdersManageActivity, passes isClear on to it and does not finish itself.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrdersManageActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isClear", false));
        assertFalse(activity.isFinishing());
    }
}
