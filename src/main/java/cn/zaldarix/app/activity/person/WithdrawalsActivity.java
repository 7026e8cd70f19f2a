/*
 * Collects and submits a withdrawal of the user's available funds to an Alipay account. The amount
 * and the user's name arrive as intent extras and are shown read-only, with the first character of
 * the name replaced by '*'. The user enters an ID number, kept to at most 20 ASCII letters or
 * digits, and an Alipay account. Each onResume asks the user-info endpoint for verification
 * status; when both id and driver status are 1, it refills the fields and enables submit according
 * to the Alipay checkbox. Submit runs validateInput, then posts the amount, account and ID number,
 * disabling the button until the response and showing a confirm dialog on success that finishes
 * the activity.
 */
package cn.zaldarix.app.activity.person;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;

import lib.common.utils.AppLog;
import lib.common.utils.LoadingDialog;
import lib.common.utils.StringUtils;
import lib.common.utils.ToastUtils;

import cn.zaldarix.app.ApiUrls;
import cn.zaldarix.app.activity.account.UserSession;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.net.ApiRequest;
import cn.zaldarix.app.net.ExtendedApiCallback;
import cn.zaldarix.app.net.ResponseCallback;
import cn.zaldarix.app.tools.ConfirmDialog;
import cn.zaldarix.app.tools.ToolbarHelper;
import cn.zaldarix.biyuanzuche.R;

import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WithdrawalsActivity extends BaseActivity {

    private static final String TAG = WithdrawalsActivity.class.getSimpleName();

    private Toolbar toolbar;

    private EditText withdrawAmountEdit;
    private EditText nameEdit;
    private EditText aliAccountEdit;
    private EditText idNumberEdit;

    private CheckBox alipayCheckBox;
    private RelativeLayout aliAccountLayout;
    private View dividerView;

    private Button submitButton;
    private ConfirmDialog successDialog;
    /**
     * After initListeners runs, this holds the masked name rather than the original extra.
     */
    private String userName;
    private String accountNumber;
    private String idNumber;
    /**
     * Kept as the raw extra string. It is displayed with a ￥ prefix, sent unchanged as the money
     * parameter, and parsed in validateInput to check that it is positive.
     */
    private String availableFunds;

    private LoadingDialog loadingDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_withdrawals;
    }

    @Override
    public void initData() {
        toolbar = (Toolbar) findView(R.id.toolbar);
        ToolbarHelper.setupToolbar(this, toolbar, R.string.withdrawals);
        // Extras must be read before initListeners writes them into the views, and bindViews must
        // run before initListeners, which uses the views it finds.
        readIntentExtras();
        bindViews();
        initListeners();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // Without an intent or extras, userName and availableFunds stay null, and the amount and
        // name views are left empty.
        if (intent == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        userName = extras.getString("name");
        availableFunds = extras.getString("availableFunds");
        AppLog.debug(TAG, "传递过来的name = " + userName);
        AppLog.debug(TAG, "传递过来的availableFunds = " + availableFunds);
    }

    private void initListeners() {
        // 设置证件号的输入规则
        idNumberEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        // Strips every character that is not an ASCII digit or letter; for example, typing "12-3x"
        // leaves "123x". Calling setText from afterTextChanged fires this watcher again, but the
        // second pass finds nothing to strip, so the equality check stops it.
        idNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                StringBuilder sb = new StringBuilder();
                // An empty field needs no filtering.
                if (text.length() <= 0) {
                    return;
                }
                for (int i = 0; i < text.length(); i++) {
                    char c = text.charAt(i);
                    if (c >= '0' && c <= '9'
                            || c >= 'A' && c <= 'Z'
                            || c >= 'a' && c <= 'z') {
                        sb.append(c);
                    }
                }
                if (!text.equals(sb.toString())) {
                    idNumberEdit.setText(sb.toString());
                }
            }
        });

        // 当提现成功后显示的对话框
        successDialog = new ConfirmDialog(this, false);
        StringBuffer message = new StringBuffer();
        String text = getResources().getString(R.string.withdraws_success);
        // Keeps the resource text up to and including its first ':' and appends the logged-in
        // account. If the text has no ':', indexOf gives -1, the substring end is 0, and only the
        // account is shown.
        message.append(text.substring(0, text.indexOf(":") + 1));
        message.append(UserSession.getInstance(this).getAccount());
        successDialog.setup("提示", message.toString(), "确定", null, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // 点击确定后finish
                WithdrawalsActivity.this.finish();
            }
        }, null);

        // Created here and reused by both network calls, so loadAuthStatus in onResume needs it to
        // exist already.
        loadingDialog = new LoadingDialog(this);

        // Registered before the default check below, so that call also sets the visibility of the
        // Alipay input and the divider view when it changes the state.
        alipayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    aliAccountLayout.setVisibility(View.VISIBLE);
                    dividerView.setVisibility(View.VISIBLE);
                } else {
                    aliAccountLayout.setVisibility(View.GONE);
                    dividerView.setVisibility(View.GONE);
                }
            }
        });
        //  默认设置为选中第一项
        alipayCheckBox.setChecked(true);

        // 设置提款金额EditText和用户名EditText不可编辑
        withdrawAmountEdit.setEnabled(false);
        withdrawAmountEdit.setFocusable(false);
        nameEdit.setEnabled(false);
        nameEdit.setFocusable(false);

        // The activity itself is passed as the listener; the submit button's id is handled in
        // widgetClick.
        submitButton.setOnClickListener(this);

        // 对页面的Views进行赋值
        if (!StringUtils.isEmpty(availableFunds)) {
            withdrawAmountEdit.setText("￥" + availableFunds);
        }
        if (!StringUtils.isEmpty(userName)) {
            // Masks the first character, so "Abc" becomes "*bc". userName is replaced by the
            // masked value, so the second masking in loadAuthStatus produces the same text.
            String maskedName = "*" + userName.substring(1);
            nameEdit.setText(maskedName);
            userName = maskedName;
        }
    }

    private void bindViews() {
        withdrawAmountEdit = (EditText) findView(R.id.et_withdraws_money);
        nameEdit = (EditText) findView(R.id.et_name);
        idNumberEdit = (EditText) findView(R.id.et_auth_card);
        alipayCheckBox = (CheckBox) findView(R.id.cbx_alipay);
        aliAccountLayout = (RelativeLayout) findView(R.id.rl_input_ali_account);
        aliAccountEdit = (EditText) findView(R.id.et_ali_account);
        dividerView = findView(R.id.view_deadline);
        submitButton = (Button) findView(R.id.btn_ransom);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ransom:
                if (validateInput()) {
                    submitWithdraw();
                }
                break;
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a toast: a payment method is
     * chosen, the available funds parse to a positive number, an ID number is present, and an
     * Alipay account is present. idNumber and accountNumber are stored from the fields as the
     * checks reach them, and submitWithdraw sends those stored values.
     */
    private boolean validateInput() {
        if (!alipayCheckBox.isChecked()) {
            ToastUtils.show(this, "请选择提现方式");
            return false;
        }

        Double withdrawMoney = StringUtils.toDouble(availableFunds);
        if (withdrawMoney == null || withdrawMoney <= 0) {
            ToastUtils.show(this, "您的可退款金额不可以操作");
            return false;
        }
        idNumber = idNumberEdit.getText().toString();
        if (StringUtils.isEmpty(idNumber)) {
            ToastUtils.show(this, "请输入您的证件号");
            return false;
        }
        accountNumber = aliAccountEdit.getText().toString();
        if (StringUtils.isEmpty(accountNumber)) {
            ToastUtils.show(this, "请输入您的支付宝账户");
            return false;
        }
        return true;
    }

    /*
     * 当页面加载成功后就执行onResume方法，去服务器判断当前用户是否已经认证成功
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadAuthStatus();
    }

    /*
     * 发送提现申请的操作
     */
    private void submitWithdraw() {
        // The button stays disabled while the request runs, so a second tap cannot send another
        // withdrawal. Both callbacks re-enable it.
        submitButton.setEnabled(false);
        loadingDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("type", "2");
        // money is the raw extra, not the text in the amount field, so it carries no ￥ prefix.
        params.put("money", availableFunds);
        params.put("accountNumber", accountNumber);
        params.put("credentials", idNumber);
        AppLog.debug(TAG, params);
        ApiRequest.request(this, ApiUrls.ransomUrl, params, new ResponseCallback() {

            @Override
            public void onSuccess(String content) {
                loadingDialog.dismiss();
                successDialog.show();
                submitButton.setEnabled(true);
            }

            @Override
            public void onFailure(String errorCode, String error) {
                loadingDialog.dismiss();
                submitButton.setEnabled(true);
                // This code only dismisses the dialog; no toast is shown.
                if ("ec00035".equals(errorCode)) {
                    successDialog.dismiss();
                    return;
                }
                // Other failures show the server's message only when it is non-empty.
                if (!StringUtils.isEmpty(error)) {
                    ToastUtils.show(WithdrawalsActivity.this, error);
                }
            }
        });
    }

    /*
     * 加载当前用户的认证状态
     */
    public void loadAuthStatus() {
        // This runs on every resume, so returning from another screen reloads the verification
        // status.
        loadingDialog.show();
        ApiRequest.request(this, ApiUrls.userInfoUrl, null, new ExtendedApiCallback() {

            @Override
            public void onSuccess(String content) {
                if (!StringUtils.isEmpty(content)) {
                    try {
                        JSONObject json = new JSONObject(content);
                        // optInt yields 0 for a missing or non-numeric field, so an absent status
                        // does not pass the check below.
                        int idStatus = json.optInt("idStatus");
                        int driverStatus = json.optInt("driverStatus");
                        // Only when both statuses are 1 are the fields refilled and the button's
                        // enabled state set. Otherwise the views keep what initListeners gave
                        // them.
                        if (idStatus == 1 && driverStatus == 1) {
                            if (!StringUtils.isEmpty(availableFunds)) {
                                withdrawAmountEdit.setText("￥" + availableFunds);
                            }
                            if (!StringUtils.isEmpty(userName)) {
                                userName = "*" + userName.substring(1);
                                nameEdit.setText(userName);
                            }
                            // The button is enabled only while the Alipay checkbox is checked.
                            submitButton.setEnabled(alipayCheckBox.isChecked());

                        }
                        loadingDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                        loadingDialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(String errorCode, String error) {
                loadingDialog.dismiss();
            }

            @Override
            public void onNoData(String error) {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(VolleyError error) {
                loadingDialog.dismiss();
            }

        });
    }
}
