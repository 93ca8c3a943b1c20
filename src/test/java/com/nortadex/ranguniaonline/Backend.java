package com.nortadex.ranguniaonline;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.nortadex.ranguniaonline.stub.StubServer;

import java.util.function.BooleanSupplier;

import org.robolectric.Shadows;

/** Test helper: the stub server, started once and pointed to by the app's settings. */
final class Backend {
    static StubServer server;

    static StubServer start() {
        if (server == null) server = StubServer.start(0);
        System.setProperty("api.base.url", server.apiUrl());
        System.setProperty("status.url", server.statusUrl());
        return server;
    }

    /** Runs the main looper until the condition holds; network replies arrive on other threads. */
    static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }
}
