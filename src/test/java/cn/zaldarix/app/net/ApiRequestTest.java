/*
 * Sends real requests through ApiRequest.request to the stub server and records in calls which
 * callback ran and with what. await runs the main looper until a first call is recorded. The tests
 * cover the success data for a stored login, the server's error code and message, a failed
 * connection reported as onError, and ExtendedApiCallback telling a no-data answer from an
 * unparseable one. The unparseable case feeds ApiRequest.dispatch directly.
 */
package cn.zaldarix.app.net;

import android.content.Context;

import com.android.volley.VolleyError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.zaldarix.app.ApiUrls;
import cn.zaldarix.app.testing.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The envelope dispatch of ApiRequest, through real requests to the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit creates a new test object for each test, so calls always starts empty.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestServer.reset();
    }

    private ResponseCallback recorder() {
        return new ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                calls.add("success " + data);
            }

            @Override
            public void onFailure(String code, String msg) {
                calls.add("failure " + code + " " + msg);
            }

            @Override
            public void onError(VolleyError error) {
                calls.add("error");
            }
        };
    }

    private void await() throws Exception {
        // This waits only for the first recorded call, so a test that needs two answers must wait
        // again.
        TestServer.waitFor(() -> !calls.isEmpty());
    }

    @Test
    public void successPassesTheDataWithTheStoredLogin() throws Exception {
        TestServer.login();
        ApiRequest.request(context, ApiUrls.userInfoUrl, null, recorder());
        await();
        // The stored login makes userInfoUrl answer with the data file's user, whose phone number
        // appears in the data.
        assertTrue(calls.get(0), calls.get(0).startsWith("success {") && calls.get(0).contains("\"phone\":\"13800138000\""));
    }

    @Test
    public void failurePassesTheServersCodeAndMessage() throws Exception {
        Map<String, String> params = new HashMap<>();
        // The correct phone with a wrong password makes the server answer its own error code and
        // message, which reach onFailure unchanged.
        params.put("phone", TestServer.PHONE);
        params.put("password", "wrong");
        ApiRequest.request(context, ApiUrls.loginUrl, params, recorder());
        await();
        assertEquals("failure ec00010 手机号或密码错误", calls.get(0));
    }

    @Test
    public void unreachableServerIsANetworkError() throws Exception {
        // Port 1 on localhost is expected to refuse the connection, so Volley reports an error and
        // neither onSuccess nor onFailure runs.
        ApiRequest.request(context, "http://localhost:1/none", null, recorder());
        await();
        assertEquals("error", calls.get(0));
    }

    @Test
    public void extendedCallbackTellsNoDataAndUnreadableAnswersApart() throws Exception {
        TestServer.login();
        ExtendedApiCallback callback = new ExtendedApiCallback() {
            @Override
            public void onSuccess(String data) {
                calls.add("success");
            }

            @Override
            public void onNoData(String msg) {
                calls.add("no data");
            }

            @Override
            public void onFailure(String msg) {
                calls.add("unreadable");
            }
        };
        // The logout answer carries no data, which the extended callback must report through
        // onNoData rather than onSuccess.
        ApiRequest.request(context, ApiUrls.logoutUrl, null, callback);
        await();
        // dispatch runs synchronously on this thread, so the "unreadable" entry is recorded at
        // once, after the awaited "no data", and the order is fixed.
        ApiRequest.dispatch("<html>", callback);
        assertEquals("[no data, unreadable]", calls.toString());
    }
}
