/*
 * Drives ProfileActivity against the StubServer returned by TestServer.reset, whose first "users"
 * entry is the user shown. Tests edit that JSON object in place and reopen the screen to see how
 * each value is rendered. A HeadEvents subscriber is registered on the default EventBus before
 * each test and removed after it, so the events an avatar upload posts can be counted. openLoaded
 * builds the activity and returns only after the phone field is filled, which the tests treat as
 * the sign that the profile has loaded.
 */
package cn.zaldarix.app.activity.person;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import cn.zaldarix.app.activity.login.IDRegisterActivity;
import cn.zaldarix.app.bean.ShowNewHeadEvent;
import cn.zaldarix.app.testing.TestServer;
import cn.zaldarix.biyuanzuche.R;
import de.greenrobot.event.EventBus;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * ProfileActivity against the server stand-in holding the user.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    private StubServer server;
    /**
     * Live JSON of the first user. Properties added here take effect on the next screen that is
     * opened, as the loops below rely on.
     */
    private JsonObject user;

    /** Receives the head-refresh events, as the personal centre does. */
    public static class HeadEvents {
        /**
         * Public static class with an onEvent method, the form EventBus uses to deliver events.
         * Events are kept in arrival order so a test can count exactly how many were posted.
         */
        final List<ShowNewHeadEvent> events = new ArrayList<>();

        public void onEvent(ShowNewHeadEvent event) {
            events.add(event);
        }
    }

    private final HeadEvents headEvents = new HeadEvents();

    @Before
    public void setUp() throws Exception {
        server = TestServer.reset();
        user = server.data.getAsJsonArray("users").get(0).getAsJsonObject();
        // The default bus is process-wide, so the unregister in tearDown is needed; without it,
        // one test's subscriber would keep collecting events from later tests.
        EventBus.getDefault().register(headEvents);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(headEvents);
    }

    private static String text(Activity activity, int id) {
        // Casts to TextView, so only text-view ids may be passed. An id missing from the layout
        // makes findViewById return null and this throws.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the profile and waits until the user is shown. */
    private ProfileActivity openLoaded() throws Exception {
        final ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // A failed load never fills the phone field, so openLoaded only suits runs that are logged
        // in.
        TestServer.waitFor(() -> !text(activity, R.id.tv_phone_value).isEmpty());
        return activity;
    }

    @Test
    public void showsTheUserAndTheStatusOfEachUserStatus() throws Exception {
        TestServer.login();
        ProfileActivity activity = openLoaded();
        assertEquals("张三", text(activity, R.id.tv_username_value));
        assertEquals(R.id.rbn_male, ((RadioGroup) activity.findViewById(R.id.rg_gender)).getCheckedRadioButtonId());
        // The phone number is expected masked, with its middle four digits hidden.
        assertEquals("138****8000", text(activity, R.id.tv_phone_value));
        // For the seeded user, the identity status reads as incomplete, the id-card row is
        // tappable and the reset-password row is hidden.
        assertEquals("资料未完善", text(activity, R.id.tv_idcard_status));
        assertTrue(activity.findViewById(R.id.rl_id_card).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_reset_pwd).getVisibility());

        // Each row is {userStatus, expected label, whether the id-card row is enabled}. Only
        // status 4 leaves the row tappable. The status code also serves as the assertion message,
        // so a failure names the case.
        String[][] statuses = {{"2", "审核中", "false"}, {"3", "已认证", "false"}, {"4", "审核未通过", "true"},
                {"5", "已列入黑名单", "false"}};
        // Set once before the loop: every reopened screen must then check the female button,
        // whereas the seeded user shows male.
        user.addProperty("gender", "0");
        for (String[] status : statuses) {
            user.addProperty("userStatus", status[0]);
            // A new activity is built for each status, because only a fresh load reflects the
            // edited server user.
            activity = openLoaded();
            assertEquals(status[0], status[1], text(activity, R.id.tv_idcard_status));
            assertEquals(status[0], Boolean.parseBoolean(status[2]), activity.findViewById(R.id.rl_id_card).isEnabled());
            assertEquals(R.id.rbn_female, ((RadioGroup) activity.findViewById(R.id.rg_gender)).getCheckedRadioButtonId());
        }
    }

    @Test
    public void failureShowsTheErrorAndRetryLoadsTheProfile() throws Exception {
        // There is no login here, so the load fails. The error page is recognised by its state
        // message view appearing in the layout.
        final ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        TestServer.waitFor(() -> activity.findViewById(R.id.tv_page_state_message) != null);
        assertEquals("请先登录", text(activity, R.id.tv_page_state_message));
        // A failed load leaves the username empty.
        assertEquals("", text(activity, R.id.tv_username_value));

        // Logging in after the failure and tapping the page-state action retries in the same
        // activity. Once the name shows, the state message view is gone, so findViewById returns
        // null.
        TestServer.login();
        activity.findViewById(R.id.btn_page_state_action).performClick();
        TestServer.waitFor(() -> !text(activity, R.id.tv_username_value).isEmpty());
        assertEquals("张三", text(activity, R.id.tv_username_value));
        assertEquals(null, activity.findViewById(R.id.tv_page_state_message));
    }

    @Test
    public void albumPictureBecomesTheUploadedAvatar() throws Exception {
        TestServer.login();
        ProfileActivity activity = openLoaded();
        // Tapping the avatar shows a chooser. Item 0 must start an ACTION_PICK request for a
        // result.
        activity.findViewById(R.id.civ_head).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent album = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());

        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/me.png");
        picture.getParentFile().mkdirs();
        // A real 1200x900 PNG is written to external storage, so the activity has an actual file
        // to decode from the returned Uri.
        ImageIO.write(new BufferedImage(1200, 900, BufferedImage.TYPE_INT_RGB), "png", picture);
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The upload counts as finished when the success toast is the latest toast.
        TestServer.waitFor(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));

        // The server must record the name head_pic.jpg and a size equal to the local
        // rentapp/head_pic.jpg. This shows the bytes sent are the file saved on the device.
        File saved = new File(Environment.getExternalStorageDirectory(), "rentapp/head_pic.jpg");
        assertEquals("head_pic.jpg", user.get("headPic").getAsString());
        assertEquals(saved.length(), user.get("headPicSize").getAsLong());
        // Exactly one ShowNewHeadEvent is posted, and its showNewHead is true.
        assertEquals(1, headEvents.events.size());
        assertTrue(headEvents.events.get(0).showNewHead);

        // A later load (the personal centre's refresh) shows the new 300×300 avatar.
        Bitmap head = ((BitmapDrawable) ((android.widget.ImageView) openLoaded().findViewById(R.id.civ_head))
                .getDrawable()).getBitmap();
        // The 1200x900 source comes back as 300x300, a fixed square size whatever the input's
        // aspect ratio.
        assertEquals(300, head.getWidth());
        assertEquals(300, head.getHeight());
    }

    @Test
    public void verificationOpensWithTheProfilesExtrasAndTheLayoutOfItsType() throws Exception {
        TestServer.login();
        // The picture fields are set once, and only otherPicType changes per pass.
        user.addProperty("idPic", "id.jpg");
        user.addProperty("otherPic", "work.jpg");
        user.addProperty("othersPicture", "other.jpg");
        user.addProperty("othersPictureStatus", "1");
        user.addProperty("uploadPicCompany", "比元科技");
        // Each row is {otherPicType, expected name-type label, expected picture extra}. Type 1
        // sends the work picture as url_workpic, type 2 sends the other picture as
        // url_workpic_beiqi, and type 0 sends neither.
        String[][] types = {{"0", "", ""}, {"1", "工作证", "work.jpg"}, {"2", "其它证件", "other.jpg"}};
        for (String[] type : types) {
            user.addProperty("otherPicType", type[0]);
            ProfileActivity profile = openLoaded();
            profile.findViewById(R.id.rl_id_card).performClick();
            Intent intent = shadowOf(profile).getNextStartedActivity();
            assertEquals(IDRegisterActivity.class.getName(), intent.getComponent().getClassName());
            Bundle extras = intent.getExtras();
            // The default is true, so the assertion passes only if the extra is present and false.
            assertFalse(extras.getBoolean("isComefromRegist", true));
            assertEquals("id.jpg", extras.getString("url_idpic"));
            assertEquals("1", extras.getString("userStatus"));
            assertEquals(type[2], "1".equals(type[0]) ? extras.getString("url_workpic")
                    : "2".equals(type[0]) ? extras.getString("url_workpic_beiqi") : "");
            // uploadPicCompany is sent only for type 2 and is absent (null) otherwise.
            assertEquals("2".equals(type[0]) ? "比元科技" : null, extras.getString("uploadPicCompany"));

            // The captured intent is given to IDRegisterActivity to check the layout it picks from
            // those extras.
            IDRegisterActivity register = Robolectric.buildActivity(IDRegisterActivity.class, intent).setup().get();
            // Type 0 uses the two-step layout, with rl_3 shown and rl_4 hidden; types 1 and 2 use
            // the reverse. Coming from the profile, in_id is always shown and tv_ignore always
            // hidden.
            boolean twoSteps = "0".equals(type[0]);
            assertEquals(twoSteps ? View.VISIBLE : View.GONE, register.findViewById(R.id.rl_3).getVisibility());
            assertEquals(twoSteps ? View.GONE : View.VISIBLE, register.findViewById(R.id.rl_4).getVisibility());
            assertEquals(View.VISIBLE, register.findViewById(R.id.in_id).getVisibility());
            assertEquals(View.GONE, register.findViewById(R.id.tv_ignore).getVisibility());
            // When a second document is shown, its label must name the type. The manual input row
            // ll_input appears only for type 2.
            if (!twoSteps) {
                assertEquals(type[1], text(register, R.id.tv_name_type));
                assertEquals("2".equals(type[0]) ? View.VISIBLE : View.GONE,
                        register.findViewById(R.id.ll_input).getVisibility());
            }
        }
    }
}
