/*
 * Shows the signed-in user's profile and lets them replace their avatar. Each resume fetches the
 * user record into userDetail, and showUserDetail then fills the avatar, name, gender, phone and
 * real-name verification rows and attaches their click listeners. A failed fetch shows an error
 * whose retry fetches again. The avatar opens a photo menu that starts the album (100) or camera
 * (101). onActivityResult then scales, shows, saves and uploads the picked image, and a success is
 * announced through EventBus.
 */
package cn.zaldarix.app.activity.person;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lib.common.utils.AppLog;
import lib.common.utils.JsonUtils;
import lib.common.utils.StringUtils;
import lib.common.utils.ToastUtils;

import cn.zaldarix.app.ApiUrls;
import cn.zaldarix.app.MyApplication;
import cn.zaldarix.app.activity.login.IDRegisterActivity;
import cn.zaldarix.app.activity.login.ResetPwdActivity;
import cn.zaldarix.app.bean.ShowNewHeadEvent;
import cn.zaldarix.app.bean.UserDetailBean;
import cn.zaldarix.app.net.ApiRequest;
import cn.zaldarix.app.net.HttpCallback;
import cn.zaldarix.app.net.ResponseCallback;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.tools.AvatarLoader;
import cn.zaldarix.app.tools.ImageUtil;
import cn.zaldarix.app.tools.PhotoMenu;
import cn.zaldarix.app.tools.ToolbarHelper;
import cn.zaldarix.app.views.CircleImageViewPower;
import cn.zaldarix.biyuanzuche.R;

import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 个人中心
 */
public class ProfileActivity extends BaseActivity {

    private static final String TAG = ProfileActivity.class.getSimpleName();

    private Toolbar toolbar;

    private CircleImageViewPower headImage;

    private TextView usernameText;

    private RadioGroup genderGroup;

    private TextView phoneText;

    private TextView idCardStatusText;

    private RelativeLayout resetPwdLayout;

    private RelativeLayout idCardLayout;

    /**
     * Stays null until the first successful fetch; widgetClick reads it, and the verification row
     * only gets its listener in showUserDetail, which runs only with a non-null record.
     */
    private UserDetailBean userDetail;

    /**
     * Built in initToolbar; its album and camera callbacks use request codes 100 and 101, which
     * must match the cases in onActivityResult.
     */
    private PhotoMenu photoMenu;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_profile2;
    }

    /**
     * findViews must run first, because initToolbar passes the toolbar field to ToolbarHelper and
     * every view field is null until it is looked up.
     */
    @Override
    public void initData() {
        findViews();
        // 初始化toolbar
        initToolbar();

    }

    @Override
    protected void onResume() {
        // Fetching here rather than in initData re-reads the user record every time the screen
        // returns to the foreground, so changes made in screens opened from here show up on
        // return.
        super.onResume();
        // 加载用户信息
        loadUserDetail();
    }

    /**
     * 加载用户信息
     */
    private void loadUserDetail() {
        // No parameters are sent; only a non-empty body that parses to a UserDetailBean replaces
        // userDetail and is rendered, otherwise the screen keeps what it showed.
        ApiRequest.request(this, ApiUrls.userInfoUrl, null, new ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                AppLog.debug(TAG, data);
                if (!StringUtils.isEmpty(data)) {
                    userDetail = JsonUtils.fromJson(data, UserDetailBean.class);
                    if (userDetail != null) {
                        showUserDetail();
                    }
                }
            }

            @Override
            public void onFailure(String status, String msg) {
                showError(status, msg, new ClickCallback() {
                    @Override
                    public void onClick(View v) {
                        loadUserDetail();
                    }
                });
            }
        });
    }

    /**
     * 显示用户信息
     */
    private void showUserDetail() {
        //头像
        AvatarLoader.load(this, headImage);
        // Listeners are attached only after data has loaded, so the avatar and verification row do
        // nothing before the first successful fetch.
        headImage.setOnClickListener(this);
        //昵称
        if (!StringUtils.isEmpty(userDetail.name)) {
            usernameText.setText(userDetail.name);
        } else {
            usernameText.setText("");
        }
        //性别
        genderGroup.clearCheck();
        // Since the group was cleared just above, an empty or unknown value leaves both buttons
        // unchecked on reload; "0" selects female and "1" selects male.
        if (!StringUtils.isEmpty(userDetail.gender)) {
            if ("0".equals(userDetail.gender)) {
                genderGroup.check(R.id.rbn_female);
            } else if ("1".equals(userDetail.gender)) {
                genderGroup.check(R.id.rbn_male);
            }
        }
        //手机号码
        if (!StringUtils.isEmpty(userDetail.phoneNum)) {
            String phone = StringUtils.formatPhone(userDetail.phoneNum);
            phoneText.setText(phone);
        } else {
            phoneText.setText("");
        }
        idCardLayout.setOnClickListener(this);
        resetPwdLayout.setVisibility(View.GONE);
        resetPwdLayout.setOnClickListener(this);
        //实名认证状态
        if (userDetail.userStatus.equals("2")) {
            // Each status sets the label and whether the row can be tapped: "2" pending, "3"
            // approved and "5" blacklisted lock it, while "1" incomplete and "4" rejected keep it
            // open. Any other code keeps the label and enabled state from the previous render.
            idCardStatusText.setText(getString(R.string.under_apply));
            idCardLayout.setEnabled(false);
        } else if (userDetail.userStatus.equals("3")) {
            idCardStatusText.setText(getString(R.string.apply_success));
            idCardLayout.setEnabled(false);
        } else if (userDetail.userStatus.equals("1")) {
            idCardStatusText.setText(getString(R.string.incomplete_data));
            idCardLayout.setEnabled(true);
        } else if (userDetail.userStatus.equals("4")) {
            idCardStatusText.setText(getString(R.string.audit_fail));
            idCardLayout.setEnabled(true);
        } else if (userDetail.userStatus.equals("5")) {
            idCardStatusText.setText(getString(R.string.included_blacklist));
            idCardLayout.setEnabled(false);
        }
    }

    /**
     * 初始化toolbar
     */
    private void initToolbar() {
        ToolbarHelper.setupToolbar(this, toolbar, R.string.profile);
        photoMenu = new PhotoMenu(this);
        photoMenu.setListener(new PhotoMenu.PhotoMenuListener() {
            @Override
            public void onAlbumClick(View v) {
                // 来自相册
                AppLog.debug(TAG, "点击了第一个菜单，跳转到相册");
                ImageUtil.openAlbum(ProfileActivity.this, 100);
            }

            @Override
            public void onCancel() {
                // 取消
            }

            @Override
            public void onCameraClick(View v) {
                // 来自拍摄
                AppLog.debug(TAG, "点击了第二个菜单，跳转到拍照");
                ImageUtil.openCamera(ProfileActivity.this, 101);
            }
        });
    }

    private void findViews(){
        toolbar = (Toolbar) findView(R.id.toolbar);
        headImage = (CircleImageViewPower) findView(R.id.civ_head);
        usernameText = (TextView) findView(R.id.tv_username_value);
        genderGroup = (RadioGroup) findView(R.id.rg_gender);
        phoneText = (TextView) findView(R.id.tv_phone_value);
        idCardStatusText = (TextView) findView(R.id.tv_idcard_status);
        idCardLayout = (RelativeLayout) findView(R.id.rl_id_card);
        resetPwdLayout = (RelativeLayout) findView(R.id.rl_reset_pwd);
    }

    @Override
    public void widgetClick(View v) {
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            //实名认证，跳转完善用户资料
            case R.id.rl_id_card:
                // Passes the ID card and driver licence picture URLs with their review statuses,
                // and sets isComefromRegist to false.
                bundle.putString("url_idpic", userDetail.idPic);
                bundle.putString("url_dcpic", userDetail.driverCardPic);
                bundle.putString("status_idpic", userDetail.idStatus);
                bundle.putString("status_dcpic", userDetail.driverStatus);
                bundle.putBoolean("isComefromRegist", false);
                bundle.putString("otherPicType", userDetail.otherPicType);
                // otherPicType "1" adds the work picture URL and status, "2" adds the beiqi
                // picture keys plus company and department, and any other value sends only the
                // common fields.
                if (userDetail.otherPicType.equals("1")) {
                    bundle.putString("url_workpic", userDetail.otherPic);
                    bundle.putString("status_workpic", userDetail.otherPicStatus);
                } else if (userDetail.otherPicType.equals("2")) {
                    bundle.putString("url_workpic_beiqi", userDetail.othersPicture);
                    bundle.putString("status_workpic_beiqi", userDetail.othersPictureStatus);
                    bundle.putString("uploadPicCompany", userDetail.uploadPicCompany);
                    bundle.putString("uploadPicDept", userDetail.uploadPicDept);
                }
                bundle.putString("userStatus", userDetail.userStatus);
                openActivity(IDRegisterActivity.class, bundle);
                break;
            //点击更换头像
            case R.id.civ_head:
                photoMenu.show(v);
                break;
            //重置密码
            case R.id.rl_reset_pwd:
                openActivity(ResetPwdActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request codes other than 100 and 101 the path stays null, which skips the rest of
        // the method.
        String path = null;
        switch (requestCode) {
            // 来自相册
            case 100:
                // 解析图片地址
                path = ImageUtil.getAlbumImagePath(this, data);
                break;
            // 来自相机
            case 101:
                // 获取图片地址
                path = ImageUtil.getCameraImagePath();
                break;
        }
        if (!StringUtils.isEmpty(path)) {
            // 压缩为300*300的图片
            Bitmap bitmap = ImageUtil.decodeBitmap(path, 300, 300);
            // A null bitmap ends the flow, so nothing is shown, saved or uploaded.
            if (bitmap != null) {
                // 显示到头像控件上
                headImage.setImageBitmap(bitmap);
                // 保存为新的图片
                String savePath = ImageUtil.saveBitmap(bitmap, MyApplication.headPicName);
                // Every new avatar is saved under the same MyApplication.headPicName; if saving
                // returns an empty path, the upload is skipped but the new image stays on screen.
                if (!StringUtils.isEmpty(savePath)) {
                    AppLog.debug(TAG, "保存为新的图片，并且开始上传图片");
                    Map<String, Object> params = new HashMap<String, Object>();
                    // picType "3" marks the upload as an avatar; picName is the saved file's name
                    // and pic is the file itself.
                    params.put("picType", "3");// 头像类型
                    File pic = new File(savePath);
                    params.put("picName", pic.getName());
                    params.put("pic", pic);
                    // A network error shows a fixed message and a server failure shows the
                    // server's message; in both cases the new image stays displayed. Success shows
                    // a toast and posts ShowNewHeadEvent(true).
                    ApiRequest.upload(this, ApiUrls.picUploadUrl, params, new HttpCallback() {

                        @Override
                        public void onError(VolleyError error) {
                            ToastUtils.show(ProfileActivity.this, "网络连接不可用，请稍后重试！");
                        }

                        @Override
                        public void onSuccess(String data) {
                            AppLog.debug(TAG, "正确获取到数据：" + data);
                            ToastUtils.show(ProfileActivity.this,
                                    getString(R.string.success_upload_head_image));
                            // 通知头像已更新
                            EventBus.getDefault().post(new ShowNewHeadEvent(true));
                        }

                        @Override
                        public void onFailure(String msg) {
                            ToastUtils.show(ProfileActivity.this, msg);
                        }
                    });
                }
            }
        }
    }

}
