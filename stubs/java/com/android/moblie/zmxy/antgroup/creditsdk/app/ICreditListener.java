/*
 * STAND-IN for the callback of the Zhima (Sesame) credit SDK, package
 * com.android.moblie.zmxy.antgroup.creditsdk.app. The real SDK is not served by any registry;
 * this interface is what CreditApp.authenticate(...) of the stand-in reports to. The stand-in
 * never authorises, so only onError is ever called by it (see CreditApp).
 */
package com.android.moblie.zmxy.antgroup.creditsdk.app;

import android.os.Bundle;

public interface ICreditListener {

    /** Authorisation granted; the bundle carries the result. Never called by the stand-in. */
    void onComplete(Bundle result);

    /** Authorisation refused or failed; keys "error_code" and "error_message" (Strings). */
    void onError(Bundle result);

    /** The user left the authorisation flow. Never called by the stand-in. */
    void onCancel();
}
