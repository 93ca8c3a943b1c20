package com.nortadex.ranguniaonline;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.nortadex.ranguniaonline.stub.StubServer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Shadows;

/** Test helper: the stub server, started once and pointed to by the app's settings. */
final class Backend {
    static StubServer server;

    static StubServer start() {
        if (server == null) server = StubServer.start(0);
        System.setProperty("api.base.url", server.apiUrl());
        System.setProperty("status.url", server.statusUrl());
        // A night-mode change recreates every activity still open from earlier tests, so their
        // replies are awaited first: none may reach an activity once it is destroyed.
        okhttp3.Dispatcher calls = ((okhttp3.OkHttpClient) ApiClient.getClient().callFactory()).dispatcher();
        await("earlier replies", () -> calls.runningCallsCount() == 0);
        return server;
    }

    /** Registers and logs in a new user through the app's ApiService; returns the reply. */
    static LoginResponse newUser(String phone) throws IOException {
        ApiService api = ApiClient.getClient().create(ApiService.class);
        JsonObject user = new JsonObject();
        user.addProperty("name", "User " + phone);
        user.addProperty("phone_number", phone);
        user.addProperty("email", phone + "@example.com");
        user.addProperty("password", "secret1");
        api.registerUser(user).execute();
        user.remove("name");
        user.remove("email");
        return api.loginUser(user).execute().body();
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

    /** Lays out a list and returns its item view at the position. */
    static View item(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** Waits for the activity to start another one and returns its intent. */
    static Intent started(Activity activity) {
        Intent[] got = new Intent[1];
        await("started activity", () -> (got[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
        return got[0];
    }

    /** Clicks a dialog button; the dialog hands the click on through the main looper. */
    static void click(Dialog dialog, int which) {
        View button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
