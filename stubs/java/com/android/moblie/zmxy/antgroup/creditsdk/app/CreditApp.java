/*
 * STAND-IN for the Zhima (Sesame) credit SDK entry point
 * com.android.moblie.zmxy.antgroup.creditsdk.app.CreditApp. The real SDK is not served by any
 * registry and is a sign-in/credit service, so this is NOT a rebuild: it never authorises.
 *
 * Callers: MimeActivity (getOrCreateInstance(Context), onActivityResult(...), destroy()) and the
 * MimePresenter, which asks for authorisation with
 *     creditApp.authenticate(phone, listener)
 * Every authenticate call reports a refusal through listener.onError(Bundle), posted to the main
 * looper (under Robolectric: after the main looper is idled). The bundle holds two Strings:
 *     "error_code"    "NOT_AUTHORISED" (normal answer) or "INVALID_PHONE" (phone empty)
 *     "error_message" a readable reason
 * onComplete and onCancel are never called. There is no test hook: nothing can authorise.
 */
package com.android.moblie.zmxy.antgroup.creditsdk.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class CreditApp {

    private static final String KEY_ERROR_CODE = "error_code";
    private static final String KEY_ERROR_MESSAGE = "error_message";

    private static CreditApp instance;

    /** Delivers callbacks on the application's main thread. */
    private final Handler mainHandler;

    private CreditApp(Context context) {
        Looper looper = context != null ? context.getMainLooper() : Looper.getMainLooper();
        this.mainHandler = new Handler(looper);
    }

    /** Returns the shared instance, making it on first use (or after destroy()). */
    public static synchronized CreditApp getOrCreateInstance(Context context) {
        if (instance == null) {
            instance = new CreditApp(context);
        }
        return instance;
    }

    /**
     * Releases the shared instance. Refusals still waiting to be delivered are dropped, so no
     * callback reaches a presenter after its screen is gone.
     */
    public static synchronized void destroy() {
        if (instance != null) {
            instance.mainHandler.removeCallbacksAndMessages(null);
            instance = null;
        }
    }

    /**
     * Asks for credit authorisation of the user with this phone number. The stand-in never
     * authorises: listener.onError(bundle) is posted to the main looper with error_code
     * "INVALID_PHONE" when the phone is empty, else "NOT_AUTHORISED".
     *
     * @param phone    the user's phone number
     * @param listener receives the refusal; may be null (then nothing is reported)
     */
    public void authenticate(String phone, final ICreditListener listener) {
        if (listener == null) {
            return;
        }
        final Bundle result = new Bundle();
        if (phone == null || phone.trim().length() == 0) {
            result.putString(KEY_ERROR_CODE, "INVALID_PHONE");
            result.putString(KEY_ERROR_MESSAGE, "no phone number given");
        } else {
            result.putString(KEY_ERROR_CODE, "NOT_AUTHORISED");
            result.putString(KEY_ERROR_MESSAGE, "credit authorisation is not available (stand-in)");
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(result);
            }
        });
    }

    /**
     * Forwarded from the host activity. The stand-in starts no authorisation screen, so no
     * result is ever pending and this ignores what it is given.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Nothing was started by this stand-in, so there is nothing to finish.
    }
}
