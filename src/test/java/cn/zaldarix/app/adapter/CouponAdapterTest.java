/*
 * Tests CouponAdapter in two ways: inside CouponActivity, which loads four coupons from the stub
 * server, and on its own with CouponListBean objects built by hand. describe and colours reduce a
 * row to one comparable string: its texts, which of the unit and discount marks show, the stamp
 * drawable's resource name and three text colours. Before each test, setUp reloads the server data
 * and stores a login so the activity's request is answered for the data file's user.
 */
package cn.zaldarix.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.zaldarix.app.activity.person.CouponActivity;
import cn.zaldarix.app.bean.CouponListBean;
import cn.zaldarix.app.testing.TestServer;
import cn.zaldarix.biyuanzuche.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The coupon list (CouponAdapter in CouponActivity), styled by status and type.
 */
@RunWith(RobolectricTestRunner.class)
public class CouponAdapterTest {

    @Before
    public void setUp() throws Exception {
        TestServer.reset();
        TestServer.login();
    }

    private static TextView text(View row, int id) {
        return (TextView) row.findViewById(id);
    }

    /** Type label, amount, threshold, date; unit and discount mark shown (u, z); stamp drawable or "-". */
    private static String describe(View row) {
        ImageView stamp = (ImageView) row.findViewById(R.id.iv_used_or_overdue);
        // The stamp is named by the resource entry of the drawable it was created from, which the
        // Robolectric shadow records; a hidden stamp counts as "-" whatever drawable it still
        // holds.
        String stampName = stamp.getVisibility() == View.VISIBLE
                ? row.getResources().getResourceEntryName(shadowOf(stamp.getDrawable()).getCreatedFromResId()) : "-";
        return text(row, R.id.tv_coupon).getText() + " " + text(row, R.id.tv_price).getText() + " "
                + text(row, R.id.tv_notice).getText() + " " + text(row, R.id.tv_date).getText() + " "
                + (text(row, R.id.tv_unit).getVisibility() == View.VISIBLE ? "u" : "")
                + (text(row, R.id.tv_ze).getVisibility() == View.VISIBLE ? "z" : "") + " " + stampName;
    }

    private static String colours(View row) {
        // Masking with 0xFFFFFF drops the alpha byte, so for example a colour of 0xFFFF8341 prints
        // as FF8341.
        return String.format("%06X %06X %06X", text(row, R.id.tv_price).getCurrentTextColor() & 0xFFFFFF,
                text(row, R.id.tv_coupon).getCurrentTextColor() & 0xFFFFFF, text(row, R.id.tv_date).getCurrentTextColor() & 0xFFFFFF);
    }

    @Test
    public void eachCouponIsStyledByItsStatusAndType() throws Exception {
        CouponActivity activity = Robolectric.buildActivity(CouponActivity.class).setup().get();
        // The list is found as the first child of the fl_content container, not by id.
        final RecyclerView list = (RecyclerView) ((FrameLayout) activity.findViewById(R.id.fl_content)).getChildAt(0);
        // The test waits for the fourth row to be bound as well as for the count, because describe
        // reads the bound views of all four rows.
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 4 && list.findViewHolderForAdapterPosition(3) != null);
        // In these expectations, active coupons have an orange price and darker label and date.
        // Used and overdue coupons are grey (999999) in all three and show their stamp. Cash and
        // rental coupons show the unit mark, and discount coupons show the discount mark.
        String[] expected = {
                "现金券 50 满200使用 有效期至2030-12-31 u - FF8341 333333 666666",
                "折扣券 8 满100使用 有效期至2030-12-31 z - FF8341 333333 666666",
                "租金券 30 满150使用 有效期至2030-12-31 u icon_used 999999 999999 999999",
                "现金券 20 满100使用 有效期至2017-12-31 u icon_overdue 999999 999999 999999"};
        for (int i = 0; i < 4; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(expected[i], describe(row) + " " + colours(row));
        }
    }

    @Test
    public void aReusedRowTakesTheStyleOfItsNewCoupon() {
        // The adapter is driven without a RecyclerView: rows go straight into its getCoupons list,
        // and holders are created and bound by direct calls.
        CouponAdapter adapter = new CouponAdapter(RuntimeEnvironment.getApplication());
        adapter.getCoupons().add(coupon("2", "1"));
        adapter.getCoupons().add(coupon("0", "2"));
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(holder, 0);
        // With status "2" and type "1", the row shows as a discount coupon with the discount mark
        // and the overdue stamp.
        assertEquals("折扣券 10 满0使用 有效期至2030-01-01 z icon_overdue", describe(holder.itemView));
        // Binding the same holder again with status "0" and type "2" must hide the stamp and
        // restore the active colours. A bind that set only the properties differing from its
        // default would leave the previous coupon's stamp and grey.
        adapter.onBindViewHolder(holder, 1);
        assertEquals("租金券 10 满0使用 有效期至2030-01-01 u -", describe(holder.itemView));
        assertEquals("FF8341 333333 666666", colours(holder.itemView));
    }

    /**
     * Amount, threshold and end date are fixed, so only status and type change between rows.
     */
    private static CouponListBean coupon(String status, String type) {
        CouponListBean coupon = new CouponListBean();
        coupon.status = status;
        coupon.type = type;
        coupon.faceAmount = "10";
        coupon.restrictionOrderMoney = "0";
        coupon.endDate = "2030-01-01";
        return coupon;
    }
}
