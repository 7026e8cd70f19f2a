/*
 * Runs the identity check for a user: an ID card is scanned through CameraActivity, a driving
 * license and, in the three-step variant, a work pass or other certificate are photographed with
 * the system camera, and the recognized fields can be edited before everything is uploaded as one
 * multipart request. otherPicType chooses the flow: "0" shows the two-step bar and submits through
 * uploadIdAndLicense, while "1" or "2" shows the three-step bar and submits through uploadAllInfo.
 * loadIntentExtras must run before initViews, which branches on what it sets. The ready flags gate
 * each next or submit action, and the paths stored when a camera opens are read back in
 * onActivityResult and at upload.
 */
package cn.zaldarix.app.activity.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lib.common.utils.LoadingDialog;
import lib.common.utils.ScreenSize;
import lib.common.utils.StringUtils;
import lib.common.utils.ToastUtils;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.zaldarix.app.ApiUrls;
import cn.zaldarix.app.activity.HomeActivity;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.net.ApiRequest;
import cn.zaldarix.app.net.HttpCallback;
import cn.zaldarix.app.tools.AvatarLoader;
import cn.zaldarix.app.tools.ConfirmDialog;
import cn.zaldarix.app.tools.ToolbarHelper;
import cn.zaldarix.biyuanzuche.R;

import com.android.volley.VolleyError;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 主流程页面--身份证和驾驶证扫描、信息填写和提交等
 */
public class IDRegisterActivity extends BaseActivity {

    /**
     * All views below are injected by ButterKnife.bind in onCreate, so they are null before that
     * call and are unbound again in onDestroy.
     */
    @Bind(R.id.rl_3)
    RelativeLayout rl_3;//两步流程的布局
    @Bind(R.id.rl_4)
    RelativeLayout rl_4;//三步流程的布局

    @Bind(R.id.in_id)
    LinearLayout in_id;//身份证页面的主布局
    @Bind(R.id.in_license)
    LinearLayout in_license;//驾驶证页面的主布局
    @Bind(R.id.in_othercards)
    LinearLayout in_othercards;//上传其它证件的主布局

    @Bind(R.id.iv_idcard_re)
    ImageView iv_idcard_re;//身份证扫描结果
    @Bind(R.id.iv_license_re)
    ImageView iv_license_re;//驾驶证扫描结果
    @Bind(R.id.iv_othercards_re)
    ImageView iv_othercards_re;//其它证件扫描结果
    @Bind(R.id.iv_idcard_re_button)
    ImageView iv_idcard_re_button;//重新扫描身份证按钮
    @Bind(R.id.iv_license_re_button)
    ImageView iv_license_re_button;//重新拍摄驾驶证按钮
    @Bind(R.id.iv_othercards_re_button)
    ImageView iv_othercards_re_button;//重新拍摄其它证件按钮

    @Bind(R.id.ll_idcard_area1)
    LinearLayout ll_idcard_area1;//身份证,示意图区域
    @Bind(R.id.ll_idcard_area2)
    LinearLayout ll_idcard_area2;//身份证,信息填写区域
    @Bind(R.id.ll_license_area1)
    LinearLayout ll_license_area1;//驾驶证,未有驾驶证图片
    @Bind(R.id.ll_license_area2)
    LinearLayout ll_license_area2;//驾驶证,已有驾驶证图片
    @Bind(R.id.ll_othercards_area1)
    LinearLayout ll_othercards_area1;//其它证件,示意图区域
    @Bind(R.id.ll_othercards_area2)
    LinearLayout ll_othercards_area2;//其它证件,有图片或公司名称、部门名称区域

    @Bind(R.id.btn_idcard_next)
    Button btn_idcard_next;//下一步按钮
    @Bind(R.id.tv_ignore)
    TextView tv_ignore;//跳过
    @Bind(R.id.rl_license_touch1)
    RelativeLayout rl_license_touch1;//可触摸的准驾类型布局
    @Bind(R.id.rl_license_touch2)
    RelativeLayout rl_license_touch2;//可触摸的驾照到期日期布局
    @Bind(R.id.tv_idcard_show_example)
    TextView tv_idcard_show_example;//显示身份证图片示意
    @Bind(R.id.tv_license_show_example)
    TextView tv_license_show_example;//显示驾驶证图片示意
    @Bind(R.id.tv_othercards_show_example)
    TextView tv_othercards_show_example;//显示其它证件图片示意
    @Bind(R.id.tv_license_model)
    TextView tv_license_model;//准驾类型
    @Bind(R.id.tv_license_data)
    TextView tv_license_data;//驾照到期日期

    @Bind(R.id.btn_license_back)
    Button btn_license_back;//驾驶证的返回按钮
    @Bind(R.id.btn_license_next)
    Button btn_license_next;//驾驶证的下一步按钮
    @Bind(R.id.btn_license_submit)
    Button btn_license_submit;//驾驶证的提交按钮
    @Bind(R.id.btn_othercards_back)
    Button btn_othercards_back;//其它证件的返回按钮
    @Bind(R.id.btn_othercards_next)
    Button btn_othercards_next;//其它证件的下一步按钮
    @Bind(R.id.btn_othercards_submit)
    Button btn_othercards_submit;//其它证件的提交按钮
    @Bind(R.id.ll_license_back_next_area)
    LinearLayout ll_license_back_next_area;//驾驶证的返回、下一步布局区域
    @Bind(R.id.ll_othercards_back_submit_area)
    LinearLayout ll_othercards_back_submit_area;//其它证件的返回、提交布局区域

    @Bind(R.id.iv_tri3_1)
    ImageView iv_tri3_1;//两步流程的三角箭头
    @Bind(R.id.iv_tri3_2)
    ImageView iv_tri3_2;//两步流程的三角箭头
    @Bind(R.id.iv_progress3_1)
    ImageView iv_progress3_1;//两步流程的进度,身份证页面
    @Bind(R.id.iv_progress3_2)
    ImageView iv_progress3_2;//两步流程的进度,驾驶证页面

    @Bind(R.id.iv_tri4_1)
    ImageView iv_tri4_1;//三步流程的三角箭头
    @Bind(R.id.iv_tri4_2)
    ImageView iv_tri4_2;//三步流程的三角箭头
    @Bind(R.id.iv_tri4_3)
    ImageView iv_tri4_3;//三步流程的三角箭头
    @Bind(R.id.iv_progress4_1)
    ImageView iv_progress4_1;//三步流程的进度,身份证页面
    @Bind(R.id.iv_progress4_2)
    ImageView iv_progress4_2;//三步流程的进度,驾驶证页面
    @Bind(R.id.iv_progress4_3)
    ImageView iv_progress4_3;//三步流程的进度,其它证件页面

    /**
     * The editable name and number. Both upload methods read these boxes rather than the scanned
     * userName and idNumber, so whatever the user types here is what is sent.
     */
    @Bind(R.id.et_idcard_name)
    EditText et_idcard_name;
    @Bind(R.id.et_idcard_number)
    EditText et_idcard_number;
    /**
     * Holds the company and department inputs; updateNameType shows it only for otherPicType "2",
     * and only then does uploadAllInfo require the company name.
     */
    @Bind(R.id.ll_input)
    LinearLayout ll_input;
    @Bind(R.id.et_danwei_name)
    EditText et_danwei_name;
    @Bind(R.id.et_bumen_name)
    EditText et_bumen_name;
    @Bind(R.id.tv_name_type)
    TextView tv_name_type;//证件类型名称

    @Bind(R.id.toolbar)
    Toolbar toolbar;
    /**
     * The three request codes differ so that onActivityResult can route each returning capture
     * screen to its own handler.
     */
    private int idCardRequestCode = 119;//身份证扫描请求码
    private int licenseRequestCode = 120;//驾驶证拍摄请求码
    private int otherRequestCode = 233;//其他证件拍摄请求码
    /**
     * These ready flags are set to true only by the result handlers and are never reset, so a
     * rescan or retake keeps them true even if the new capture is cancelled.
     */
    private boolean idPicReady = false;//身份证是否已扫描
    private boolean licensePicReady = false;//驾驶证是否已拍好
    private boolean otherPicReady = false;//其它证件是否已拍好
    /**
     * The server picture URLs are filled from the extras only on a revisit (not from
     * registration); loadExistingImages shows whichever of them are non-empty.
     */
    private String urlIdPic;//服务器上身份证的图片地址
    private String urlLicensePic;//服务器上驾驶证图片地址
    private String urlWorkPic;//服务器上工作证图片地址
    private String urlOtherCardPic;//服务器上其它证件图片地址
    private String[] recogParts;//身份证扫描结果数组
    /**
     * Built from the scanner's fullPagePath in the two scan handlers. Both upload methods open
     * this file and stop with a toast if it no longer exists.
     */
    private String idPicPath = "";//身份证图片本地路径
    private ConfirmDialog confirmDialog;//放弃认证时的提示对话框
    /**
     * Scanned values taken from recogParts. userName is later overwritten with the filtered,
     * URL-encoded text of et_idcard_name and is then sent as a query parameter.
     */
    private String userName = "";
    private String idNumber = "";
    /**
     * Stays "0" unless the scanned sex field contains 男; a field containing neither character
     * keeps whatever value was there before.
     */
    private String sex = "0";
    private String address = "";
    private String birthday = "";
    private String ethnicity = "";
    /**
     * Decides both the back behaviour (give-up dialog or plain finish) and whether stored pictures
     * and review statuses are restored.
     */
    private boolean isFromRegist;//是否是从注册身份认证过来的
    private String otherPicType;//上传其他图片类型 0：证件图片 ；1：工作证 ；2：其它证件
    /**
     * Compared with "1" and "4" when steps are restored. For "4", the page-switch helpers leave
     * the progress icons as showStep3 or showStep4 set them.
     */
    private String userStatus;//用户上传状态

    private String companyName = "";
    private String deptName = "";

    private String driveType = "";
    private String licenseValidDate = "";
    private String otherPicPath = "";

    /**
     * Review statuses from the extras. A value of "2" marks a page that the restore methods reopen
     * with the id_wrong icon, and "1" a page that is shown with id_right. Only the work or
     * other-certificate status that matches otherPicType is loaded; the other one stays null.
     */
    private String statusOtherCardPic;
    private String statusIdPic;
    private String statusLicensePic;
    private String statusWorkPic;
    /**
     * Set when showStep3 or showStep4 shows a lone submit button, so the next photo result also
     * turns that button green.
     */
    private boolean licenseSubmitShown = false;
    private boolean otherSubmitShown = false;
    /**
     * The labels offered in the drive-type picker. The chosen position plus one is sent as
     * driveType, and isDriveTypeValid checks the shown label against this list.
     */
    private String[] driveTypes = new String[]{"C1", "C2", "A1", "A2", "A3", "B1", "B2"};//准驾类型
    /**
     * Year, zero-based month and day, as Calendar and DatePickerDialog use them. showDatePicker
     * refills these with today's values before each dialog.
     */
    private int year;
    private int month;
    private int day;
    /**
     * Stores the picked date, writes it as year-month-day with a one-based month, and rejects any
     * day before today by comparing the two at day precision through compareDate.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            IDRegisterActivity.this.year = year;
            IDRegisterActivity.this.month = monthOfYear;
            IDRegisterActivity.this.day = dayOfMonth;
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date();
            String currentDate = dateFormat.format(date);
            // month and day here are the fields assigned just above; the year parameter shadows
            // its field but holds the same value. A monthOfYear of 0 is written as 1, and single
            // digits stay unpadded, which the yyyy-MM-dd parser still reads.
            String selectedDate = year + "-" + (month + 1) + "-" + day;
            // Today is formatted with the same pattern and parsed back, so both sides are midnight
            // values. Picking today therefore gives 0 and is accepted; only 1, meaning today is
            // later, is refused.
            int result = compareDate(currentDate, selectedDate, dateFormat);
            if (result == 1) {
                ToastUtils.show(getApplicationContext(), "所选日期不能小于当前日期！");
            } else {
                licenseValidDate = selectedDate;
                tv_license_data.setText(selectedDate);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding has to come before initViews, which sets listeners and visibility on the
        // injected views.
        ButterKnife.bind(this);
        // Extras are read first because initViews branches on isFromRegist and otherPicType.
        loadIntentExtras();
        initViews();
    }

    /**
     * Reads the flow type and upload status and, on a revisit, the stored picture URLs and review
     * statuses. Keys read with a default fall back to that default; the others become null when
     * absent.
     */
    private void loadIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Defaults to true, so a bundle without this key is handled like a visit from
                // registration.
                isFromRegist = bundle.getBoolean("isComefromRegist", true);
                otherPicType = bundle.getString("otherPicType", "0");//其他证件类型 0：证件图片 ；1：工作证 ；2：其它证件
                userStatus = bundle.getString("userStatus", "");//用户上传图片状态
                if (!isFromRegist) {//如果不是从注册身份认证过来的
                    urlIdPic = bundle.getString("url_idpic");//身份证图片地址
                    urlLicensePic = bundle.getString("url_dcpic");//驾驶证图片地址
                    statusIdPic = bundle.getString("status_idpic");//身份证审核状态
                    statusLicensePic = bundle.getString("status_dcpic");//驾照审核状态
                    // Only the URL and status pair for the selected certificate kind is read. This
                    // leaves the other pair null, which the null checks in restoreUploadStep rely
                    // on.
                    if (otherPicType.equals("1")) {//工作证
                        urlWorkPic = bundle.getString("url_workpic");//工作证图片地址
                        statusWorkPic = bundle.getString("status_workpic");//工作证审核状态
                    } else if (otherPicType.equals("2")) {//其它证件
                        urlOtherCardPic = bundle.getString("url_workpic_beiqi");//其它证件图片地址
                        statusOtherCardPic = bundle.getString("status_workpic_beiqi");//其它证件审核状态
                        uploadPicCompany = bundle.getString("uploadPicCompany");//其它证件单位名称
                        uploadPicDept = bundle.getString("uploadPicDept");//其它证件部门名称
                    }
                }
            }
        }
    }

    private String uploadPicCompany, uploadPicDept;

    /**
     * Sets up toolbar back handling, the give-up dialog, input limits and click listeners, then
     * picks the two-step or three-step bar and, on a revisit, restores the page state from the
     * review statuses.
     */
    private void initViews() {
        // The toolbar arrow does the same as onBackPressed. It only dereferences confirmDialog
        // when clicked, after initGiveUpDialog has built it a few steps later.
        ToolbarHelper.setupToolbar(this, toolbar, R.string.title_authenticate, new ToolbarHelper.BackListener() {
            @Override
            public void onBack() {
                if (isFromRegist) {
                    confirmDialog.show();//放弃认证提示框
                } else {
                    finish();
                }
            }
        });
        //确认放弃认证对话框
        initGiveUpDialog();
        //设置输入框规则
        setInputFilters();
        //设置各组件点击监听
        tv_idcard_show_example.setOnClickListener(this);
        // Each view registered here sends its clicks to widgetClick. showStep3 and showStep4 may
        // later replace some of these listeners with their own, and those clicks then no longer
        // reach widgetClick.
        btn_idcard_next.setOnClickListener(this);
        tv_license_show_example.setOnClickListener(this);
        btn_license_back.setOnClickListener(this);
        btn_license_next.setOnClickListener(this);
        iv_idcard_re_button.setOnClickListener(this);
        iv_license_re_button.setOnClickListener(this);
        // widgetClick has no case for btn_license_submit, so it does nothing until showStep3 or
        // showStep4 gives it its own listener.
        btn_license_submit.setOnClickListener(this);
        btn_othercards_back.setOnClickListener(this);
        tv_othercards_show_example.setOnClickListener(this);
        iv_othercards_re_button.setOnClickListener(this);
        btn_othercards_next.setOnClickListener(this);
        tv_ignore.setOnClickListener(this);

        rl_license_touch1.setOnClickListener(this);
        rl_license_touch2.setOnClickListener(this);

        // A visit from registration starts on the ID page with empty slots. For "1" or "2" the
        // license button is relabelled 下一步 because a third page follows it.
        if (isFromRegist) {//从注册进来的
            if (otherPicType.equals("0")) {
                showFlowLayout(true);
            } else if (otherPicType.equals("1") || otherPicType.equals("2")) {//工作证或其它证件
                showFlowLayout(false);
                btn_license_next.setText("下一步");
                updateNameType();
            }
            in_id.setVisibility(View.VISIBLE);
        } else {
            //不可跳过
            tv_ignore.setVisibility(View.GONE);
            //将已存在的图片加载进相应的imageview
            loadExistingImages();
            // Restoring runs after loadExistingImages, so the reopened pages already show the
            // stored pictures, and after all listeners are registered, so the listeners it
            // installs replace the earlier ones.
            if (otherPicType.equals("0")) {
                showFlowLayout(true);
                restoreIdCardStep();
            } else if (otherPicType.equals("1") || otherPicType.equals("2")) {
                showFlowLayout(false);
                updateNameType();
                restoreUploadStep();
            }
        }
    }

    /**
     * Caps the name, company and department boxes at 25 characters and the ID number box at 18,
     * using StringUtils.lengthFilters.
     */
    private void setInputFilters() {
        InputFilter[] textFilters = StringUtils.lengthFilters(this, 25);
        InputFilter[] idNumberFilters = StringUtils.lengthFilters(this, 18);

        et_idcard_name.setFilters(textFilters);
        et_idcard_number.setFilters(idNumberFilters);
        et_danwei_name.setFilters(textFilters);
        et_bumen_name.setFilters(textFilters);
    }

    /**
     * Builds the give-up dialog once; both back paths only show it. Confirming dismisses it and
     * opens HomeActivity through openActivity, while cancelling only dismisses it.
     */
    private void initGiveUpDialog() {
        View view = View.inflate(this, R.layout.dialog_common_tips, null);
        TextView tv_content_tips = (TextView) view.findViewById(R.id.tv_content_tips);
        // The leading tabs indent the first line of the message.
        tv_content_tips.setText("\t\t\t\t" + getString(R.string.give_up_sure));
        confirmDialog = new ConfirmDialog(this, false);
        confirmDialog.setButtonTexts(getString(R.string.give_up_auth), getString(R.string.continue_auth));
        confirmDialog.setContent(getString(R.string.auth_renzheng), tv_content_tips, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                confirmDialog.dismiss();
                openActivity(IDRegisterActivity.this, HomeActivity.class, null);
            }
        }, new ConfirmDialog.CancelListener() {
            @Override
            public void onCancel() {
                confirmDialog.dismiss();
            }
        });
    }

    /**
     * Status "1" only reveals the ID page. For "4", the ID and license statuses together pick the
     * page: ID "2" with license "1" reopens only the ID page with a submit button, ID "1" with
     * license "2" reopens only the license page, and "2" with "2" marks both. Any other
     * combination, such as "1" with "1", changes nothing. Both statuses must be present in the
     * extras when userStatus is "4".
     */
    private void restoreIdCardStep() {//不是从注册进来时，按审核状态恢复两步流程
        if (userStatus.equals("1")) {
            in_id.setVisibility(View.VISIBLE);
        }
        if (userStatus.equals("4")) {
            if (statusIdPic.equals("2") && statusLicensePic.equals("1")) {//需要填写身份证信息
                showStep3(1);
            }
            if (statusIdPic.equals("1") && statusLicensePic.equals("2")) {
                showStep3(2);
            }
            if (statusIdPic.equals("2") && statusLicensePic.equals("2")) {
                showStep3(3);
            }
        }
    }

    /**
     * Three-step version of restoreIdCardStep. Each of seven combinations of ID, license and
     * certificate status ("1" or "2") maps to one showStep4 case, and all three "1" match none.
     * The ifs are not chained, but the combinations never overlap, so at most one case runs.
     */
    private void restoreUploadStep() {//工作证或者其他证件，不是从注册进来时，按审核状态恢复三步流程
        if (userStatus.equals("1")) {
            btn_license_next.setText("下一步");
            updateNameType();
            in_id.setVisibility(View.VISIBLE);
        }
        if (userStatus.equals("4")) {
            // Inside the parentheses && binds tighter than ||, so the test reads (other-card
            // status is "1") or (work status is "1"). The null checks come first because only one
            // of the two statuses was loaded.
            if (statusIdPic.equals("2") && statusLicensePic.equals("1") && (statusOtherCardPic != null && statusOtherCardPic.equals("1") || statusWorkPic != null && statusWorkPic.equals("1"))) {//需要填写身份证信息
                showStep4(1);
            }
            if (statusIdPic.equals("1") && statusLicensePic.equals("2") && (statusOtherCardPic != null && statusOtherCardPic.equals("1") || statusWorkPic != null && statusWorkPic.equals("1"))) {
                showStep4(2);
            }
            if (statusIdPic.equals("1") && statusLicensePic.equals("1") && (statusOtherCardPic != null && statusOtherCardPic.equals("2") || statusWorkPic != null && statusWorkPic.equals("2"))) {
                showStep4(3);
            }
            if (statusIdPic.equals("2") && statusLicensePic.equals("2") && (statusOtherCardPic != null && statusOtherCardPic.equals("2") || statusWorkPic != null && statusWorkPic.equals("2"))) {
                showStep4(4);
            }
            if (statusIdPic.equals("2") && statusLicensePic.equals("2") && (statusOtherCardPic != null && statusOtherCardPic.equals("1") || statusWorkPic != null && statusWorkPic.equals("1"))) {
                showStep4(5);
            }
            if (statusIdPic.equals("2") && statusLicensePic.equals("1") && (statusOtherCardPic != null && statusOtherCardPic.equals("2") || statusWorkPic != null && statusWorkPic.equals("2"))) {
                showStep4(6);
            }
            if (statusIdPic.equals("1") && statusLicensePic.equals("2") && (statusOtherCardPic != null && statusOtherCardPic.equals("2") || statusWorkPic != null && statusWorkPic.equals("2"))) {
                showStep4(7);
            }
        }
    }

    /**
     * 按审核状态显示两步流程的界面
     */
    private void showStep3(int i) {
        // Case 1 reopens only the ID page and case 2 only the license page, each with a button
        // that uploads just that part. Case 3 marks both pages for redo and keeps the widgetClick
        // flow, in which the license page submits both parts.
        switch (i) {
            case 1:
                in_id.setVisibility(View.VISIBLE);
                //填写身份证信息
                ll_idcard_area1.setVisibility(View.GONE);
                ll_idcard_area2.setVisibility(View.VISIBLE);
                btn_idcard_next.setText("提交");
                iv_progress3_1.setImageResource(R.drawable.id_wrong);
                iv_progress3_2.setImageResource(R.drawable.id_right);
                // Replaces the widgetClick listener, so this button uploads the ID alone instead
                // of moving on to the license page.
                btn_idcard_next.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (idPicReady) {
                            uploadIdAndLicense(true, false);//提交身份证
                        }
                    }
                });
                break;
            case 2:
                // Lets onLicensePicResult turn this submit button green once a new photo has been
                // taken.
                licenseSubmitShown = true;
                in_id.setVisibility(View.GONE);
                in_license.setVisibility(View.VISIBLE);
                ll_license_area2.setVisibility(View.VISIBLE);
                ll_license_area1.setVisibility(View.GONE);
                iv_progress3_1.setImageResource(R.drawable.id_right);
                iv_progress3_2.setImageResource(R.drawable.id_wrong);
                iv_tri3_1.setVisibility(View.GONE);
                iv_tri3_2.setVisibility(View.VISIBLE);
                // The back/next pair is hidden and a single submit button is shown, since the ID
                // page is not revisited in this case.
                ll_license_back_next_area.setVisibility(View.GONE);
                btn_license_submit.setVisibility(View.VISIBLE);
                btn_license_submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (licensePicReady) {
                            //提交驾驶证
                            uploadIdAndLicense(false, true);
                        }
                    }
                });
                break;
            case 3:
                in_id.setVisibility(View.VISIBLE);
                ll_idcard_area2.setVisibility(View.VISIBLE);
                ll_idcard_area1.setVisibility(View.GONE);
                ll_license_area2.setVisibility(View.VISIBLE);
                ll_license_area1.setVisibility(View.GONE);
                iv_progress3_1.setImageResource(R.drawable.id_wrong);
                iv_progress3_2.setImageResource(R.drawable.id_wrong);
                break;
        }

    }

    /**
     * 按审核状态显示三步流程的界面
     */
    private void showStep4(int i) {
        // Cases 1 to 3 each reopen a single page with its own submit button. Case 4 redoes all
        // three pages through the widgetClick flow, case 5 redoes ID and license, case 6 redoes ID
        // and certificate while skipping the license page, and case 7 redoes license and
        // certificate with the ID page hidden.
        switch (i) {
            case 1:
                in_id.setVisibility(View.VISIBLE);
                in_license.setVisibility(View.GONE);
                in_othercards.setVisibility(View.GONE);
                //替换身份证页面
                ll_idcard_area1.setVisibility(View.GONE);
                ll_idcard_area2.setVisibility(View.VISIBLE);
                btn_idcard_next.setText("提交");
                iv_progress4_1.setImageResource(R.drawable.id_wrong);
                iv_progress4_2.setImageResource(R.drawable.id_right);
                iv_progress4_3.setImageResource(R.drawable.id_right);
                //提交身份证
                btn_idcard_next.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (idPicReady) {
                            uploadAllInfo(true, false, false);//提交身份证
                        }
                    }
                });
                break;
            case 2:
                licenseSubmitShown = true;
                in_license.setVisibility(View.VISIBLE);
                in_id.setVisibility(View.GONE);
                in_othercards.setVisibility(View.GONE);
                //替换驾驶证页面
                ll_license_back_next_area.setVisibility(View.GONE);
                ll_license_area1.setVisibility(View.GONE);
                ll_license_area2.setVisibility(View.VISIBLE);

                iv_progress4_1.setImageResource(R.drawable.id_right);
                iv_progress4_2.setImageResource(R.drawable.id_wrong);
                iv_progress4_3.setImageResource(R.drawable.id_right);

                iv_tri4_1.setVisibility(View.GONE);
                iv_tri4_2.setVisibility(View.VISIBLE);
                btn_license_submit.setVisibility(View.VISIBLE);
                //提交驾驶证
                btn_license_submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (licensePicReady) {
                            uploadAllInfo(false, true, false);//提交驾驶证
                        }
                    }
                });
                break;
            case 3:
                // Lets onOtherPicResult turn the certificate submit button green after a retake.
                otherSubmitShown = true;
                in_othercards.setVisibility(View.VISIBLE);
                in_id.setVisibility(View.GONE);
                in_license.setVisibility(View.GONE);
                //替换其它证件页面
                ll_othercards_area1.setVisibility(View.GONE);
                ll_othercards_area2.setVisibility(View.VISIBLE);
                iv_tri4_3.setVisibility(View.VISIBLE);

                iv_tri4_1.setVisibility(View.GONE);
                iv_tri4_2.setVisibility(View.GONE);
                iv_progress4_1.setImageResource(R.drawable.id_right);
                iv_progress4_2.setImageResource(R.drawable.id_right);
                iv_progress4_3.setImageResource(R.drawable.id_wrong);

                ll_othercards_back_submit_area.setVisibility(View.GONE);
                btn_othercards_submit.setVisibility(View.VISIBLE);
                //提交其它证件
                btn_othercards_submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (otherPicReady) {
                            uploadAllInfo(false, false, true);
                        }
                    }
                });
                break;
            case 4:
                //扫身份证
                in_id.setVisibility(View.VISIBLE);
                in_license.setVisibility(View.GONE);
                in_othercards.setVisibility(View.GONE);

                //替换身份证界面
                ll_idcard_area1.setVisibility(View.GONE);
                ll_idcard_area2.setVisibility(View.VISIBLE);

                iv_progress4_1.setImageResource(R.drawable.id_wrong);
                iv_progress4_2.setImageResource(R.drawable.id_wrong);
                iv_progress4_3.setImageResource(R.drawable.id_wrong);

                //替换驾驶证页面
                ll_license_area1.setVisibility(View.GONE);
                ll_license_area2.setVisibility(View.VISIBLE);
                //替换其它证件页面
                ll_othercards_area1.setVisibility(View.GONE);
                ll_othercards_area2.setVisibility(View.VISIBLE);
                // The license page keeps the widgetClick next button, which moves to the
                // certificate page; there widgetClick uploads all three parts.
                btn_license_next.setText("下一步");
                break;
            case 5:
                //扫身份证
                in_id.setVisibility(View.VISIBLE);
                in_license.setVisibility(View.GONE);
                in_othercards.setVisibility(View.GONE);

                //替换身份证界面
                ll_idcard_area1.setVisibility(View.GONE);
                ll_idcard_area2.setVisibility(View.VISIBLE);

                iv_progress4_1.setImageResource(R.drawable.id_wrong);
                iv_progress4_2.setImageResource(R.drawable.id_wrong);
                iv_progress4_3.setImageResource(R.drawable.id_right);

                //替换驾驶证页面
                ll_license_area1.setVisibility(View.GONE);
                ll_license_area2.setVisibility(View.VISIBLE);
                //驾驶证的下一步按钮，提交
                btn_license_next.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (licensePicReady) {
                            uploadAllInfo(true, true, false);//提交身份证、驾驶证
                        }
                    }
                });
                break;
            case 6:
                //扫身份证
                in_id.setVisibility(View.VISIBLE);

                //替换身份证界面
                ll_idcard_area1.setVisibility(View.GONE);
                ll_idcard_area2.setVisibility(View.VISIBLE);

                //替换其它证件页面
                ll_othercards_area1.setVisibility(View.GONE);
                ll_othercards_area2.setVisibility(View.VISIBLE);

                iv_progress4_1.setImageResource(R.drawable.id_wrong);
                iv_progress4_2.setImageResource(R.drawable.id_right);
                iv_progress4_3.setImageResource(R.drawable.id_wrong);
                //身份证下一步，进入其它证件页面
                btn_idcard_next.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (idPicReady) {
                            in_id.setVisibility(View.GONE);
                            in_othercards.setVisibility(View.VISIBLE);
                            iv_tri4_1.setVisibility(View.GONE);
                            iv_tri4_3.setVisibility(View.VISIBLE);
                        }
                    }
                });
                //上一步，回到身份证页面
                btn_othercards_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        in_othercards.setVisibility(View.GONE);
                        in_id.setVisibility(View.VISIBLE);
                        iv_tri4_3.setVisibility(View.GONE);
                        iv_tri4_1.setVisibility(View.VISIBLE);
                    }
                });
                //提交其它证件图片，以及用户姓名、公司、部门
                btn_othercards_next.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (otherPicReady) {
                            uploadAllInfo(true, false, true);//提交身份证、其它证件
                        }
                    }
                });
                break;
            case 7:
                licenseSubmitShown = true;
                //扫驾驶证
                in_id.setVisibility(View.GONE);
                in_license.setVisibility(View.VISIBLE);
                in_othercards.setVisibility(View.GONE);

                //替换驾驶证界面
                ll_license_area1.setVisibility(View.GONE);
                ll_license_area2.setVisibility(View.VISIBLE);

                //替换其它证件页面
                ll_othercards_area1.setVisibility(View.GONE);
                ll_othercards_area2.setVisibility(View.VISIBLE);
                iv_progress4_1.setImageResource(R.drawable.id_right);
                iv_progress4_2.setImageResource(R.drawable.id_wrong);
                iv_progress4_3.setImageResource(R.drawable.id_wrong);

                iv_tri4_1.setVisibility(View.GONE);
                iv_tri4_2.setVisibility(View.VISIBLE);
                ll_license_back_next_area.setVisibility(View.GONE);
                btn_license_submit.setVisibility(View.VISIBLE);
                // Here the lone license button does not submit; it leads to the certificate page,
                // where btn_othercards_next uploads license and certificate.
                btn_license_submit.setText("下一步");
                //驾驶证下一步，进入其它证件页面
                btn_license_submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (licensePicReady) {
                            in_license.setVisibility(View.GONE);
                            in_othercards.setVisibility(View.VISIBLE);
                            iv_tri4_2.setVisibility(View.GONE);
                            iv_tri4_3.setVisibility(View.VISIBLE);
                        }
                    }
                });
                //输公司、部门后提交
                btn_othercards_next.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (otherPicReady) {

                            uploadAllInfo(false, true, true);//提交驾驶证、其它证件
                        }
                    }
                });

                break;
        }
    }

    /**
     * Null or empty URLs are skipped. The certificate slot uses the work URL or the
     * other-certificate URL depending on otherPicType.
     */
    private void loadExistingImages() {//加载已经存在的图片，身份证、驾驶证、工作证或其它证件
        //加载身份证图片
        if (!StringUtils.isEmpty(urlIdPic))
            AvatarLoader.loadIdCardPic(this, urlIdPic, iv_idcard_re);
        //加载驾驶证图片
        if (!StringUtils.isEmpty(urlLicensePic))
            AvatarLoader.loadLicensePic(this, urlLicensePic, iv_license_re);
        //加载工作证或其它证件图片
        if (otherPicType.equals("1")) {//工作证
            if (!StringUtils.isEmpty(urlWorkPic))
                AvatarLoader.loadOtherPic(this, urlWorkPic, iv_othercards_re);
        } else if (otherPicType.equals("2")) {//其它证件
            if (!StringUtils.isEmpty(urlOtherCardPic))
                AvatarLoader.loadOtherPic(this, urlOtherCardPic, iv_othercards_re);
        }
    }

    /**
     * For "1" the company and department inputs are hidden, for "2" they are shown; any other
     * value leaves the layout and label unchanged.
     */
    private void updateNameType() {
        if (otherPicType.equals("1")) {//如果是工作证
            ll_input.setVisibility(View.GONE);
            tv_name_type.setText("工作证");
        } else if (otherPicType.equals("2")) {//如果是其它证件,显示输入框
            ll_input.setVisibility(View.VISIBLE);
            tv_name_type.setText("其它证件");
        }
    }

    /**
     * Only one of the two progress bars is visible at a time, and every later icon update targets
     * the bar that belongs to the chosen flow.
     */
    private void showFlowLayout(boolean twoStep) {
        if (twoStep) {//显示两步流程
            rl_3.setVisibility(View.VISIBLE);
            rl_4.setVisibility(View.GONE);
        } else {//否则显示三步流程
            rl_3.setVisibility(View.GONE);
            rl_4.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_idregister;
    }

    @Override
    public void initData() {

    }

    /**
     * Dispatches by view id for the views that were registered with this activity as listener in
     * initViews. Buttons whose listeners were replaced by showStep3 or showStep4 no longer come
     * here.
     */
    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ignore://跳过，回到首页
                openActivity(this, HomeActivity.class, null);
                break;
            case R.id.tv_idcard_show_example:
                openIdCamera();//打开身份证扫描功能
                break;
            case R.id.iv_idcard_re_button:
                openIdCamera();//打开身份证扫描功能
                break;
            case R.id.btn_idcard_next:
                // Next does nothing until a scan has succeeded; the chosen flow then decides which
                // progress bar is advanced.
                if (idPicReady) {
                    if (otherPicType.equals("0")) {//如果是证件
                        showLicenseStepTwoStep();
                    } else if (otherPicType.equals("1") || otherPicType.equals("2")) {//工作证或其它证件
                        showLicenseStepThreeStep();
                    }
                }
                break;
            case R.id.tv_license_show_example:
                openLicenseCamera();
                break;
            case R.id.iv_license_re_button:
                openLicenseCamera();
                break;
            case R.id.rl_license_touch1:
                //显示准驾类型对话框
                showDriveTypeDialog();
                break;
            case R.id.rl_license_touch2:
                //弹出日期选择框
                showDatePicker();
                break;
            case R.id.btn_license_back://第二步----上一步，显示身份证流程
                if (otherPicType.equals("0")) {//如果是证件
                    backToIdCardTwoStep();
                } else if (otherPicType.equals("1") || otherPicType.equals("2")) {//工作证或其它证件
                    backToIdCardThreeStep();
                }
                break;
            // For "0" this is the last step and uploads ID and license; for "1" or "2" it opens
            // the third page, where btn_othercards_next later uploads all three parts.
            case R.id.btn_license_next:
                if (licensePicReady) {
                    if (otherPicType.equals("0")) {//提交身份证、驾驶证
                        uploadIdAndLicense(true, true);
                    } else if (otherPicType.equals("1") || otherPicType.equals("2")) {//工作证或其它证件，进入第三步
                        showOtherCardsStep();
                    }
                }
                break;
            case R.id.tv_othercards_show_example:
                openOtherCamera();
                break;
            case R.id.iv_othercards_re_button:
                openOtherCamera();
                break;
            case R.id.btn_othercards_back:
                backFromOtherCards();
                break;
            case R.id.btn_othercards_next:
                if (otherPicReady) {
                    uploadAllInfo(true, true, true);
                }
                break;
        }
    }

    /**
     * Resets the fields to today every time, so the dialog always opens on the current date rather
     * than on a previous pick.
     */
    private void showDatePicker() {
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(this, dateSetListener, year, month, day);
        dialog.show();
    }

    /**
     * 比较两个日期
     */
    private int compareDate(String date1, String date2, DateFormat dateFormat) {
        // Returns 1 when date1 is later, -1 when it is earlier, and 0 when they are equal. A parse
        // failure also returns 0, which callers accept because they reject only 1.
        int result = 0;
        try {
            Date dt1 = dateFormat.parse(date1);
            Date dt2 = dateFormat.parse(date2);
            if (dt1.getTime() > dt2.getTime()) {
                result = 1;
            } else if (dt1.getTime() < dt2.getTime()) {
                result = -1;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return result;
    }

    /**
     * Shows driveTypes as a list. A pick sets both the visible label and the numeric code that the
     * uploads send.
     */
    private void showDriveTypeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择准驾类型");
        builder.setItems(driveTypes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tv_license_model.setText(driveTypes[which]);
                // The code is the position plus one: picking A1 at index 2 stores "3".
                driveType = which + 1 + "";//1,2,3,4,5,6,7
            }
        });
        builder.show();
    }

    /**
     * Checks each part selected by the flags, in the order ID, license, certificate, and collects
     * its files and fields into params. The first failed check dismisses the loading dialog, shows
     * a toast and returns without sending anything. Text that goes into the URL is filtered and
     * URL-encoded as UTF-8.
     */
    private void uploadAllInfo(boolean flagId, boolean flagLicense, boolean flagOther) {
        final LoadingDialog loadingDialog = new LoadingDialog(this, "提交中");
        loadingDialog.show();
        final Map<String, Object> params = new HashMap<>();
        if (flagId) {
            File idPic = new File(idPicPath);
            if (!idPic.exists()) {
                loadingDialog.dismiss();
                ToastUtils.show(getApplicationContext(), "身份证图片不存在或者已被删除，请重新扫描！");
                return;
            }
            params.put("idCardPic", idPic);
            // The number is checked after the file has been added; an early return simply discards
            // the partly filled map.
            if (StringUtils.isEmpty(et_idcard_number.getText().toString())) {
                loadingDialog.dismiss();
                ToastUtils.show(getApplicationContext(), "身份证号码不能为空！");
                return;
            }
            params.put("credentials", et_idcard_number.getText().toString());//证件号
            params.put("sex", sex);//证件性别
            params.put("birthday", birthday);//证件出生日期
            if (StringUtils.isEmpty(et_idcard_name.getText().toString())) {
                loadingDialog.dismiss();
                ToastUtils.show(getApplicationContext(), "姓名不能为空！");
                return;
            }
            try {
                userName = et_idcard_name.getText().toString();
                userName = StringUtils.filterText(userName);
                // URLEncoder with UTF-8 turns spaces into + and each non-ASCII character into
                // percent-encoded bytes, so the name can be placed in the query string.
                userName = URLEncoder.encode(userName, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (flagLicense) {
            // licensePicPath is set by openLicenseCamera, which must run before licensePicReady
            // can become true and this branch can be reached.
            File dlPic = new File(licensePicPath);
            if (!dlPic.exists()) {
                loadingDialog.dismiss();
                ToastUtils.show(getApplicationContext(), "驾驶证图片不存在或者已被删除，请重新扫描！");
                return;
            }
            params.put("dlPic", dlPic);//驾驶证图片

            // The code must be set, and the label on screen must be one of driveTypes.
            if (StringUtils.isEmpty(driveType) || !isDriveTypeValid()) {
                loadingDialog.dismiss();
                ToastUtils.show(getApplicationContext(), "请选择准驾类型！");
                return;
            }
            params.put("driveType", driveType);//准驾类型

            // Strict parsing rejects impossible dates. A date before today is then refused, while
            // today itself passes because compareDate returns 0 for equal days.
            if (StringUtils.isEmpty(licenseValidDate) || !isValidDate(licenseValidDate)) {
                loadingDialog.dismiss();
                ToastUtils.show(getApplicationContext(), "请选择驾照到期日期！");
                return;
            }
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date();
            String currentDate = dateFormat.format(date);
            int result = compareDate(currentDate, licenseValidDate, dateFormat);
            if (result == 1) {
                loadingDialog.dismiss();
                ToastUtils.show(getApplicationContext(), "驾照到期日期不能小于当前日期！");
                return;
            }
            params.put("effective", licenseValidDate);//驾照到期日期

        }
        if (flagOther) {
            File other = new File(otherPicPath);
            if (!other.exists()) {
                loadingDialog.dismiss();
                if (otherPicType.equals("1")) {
                    ToastUtils.show(getApplicationContext(), "工作证图片不存在或者已被删除，请重新拍摄！");
                } else if (otherPicType.equals("2")) {
                    ToastUtils.show(getApplicationContext(), "其它证件图片不存在或者已被删除，请重新拍摄！");
                }
                return;
            }
            // The form part name depends on otherPicType: mavenPic for "1" and othersPicture for
            // "2".
            if (otherPicType.equals("1")) {
                params.put("mavenPic", other);//工作证
            } else if (otherPicType.equals("2")) {
                params.put("othersPicture", other);//其它证件
            }
            try {
                // Only type "2" requires a company name. The department may be empty and is still
                // encoded and sent.
                if (otherPicType.equals("2")) {
                    if (StringUtils.isEmpty(et_danwei_name.getText().toString())) {
                        loadingDialog.dismiss();
                        ToastUtils.show(getApplicationContext(), "单位名称不能为空！");
                        return;
                    }
                    companyName = et_danwei_name.getText().toString();
                    companyName = StringUtils.filterText(companyName);
                    companyName = URLEncoder.encode(companyName, "UTF-8");
                    deptName = et_bumen_name.getText().toString();
                    deptName = StringUtils.filterText(deptName);
                    deptName = URLEncoder.encode(deptName, "UTF-8");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // On success the activity finishes. On failure or network error the captured map is
        // emptied and the page stays open; a new attempt builds a fresh map.
        HttpCallback httpCallback = new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                loadingDialog.dismiss();
                ToastUtils.show(getApplicationContext(), "上传成功！");
                finish();
            }

            @Override
            public void onFailure(String msg) {
                params.clear();
                loadingDialog.dismiss();
                ToastUtils.show(getApplicationContext(), msg);
            }

            @Override
            public void onError(VolleyError volleyError) {
                params.clear();
                loadingDialog.dismiss();
                ToastUtils.show(getApplicationContext(), "网络错误！");
            }
        };
        // For "1" only the name is added to the query. For "2" the company and department are
        // added only when the certificate part is included; for "0" no request is sent from here.
        if (otherPicType.equals("1")) {
            ApiRequest.upload(this, ApiUrls.UPLOAD_PICS + "?userName=" + userName, params, httpCallback);
        } else if (otherPicType.equals("2")) {
            if (flagOther) {
                ApiRequest.upload(this, ApiUrls.UPLOAD_PICS + "?userName=" + userName + "&uploadPicCompany=" + companyName + "&uploadPicDept=" + deptName, params, httpCallback);
            } else {
                ApiRequest.upload(this, ApiUrls.UPLOAD_PICS + "?userName=" + userName, params, httpCallback);
            }
        }


    }

    /**
     * Two-step counterpart of uploadAllInfo: the same ID and license checks, no certificate part,
     * and only userName in the query string.
     */
    private void uploadIdAndLicense(boolean flagId, boolean flagLicense) {
        final LoadingDialog loadingDialog = new LoadingDialog(this, "提交中");
        loadingDialog.show();
        final Map<String, Object> params = new HashMap<>();
        if (flagId) {
            File idPic = new File(idPicPath);
            if (!idPic.exists()) {
                loadingDialog.dismiss();
                ToastUtils.show(getApplicationContext(), "身份证图片不存在或者已被删除，请重新扫描！");
                return;
            }
            params.put("idCardPic", idPic);
            if (StringUtils.isEmpty(et_idcard_number.getText().toString())) {
                loadingDialog.dismiss();
                ToastUtils.show(getApplicationContext(), "身份证号码不能为空！");
                return;
            }
            params.put("credentials", et_idcard_number.getText().toString());//证件号
            params.put("sex", sex);//证件性别
            params.put("birthday", birthday);//证件出生日期
            try {
                if (StringUtils.isEmpty(et_idcard_name.getText().toString())) {
                    loadingDialog.dismiss();
                    ToastUtils.show(getApplicationContext(), "姓名不能为空！");
                    return;
                }
                userName = et_idcard_name.getText().toString();
                userName = StringUtils.filterText(userName);
                userName = URLEncoder.encode(userName, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (flagLicense) {
            File dlPic = new File(licensePicPath);
            if (!dlPic.exists()) {
                loadingDialog.dismiss();
                ToastUtils.show(getApplicationContext(), "驾驶证图片不存在或者已被删除，请重新扫描！");
                return;
            }
            params.put("dlPic", dlPic);//驾驶证图片

            if (StringUtils.isEmpty(driveType) || !isDriveTypeValid()) {
                loadingDialog.dismiss();
                ToastUtils.show(getApplicationContext(), "请选择准驾类型！");
                return;
            }
            params.put("driveType", driveType);//准驾类型

            if (StringUtils.isEmpty(licenseValidDate) || !isValidDate(licenseValidDate)) {
                loadingDialog.dismiss();
                ToastUtils.show(getApplicationContext(), "请选择驾照到期日期！");
                return;
            }
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date();
            String currentDate = dateFormat.format(date);
            int result = compareDate(currentDate, licenseValidDate, dateFormat);
            if (result == 1) {
                loadingDialog.dismiss();
                ToastUtils.show(getApplicationContext(), "驾照到期日期不能小于当前日期！");
                return;
            }
            params.put("effective", licenseValidDate);//驾照到期日期

        }
        HttpCallback httpCallback = new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                loadingDialog.dismiss();
                ToastUtils.show(getApplicationContext(), "上传成功！");
                finish();
            }

            @Override
            public void onFailure(String msg) {
                params.clear();
                loadingDialog.dismiss();
                ToastUtils.show(getApplicationContext(), msg);
            }

            @Override
            public void onError(VolleyError volleyError) {
                params.clear();
                loadingDialog.dismiss();
                ToastUtils.show(getApplicationContext(), "网络错误！");
            }
        };
        // userName is a field, so when flagId is false the query carries whatever value it last
        // held.
        ApiRequest.upload(this, ApiUrls.UPLOAD_PICS + "?userName=" + userName, params, httpCallback);
    }

    /**
     * Returns true only when the label currently shown matches one of driveTypes exactly, so the
     * layout's placeholder text fails the check.
     */
    private boolean isDriveTypeValid() {
        boolean found = false;
        for (int i = 0; i < driveTypes.length; i++) {
            if (driveTypes[i].equals(tv_license_model.getText().toString())) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * With setLenient(false), a month of 13 or a day of 32 throws a ParseException instead of
     * rolling over, and the method returns false.
     */
    private boolean isValidDate(String date) {
        boolean valid = true;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            //set strict parsing on
            dateFormat.setLenient(false);
            dateFormat.parse(date);
        } catch (ParseException e) {
            valid = false;
        }
        return valid;
    }

    /**
     * Starts the scanning screen with its recognition extras. Its result comes back with code 1
     * and carries recogResult and fullPagePath, which the scan handlers read.
     */
    private void openIdCamera() {
        //打开摄像头拍照页
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("nMainId", 2);
        intent.putExtra("devcode", com.kernal.passport.sdk.utils.e_2.a);
        intent.putExtra("flag", 0);
        startActivityForResult(intent, idCardRequestCode);
    }

    /**
     * Asks the system camera to write into a fixed file in the rentapp folder on external storage,
     * creating the folder if needed, so each new shot overwrites the last one. The path is stored
     * before the camera starts because the result handlers read it from this field, not from the
     * returned intent.
     */
    private void openLicenseCamera() {
        Intent takePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String photoPath = Environment.getExternalStorageDirectory().toString() + "/rentapp/";
        File destDir = new File(photoPath);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        File photo = new File(photoPath, "licensesPic.png");
        photoPath += "licensesPic.png";
        takePhoto.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        takePhoto.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);//1：高质量
        licensePicPath = photoPath;
        startActivityForResult(takePhoto, licenseRequestCode);
    }

    /**
     * Same as openLicenseCamera, but the file is otherPic.png and the path is kept in
     * otherPicPath.
     */
    private void openOtherCamera() {
        Intent takePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String photoPath = Environment.getExternalStorageDirectory().toString() + "/rentapp/";
        File destDir = new File(photoPath);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        File photo = new File(photoPath,
                "otherPic.png");
        photoPath += "otherPic.png";
        takePhoto.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        takePhoto.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        otherPicPath = photoPath;
        startActivityForResult(takePhoto, otherRequestCode);
    }

    /**
     * Returns from the certificate page to the license page. The third icon resets to
     * id_unselected only when no certificate photo exists and userStatus is not "4".
     */
    private void backFromOtherCards() {
        in_license.setVisibility(View.VISIBLE);
        in_othercards.setVisibility(View.GONE);
        iv_tri4_3.setVisibility(View.GONE);
        iv_tri4_2.setVisibility(View.VISIBLE);
        if (!otherPicReady && !userStatus.equals("4")) {
            iv_progress4_3.setImageResource(R.drawable.id_unselected);
        }
    }

    /**
     * Three-step back from the license page to the ID page. The license icon is reset under the
     * same condition as in backFromOtherCards.
     */
    private void backToIdCardThreeStep() {
        in_id.setVisibility(View.VISIBLE);
        in_license.setVisibility(View.GONE);
        iv_tri4_1.setVisibility(View.VISIBLE);
        iv_tri4_2.setVisibility(View.GONE);
        if (!licensePicReady && !userStatus.equals("4")) {
            iv_progress4_2.setImageResource(R.drawable.id_unselected);
        }
    }

    /**
     * Two-step flow: returns from the license page to the ID page and resets the license icon
     * under the same rule as backToIdCardThreeStep.
     */
    private void backToIdCardTwoStep() {
        in_id.setVisibility(View.VISIBLE);
        in_license.setVisibility(View.GONE);
        iv_tri3_1.setVisibility(View.VISIBLE);
        iv_tri3_2.setVisibility(View.GONE);
        if (!licensePicReady && !userStatus.equals("4")) {
            iv_progress3_2.setImageResource(R.drawable.id_unselected);
        }
    }

    /**
     * Moves from the license page to the certificate page and marks the third icon as id_selected
     * unless a photo is already present or the page was restored for "4".
     */
    private void showOtherCardsStep() {
        in_license.setVisibility(View.GONE);
        in_othercards.setVisibility(View.VISIBLE);
        iv_tri4_2.setVisibility(View.GONE);
        iv_tri4_3.setVisibility(View.VISIBLE);
        if (!otherPicReady && !userStatus.equals("4")) {
            iv_progress4_3.setImageResource(R.drawable.id_selected);
        }
    }

    /**
     * Three-step move from the ID page to the license page; the second icon becomes id_selected
     * unless a photo exists or userStatus is "4".
     */
    private void showLicenseStepThreeStep() {
        in_id.setVisibility(View.GONE);
        in_license.setVisibility(View.VISIBLE);
        iv_tri4_1.setVisibility(View.GONE);
        iv_tri4_2.setVisibility(View.VISIBLE);
        if (!licensePicReady && !userStatus.equals("4")) {
            iv_progress4_2.setImageResource(R.drawable.id_selected);
        }
    }

    /**
     * Two-step version of showLicenseStepThreeStep, updating the two-step bar.
     */
    private void showLicenseStepTwoStep() {
        in_id.setVisibility(View.GONE);
        in_license.setVisibility(View.VISIBLE);
        iv_tri3_1.setVisibility(View.GONE);
        iv_tri3_2.setVisibility(View.VISIBLE);
        if (!licensePicReady && !userStatus.equals("4")) {
            iv_progress3_2.setImageResource(R.drawable.id_selected);
        }
    }

    private String licensePicPath;

    /**
     * The ID scanner reports success with result code 1, the camera intents with RESULT_OK. Any
     * other code is ignored, and the ready flags and pictures stay as they were.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == idCardRequestCode && resultCode == 1) {
            if (otherPicType.equals("0")) {//如果是证件
                onIdScanResult(data);
            } else if (otherPicType.equals("1") || otherPicType.equals("2")) {
                onWorkIdScanResult(data);
            }
        } else if (requestCode == licenseRequestCode && resultCode == Activity.RESULT_OK) {
            if (otherPicType.equals("0")) {//如果是证件
                onLicensePicResult();
            } else if (otherPicType.equals("1") || otherPicType.equals("2")) {
                onWorkLicenseResult();
            }
        } else if (requestCode == otherRequestCode && resultCode == Activity.RESULT_OK) {
            onOtherPicResult();
        }
    }

    /**
     * 按图片尺寸计算缩放比例
     */
    private int calcSampleSize(File file) {
        int scale = 1;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), opts);

        // Example: a 4000×3000 photo on a 1080×1920 screen. With 1, 4000 ≥ 1080; with 2, 2000 ≥
        // 1080; with 4, 1000 < 1080 and 750 < 1920, so the result is 4.
        while (opts.outWidth / scale >= ScreenSize.screenWidth
                || opts.outHeight / scale >= ScreenSize.screenHeight) {
            scale *= 2;
        }
        return scale;
    }

    /**
     * Shows the new certificate photo at the computed sample size, marks the third step as done,
     * and enables the next button (and the lone submit button, if shown) by turning it green.
     */
    private void onOtherPicResult() {
        ll_othercards_area1.setVisibility(View.GONE);
        ll_othercards_area2.setVisibility(View.VISIBLE);
        iv_progress4_3.setImageResource(R.drawable.id_right);
        //显示其它证件图片
        int scale = calcSampleSize(new File(otherPicPath));
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inSampleSize = scale;
        // If the file cannot be decoded, bitmap is null and the view is cleared, but otherPicReady
        // is still set.
        Bitmap bitmap = BitmapFactory.decodeFile(otherPicPath, option);
        iv_othercards_re.setImageBitmap(bitmap);

        btn_othercards_next.setBackgroundResource(R.drawable.touch_bg_green);
        otherPicReady = true;

        if (otherSubmitShown) {
            btn_othercards_submit.setBackgroundResource(R.drawable.touch_bg_green);
        }
    }

    /**
     * Three-step license result: the same steps as onLicensePicResult, except that the second icon
     * is updated on the three-step bar.
     */
    private void onWorkLicenseResult() {
        ll_license_area1.setVisibility(View.GONE);
        ll_license_area2.setVisibility(View.VISIBLE);
        iv_progress4_2.setImageResource(R.drawable.id_right);
        //显示驾驶证图片
        int scale = calcSampleSize(new File(licensePicPath));
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inSampleSize = scale;
        Bitmap bitmap = BitmapFactory.decodeFile(licensePicPath, option);
        iv_license_re.setImageBitmap(bitmap);

        btn_license_next.setBackgroundResource(R.drawable.touch_bg_green);
        licensePicReady = true;

        if (licenseSubmitShown) {
            btn_license_submit.setBackgroundResource(R.drawable.touch_bg_green);
        }
    }

    /**
     * Two-step license result. It decodes the fixed photo file at a reduced size, marks the
     * license as ready and turns the next button, and the lone submit button if shown, green.
     */
    private void onLicensePicResult() {
        ll_license_area1.setVisibility(View.GONE);
        ll_license_area2.setVisibility(View.VISIBLE);
        iv_progress3_2.setImageResource(R.drawable.id_right);
        //显示驾驶证图片
        int scale = calcSampleSize(new File(licensePicPath));
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inSampleSize = scale;
        Bitmap bitmap = BitmapFactory.decodeFile(licensePicPath, option);
        iv_license_re.setImageBitmap(bitmap);

        btn_license_next.setBackgroundResource(R.drawable.touch_bg_green);
        licensePicReady = true;

        if (licenseSubmitShown) {
            btn_license_submit.setBackgroundResource(R.drawable.touch_bg_green);
        }
    }

    /**
     * Three-step ID result: the same parsing and display as onIdScanResult, except that the first
     * icon is updated on the three-step bar.
     */
    private void onWorkIdScanResult(Intent data) {
        String recogResult = data.getStringExtra("recogResult");
        Log.i("result--id-4", "recogResult received");
        String fullPagePath = data.getStringExtra("fullPagePath");
        // Every ".jpg" in the full-page path becomes "Cut.jpg", so a path ending in page.jpg
        // points to pageCut.jpg.
        idPicPath = fullPagePath.replace(".jpg", "Cut.jpg");
        // The code reads parts 0 to 5 in the order name, sex, ethnicity, birth, address and ID
        // number, stripping each part's label, so the result must have at least six
        // comma-separated parts.
        recogParts = recogResult.split(",");
        ll_idcard_area1.setVisibility(View.GONE);
        ll_idcard_area2.setVisibility(View.VISIBLE);
        iv_progress4_1.setImageResource(R.drawable.id_right);
        //显示到信息修改栏
        et_idcard_name.setText(recogParts[0].replace("姓名:", ""));
        et_idcard_number.setText(recogParts[5].replace("公民身份号码:", ""));
        userName = recogParts[0].replace("姓名:", "");
        idNumber = recogParts[5].replace("公民身份号码:", "");
        if (recogParts[1].contains("男"))
            sex = "1";
        else if (recogParts[1].contains("女"))
            sex = "0";
        address = recogParts[4].replace("住址:", "");
        birthday = recogParts[3].replace("出生:", "");
        ethnicity = recogParts[2].replace("民族:", "");//民族

        BitmapFactory.Options option = new BitmapFactory.Options();
        // A fixed inSampleSize of 2 halves each side, so the image has a quarter of the pixels.
        // The license and certificate photos use calcSampleSize instead.
        option.inSampleSize = 2;
        Bitmap bitmap = BitmapFactory.decodeFile(idPicPath, option);

        iv_idcard_re.setImageBitmap(bitmap);

        btn_idcard_next.setBackgroundResource(R.drawable.touch_bg_green);
        idPicReady = true;
    }

    /**
     * Two-step ID result. It fills the edit boxes and the scanned fields from recogParts, shows
     * the cropped image, marks the first step done and enables the next button.
     */
    private void onIdScanResult(Intent data) {
        String recogResult = data.getStringExtra("recogResult");
        Log.i("result--id", "recogResult received");
        String fullPagePath = data.getStringExtra("fullPagePath");
        //显示图片到iv_idcard_re
        idPicPath = fullPagePath.replace(".jpg", "Cut.jpg");
        recogParts = recogResult.split(",");
        ll_idcard_area1.setVisibility(View.GONE);
        ll_idcard_area2.setVisibility(View.VISIBLE);
        iv_progress3_1.setImageResource(R.drawable.id_right);
        //显示到信息修改栏
        et_idcard_name.setText(recogParts[0].replace("姓名:", ""));
        et_idcard_number.setText(recogParts[5].replace("公民身份号码:", ""));
        userName = recogParts[0].replace("姓名:", "");
        idNumber = recogParts[5].replace("公民身份号码:", "");
        if (recogParts[1].contains("男"))
            sex = "1";
        else if (recogParts[1].contains("女"))
            sex = "0";
        address = recogParts[4].replace("住址:", "");
        birthday = recogParts[3].replace("出生:", "");
        ethnicity = recogParts[2].replace("民族:", "");//民族
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inSampleSize = 2;
        Bitmap bitmap = BitmapFactory.decodeFile(idPicPath, option);

        iv_idcard_re.setImageBitmap(bitmap);

        btn_idcard_next.setBackgroundResource(R.drawable.touch_bg_green);
        idPicReady = true;
    }

    /**
     * 返回键事件
     */
    @Override
    public void onBackPressed() {
        if (isFromRegist) {
            confirmDialog.show();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding after super.onDestroy clears the injected view fields.
        ButterKnife.unbind(this);
    }

}
