/*
 * STAND-IN for the UnionPay payment plugin entry point com.unionpay.UPPayAssistEx.
 * The real SDK is not served by any registry and is a billing service, so this is NOT a rebuild:
 * it never takes a payment. It starts no plugin screen; it answers the way a payment result
 * arrives in the host Activity: onActivityResult(requestCode, resultCode, data) with
 *     requestCode = 10                (chosen by this stand-in)
 *     resultCode  = Activity.RESULT_OK
 *     data        = an Intent whose String extra "pay_result" is
 *                   "cancel"  - the normal answer (the payer left without paying)
 *                   "fail"    - the transaction number (tn) was empty
 *                   anything a test queued with setNextResultForTest(String), e.g. "success"
 * The result is posted to the main looper, so it arrives after startPay has returned (under
 * Robolectric: after the main looper is idled).
 *
 * startPay return codes (what the caller, BalancePresenter.startUnionPay, checks):
 *      0  started: the result will arrive in onActivityResult as above
 *     -1  no plugin available (no activity given, or the result could not be delivered); the
 *         caller then offers installUPPayPlugin
 * (the caller also treats 2, "plugin needs upgrade", like -1; this stand-in never returns 2)
 */
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReference;

public class UPPayAssistEx {

    private static final String TAG = "UPPayAssistEx";
    private static final int REQUEST_CODE = 10;
    private static final String EXTRA_PAY_RESULT = "pay_result";
    private static final int STARTED = 0;
    private static final int PLUGIN_NOT_FOUND = -1;

    /** pay_result queued by a test for the next startPay; null means the normal "cancel". */
    private static final AtomicReference<String> nextResultForTest = new AtomicReference<String>();

    private UPPayAssistEx() {
    }

    /**
     * Starts a (stand-in) UnionPay payment. Nothing is charged; see the top of this file for the
     * result that comes back and the return codes.
     *
     * @param activity    the host activity that receives the result in onActivityResult
     * @param spId        service provider id (unused here, the app passes null)
     * @param sysProvider system provider (unused here, the app passes null)
     * @param tn          transaction number issued by the app's server
     * @param mode        "00" production / "01" test in the real plugin; not checked here
     */
    public static int startPay(final Activity activity, String spId, String sysProvider,
                               String tn, String mode) {
        if (activity == null) {
            return PLUGIN_NOT_FOUND;
        }
        final Method onActivityResult;
        try {
            onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
                    int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
        } catch (Exception e) {
            Log.w(TAG, "cannot deliver a payment result", e);
            return PLUGIN_NOT_FOUND;
        }

        String queued = nextResultForTest.getAndSet(null);
        final String payResult;
        if (queued != null) {
            payResult = queued;
        } else if (tn == null || tn.trim().length() == 0) {
            payResult = "fail";
        } else {
            payResult = "cancel";
        }

        // No plugin screen opens, so unlike a real launch the host activity is never paused or
        // stopped before the result comes in, and its onActivityResult runs while it stays
        // resumed.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                Intent data = new Intent();
                data.putExtra(EXTRA_PAY_RESULT, payResult);
                try {
                    // Virtual call: reaches the host activity's own onActivityResult override.
                    onActivityResult.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, data);
                } catch (InvocationTargetException e) {
                    // The host's own onActivityResult failed: let that surface unchanged.
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    if (cause instanceof Error) {
                        throw (Error) cause;
                    }
                    throw new RuntimeException(cause);
                } catch (IllegalAccessException e) {
                    Log.w(TAG, "payment result not delivered", e);
                }
            }
        });
        return STARTED;
    }

    /**
     * Would install the UnionPay plugin. The stand-in has no plugin to install, so it installs
     * nothing and only logs the request.
     */
    public static void installUPPayPlugin(Context context) {
        Log.i(TAG, "stand-in: there is no UnionPay plugin to install");
    }

    /**
     * TEST-ONLY hook; the app's code never calls it. The next startPay(...) delivers
     * {@code payResult} (e.g. "success") as the "pay_result" extra instead of "cancel", once.
     * Passing null clears a queued result.
     */
    public static void setNextResultForTest(String payResult) {
        nextResultForTest.set(payResult);
    }
}
