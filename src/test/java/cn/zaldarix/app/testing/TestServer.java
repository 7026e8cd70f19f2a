/*
 * Keeps one StubServer per class loader. The running instance is also stored in a JVM-wide system
 * property, so the next class loader stops the previous server before binding the same port. reset
 * reloads the data every time. login writes the credentials that requests read through SpUtils.
 * waitFor alternates running the main looper with polling a condition, because answers arrive on
 * other threads and are delivered through that looper; settle is waitFor on elapsed time.
 */
package cn.zaldarix.app.testing;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URI;
import java.util.concurrent.Callable;

import cn.zaldarix.app.ApiUrls;
import lib.common.utils.SpUtils;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The server stand-in for tests: started once on the port of ApiUrls.HOST (the zaldarix.server
 * setting), its data reloaded from stubs/data/server-data.json by {@link #reset()}.
 */
public class TestServer {
    /**
     * These must match the user in the server data file, or requests made after login are refused.
     */
    public static final String PHONE = "13800138000";
    public static final String PASSWORD = "abc123";
    private static StubServer server;

    /**
     * Starts the server if needed and drops every change earlier tests made to its data. A test class
     * with its own Robolectric configuration runs in another class loader: the server that one started
     * is stopped first, so this one can take the port.
     */
    public static StubServer reset() throws Exception {
        if (server == null) {
            // System properties are shared by every class loader in the JVM. The stored server's
            // class comes from another loader, so it can't be cast here and stop is called by
            // reflection.
            Object running = System.getProperties().get(StubServer.class.getName());
            if (running != null) {
                running.getClass().getMethod("stop").invoke(running);
            }
            // The port is taken from ApiUrls.HOST, so the app's own request URLs reach this
            // server.
            server = new StubServer(new File(StubServer.DEFAULT_DATA), URI.create(ApiUrls.HOST).getPort());
            server.start();
            System.getProperties().put(StubServer.class.getName(), server);
        }
        // The data is reloaded on every call, including the first, so each test sees the file's
        // data unchanged.
        server.reset();
        return server;
    }

    /** Stores the login of the data file's user, as LoginActivity does after logging in. */
    public static void login() {
        Context context = RuntimeEnvironment.getApplication();
        // The keys "login_user" and "user_pwd" are written through SpUtils, where the request code
        // reads the stored login.
        SpUtils.putString(context, "login_user", PHONE);
        SpUtils.putString(context, "user_pwd", PASSWORD);
    }

    /** Runs the main looper for half a second, so that requests sent meanwhile have answered. */
    public static void settle() throws Exception {
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // After 15 seconds of wall-clock time an AssertionError fails the test instead of letting
        // it hang.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // idle runs every task already queued on the main looper, which delivers answers
            // posted there from network threads before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            // The short sleep gives worker threads time to finish before the next idle.
            Thread.sleep(10);
        }
    }
}
