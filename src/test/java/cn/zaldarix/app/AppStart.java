/*
 * Runs the home screen under Robolectric with native graphics, so drawing produces real pixels. It
 * waits about three seconds of real time, saves the screen as a PNG and prints its visible texts.
 * The decor view is drawn first, then every dialog still showing is drawn over it, centred, in the
 * order Robolectric recorded them. The texts of those dialogs are printed after the screen's own.
 */
package cn.zaldarix.app;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import cn.zaldarix.app.activity.HomeActivity;
import cn.zaldarix.app.testing.TestServer;

/**
 * The app's start, not a test: Robolectric as the host launches the launcher screen (HomeActivity,
 * through MyApplication) with the server stand-in running, lets its requests answer, saves the screen
 * to target/home.png and prints the texts on it. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestServer.reset();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        long until = System.currentTimeMillis() + 3000;
        // The condition ignores the screen's state and turns true only once three real seconds
        // have passed.
        TestServer.waitFor(() -> System.currentTimeMillis() > until);
        View root = home.getWindow().getDecorView();
        // The bitmap takes the decor view's size, which setup's layout pass has already given it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // Dialogs open over the screen are drawn over it, centred, as their windows are.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                View window = dialog.getWindow().getDecorView();
                canvas.save();
                // Example: a 900×400 dialog on a 1080×1920 screen is shifted by (90, 760). save
                // and restore undo the shift before the next dialog.
                canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
                canvas.restore();
            }
        }
        File png = new File("target/home.png");
        // try-with-resources closes the file even when compress fails. The target directory has to
        // exist already, or opening the stream throws.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getAbsolutePath() + "; texts shown:");
        printTexts(root);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("In a dialog over it:");
                printTexts(dialog.getWindow().getDecorView());
            }
        }
    }

    private static void printTexts(View view) {
        // A view that is invisible or gone is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their text prints; TextViews with empty
        // text are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
