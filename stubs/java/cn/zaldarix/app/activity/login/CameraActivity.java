/*
 * STAND-IN for the ID-card scanner screen of the Kernal OCR SDK (a licensed SDK, not served by
 * any registry). IDRegisterActivity.openIdCamera starts it for request 119 with the extras
 * nMainId=2 (int), devcode (String, com.kernal.passport.sdk.utils.e_2.a) and flag=0 (int); a
 * real scan would answer resultCode 1 with the String extras "recogResult" and "fullPagePath".
 * Without a licence nothing is ever recognised: this screen sets RESULT_CANCELED (0) with no
 * data and finishes at once, so IDRegisterActivity keeps its earlier state.
 * It must be declared in AndroidManifest.xml (<activity android:name=
 * "cn.zaldarix.app.activity.login.CameraActivity" />); this stand-in does not add it.
 */
package cn.zaldarix.app.activity.login;

import android.app.Activity;
import android.os.Bundle;

public class CameraActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
