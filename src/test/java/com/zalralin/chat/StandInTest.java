/*
 * Base for Robolectric tests. Before each test it starts a StubServer and points the app at it
 * through ApiRequest's system property and AppConfig.hostAddress. After each test it stops the
 * server, clears the property and waits for OkHttp calls still running. Subclasses use signIn to
 * store a user, waitFor to drive the main looper until a callback's effect shows, and
 * stopServerKeepingPort to make requests fail to connect.
 */
package com.zalralin.chat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.zalralin.chat.constant.AppConfig;
import com.zalralin.chat.helper.LocalStore;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import ip.locate.ApiRequest;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import stub.StubServer;

/**
 * Runs each test against a fresh stand-in server, which the app reaches through the setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

    protected StubServer server;

    @Before
    public void startServer() throws IOException {
        server = new StubServer(0);
        pointAt(server.baseUrl());
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // Cleared, so a test that sets no server does not inherit this one's address.
        System.clearProperty(ApiRequest.SERVER_PROPERTY);
        // Requests still under way end here, so that none answers into the next test's main looper.
        Field client = ApiRequest.class.getDeclaredField("sClient");
        client.setAccessible(true);
        Dispatcher dispatcher = ((OkHttpClient) client.get(null)).dispatcher();
        // Polls every 10 ms for at most 10 seconds. If calls are still running then, the loop
        // simply ends.
        for (long end = System.currentTimeMillis() + 10000; dispatcher.runningCallsCount() > 0
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
    }

    /**
     * Sends the app's requests to base, as the launch screen's host lookup would.
     */
    protected static void pointAt(String base) {
        System.setProperty(ApiRequest.SERVER_PROPERTY, base);
        // Both are needed: the property rewrites the host of every URL, and hostAddress lets
        // relative paths resolve at all. The trailing slash joins base and path as ApiUrls
        // expects.
        AppConfig.hostAddress = base + "/";
    }

    /**
     * Stops the server and points the app at a free port where nothing answers yet; returns it.
     */
    protected int stopServerKeepingPort() throws IOException {
        int port;
        // Opening and closing a socket on port 0 yields a port that was free a moment ago. Nothing
        // listens there afterwards, so requests fail to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server.stop();
        pointAt("http://127.0.0.1:" + port);
        return port;
    }

    /**
     * Stores the server's user with this id as the signed-in one.
     */
    protected void signIn(int id) {
        JSONObject user = server.user(String.valueOf(id));
        // When server.user returns null, the stored user stays as it was. commit writes before
        // returning, but AppManager caches the first user it reads, so signIn has to come before
        // the app's first request or screen.
        if (user != null) {
            RuntimeEnvironment.getApplication().getSharedPreferences(LocalStore.FILE, Context.MODE_PRIVATE)
                    .edit().putString(LocalStore.USER_INFO, user.toString()).commit();
        }
    }

    /**
     * Runs the main looper, a little of the app's time at once, until the condition holds.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Fails the test once 10 seconds pass without the condition. A condition already true
            // returns before any wait.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            // Sleeping lets OkHttp's threads make progress in real time. idleFor then runs
            // main-looper tasks due within the next 10 ms of app time, such as posted callbacks.
            idleFor(10);
        }
    }

    protected static void idleFor(long millis) {
        // Advances the main looper's clock by millis, running every task due within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
