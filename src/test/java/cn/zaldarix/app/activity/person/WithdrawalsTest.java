/*
 * Covers the refund detail (WithDrawActivity), the withdrawal form (WithdrawalsActivity), the
 * withdrawal log and the progress screen. Each test checks screen text and the StubServer's JSON
 * after its steps. The helpers build each screen from an Intent and wait for a sign that loading
 * finished: the amount view for a refund, and an enabled submit button for the form. submit fills
 * an ID number and an account, clears toasts and taps submit. It returns once the button is
 * enabled again or a toast appears, which covers both local rejections and server replies.
 */
package cn.zaldarix.app.activity.person;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.zaldarix.app.activity.order.OrderDetailActivity;
import cn.zaldarix.app.activity.person.mimeCenter.MimeActivity;
import cn.zaldarix.app.testing.TestServer;
import cn.zaldarix.app.tools.ConfirmDialog;
import cn.zaldarix.app.views.XListView;
import cn.zaldarix.biyuanzuche.R;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Refund detail, withdrawal (from the account screen), withdrawal log and progress, with the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WithdrawalsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.reset();
        TestServer.login();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private WithDrawActivity refundDetail(String orderId, String refundId) throws Exception {
        Intent intent = new Intent().putExtra("orderId", orderId).putExtra("refundId", refundId);
        final WithDrawActivity activity = Robolectric.buildActivity(WithDrawActivity.class, intent).setup().get();
        // Waits until tv_amount exists in the layout, the sign used here that the refund detail
        // has loaded.
        TestServer.waitFor(() -> activity.findViewById(R.id.tv_amount) != null);
        return activity;
    }

    @Test
    public void refundDetailShowsTheTotalAndRowsAndTheHeaderOpensTheOrder() throws Exception {
        WithDrawActivity activity = refundDetail("T001", "R001");
        assertEquals("￥300.00", text(activity.getWindow().getDecorView(), R.id.tv_amount));
        assertEquals("大众朗逸", text(activity.getWindow().getDecorView(), R.id.tv_accountType));
        assertEquals("201806010001", text(activity.getWindow().getDecorView(), R.id.ddbh));
        ListView list = (ListView) activity.findViewById(R.id.listview);
        // One header row plus three refund rows, so getView indices 1 to 3 are the refunds.
        assertEquals(1 + 3, list.getAdapter().getCount());
        View done = list.getAdapter().getView(1, null, list);
        // Row texts are joined with spaces. The failed row has no price asserted.
        assertEquals("支付宝 ￥200.00 退款成功 2018-06-05 12:00", text(done, R.id.yinhang) + " " + text(done, R.id.price)
                + " " + text(done, R.id.state) + " " + text(done, R.id.suctime));
        View balance = list.getAdapter().getView(2, null, list);
        assertEquals("余额 ￥80.00 已申请", text(balance, R.id.yinhang) + " " + text(balance, R.id.price) + " " + text(balance, R.id.state));
        View failed = list.getAdapter().getView(3, null, list);
        assertEquals("银联 退款失败", text(failed, R.id.yinhang) + " " + text(failed, R.id.state));

        activity.findViewById(R.id.dingdan).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("T001", started.getStringExtra("orderId"));
        // The header row opens OrderDetailActivity with the order id and rentType 1.
        assertEquals(1, started.getIntExtra("rentType", 0));
    }

    @Test
    public void aBalanceRefundWithoutOrderHidesTheOrderRow() throws Exception {
        // An empty orderId hides the order row layout, while the amount still shows.
        WithDrawActivity activity = refundDetail("", "R002");
        assertEquals("￥50.00", text(activity.getWindow().getDecorView(), R.id.tv_amount));
        assertEquals(View.GONE, activity.findViewById(R.id.layout).getVisibility());
    }

    private WithdrawalsActivity withdrawals() throws Exception {
        // 500.00 matches the seeded user's balance, which the funds test below checks on the
        // server.
        return withdrawals("500.00");
    }

    private WithdrawalsActivity withdrawals(String availableFunds) throws Exception {
        return withdrawals(new Intent().putExtra("name", "张三").putExtra("availableFunds", availableFunds));
    }

    private WithdrawalsActivity withdrawals(Intent intent) throws Exception {
        final WithdrawalsActivity activity = Robolectric.buildActivity(WithdrawalsActivity.class, intent).setup().get();
        // An enabled button is read as the identity check having passed. The unverified case
        // builds its screen directly, because this wait would never end.
        TestServer.waitFor(() -> activity.findViewById(R.id.btn_ransom).isEnabled());
        return activity;
    }

    /** The success dialog, if it is showing. */
    private static ConfirmDialog successDialog() {
        // Scans every dialog shown so far and returns the first ConfirmDialog still showing, so
        // dismissed dialogs are skipped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ConfirmDialog && dialog.isShowing()) {
                return (ConfirmDialog) dialog;
            }
        }
        return null;
    }

    private static void submit(WithdrawalsActivity activity, String account) throws Exception {
        ((EditText) activity.findViewById(R.id.et_auth_card)).setText("11010119900101123X");
        ((EditText) activity.findViewById(R.id.et_ali_account)).setText(account);
        // Cleared so that the wait below cannot be satisfied by a toast from an earlier submit.
        ShadowToast.reset();
        activity.findViewById(R.id.btn_ransom).performClick();
        TestServer.waitFor(() -> activity.findViewById(R.id.btn_ransom).isEnabled() || ShadowToast.shownToastCount() > 0);
    }

    @Test
    public void theAccountScreenOpensAWithdrawalThatRefusesABadAccountThenLowersTheBalance() throws Exception {
        // Reaches the form as a user does: personal centre, then account screen, then its withdraw
        // entry, each built from the intent the previous screen started.
        MimeActivity mime = Robolectric.buildActivity(MimeActivity.class).setup().get();
        TestServer.settle();
        mime.findViewById(R.id.itemview_my_account).performClick();
        ActivityController<AccountInfoActivity> account = Robolectric.buildActivity(AccountInfoActivity.class,
                shadowOf(mime).getNextStartedActivity()).setup();
        View accountView = account.get().getWindow().getDecorView();
        // The account screen must show the seeded 500.00 before its entries are tried.
        TestServer.waitFor(() -> text(accountView, R.id.tv_available_funds).equals("500.00"));
        accountView.findViewById(R.id.itemview_trade_detail).performClick();
        assertEquals(TradeDetailActivity.class.getName(), shadowOf(account.get()).getNextStartedActivity().getComponent().getClassName());
        accountView.findViewById(R.id.itemview_withdrawals_log).performClick();
        assertEquals(WithdrawalsLogActivity.class.getName(), shadowOf(account.get()).getNextStartedActivity().getComponent().getClassName());
        accountView.findViewById(R.id.itemview_withdraw).performClick();
        // Pausing the account screen before the form opens lets the resume below act as returning
        // from the form, which must refresh the funds.
        account.pause();

        WithdrawalsActivity activity = withdrawals(shadowOf(account.get()).getNextStartedActivity());
        // Funds show with a currency sign, and the name is masked down to its last character.
        assertEquals("￥500.00", text(activity.getWindow().getDecorView(), R.id.et_withdraws_money));
        assertEquals("*三", text(activity.getWindow().getDecorView(), R.id.et_name));
        assertNull(successDialog());

        // An empty account is rejected, then a malformed one. Neither produces the success dialog.
        submit(activity, "");
        assertEquals("请输入您的支付宝账户", ShadowToast.getTextOfLatestToast());
        submit(activity, "not-an-account");
        TestServer.waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("支付宝账户格式不正确", ShadowToast.getTextOfLatestToast());
        assertNull(successDialog());

        // A valid account withdraws the whole balance, leaving 0.00, and records a withdrawal
        // whose accountNumber is that account.
        submit(activity, "13900139000");
        TestServer.waitFor(() -> successDialog() != null);
        assertEquals("0.00", server.data.getAsJsonArray("users").get(0).getAsJsonObject().get("balance").getAsString());
        assertEquals("13900139000", server.data.getAsJsonArray("withdrawals").get(0).getAsJsonObject().get("accountNumber").getAsString());
        View dialog = successDialog().getWindow().getDecorView();
        // The confirmation message ends with the logged-in phone, TestServer.PHONE.
        assertEquals("提现申请已提交，到账后将通知账户:" + TestServer.PHONE, text(dialog, R.id.tv_dialog_message));
        // The dialog's left button closes the form.
        dialog.findViewById(R.id.btn_dialog_left).performClick();
        assertTrue(activity.isFinishing());
        account.resume();
        // Resuming the account screen reloads the funds to 0.00.
        TestServer.waitFor(() -> text(accountView, R.id.tv_available_funds).equals("0.00"));
    }

    @Test
    public void withdrawalInputIsCheckedInOrder() throws Exception {
        WithdrawalsActivity activity = withdrawals();
        EditText card = (EditText) activity.findViewById(R.id.et_auth_card);
        // The card field keeps only letters and digits: "12-3x 45" becomes "123x45". A 24-digit
        // input is cut to 20 characters, so 20 is the maximum length.
        card.setText("12-3x 45");
        assertEquals("123x45", card.getText().toString());
        card.setText("123456789012345678901234");
        assertEquals(20, card.getText().length());

        CheckBox alipay = (CheckBox) activity.findViewById(R.id.cbx_alipay);
        // Unchecking the method hides the account row, and submit first asks for a method. After
        // re-checking it, an empty ID number is the next complaint, which shows the order of the
        // checks.
        alipay.setChecked(false);
        assertEquals(View.GONE, activity.findViewById(R.id.rl_input_ali_account).getVisibility());
        activity.findViewById(R.id.btn_ransom).performClick();
        assertEquals("请选择提现方式", ShadowToast.getTextOfLatestToast());
        alipay.setChecked(true);
        card.setText("");
        activity.findViewById(R.id.btn_ransom).performClick();
        assertEquals("请输入您的证件号", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withdrawalNeedsFundsWithinTheBalanceAndAVerifiedIdentity() throws Exception {
        // Zero funds are refused, and 600.00 exceeds the 500.00 balance. In both cases the server
        // balance stays at 500.00.
        submit(withdrawals("0"), "13900139000");
        assertEquals("您的可退款金额不可以操作", ShadowToast.getTextOfLatestToast());
        submit(withdrawals("600.00"), "13900139000");
        assertEquals("提现金额超出可提现余额", ShadowToast.getTextOfLatestToast());
        assertEquals("500.00", server.data.getAsJsonArray("users").get(0).getAsJsonObject().get("balance").getAsString());

        // With idStatus 0, the screen is built directly because withdrawals() would wait forever.
        // The test waits until the latest dialog closes, and the submit button must stay disabled.
        server.data.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("idStatus", 0);
        final WithdrawalsActivity unverified = Robolectric.buildActivity(WithdrawalsActivity.class,
                new Intent().putExtra("name", "张三").putExtra("availableFunds", "500.00")).setup().get();
        TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(unverified.findViewById(R.id.btn_ransom).isEnabled());
    }

    @Test
    public void withdrawalLogRowsOpenTheirProgressDetail() throws Exception {
        WithdrawalsLogActivity log = Robolectric.buildActivity(WithdrawalsLogActivity.class).setup().get();
        XListView list = (XListView) log.findViewById(R.id.xlistview);
        // Rows are read straight after setup, with no wait.
        ViewGroup row = (ViewGroup) list.getChildAt(list.getHeaderViewsCount());
        // The first row's title, signed amount and time are joined with spaces.
        assertEquals("提现 -5000.00 2015-06-30 18:30:00", text(row, R.id.tv_title) + " " + text(row, R.id.tv_recharge_value)
                + " " + text(row, R.id.tv_date_time));
        Button detail = (Button) row.findViewById(R.id.btn_detail);
        assertEquals("查看进度", detail.getText().toString());
        detail.performClick();
        Intent started = shadowOf(log).getNextStartedActivity();
        assertEquals(WithdrawalsDetailActivity.class.getName(), started.getComponent().getClassName());
        // The detail button passes withdrawalsId "1" to the progress screen.
        assertEquals("1", started.getStringExtra("withdrawalsId"));

        WithdrawalsDetailActivity detailScreen = Robolectric.buildActivity(WithdrawalsDetailActivity.class, started).setup().get();
        assertEquals("提现成功", text(detailScreen.getWindow().getDecorView(), R.id.tv_withdrawals_status_value));
        assertEquals("2014-12-21", text(detailScreen.getWindow().getDecorView(), R.id.tv_withdrawals_create_time_value));
        XListView steps = (XListView) detailScreen.findViewById(R.id.xlistview);
        // Six progress steps, with the header and footer views excluded from the count.
        assertEquals(6, steps.getAdapter().getCount() - steps.getHeaderViewsCount() - steps.getFooterViewsCount());
        View first = steps.getChildAt(steps.getHeaderViewsCount());
        assertEquals("2014-12-21 发起申请", text(first, R.id.tv_date) + " " + text(first, R.id.tv_withdrawals_description));
    }
}
