/*
 * Robolectric tests of HomePlayer against the server that Backend starts. They cover the channel
 * grid and category strip built from server data, and playback of free and paid channels. They
 * also check the login, package and device-limit rules, the player controls and fullscreen
 * overlay, and the TV and picture-in-picture layouts. The theme toggle, the update dialog and the
 * app-status block are covered too. Playback is confirmed by finding the stream path in the
 * server's request log. Each test waits for asynchronous replies on the main looper through
 * Backend, and tests that change server settings restore them in a finally block.
 */
package com.nortadex.ranguniaonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.nortadex.ranguniaonline.stub.StubServer;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomePlayerTest {
    private StubServer server;

    /**
     * Backend.start resets the API and status URLs and waits out earlier calls; the shared server
     * is kept here for request-log checks.
     */
    @Before
    public void setUp() { server = Backend.start(); }

    private HomePlayer startHome() {
        // setup() runs create, start and resume, and then the helper waits for the channel list.
        return awaitChannels(Robolectric.buildActivity(HomePlayer.class).setup().get());
    }

    /** Waits for the channel list, so that no reply reaches the activity once it is destroyed. */
    private static HomePlayer awaitChannels(HomePlayer home) {
        TextView total = home.findViewById(R.id.totalChannelsTextView);
        // The total label stays empty until the categories reply is bound, so any text means the
        // list is ready.
        Backend.await("channels", () -> total.getText().length() > 0);
        return home;
    }

    /**
     * Requests are logged as method and path, for example "GET /streams/news.m3u8", so a stream
     * path in the log shows the player requested that URL.
     */
    private void awaitRequest(String request) {
        Backend.await(request, () -> server.requests().contains(request));
    }

    /**
     * Returns the channel grid's item at a position, after Backend.item has laid the list out so
     * the view exists.
     */
    private static View channel(HomePlayer home, int position) {
        return Backend.item(home.findViewById(R.id.categoryRecyclerView), position);
    }

    @Test
    public void homeScreenShowsServerCategoriesAndPlaysFirstChannel() {
        HomePlayer home = startHome();
        // The server data gives eight channels in all; the strip's first entry is the combined All
        // Channels category.
        assertEquals("Total Channels: 8", ((TextView) home.findViewById(R.id.totalChannelsTextView)).getText().toString());
        RecyclerView strip = home.findViewById(R.id.horizontalCategoryRecyclerView);
        assertEquals("All Channels", ((TextView) Backend.item(strip, 0).findViewById(R.id.tvCategoryName)).getText());
        RecyclerView grid = home.findViewById(R.id.categoryRecyclerView);
        // A phone gets four columns; the television test checks a horizontal row instead.
        assertEquals(4, ((androidx.recyclerview.widget.GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // The channel at position 2 is paid, so its badge is visible.
        assertEquals(View.VISIBLE, channel(home, 2).findViewById(R.id.ivPaidBadge).getVisibility());
        // The first channel starts playing without a tap, and its watermark is shown.
        awaitRequest("GET /streams/news.m3u8");
        assertEquals(View.VISIBLE, home.findViewById(R.id.watermarkLogo).getVisibility());

        // Tapping the strip's third entry narrows the grid to that category's three channels, with
        // Sports Live first.
        Backend.item(strip, 2).performClick();
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("Sports Live", ((TextView) channel(home, 0).findViewById(R.id.tvChannelName)).getText());
    }

    @Test
    public void failedOrRefusedFetchShowsToast() {
        // Pointing the client at the server root instead of its API path gets a reply that is not
        // successful, which shows the server-failure toast.
        System.setProperty("api.base.url", server.baseUrl());
        startHomeExpectingToast("সার্ভার রেসপন্স ফেইলড!");
        // An unreachable port makes the call fail outright; the network-error toast starts with
        // the prefix and continues with the exception's message.
        System.setProperty("api.base.url", "http://localhost:1/api/");
        startHomeExpectingToast("নেটওয়ার্ক এরর: ");
    }

    private void startHomeExpectingToast(String prefix) {
        // The reset keeps a toast from an earlier activity from satisfying the wait.
        ShadowToast.reset();
        Robolectric.buildActivity(HomePlayer.class).setup();
        Backend.await(prefix, () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith(prefix));
    }

    @Test
    public void freeChannelPlaysProgressiveWithoutWatermarkAndEmptyUrlIsRefused() {
        HomePlayer home = startHome();
        // The channel at position 1 is free, streams a progressive MP4 and has no watermark shown.
        channel(home, 1).performClick();
        awaitRequest("GET /streams/world.mp4");
        assertEquals(View.GONE, home.findViewById(R.id.watermarkLogo).getVisibility());
        // A channel parsed from JSON with an empty stream_url must be refused with a toast and not
        // played.
        home.onChannelClick(new Gson().fromJson("{\"stream_url\":\"\"}", ChannelModel.class));
        assertEquals("Stream URL not available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidChannelChecksLoginPackageAndDeviceLimit() throws Exception {
        HomePlayer home = startHome();
        // Without a session, a paid channel shows Please Login and opens LoginActivity.
        channel(home, 2).performClick();
        assertEquals("Please Login", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), Backend.started(home).getComponent().getClassName());

        // Registers and logs in a fresh user through the real API, then saves the session the same
        // way LoginActivity does.
        LoginResponse user = Backend.newUser("01811000001");
        SessionManager.getInstance(home).saveUser(user.getUserId(), user.getName(), user.getToken());
        // The Android ID is set step by step, so the server sees device-one here and device-two
        // later.
        Settings.Secure.putString(home.getContentResolver(), Settings.Secure.ANDROID_ID, "device-one");
        // With the API unreachable, the paid-channel check fails with the network toast;
        // Backend.start then points the client back at the server.
        System.setProperty("api.base.url", "http://localhost:1/api/");
        channel(home, 2).performClick();
        Backend.await("network toast", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("নেটওয়ার্ক এরর: "));
        Backend.start();
        channel(home, 2).performClick();
        // A logged-in user with no package is sent to PackageActivity with the buy-a-package
        // toast.
        assertEquals(PackageActivity.class.getName(), Backend.started(home).getComponent().getClassName());
        assertEquals("এই চ্যানেলটি দেখতে প্যাকেজ কিনুন!", ShadowToast.getTextOfLatestToast());

        // Billing is allowed only for this one purchase, made directly through ApiService, and is
        // then set back to StubServer.UNPAID.
        server.setBilling((userId, pkg) -> true);
        JsonObject buy = new JsonObject();
        buy.addProperty("user_id", user.getUserId());
        buy.addProperty("package_id", 1);
        ApiClient.getClient().create(ApiService.class).buyPackage(buy).execute();
        server.setBilling(StubServer.UNPAID);
        channel(home, 2).performClick();
        // Now that the user is subscribed, the same paid channel plays.
        awaitRequest("GET /streams/newsplus.m3u8");

        // Channel 5 on a second device id exceeds the limit: the dialog appears, the football
        // stream is never requested, and the positive button leads to PackageActivity.
        Settings.Secure.putString(home.getContentResolver(), Settings.Secure.ANDROID_ID, "device-two");
        channel(home, 5).performClick();
        Backend.await("limit dialog", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog limit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Device Limit Exceeded", title(limit));
        assertFalse(server.requests().contains("GET /streams/football.mp4"));
        Backend.click(limit, DialogInterface.BUTTON_POSITIVE);
        assertEquals(PackageActivity.class.getName(), Backend.started(home).getComponent().getClassName());
    }

    private static String title(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    /**
     * Sends a down and an up event 30 ms apart at the same point, which the gesture detector reads
     * as a tap.
     */
    private static void tap(View view, long at) {
        view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(at, at + 30, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /**
     * Two taps 100 ms apart make a double tap, and idling 500 ms lets the detector's timeouts run.
     */
    private static void doubleTap(View view) {
        long now = SystemClock.uptimeMillis();
        tap(view, now);
        tap(view, now + 100);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Idling 500 ms after one tap passes the double-tap timeout, so the single-tap confirmation
     * fires.
     */
    private static void singleTap(View view) {
        tap(view, SystemClock.uptimeMillis());
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void playerControlsResizeFullscreenOverlayAndBack() {
        HomePlayer home = startHome();
        View playerView = home.findViewById(R.id.playerView);
        View resize = home.findViewById(R.id.btnResize);
        // Each click moves the resize mode to the next of Fill, Zoom and Fit and toasts the new
        // mode.
        for (String mode : new String[] {"Fill", "Zoom", "Fit"}) {
            resize.performClick();
            assertEquals("Screen: " + mode, ShadowToast.getTextOfLatestToast());
        }

        // A double tap enters fullscreen: header and grid are hidden, the player container is
        // pinned to the parent's top, and landscape is requested.
        doubleTap(playerView);
        View header = home.findViewById(R.id.headerLayout);
        ConstraintLayout.LayoutParams params =
                (ConstraintLayout.LayoutParams) home.findViewById(R.id.playerContainer).getLayoutParams();
        assertEquals(View.GONE, header.getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.categoryRecyclerView).getVisibility());
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, params.topToTop);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, home.getRequestedOrientation());

        // In fullscreen a single tap shows the overlay with all eight channels; picking the fourth
        // overlay category leaves two, and tapping one hides the overlay and plays movies.mp4.
        singleTap(playerView);
        View overlay = home.findViewById(R.id.fullScreenOverlayLayout);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        RecyclerView channels = home.findViewById(R.id.horizontalChannelRecyclerView);
        assertEquals(8, channels.getAdapter().getItemCount());
        Backend.item(home.findViewById(R.id.overlayCategoryRecyclerView), 3).performClick();
        assertEquals(2, channels.getAdapter().getItemCount());
        Backend.item(channels, 0).performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        awaitRequest("GET /streams/movies.mp4");

        // Back leaves one level at a time: first the overlay, then fullscreen (the 16:9 player
        // returns under the header), then it opens the exit dialog.
        singleTap(playerView);
        home.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(View.GONE, overlay.getVisibility());
        home.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals(R.id.headerLayout, params.topToBottom);
        assertEquals("16:9", params.dimensionRatio);
        home.getOnBackPressedDispatcher().onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button keeps the activity running; a second Back followed by the positive
        // button finishes it.
        Backend.click(exit, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(home.isFinishing());
        home.getOnBackPressedDispatcher().onBackPressed();
        Backend.click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
    }

    @Test
    @Config(qualifiers = "television")
    public void televisionStartsFullscreenWithRowAndRemoteOpensOverlay() {
        HomePlayer home = startHome();
        // Gives delayed main-thread work 600 ms to run before the layout is checked.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.GONE, home.findViewById(R.id.headerLayout).getVisibility());
        RecyclerView grid = home.findViewById(R.id.categoryRecyclerView);
        assertEquals(LinearLayoutManager.HORIZONTAL, ((LinearLayoutManager) grid.getLayoutManager()).getOrientation());
        // DPAD_CENTER opens the overlay; DPAD_DOWN is not consumed (onKeyDown returns false) and
        // leaves the overlay open.
        home.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(View.VISIBLE, home.findViewById(R.id.fullScreenOverlayLayout).getVisibility());
        assertFalse(home.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)));
        assertEquals(View.VISIBLE, home.findViewById(R.id.fullScreenOverlayLayout).getVisibility());
    }

    @Test
    public void pictureInPictureHidesEverythingButThePlayerThenExpandsOrCloses() {
        // Keeps the controller so the lifecycle can be driven by hand later, and waits for the
        // stream request rather than for the channel list.
        ActivityController<HomePlayer> controller = Robolectric.buildActivity(HomePlayer.class).setup();
        HomePlayer home = controller.get();
        awaitRequest("GET /streams/news.m3u8");
        View header = home.findViewById(R.id.headerLayout);
        View watermark = home.findViewById(R.id.watermarkLogo);
        // Entering picture-in-picture hides the header and watermark; leaving it while the
        // activity is still started brings both back along with the player controls.
        home.onPictureInPictureModeChanged(true, new Configuration());
        assertEquals(View.GONE, header.getVisibility());
        assertEquals(View.GONE, watermark.getVisibility());
        home.onPictureInPictureModeChanged(false, new Configuration());
        assertFalse(home.isFinishing());
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals(View.VISIBLE, watermark.getVisibility());
        assertTrue(((StyledPlayerView) home.findViewById(R.id.playerView)).getUseController());

        // Leaving picture-in-picture after the activity has been stopped finishes it; destroy then
        // ends its lifecycle.
        home.onPictureInPictureModeChanged(true, new Configuration());
        controller.pause().stop();
        home.onPictureInPictureModeChanged(false, new Configuration());
        assertTrue(home.isFinishing());
        controller.destroy();
    }

    @Test
    public void themeToggleSavesDarkModeAndShowsDayIcon() {
        HomePlayer home = startHome();
        // The toggle saves dark mode; a newly built activity reads the flag and shows the day
        // icon.
        home.findViewById(R.id.btnThemeToggle).performClick();
        assertTrue(SessionManager.getInstance(home).isDarkMode());
        HomePlayer again = Robolectric.buildActivity(HomePlayer.class).setup().get();
        android.widget.ImageButton toggle = again.findViewById(R.id.btnThemeToggle);
        assertEquals(R.drawable.day, Shadows.shadowOf(toggle.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void newerVersionShowsUpdateDialogAndForcedOneCannotBeDismissed() {
        try {
            // version_code 14 with force_update makes the server announce a forced update; the
            // finally block restores 13 and false for later tests.
            server.update().addProperty("version_code", 14);
            server.update().addProperty("force_update", true);
            HomePlayer home = startHome();
            Backend.await("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // A forced update can't be cancelled and has no negative button; the positive button
            // opens the APK URL on the server and finishes the activity.
            assertEquals("নতুন মোবাইল আপডেট (1.3)", Shadows.shadowOf(dialog).getTitle().toString());
            assertFalse(Shadows.shadowOf(dialog).isCancelable());
            assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
            Backend.click(dialog, DialogInterface.BUTTON_POSITIVE);
            assertEquals(server.baseUrl() + "downloads/app-update.apk",
                    Backend.started(home).getDataString());
            assertTrue(home.isFinishing());
        } finally {
            server.update().addProperty("version_code", 13);
            server.update().addProperty("force_update", false);
        }
    }

    @Test
    public void blockedAppShowsAccessDeniedAndStopsChecking() {
        // First a normal start: the status endpoint is polled, but no dialog appears within 300
        // ms, and that activity is then shut down.
        long before = statusChecks();
        org.robolectric.android.controller.ActivityController<HomePlayer> open =
                Robolectric.buildActivity(HomePlayer.class).setup();
        Backend.await("status check", () -> statusChecks() > before);
        awaitChannels(open.get());
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNull(ShadowDialog.getLatestDialog());
        open.pause().stop().destroy();
        try {
            // With the server blocking, Access Denied appears and can't be cancelled; 30 idle
            // seconds add no status checks, and the positive button finishes the activity.
            server.setBlocked(true);
            HomePlayer home = startHome();
            Backend.await("block dialog", () -> ShadowDialog.getLatestDialog() != null);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Access Denied", title(dialog));
            assertFalse(Shadows.shadowOf(dialog).isCancelable());
            long checks = statusChecks();
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            assertEquals(checks, statusChecks());
            Backend.click(dialog, DialogInterface.BUTTON_POSITIVE);
            assertTrue(home.isFinishing());
        } finally {
            server.setBlocked(false);
        }
    }

    private long statusChecks() {
        // Counts logged requests whose path ends in check-app-status.
        return server.requests().stream().filter(r -> r.endsWith("check-app-status")).count();
    }
}
