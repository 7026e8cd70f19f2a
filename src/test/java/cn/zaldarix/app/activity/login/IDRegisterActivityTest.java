/*
 * Walks IDRegisterActivity through its pages: the ID scan, the driving licence and, for some
 * otherPicType values, an extra card page. It then checks what the StubServer stored on the first
 * user. Scanner results and camera photos are fed back with receiveResult. The photos are real
 * JPEG files written with ImageIO at the path the camera intent asked for. A content provider
 * under the MediaStore authority answers the scan call that starting the camera intent makes.
 * field() reads the same user JsonObject the server updates, so after awaitUploaded it shows the
 * uploaded values, and properties set on it before opening change what the server reports.
 */
package cn.zaldarix.app.activity.login;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Calendar;

import javax.imageio.ImageIO;

import cn.zaldarix.app.activity.HomeActivity;
import cn.zaldarix.app.activity.person.ProfileActivity;
import cn.zaldarix.app.testing.TestServer;
import cn.zaldarix.biyuanzuche.R;
import lib.common.utils.ScreenSize;
import lib.common.utils.SpUtils;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * IDRegisterActivity: the scanner's result and the camera photos are handed back as the
 * scanner stand-in and a camera app would, the uploads go to the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class IDRegisterActivityTest {
    /**
     * Comma-separated label:value pairs in a fixed order; a later test shows that the screen reads
     * them by position.
     */
    private static final String SCAN = "姓名:李四,性别:男,民族:汉,出生:1990-01-02,住址:北京市东城区,公民身份号码:110101199001020011";
    private JsonObject user;
    private IDRegisterActivity activity;

    /**
     * The device's media store, as far as a camera intent needs it: starting ACTION_IMAGE_CAPTURE with a
     * file:// output asks it to scan the file, and it answers with the file's own address.
     */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Queries, inserts, updates and deletes answer nothing; only call() matters to the
            // camera intent.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Registered before any activity is built, so the camera intent's scan call finds a
        // provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        StubServer server = TestServer.reset();
        // The live user object is kept so that field() sees the server's later writes.
        user = server.data.getAsJsonArray("users").get(0).getAsJsonObject();
        TestServer.login();
    }

    /** Opens the screen as registration does: only otherPicType is passed. */
    private void openFromRegistration(String otherPicType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IDRegisterActivity.class);
        intent.putExtra("otherPicType", otherPicType);
        activity = Robolectric.buildActivity(IDRegisterActivity.class, intent).setup().get();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private int shownResource(int id) {
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private Bitmap shownBitmap(int id) {
        return ((BitmapDrawable) ((ImageView) view(id)).getDrawable()).getBitmap();
    }

    private static File image(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        // A blank RGB image of the requested size; only its dimensions and its byte length matter
        // to the assertions.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** The scanner (request 119) answers resultCode 1 with its text and page; the crop is written beside it. */
    private void scan(String recogResult, boolean writeCrop) throws Exception {
        click(R.id.tv_idcard_show_example);
        // The click starts the scanner for a result; its intent is taken from the queue so
        // receiveResult can answer it.
        Intent scanner = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), scanner.getComponent().getClassName());
        assertEquals(2, scanner.getIntExtra("nMainId", 0));
        File page = new File(Environment.getExternalStorageDirectory(), "scan/idcard.jpg");
        // The crop is expected beside the full page as idcardCut.jpg. It is deleted first so that
        // writeCrop=false leaves no file from an earlier scan, which the missing-image check
        // relies on.
        File crop = new File(page.getParent(), "idcardCut.jpg");
        crop.delete();
        if (writeCrop) {
            image(crop, 1000, 800);
        }
        // The scanner answers with result code 1 rather than RESULT_OK, and the screen accepts it.
        shadowOf(activity).receiveResult(scanner, 1, new Intent()
                .putExtra("recogResult", recogResult).putExtra("fullPagePath", page.getPath()));
    }

    /** A camera app writes the photo where the screen asked (requests 120 and 233) and answers RESULT_OK. */
    private File photo(int openId, int width, int height) throws Exception {
        click(openId);
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The file is written to the path given in EXTRA_OUTPUT, so the screen finds the photo
        // where it asked for it.
        File file = image(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), width, height);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        return file;
    }

    private void chooseDriveType(int index) {
        click(R.id.rl_license_touch1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
    }

    /** @return the date as the screen shows it, yearsFromNow years from today */
    private String chooseDate(int yearsFromNow) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.YEAR, yearsFromNow);
        click(R.id.rl_license_touch2);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the date listener's result, or its refusal toast, reach the views before
        // they are read.
        ShadowLooper.idleMainLooper();
        // Calendar months are zero-based, hence the +1. Month and day are not zero-padded,
        // matching the screen's format, so a month index of 2 appears as 3.
        return date.get(Calendar.YEAR) + "-" + (date.get(Calendar.MONTH) + 1) + "-" + date.get(Calendar.DAY_OF_MONTH);
    }

    /** On the two-step licence page: photo, drive type, a future date, submit. */
    private void completeLicenceAndSubmit() throws Exception {
        photo(R.id.tv_license_show_example, 800, 600);
        chooseDriveType(0);
        chooseDate(1);
        click(R.id.btn_license_next);
    }

    private void setText(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private String field(String name) {
        // A missing property reads as null, so assertNull can show that a part was never uploaded.
        return user.has(name) ? user.get(name).getAsString() : null;
    }

    private void awaitUploaded() throws Exception {
        // The screen finishes only on the success path, so finishing marks a completed upload.
        TestServer.waitFor(() -> activity.isFinishing());
        assertEquals("上传成功！", ShadowToast.getTextOfLatestToast());
    }

    /** A refused submit shows its message, and no request leaves. */
    private void assertRefused(String message) throws Exception {
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        // The sleep and idle give any request time to reach the server and its reply time to run.
        // An unchanged userStatus of 1 and an unfinished screen therefore show that nothing was
        // sent.
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        assertEquals("1", field("userStatus"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void scanResultFillsNameAndNumber() throws Exception {
        openFromRegistration("0");
        click(R.id.btn_idcard_next);
        // Next without a scan stays on the ID page, and the licence page remains hidden.
        assertEquals(View.GONE, view(R.id.in_license).getVisibility());

        scan(SCAN, true);
        assertEquals("李四", text(R.id.et_idcard_name));
        assertEquals("110101199001020011", text(R.id.et_idcard_number));
        assertEquals(View.VISIBLE, view(R.id.ll_idcard_area2).getVisibility());
        // After a scan, the first progress mark turns to the right mark.
        assertEquals(R.drawable.id_right, shownResource(R.id.iv_progress3_1));
        click(R.id.btn_idcard_next);
        assertEquals(View.VISIBLE, view(R.id.in_license).getVisibility());
        assertEquals(View.GONE, view(R.id.in_id).getVisibility());
    }

    @Test
    public void licenceDateInThePastIsRefused() throws Exception {
        openFromRegistration("0");
        chooseDate(-1);
        assertEquals("所选日期不能小于当前日期！", ShadowToast.getTextOfLatestToast());
        assertEquals("请选择", text(R.id.tv_license_data));
        String future = chooseDate(2);
        assertEquals(future, text(R.id.tv_license_data));
        // Item 6 of the drive type list is B2.
        chooseDriveType(6);
        assertEquals("B2", text(R.id.tv_license_model));
    }

    @Test
    public void twoStepUploadSendsEveryPartAndCloses() throws Exception {
        openFromRegistration("0");
        scan(SCAN, true);
        click(R.id.btn_idcard_next);
        File licence = photo(R.id.tv_license_show_example, 1000, 800);
        // The list index is sent plus one: index 2 is stored as driveType 3 here, and index 3 as 4
        // in the ordered-checks test.
        chooseDriveType(2);
        String expiry = chooseDate(3);
        click(R.id.btn_license_next);
        awaitUploaded();

        // The server stores each part's file name and size; the ID part is the crop written beside
        // the scanned page.
        assertEquals("idcardCut.jpg", field("idPic"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "scan/idcardCut.jpg").length(), user.get("idPicSize").getAsLong());
        assertEquals("licensesPic.png", field("driverCardPic"));
        assertEquals(licence.length(), user.get("driverCardPicSize").getAsLong());
        assertEquals("110101199001020011", field("credentials"));
        assertEquals("1", field("sex"));
        assertEquals("1990-01-02", field("birthday"));
        assertEquals("3", field("driveType"));
        assertEquals(expiry, field("effective"));
        assertEquals("李四", field("userName"));
        // After the upload, both parts are pending with status 0 and the user has status 2.
        assertEquals("0", field("idStatus"));
        assertEquals("0", field("driverStatus"));
        assertEquals("2", field("userStatus"));
    }

    @Test
    public void otherCardNeedsTheCompanyForTypeTwo() throws Exception {
        openFromRegistration("2");
        assertEquals("其它证件", text(R.id.tv_name_type));
        scan(SCAN, true);
        click(R.id.btn_idcard_next);
        photo(R.id.tv_license_show_example, 800, 600);
        chooseDriveType(0);
        chooseDate(1);
        click(R.id.btn_license_next);
        assertEquals(View.VISIBLE, view(R.id.in_othercards).getVisibility());
        File other = photo(R.id.tv_othercards_show_example, 800, 600);

        click(R.id.btn_othercards_next);
        assertRefused("单位名称不能为空！");

        ((EditText) view(R.id.et_danwei_name)).setText("比元 科技");
        ((EditText) view(R.id.et_bumen_name)).setText("运营部");
        click(R.id.btn_othercards_next);
        awaitUploaded();
        assertEquals("otherPic.png", field("othersPicture"));
        assertEquals(other.length(), user.get("othersPictureSize").getAsLong());
        assertEquals("0", field("othersPictureStatus"));
        // The space typed in the company name is removed before sending; the same happens to the
        // name in the ordered-checks test.
        assertEquals("比元科技", field("uploadPicCompany"));
        assertEquals("运营部", field("uploadPicDept"));
        assertEquals("licensesPic.png", field("driverCardPic"));
        assertEquals("idcardCut.jpg", field("idPic"));
        assertEquals("1", field("sex"));
        assertEquals("1990-01-02", field("birthday"));
    }

    @Test
    public void workCardGoesAsItsOwnPart() throws Exception {
        openFromRegistration("1");
        // Type 1 hides the company and department inputs, and its photo is sent as otherPic
        // instead of othersPicture.
        assertEquals(View.GONE, view(R.id.ll_input).getVisibility());
        scan(SCAN, true);
        click(R.id.btn_idcard_next);
        photo(R.id.tv_license_show_example, 800, 600);
        chooseDriveType(1);
        chooseDate(1);
        click(R.id.btn_license_next);
        photo(R.id.tv_othercards_show_example, 800, 600);
        click(R.id.btn_othercards_next);
        awaitUploaded();
        assertEquals("otherPic.png", field("otherPic"));
        assertEquals("0", field("otherPicStatus"));
        assertNull(field("othersPicture"));
        assertNull(field("uploadPicCompany"));
    }

    @Test
    public void resubmitOffersAndUploadsOnlyTheRejectedPart() throws Exception {
        // A user with userStatus 4, idStatus 1 and driverStatus 2. Opened from the profile, the
        // screen shows only the licence page with a single submit button, marking the ID right and
        // the licence wrong.
        user.addProperty("userStatus", "4");
        user.addProperty("idStatus", "1");
        user.addProperty("driverStatus", "2");
        user.addProperty("idPic", "id_old.jpg");
        user.addProperty("driverCardPic", "dl_old.jpg");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The profile's ID row becomes enabled only after the user's data has loaded.
        TestServer.waitFor(() -> profile.findViewById(R.id.rl_id_card).isEnabled());
        profile.findViewById(R.id.rl_id_card).performClick();
        // The intent the profile started is used unchanged, so the screen gets exactly the extras
        // the profile sends.
        activity = Robolectric.buildActivity(IDRegisterActivity.class, shadowOf(profile).getNextStartedActivity())
                .setup().get();

        assertEquals(View.GONE, view(R.id.in_id).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.in_license).getVisibility());
        assertEquals(View.GONE, view(R.id.ll_license_back_next_area).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.btn_license_submit).getVisibility());
        assertEquals(R.drawable.id_right, shownResource(R.id.iv_progress3_1));
        assertEquals(R.drawable.id_wrong, shownResource(R.id.iv_progress3_2));

        click(R.id.btn_license_submit);
        // Submitting without a new photo neither uploads nor closes the screen.
        assertFalse(activity.isFinishing());
        photo(R.id.iv_license_re_button, 800, 600);
        chooseDriveType(0);
        chooseDate(1);
        click(R.id.btn_license_submit);
        awaitUploaded();
        assertEquals("licensesPic.png", field("driverCardPic"));
        assertEquals("0", field("driverStatus"));
        // The ID part, its status and the name keep their old values, and no ID number is sent.
        assertEquals("id_old.jpg", field("idPic"));
        assertEquals("1", field("idStatus"));
        assertNull(field("credentials"));
        assertEquals("张三", field("userName"));
        assertEquals("2", field("userStatus"));
    }

    @Test
    public void giveUpAndSkipGoHome() throws Exception {
        openFromRegistration("0");
        activity.onBackPressed();
        // The right button of the leave dialog keeps the screen open; the left one below, and
        // tv_ignore, both start HomeActivity.
        clickDialogButton(R.id.btn_dialog_right);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        clickDialogButton(R.id.btn_dialog_left);
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        click(R.id.tv_ignore);
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Opened with isComefromRegist false, back simply finishes the screen with no dialog and
        // no start of HomeActivity.
        Intent fromProfile = new Intent(RuntimeEnvironment.getApplication(), IDRegisterActivity.class)
                .putExtra("isComefromRegist", false).putExtra("otherPicType", "0").putExtra("userStatus", "1");
        activity = Robolectric.buildActivity(IDRegisterActivity.class, fromProfile).setup().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void uploadChecksRunInOrderAndStopAtTheFirstGap() throws Exception {
        openFromRegistration("0");
        scan(SCAN, false);
        // The checks run in a fixed order: ID image, ID number, name, licence image, drive type,
        // date. Each retry closes one gap and brings up the next message.
        setText(R.id.et_idcard_number, "");
        click(R.id.btn_idcard_next);
        File licence = photo(R.id.tv_license_show_example, 800, 600);
        click(R.id.btn_license_next);
        // With no crop written, the first check fails on the missing ID image even though the
        // number is also empty.
        assertRefused("身份证图片不存在或者已被删除，请重新扫描！");

        image(new File(Environment.getExternalStorageDirectory(), "scan/idcardCut.jpg"), 800, 600);
        click(R.id.btn_license_next);
        assertRefused("身份证号码不能为空！");
        // A number ending in X is accepted.
        setText(R.id.et_idcard_number, "11010119900102001X");
        setText(R.id.et_idcard_name, "");
        click(R.id.btn_license_next);
        assertRefused("姓名不能为空！");
        setText(R.id.et_idcard_name, "李 四");

        licence.delete();
        click(R.id.btn_license_next);
        assertRefused("驾驶证图片不存在或者已被删除，请重新扫描！");
        image(licence, 800, 600);
        click(R.id.btn_license_next);
        assertRefused("请选择准驾类型！");
        chooseDriveType(3);
        click(R.id.btn_license_next);
        assertRefused("请选择驾照到期日期！");
        // Today's date passes the date check.
        chooseDate(0);
        click(R.id.btn_license_next);
        awaitUploaded();
        assertEquals("11010119900102001X", field("credentials"));
        assertEquals("李四", field("userName"));
        assertEquals("4", field("driveType"));
    }

    @Test
    public void scanResultIsReadByPositionAndAnUnreadSexKeepsTheLastOne() throws Exception {
        openFromRegistration("0");
        scan(SCAN, true);
        // A second scan with an empty sex field updates the name, birthday and number, but sex
        // keeps the earlier value 1.
        scan("姓名:王五,性别:,民族:汉,出生:1985-12-30,住址:上海市,公民身份号码:310101198512300022", true);
        assertEquals("王五", text(R.id.et_idcard_name));
        click(R.id.btn_idcard_next);
        completeLicenceAndSubmit();
        awaitUploaded();
        assertEquals("1", field("sex"));
        assertEquals("1985-12-30", field("birthday"));
        assertEquals("310101198512300022", field("credentials"));

        openFromRegistration("0");
        scan(SCAN, true);
        // Changing 男 to 女 in the second scan makes sex 0.
        scan(SCAN.replace("男", "女"), true);
        click(R.id.btn_idcard_next);
        completeLicenceAndSubmit();
        awaitUploaded();
        assertEquals("0", field("sex"));
    }

    @Test
    public void photosAreSampledDownUntilBothSidesFitTheScreen() throws Exception {
        // The test environment's screen is 320 by 470.
        assertEquals(320, ScreenSize.screenWidth);
        assertEquals(470, ScreenSize.screenHeight);
        openFromRegistration("0");
        scan(SCAN, true);
        // The 1000x800 ID crop is shown at width 500.
        assertEquals(500, shownBitmap(R.id.iv_idcard_re).getWidth());

        // Each row gives a photo's width and height, then the expected shown size. 1000x800 halves
        // to 500x400, still wider than 320, then to 250x200. 300x1000 halves to 150x500, still
        // taller than 470, then to 75x250. 200x300 fits unchanged. 320x100 is halved once to
        // 160x50, so a side equal to the screen size still counts as too large.
        int[][] photos = {{1000, 800, 250, 200}, {300, 1000, 75, 250}, {200, 300, 200, 300}, {320, 100, 160, 50}};
        for (int[] size : photos) {
            photo(R.id.iv_license_re_button, size[0], size[1]);
            Bitmap shown = shownBitmap(R.id.iv_license_re);
            assertEquals(size[0] + "x" + size[1], size[2] + "x" + size[3], shown.getWidth() + "x" + shown.getHeight());
        }
    }

    @Test
    public void serverFailureShowsItsMessageAndTheNextTryUploads() throws Exception {
        openFromRegistration("0");
        scan(SCAN, true);
        click(R.id.btn_idcard_next);
        // With the stored login emptied, the server refuses the upload. The screen shows its
        // message, dismisses the progress dialog and stays open.
        SpUtils.putString(activity, "login_user", "");
        completeLicenceAndSubmit();
        TestServer.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());

        TestServer.login();
        // After logging in again, the same button uploads without repeating the earlier steps.
        click(R.id.btn_license_next);
        awaitUploaded();
        assertEquals("2", field("userStatus"));
    }

    private static void clickDialogButton(int buttonId) {
        // Presses a button, found by its id, in the custom layout of the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
    }
}
