/*
 * Drives the balance screen through Robolectric against a StubServer that is reset and logged in
 * before every test. Each test picks a recharge option and clicks a payment button. It then reads
 * the toast that pay() waits for and checks the recharge records the server stored. setUp returns
 * only once the three recharge options have loaded, because pick() indexes the RadioGroup's
 * children.
 */
package cn.zaldarix.app.activity.balance;

import android.os.Looper;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.unionpay.UPPayAssistEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.zaldarix.app.testing.TestServer;
import cn.zaldarix.biyuanzuche.R;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The balance screen with BalancePresenter, the server stand-in and the payment stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class BalanceActivityTest {
    private StubServer server;
    private BalanceActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestServer.reset();
        TestServer.login();
        activity = Robolectric.buildActivity(BalanceActivity.class).setup().get();
        // Exactly three children means the option list has arrived from the server; the indexes
        // passed to pick() rely on this.
        TestServer.waitFor(() -> ((RadioGroup) activity.findViewById(R.id.rg_recharge_types)).getChildCount() == 3);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks a button and waits (the clock running, for the presenter's delayed status query) for a toast. */
    private String pay(int button) throws Exception {
        // Resetting first makes the toast count start at zero, so the loop waits for the toast
        // from this click and not from an earlier one.
        ShadowToast.reset();
        activity.findViewById(button).performClick();
        // After 15 seconds of wall time the loop gives up and returns whatever latest toast
        // exists, possibly null, so a missing toast fails the assertion instead of hanging the
        // test.
        long end = System.currentTimeMillis() + 15000;
        while (ShadowToast.shownToastCount() == 0 && System.currentTimeMillis() < end) {
            // Each pass advances the main looper's clock by 100 ms so delayed posts run; the short
            // real sleep lets work on other threads post back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private void pick(int option) {
        ((RadioGroup) activity.findViewById(R.id.rg_recharge_types)).getChildAt(option).performClick();
    }

    @Test
    public void couponsOptionAndPaymentsEndUnpaidOrRechargedDirectly() throws Exception {
        assertEquals("可用优惠券 2 张", text(R.id.tv_coupons));
        // With no option chosen, the payment is refused before anything is sent.
        assertEquals("请选择充值金额", pay(R.id.btn_alipay));

        pick(1);
        assertEquals("充值金额: 500元", text(R.id.tv_money));
        assertEquals("充500元送50元现金券", text(R.id.tv_description));
        assertEquals("未支付，充值未到账", pay(R.id.btn_alipay));
        // The second stored record belongs to this payment: option 1 gives money 500, and status 0
        // because it was not paid.
        assertEquals("{\"id\":\"C2\",\"accountType\":\"1\",\"status\":\"0\",\"money\":\"500\"}",
                server.data.getAsJsonArray("recharges").get(1).toString());
        assertEquals("未支付，充值未到账", pay(R.id.btn_unionpay));
        assertEquals("充值成功", pay(R.id.btn_direct));
        // The fourth record, made by the direct recharge, has accountType 6, status 1 and no money
        // field.
        assertEquals("{\"id\":\"C4\",\"accountType\":\"6\",\"status\":\"1\"}", server.data.getAsJsonArray("recharges").get(3).toString());
    }

    @Test
    public void aPaymentTheStandInsAreToldToAcceptShowsPaySuccess() throws Exception {
        pick(0);
        // Each payment SDK class is given the next result it returns; with these results both
        // buttons end in the success toast.
        PayTask.setNextResultForTest("resultStatus={9000};memo={};result={paid}");
        assertEquals("支付成功", pay(R.id.btn_alipay));
        UPPayAssistEx.setNextResultForTest("success");
        assertEquals("支付成功", pay(R.id.btn_unionpay));
    }
}
