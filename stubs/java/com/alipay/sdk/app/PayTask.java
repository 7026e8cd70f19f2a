/*
 * STAND-IN for the Alipay payment SDK class com.alipay.sdk.app.PayTask.
 * The real SDK is not served by any registry and is a billing service, so this is NOT a rebuild:
 * it never takes a payment. Every pay(...) answers "unpaid" (status 6001) unless a test has
 * queued its own result with setNextResultForTest(String).
 *
 * Result format (the string returned by pay): semicolon-separated key={value} pairs, always the
 * three keys resultStatus, memo and result, in that order, e.g.
 *     resultStatus={6001};memo={stand-in: no payment was made};result={}
 * Status values this stand-in uses:
 *     6001  not paid (the payer left without paying) - the normal answer
 *     4000  not paid, the order info string was empty
 *     9000  paid - produced ONLY when a test queues it, e.g.
 *           resultStatus={9000};memo={};result={...}
 * Callers: cn.zaldarix.app.activity.balance.BalancePresenter (new PayTask(Activity),
 * getVersion(), pay(String, boolean) on a worker thread; the result goes to PayResult).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicReference;

public class PayTask {

    /** Version reported by getVersion(); marks the stand-in. */
    private static final String VERSION = "stand-in-1.0";

    /** Result queued by a test for the next pay(...) call; null means the normal "unpaid". */
    private static final AtomicReference<String> nextResultForTest = new AtomicReference<String>();

    /**
     * @param activity the activity the real SDK would show its payment screens over; the
     *                 stand-in shows none, so it is not kept
     */
    public PayTask(Activity activity) {
    }

    public String getVersion() {
        return VERSION;
    }

    /**
     * Stand-in payment: takes no money. Returns the result string described at the top of this
     * file. A result queued by setNextResultForTest is returned once, instead of the normal one.
     *
     * @param orderInfo        the signed order string from the app's server
     * @param isShowPayLoading whether the real SDK would show its own loading view (no view here)
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        String queued = nextResultForTest.getAndSet(null);
        if (queued != null) {
            return queued;
        }
        if (orderInfo == null || orderInfo.trim().length() == 0) {
            return format("4000", "stand-in: empty order info, no payment was made", "");
        }
        // Alipay's PayTask opens its own payment screens and blocks until the payer finishes; this
        // stub returns at once with no screen and never charges anything.
        return format("6001", "stand-in: no payment was made", "");
    }

    /**
     * TEST-ONLY hook; the app's code never calls it. The next pay(...) call (from any PayTask)
     * returns {@code rawResult} exactly as given, once; e.g.
     * "resultStatus={9000};memo={};result={paid}" makes that one payment succeed.
     * Passing null clears a queued result.
     */
    public static void setNextResultForTest(String rawResult) {
        nextResultForTest.set(rawResult);
    }

    private static String format(String resultStatus, String memo, String result) {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
