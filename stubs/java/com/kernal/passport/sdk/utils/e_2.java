/*
 * STAND-IN for the Kernal passport/ID-card OCR SDK's licence holder
 * com.kernal.passport.sdk.utils.e_2 (a licensed SDK, not served by any registry).
 * Field a is the developer code ("devcode") that IDRegisterActivity.openIdCamera sends to the
 * scanner as the String extra "devcode". There is NO licence here: the value is empty, and the
 * stand-in scanner (cn.zaldarix.app.activity.login.CameraActivity) never recognises anything.
 */
package com.kernal.passport.sdk.utils;

public class e_2 {

    /** Developer code: empty, meaning "no licence". */
    public static final String a = "";

    private e_2() {
    }
}
