/*
 * Robolectric check of the launch path. It resolves the launcher intent within the app's package
 * and expects HomeActivity, then expects MyApplication as the running Application. It then builds
 * HomeActivity through its start-up lifecycle and checks that the prl_root layout exists and that
 * MyApplication.getCurrentContext returns the application.
 */
package cn.zaldarix.app;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.zaldarix.app.activity.HomeActivity;
import cn.zaldarix.app.testing.TestServer;
import cn.zaldarix.biyuanzuche.R;
import lib.common.utils.ScreenSize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The start: the launcher entry is HomeActivity, it runs in MyApplication and shows its layout.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest {

    @Test
    public void theLauncherOpensTheHomeScreenInTheApplication() throws Exception {
        TestServer.reset();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo entry = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        assertEquals(HomeActivity.class.getName(), entry.activityInfo.name);
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        // This runs before any activity is built, so ScreenSize has to be filled while the
        // application itself starts.
        assertTrue(ScreenSize.screenWidth > 0 && ScreenSize.screenHeight > 0);

        // setup drives the activity through create, start, post-create and resume, and makes it
        // visible.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertNotNull(home.findViewById(R.id.prl_root));
        assertEquals(MyApplication.getCurrentContext(), home.getApplication());
    }
}
