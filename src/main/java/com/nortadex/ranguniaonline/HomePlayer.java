/*
 * Runs a live-channel browser and player. On create it applies the saved theme, starts a repeating
 * server status check, builds an ExoPlayer and loads categories with their channels from the API.
 * It then fills a category strip and a channel list and auto-plays the first channel. Every
 * channel pick goes through onChannelClick: free channels play at once, while paid ones first pass
 * a subscription and device-count check before playChannelStream. The fields isFullscreen,
 * globalCategoryList and player are shared by the layout switchers, the full-screen overlay, the
 * back and key handlers and picture-in-picture. The status runnable is removed in onStop and
 * onDestroy, re-posted in onResume, and stops for good once the block dialog appears.
 */
package com.nortadex.ranguniaonline;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.splashscreen.SplashScreen;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomePlayer extends AppCompatActivity implements OnChannelClickListener {
    /**
     * Main channel list. It starts with a vertical layout, and fetchDataFromApi swaps in a
     * horizontal list on TV or a four-column grid elsewhere. Both layout switchers and
     * picture-in-picture hide and show it.
     */
    private RecyclerView recyclerView;
    private StyledPlayerView playerView;
    /**
     * Becomes null after the exit dialog, the block dialog, picture-in-picture dismissal or
     * onDestroy release it. playChannelStream rebuilds it through initPlayer when it finds null,
     * so later channel picks still work.
     */
    private ExoPlayer player;
    private ImageView watermarkLogo;
    /**
     * Set only when fetchDataFromApi succeeds. Until then togglePlaylistOverlay opens the overlay
     * without filling its lists.
     */
    private List<CategoryModel> globalCategoryList;

    // Users Profile ImageView
    private ImageView ivAccount;
    /**
     * Changed only as the last step of switchToFullScreen and switchToPortraitScreen. The back
     * handler, tap gestures, TV keys and the picture-in-picture restore all read it to decide
     * their branch.
     */
    private boolean isFullscreen = false;
    /**
     * Recorded on entering picture-in-picture. Leaving picture-in-picture re-shows the watermark
     * only if it was visible before, so a channel without a watermark stays clean.
     */
    private boolean watermarkShownBeforePip = false;
    // Background Block Checker Handler
    private boolean isBlockDialogShown = false;
    /**
     * The handler and runnable drive the repeating status check. isBlockDialogShown ends that loop
     * for good once the server reports a block, and onResume then no longer restarts it.
     */
    private Handler statusHandler;
    private Runnable statusRunnable;
    /**
     * Delay in milliseconds between status checks. The first check runs as soon as the runnable is
     * posted, and each run schedules the next one 10 s later while the activity is in the
     * foreground.
     */
    private static final long CHECK_INTERVAL = 10000; // ১০ সেকেন্ড পর পর চেক করবে

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // theme load for sharedpref
        if (SessionManager.getInstance(this).isDarkMode()) {
            // The night mode is set before super.onCreate, so the layout inflated below already
            // uses the theme stored in the session.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        // The AndroidX splash screen API must be installed before super.onCreate.
        SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_player);

        // স্ট্যাটাস চেকার শুরু করা
        startAppStatusChecker();

        ivAccount = findViewById(R.id.ivAccount);

        if (ivAccount != null) {
            ivAccount.setOnClickListener(v -> {
                showUserProfilePopup();
            });
        }

        // Light এবং Dark mood rule
        ImageButton btnThemeToggle = findViewById(R.id.btnThemeToggle);
        if (btnThemeToggle != null) {
            // সেভ করা থিম অনুযায়ী আইকন পরিবর্তন
            btnThemeToggle.setImageResource(
                    SessionManager.getInstance(this).isDarkMode() ? R.drawable.day : R.drawable.night);
            // Flips the stored flag and then applies the matching mode. AppCompat recreates
            // running activities when the default night mode changes, so onCreate runs again and
            // picks the icon from the new flag.
            btnThemeToggle.setOnClickListener(v -> {
                boolean isDark = SessionManager.getInstance(HomePlayer.this).isDarkMode();
                SessionManager.getInstance(HomePlayer.this).setDarkMode(!isDark);
                if (!isDark) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }
            });
        }

        // স্ট্যাটাস বারের নিচে হেডারের প্যাডিং (উপরে ও নিচে ১২dp অতিরিক্ত)
        View headerLayout = findViewById(R.id.headerLayout);
        if (headerLayout != null) {
            // Top padding is the system bar inset plus 12dp, the bottom padding is a fixed 12dp,
            // and the side padding is kept. Because the value comes from the inset and not from
            // the current padding, repeated inset dispatches never add up. Example: at density
            // 3.0, 12dp is 36px, so a 72px status bar gives a top padding of 108px.
            androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(headerLayout, (v, insets) -> {
                androidx.core.graphics.Insets systemBars = insets
                        .getInsets(androidx.core.view.WindowInsetsCompat.Type.systemBars());

                // dp to px
                int extraTopPaddingPx = (int) android.util.TypedValue.applyDimension(
                        android.util.TypedValue.COMPLEX_UNIT_DIP,
                        12,
                        getResources().getDisplayMetrics());
                int bottomPaddingPx = (int) android.util.TypedValue.applyDimension(
                        android.util.TypedValue.COMPLEX_UNIT_DIP,
                        12,
                        getResources().getDisplayMetrics());

                v.setPadding(v.getPaddingLeft(), systemBars.top + extraTopPaddingPx, v.getPaddingRight(),
                        bottomPaddingPx);
                return insets;
            });
        }
        // ১. রিসাইক্লার ভিউ সেটআপ
        recyclerView = findViewById(R.id.categoryRecyclerView);
        // Placeholder manager. fetchDataFromApi replaces it once the channel data arrives.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // ২. ভিডিও প্লেয়ার সেটআপ
        playerView = findViewById(R.id.playerView); // এখন এটি StyledPlayerView
        watermarkLogo = findViewById(R.id.watermarkLogo);
        // Must run after playerView is looked up, because it attaches the new player and the touch
        // listener to that view.
        initPlayer();

        // ৩. স্ক্রিন রেশিও রূপান্তর বাটন
        TextView btnResize = findViewById(R.id.btnResize);
        if (btnResize != null) {
            // Cycles Fit, Fill, Zoom and back to Fit. Any other mode, including one set elsewhere,
            // falls into the last branch and becomes Fit. switchToFullScreen also resets the mode
            // to Fit.
            btnResize.setOnClickListener(v -> {
                // Fit -> Fill -> Zoom -> Fit ক্রমে ঘুরবে
                if (playerView.getResizeMode() == AspectRatioFrameLayout.RESIZE_MODE_FIT) {
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                    btnResize.setText(" ⛶ ");
                    Toast.makeText(this, "Screen: Fill", Toast.LENGTH_SHORT).show();
                } else if (playerView.getResizeMode() == AspectRatioFrameLayout.RESIZE_MODE_FILL) {
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                    btnResize.setText("⛶");
                    Toast.makeText(this, "Screen: Zoom", Toast.LENGTH_SHORT).show();
                } else {
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                    btnResize.setText(" ⛶ ");
                    Toast.makeText(this, "Screen: Fit", Toast.LENGTH_SHORT).show();
                }
            });
        }

        // ৪. ব্যাক বাটন ডিসপ্যাচার
        getOnBackPressedDispatcher().addCallback(this, new androidx.activity.OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Each back press undoes one level: first the open overlay, then full screen, then
                // the exit dialog. Example: in full screen with the overlay open, the first press
                // closes the overlay, the second returns to portrait and the third asks to exit.
                View overlay = findViewById(R.id.fullScreenOverlayLayout);

                // প্লেলিস্ট ওভারলে ওপেন থাকলে ওভারলেটি বন্ধ করবে
                if (overlay != null && overlay.getVisibility() == View.VISIBLE) {
                    overlay.setVisibility(View.GONE);
                    return;
                }

                // যদি ফুলস্ক্রিনে থাকে কিন্তু ওভারলে বন্ধ থাকে, তবে পোর্ট্রেটে ফেরত যাবে
                if (isFullscreen) {
                    switchToPortraitScreen();
                    return;
                }

                // অন্যথায় এক্সিট ডায়ালগ দেখাবে
                showExitDialog();
            }
        });

        // ৫. ডাটা ফেচ করা
        fetchDataFromApi();
        // Both requests are asynchronous and independent. Their Retrofit callbacks run on the main
        // thread, so they may touch views directly, and either can finish first.
        checkForMobileUpdate();

        // এটি চেক করবে যে অ্যাপটি স্মার্ট টিভিতে ওপেন করা হয়েছে কি না
        int uiMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK;

        // Masking keeps only the UI mode type bits, which equal TELEVISION only on TV devices.
        if (uiMode == Configuration.UI_MODE_TYPE_TELEVISION) {
            // স্মার্ট টিভিতে আধা সেকেন্ড পর ভিডিও প্লেয়ার ফুলস্ক্রিন/ল্যান্ডস্কেপ করবে
            playerView.postDelayed(() -> {
                // Posted through playerView with a 500 ms delay, so it runs on the main thread
                // after the first layout pass instead of during onCreate.
                switchToFullScreen();
            }, 500);
        }
    }

    // checkMobile Apps Update API
    private void checkForMobileUpdate() {
        // A dialog is offered only for a successful response whose versionCode is greater than 13:
        // for example, 14 shows it, while 13 or lower does nothing. Network failures are ignored
        // without a message.
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        apiService.checkMobileUpdate().enqueue(new Callback<AppUpdateResponse>() {
            @Override
            public void onResponse(Call<AppUpdateResponse> call, Response<AppUpdateResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    AppUpdateResponse updateData = response.body();

                    // বর্তমান অ্যাপের ভার্সন কোড
                    int currentVersionCode = 13;

                    if (updateData.getVersionCode() > currentVersionCode) {
                        showMobileUpdateDialog(updateData); // ভার্সন নতুন হলে ডায়ালগ দেখাবে
                    }
                }
            }

            @Override
            public void onFailure(Call<AppUpdateResponse> call, Throwable t) {
                // নেটওয়ার্ক এরর হলে সাইলেন্ট থাকবে
            }
        });
    }

    private void showMobileUpdateDialog(AppUpdateResponse updateInfo) {
        // On a forced update the dialog cannot be cancelled and has no later button, so the only
        // way out is the download button. A normal update can be cancelled or put off.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("নতুন মোবাইল আপডেট (" + updateInfo.getVersionName() + ")");
        builder.setMessage(updateInfo.getUpdateMessage());

        // ফোর্স আপডেট হলে ইউজার ডায়ালগ বাতিল করতে পারবে না
        builder.setCancelable(!updateInfo.isForceUpdate());

        builder.setPositiveButton("ডাউনলোড ও আপডেট", (dialog, which) -> {
            // APK লিংক ব্রাউজারে ওপেন করবে
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateInfo.getApkUrl())));

            if (updateInfo.isForceUpdate()) {
                // On a forced update the activity closes after handing the APK URL to the viewer,
                // so returning from the browser does not land back in the player.
                finish();
            }
        });

        // স্বাভাবিক আপডেট হলে ইউজার 'পরে করব' বাটনে চাপ দিয়ে ডায়ালগ বন্ধ করতে পারবে
        if (!updateInfo.isForceUpdate()) {
            builder.setNegativeButton("পরে করব", (dialog, which) -> dialog.dismiss());
        }

        builder.show();
    }

    // realtime package dialog set code
    // Users Profile & Logout Alert Dialog
    private void showUserProfilePopup() {
        // Inflated without a parent because the view belongs to the dialog. The package line first
        // shows a placeholder, and the asynchronous subscription result overwrites it later.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_user_profile, null);

        TextView tvDialogName = dialogView.findViewById(R.id.dialogUserName);
        TextView tvDialogPackage = dialogView.findViewById(R.id.dialogPackageValidity);
        Button btnBuyPackage = dialogView.findViewById(R.id.dialogBtnBuyPackage);
        Button btnChangePassword = dialogView.findViewById(R.id.dialogBtnChangePassword);
        Button btnWhatsapp = dialogView.findViewById(R.id.dialogBtnWhatsapp);
        Button btnLogout = dialogView.findViewById(R.id.dialogBtnLogout);

        // লগইন ইউজার নাম সেট
        String userName = SessionManager.getInstance(this).getUserName();
        tvDialogName.setText(userName != null ? userName : "Guest User");
        tvDialogPackage.setText("Checking subscription...");

        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(this)
                .setView(dialogView)
                .create();

        // get package
        // API থেকে লাইভ প্যাকেজ তথ্য ফেচ করা
        int userId = SessionManager.getInstance(this).getUserId();
        // A user id of -1 is the session's not-logged-in value. In that case no request is sent
        // and the package line reads "Please Login".
        if (userId != -1) {
            JsonObject requestBody = new JsonObject();
            requestBody.addProperty("user_id", userId);
            ApiService api = ApiClient.getClient().create(ApiService.class);

            // With a package the line reads like "Monthly • 12 Days Left", and a missing package
            // name falls back to "VIP Pack". A non-successful response leaves the placeholder text
            // in place, while a network failure shows the failure text.
            api.checkSubscription(requestBody).enqueue(new Callback<SubscriptionCheckResponse>() {
                @Override
                public void onResponse(Call<SubscriptionCheckResponse> c, Response<SubscriptionCheckResponse> r) {
                    if (r.isSuccessful() && r.body() != null) {
                        SubscriptionCheckResponse res = r.body();
                        if (res.isHasPackage()) {
                            String pkgName = res.getPackageName() != null ? res.getPackageName() : "VIP Pack";
                            int daysLeft = res.getDaysLeft();
                            tvDialogPackage.setText(pkgName + " • " + daysLeft + " Days Left");
                        } else {
                            tvDialogPackage.setText("No Active Package");
                        }
                    }
                }

                @Override
                public void onFailure(Call<SubscriptionCheckResponse> c, Throwable t) {
                    tvDialogPackage.setText("Failed to load package info");
                }
            });
        } else {
            tvDialogPackage.setText("Please Login");
        }
        // buy your package logic
        btnBuyPackage.setOnClickListener(v -> {
            // The profile dialog is dismissed before leaving, so it is not still showing when the
            // user comes back.
            dialog.dismiss();
            Intent intent = new Intent(HomePlayer.this, PackageActivity.class);
            startActivity(intent);
        });

        // change password code
        btnChangePassword.setOnClickListener(v -> {
            // The profile dialog closes first, so only the password dialog is on screen.
            dialog.dismiss();
            showChangePasswordDialog();
        });

        // WhatsApp number comes from the server
        btnWhatsapp.setOnClickListener(v -> {
            ApiService api = ApiClient.getClient().create(ApiService.class);
            // The number is fetched again on every click. The fallback number is used when the
            // body is missing, when the key is absent or JSON null, and when the request fails, so
            // every path ends in openWhatsappIntent.
            api.getWhatsappNumber().enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> res) {
                    String phone = "8801700000000"; // ডিফল্ট ফলব্যাক নাম্বার
                    if (res.isSuccessful() && res.body() != null) {
                        JsonObject obj = res.body();
                        if (obj.has("whatsapp_number") && !obj.get("whatsapp_number").isJsonNull()) {
                            phone = obj.get("whatsapp_number").getAsString();
                        }
                    }
                    // The profile dialog stays open behind the WhatsApp handoff.
                    openWhatsappIntent(phone);
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    openWhatsappIntent("8801700000000");
                }
            });
        });

        // logout functionality
        btnLogout.setOnClickListener(v -> {
            dialog.dismiss();
            // Logout asks for confirmation in a second dialog, since the profile dialog has
            // already been dismissed.
            new androidx.appcompat.app.AlertDialog.Builder(this)
                    .setTitle("লগআউট")
                    .setMessage("আপনি কি নিশ্চিতভাবে লগআউট করতে চান?")
                    .setPositiveButton("হ্যাঁ", (d, w) -> {
                        int uid = SessionManager.getInstance(this).getUserId();
                        // ANDROID_ID is the device identifier sent to the server.
                        // checkPackageAndPlayOrBuy sends the same value for its device count.
                        String uuid = android.provider.Settings.Secure.getString(
                                getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

                        // সার্ভারে লগআউট জানানো (ফলাফল উপেক্ষা করা হয়)
                        ApiClient.getClient().create(ApiService.class).logoutUser(uid, uuid).enqueue(new Callback<ApiResponse>() {
                            @Override
                            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                            }

                            @Override
                            public void onFailure(Call<ApiResponse> call, Throwable t) {
                            }
                        });

                        // লোকাল সেশন মুছে লগইন পেজে পাঠানো
                        SessionManager.getInstance(this).logoutUser();
                        // Runs right after the server logout call is queued, without waiting for
                        // its result, because the local session is cleared regardless of the
                        // server outcome.
                        Intent intent = new Intent(this, LoginActivity.class);
                        // NEW_TASK with CLEAR_TASK empties the back stack, so pressing back on the
                        // login screen cannot return to this player.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    })
                    .setNegativeButton("না", (d, w) -> d.dismiss())
                    .show();
        });

        dialog.show();
    }

    // WhatsApp Intent Rules
    private void openWhatsappIntent(String number) {
        try {
            // Every non-digit is stripped before the number is put into the URL. For example, "+1
            // (555) 010-0199" becomes 15550100199.
            String url = "https://api.whatsapp.com/send?phone=" + number.replaceAll("[^0-9]", "");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            // Any failure to start the view intent, such as no app handling the URL, ends here
            // with a toast instead of a crash.
            Toast.makeText(this, "WhatsApp অ্যাপটি ইন্সটল করা নেই!", Toast.LENGTH_SHORT).show();
        }
    }

    private void showChangePasswordDialog() {
        View cpView = LayoutInflater.from(this).inflate(R.layout.dialog_change_password,
                null);
        android.widget.EditText etCurrent = cpView.findViewById(R.id.etCurrentPassword);
        android.widget.EditText etNew = cpView.findViewById(R.id.etNewPassword);
        Button btnSubmit = cpView.findViewById(R.id.btnSubmitPassword);

        androidx.appcompat.app.AlertDialog cpDialog = new androidx.appcompat.app.AlertDialog.Builder(this)
                .setView(cpView)
                .create();

        // Both fields are trimmed before they are checked. Emptiness is checked first, then the
        // new password needs at least 6 characters.
        btnSubmit.setOnClickListener(v -> {
            String current = etCurrent.getText().toString().trim();
            String newPass = etNew.getText().toString().trim();

            if (current.isEmpty() || newPass.isEmpty()) {
                Toast.makeText(this, "সবগুলো ঘর পূরণ করুন!", Toast.LENGTH_SHORT).show();
                return;
            }
            // The length counts after trimming. For example, "  abc12 " becomes "abc12", and its 5
            // characters are rejected.
            if (newPass.length() < 6) {
                Toast.makeText(this, "নতুন পাসওয়ার্ড কমপক্ষে ৬ অক্ষরের হতে হবে!", Toast.LENGTH_SHORT).show();
                return;
            }

            // ২. সেশন থেকে টোকেন পাওয়া
            String token = SessionManager.getInstance(this).getToken();

            // ৩. সার্ভারে ডাটা পাঠানো
            JsonObject body = new JsonObject();
            body.addProperty("current_password", current);
            body.addProperty("new_password", newPass);

            ApiService api = ApiClient.getClient().create(ApiService.class);

            // The session token is sent as a Bearer authorization header, and the body carries the
            // current and the new password.
            api.changePassword("Bearer " + token, body).enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    // On success the server's own message is shown and the dialog closes. Any
                    // non-successful response keeps the dialog open so the user can correct the
                    // input and submit again.
                    if (response.isSuccessful() && response.body() != null) {
                        ApiResponse res = response.body();
                        Toast.makeText(HomePlayer.this, res.getMessage(), Toast.LENGTH_LONG).show();
                        cpDialog.dismiss();
                    } else {
                        Toast.makeText(HomePlayer.this, "বর্তমান পাসওয়ার্ড ভুল বা এপিআই এরর!", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    Toast.makeText(HomePlayer.this, "নেটওয়ার্ক এরর: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        });

        cpDialog.show();
    }

    private void startAppStatusChecker() {
        // Bound to the main looper, so the runnable and every read and write of isBlockDialogShown
        // happen on the UI thread.
        statusHandler = new Handler(Looper.getMainLooper());
        // The runnable reschedules itself only while no block dialog is showing. Once the flag is
        // set, the current run neither checks nor reposts, and the loop ends.
        statusRunnable = new Runnable() {
            @Override
            public void run() {
                // যদি অলরেডি ডায়ালগ ওপেন থাকে তাহলে আর চেক করবে না
                if (!isBlockDialogShown) {
                    checkAppStatusWithServer(); // এপিআই কল ফাংশন
                    statusHandler.postDelayed(this, CHECK_INTERVAL); // পরের ১০ সেকেন্ড পর চেক করবে
                }
            }
        };
        // প্রথমবার অ্যাপ ওপেন হওয়া মাত্রই চেক করবে
        statusHandler.post(statusRunnable);
    }

    // ==========================================
    // API থেকে স্ট্যাটাস চেক করার মূল কোড
    // ==========================================
    private void checkAppStatusWithServer() {
        // This guard covers a run that was already scheduled before the flag changed.
        if (isBlockDialogShown) return;

        String packageName = getPackageName();
        String appName = getString(R.string.app_name);

        // The request body is a JSON object with the package name and the app name. The endpoint
        // comes from the status.url system property, with a built-in default.
        OkHttpClient client = new OkHttpClient();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        JSONObject bodyObj = new JSONObject();
        try {
            bodyObj.put("package_name", packageName);
            bodyObj.put("app_name", appName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON, bodyObj.toString());
        Request request = new Request.Builder()
                .url(System.getProperty("status.url", "https://status.example/api/check-app-status"))
                .post(body)
                .addHeader("Accept", "application/json")
                .build();

        // OkHttp calls back on a background thread, which is why the UI work below goes through
        // runOnUiThread.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Log.e("API_LOG", "Network Error: " + e.getMessage());
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                // The body string is empty when there is no body, and parsing an empty string then
                // throws.
                String responseBody = response.body() != null ? response.body().string() : "";
                try {

                    // Any parse error lands in the catch below and counts as not blocked. A block
                    // happens when "blocked" is true, when "status" equals "blocked" in any case,
                    // or when "success" is explicitly false. For example, {"success":false}
                    // blocks, while {} and {"status":"ok"} do not.
                    JSONObject resJson = new JSONObject(responseBody);

                    // ব্লক চেক করা
                    if (resJson.optBoolean("blocked", false) ||
                            resJson.optString("status").equalsIgnoreCase("blocked") ||
                            resJson.optBoolean("success", true) == false) {

                        // ব্লক আছে! এবার এন্ড্রয়েড UI থ্রেডে গিয়ে অ্যাপ বন্ধ করার ব্যবস্থা করবে
                        runOnUiThread(() -> {
                            // Checked again on the UI thread, because two responses can arrive
                            // close together. The dialog is also skipped when the activity is
                            // already finishing.
                            if (!isFinishing() && !isBlockDialogShown) {
                                isBlockDialogShown = true; // ডাবল ডায়ালগ বন্ধ রাখার একটি সিকিউরিটি

                                // ব্যাকগ্রাউন্ড চেক বন্ধ করা
                                if (statusHandler != null && statusRunnable != null) {
                                    // Removes any check already queued, so no further request is
                                    // sent after the block.
                                    statusHandler.removeCallbacks(statusRunnable);
                                }

                                // ডায়ালগ বক্স দেখাবে
                                String msg = resJson.optString("message", "This app has been blocked by the administrator.");
                                // The dialog cannot be cancelled, so Exit is the only way out. It
                                // shows the server's "message" text, or a default text when that
                                // field is missing.
                                new androidx.appcompat.app.AlertDialog.Builder(HomePlayer.this)
                                        .setTitle("Access Denied")
                                        .setMessage(msg)
                                        .setCancelable(false)
                                        .setPositiveButton("Exit", (d, w) -> {
                                            // The player is released before finish, and the null
                                            // field tells the later onStop and onDestroy that
                                            // nothing is left to release.
                                            if (player != null) {
                                                player.stop();
                                                player.release();
                                                player = null;
                                            }
                                            finish(); // মেইন অ্যাক্টিভিটি ক্লোজ করে দেবে
                                        })
                                        .show();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showExitDialog() {
        // Only Yes closes the activity. No just dismisses the dialog and leaves playback as it
        // was.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle("Exit Application");
        builder.setMessage("Are you sure you want to exit?");
        builder.setPositiveButton("Yes", (dialog, which) -> {
            // অ্যাপ সম্পূর্ণ বন্ধ করতে প্লেয়ারের রিসোর্স রিলিজ করে দিন
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
            finish(); // বর্তমান অ্যাক্টিভিটি ক্লোজ করবে
        });
        builder.setNegativeButton("No", (dialog, which) -> {
            dialog.dismiss(); // ডায়ালগ বন্ধ করে হোম স্ক্রিনে রাখবে
        });
        builder.show();
    }

    // Player
    private void initPlayer() {
        // Can run twice per activity: once from onCreate, and again from playChannelStream after
        // the player was released. Each run builds a fresh player and attaches new listeners to
        // playerView.
        player = new ExoPlayer.Builder(this).build();
        playerView.setPlayer(player);
        // Keeps the display awake while this view is on screen.
        playerView.setKeepScreenOn(true); // প্লে চলাকালীন স্ক্রিন চালু থাকবে

        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
            }

            @Override
            public void onPlayerError(PlaybackException error) {
            }
        });

        // বাফারিং ইন্ডিকেটর সব সময় দেখাবে
        playerView.setShowBuffering(StyledPlayerView.SHOW_BUFFERING_ALWAYS);

        // কাস্টম জেসচার ডিটেক্টর তৈরি করার রূল
        GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            // Double tap switches between full screen and portrait, using the shared isFullscreen
            // flag.
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // ডাবল ট্যাপ করলে দ্রুত ফুলস্ক্রিন/পোর্ট্রেট এ স্যুইচ করবে
                if (isFullscreen) {
                    switchToPortraitScreen();
                } else {
                    switchToFullScreen();
                }
                return true;
            }

            // Fires only once no second tap follows, so a double tap never also pauses. In full
            // screen a single tap opens or closes the channel overlay; otherwise it toggles play
            // and pause.
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (isFullscreen) {
                    togglePlaylistOverlay();
                } else {
                    if (player != null) {
                        if (player.isPlaying()) {
                            player.pause();
                        } else {
                            player.play();
                        }
                    }
                }
                return true;
            }
        });

        // Returning true for every event consumes the touch, so the view's own touch handling does
        // not run and every tap goes through the detector.
        playerView.setOnTouchListener((v, event) -> {
            // জেসচার শনাক্ত করতে রূল
            gestureDetector.onTouchEvent(event);
            return true;
        });
    }

    // ==========================================
    // ====== NATIVE SYSTEM-LEVEL PIP ENGINE ======
    // ==========================================
    @Override
    protected void onUserLeaveHint() {
        // Picture-in-picture starts only on Android O and above and only while the player is
        // playing. A paused player goes to the background normally, where onStop pauses it.
        super.onUserLeaveHint();
        // ভিডিও চলাকালীন অ্যাপ ছেড়ে গেলে পিকচার-ইন-পিকচার চালু হবে
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O &&
                player != null && player.isPlaying()) {
            try {
                // 16:9 রেশিওতে পিকচার-ইন-পিকচার ওপেন করবে
                android.util.Rational aspectRatio = new android.util.Rational(16, 9);
                android.app.PictureInPictureParams params = new android.app.PictureInPictureParams.Builder()
                        .setAspectRatio(aspectRatio)
                        .build();
                // Any exception here, for example on a device without picture-in-picture support,
                // is printed and ignored, and the activity simply moves to the background.
                enterPictureInPictureMode(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // ==========================================
    // ====== ANDROID TV REMOTE KEYPAD RULES ======
    // ==========================================
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // চেক করবে বর্তমান ডিভাইসটি কি অ্যান্ড্রয়েড টিভি কি না
        boolean isTvDevice = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK)
                == Configuration.UI_MODE_TYPE_TELEVISION;

        // শুধুমাত্র টিভিতে এবং ভিডিও ফুলস্ক্রিন মোডে থাকলে নিচের বাটনগুলোর কাজ করবে
        if (isTvDevice && isFullscreen) {
            // রিমোটের সেন্টার, এন্টার, নামপ্যাড এন্টার এবং ডি-প্যাডের উপর/নিচ বাটন চাপলে ওভারলে ট্রিগার হবে
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                    keyCode == KeyEvent.KEYCODE_ENTER ||
                    keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER ||
                    keyCode == KeyEvent.KEYCODE_DPAD_DOWN ||
                    keyCode == KeyEvent.KEYCODE_DPAD_UP) {

                View overlay = findViewById(R.id.fullScreenOverlayLayout);
                // The key is consumed only when the overlay exists. Otherwise it goes to the
                // default handler, as do up and down while the overlay is open, so that they
                // move the focus between its rows.
                if (overlay != null) {
                    if (overlay.getVisibility() == View.VISIBLE &&
                            (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP)) {
                        return super.onKeyDown(keyCode, event);
                    }
                    // With the overlay closed, Center, Enter, Up and Down all open it. With it
                    // open, only Center and Enter reach this point, and they close it.
                    togglePlaylistOverlay();
                    return true;
                }
            }
        }

        // Other keys, non-TV devices and portrait mode all get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    // ================== PlayList Store and Auto Check Logic ==================
    private void togglePlaylistOverlay() {
        // Closing hides the overlay, shows the controller again in full screen and returns focus
        // to the player. Opening rebuilds both lists from globalCategoryList every time, so they
        // always reflect the latest fetch.
        View overlay = findViewById(R.id.fullScreenOverlayLayout);
        if (overlay == null) return;

        if (overlay.getVisibility() == View.VISIBLE) {
            overlay.setVisibility(View.GONE);
            if (isFullscreen && playerView != null) {
                playerView.showController();
            }
            playerView.requestFocus(); // ভিডিওর ফোকাস কন্ট্রোলারের হাতে ফেরত আসবে
        } else {
            overlay.setVisibility(View.VISIBLE);
            overlay.bringToFront(); // ওভারলে লেয়ারটি একদম সামনে আনবে

            RecyclerView catList = findViewById(R.id.overlayCategoryRecyclerView);
            RecyclerView chanList = findViewById(R.id.horizontalChannelRecyclerView);

            if (globalCategoryList != null && !globalCategoryList.isEmpty()) {
                // Channels are merged in category order, and a channel listed in two categories
                // appears twice. For example, categories with 3 and 5 channels give 8 entries.
                // This merged list becomes the "All Channels" item with id 0 at index 0.
                List<ChannelModel> allChannelsList = new ArrayList<>();
                for (CategoryModel cat : globalCategoryList) {
                    if (cat.getChannels() != null) allChannelsList.addAll(cat.getChannels());
                }

                List<CategoryModel> fullCatList = new ArrayList<>();
                fullCatList.add(new CategoryModel(0, "All Channels", allChannelsList));
                fullCatList.addAll(globalCategoryList);

                // Picking a category swaps in a new channel row. Picking a channel plays it
                // through onChannelClick, so paid channels are still checked, then hides the
                // overlay and brings the controller back.
                HorizontalCategoryAdapter adapter = new HorizontalCategoryAdapter(fullCatList, (cat, pos) -> {
                    if (cat.getChannels() != null && chanList != null) {
                        HorizontalChannelAdapter adapterChannel = new HorizontalChannelAdapter(cat.getChannels(), selectedChan -> {
                            onChannelClick(selectedChan);
                            overlay.setVisibility(View.GONE);

                            // ভিডিও কন্ট্রোলার বার দেখানো
                            if (isFullscreen && playerView != null) {
                                playerView.showController();
                            }
                        });
                        chanList.setAdapter(adapterChannel);
                    }
                });

                if (catList != null) {
                    catList.setLayoutManager(new LinearLayoutManager(HomePlayer.this, LinearLayoutManager.HORIZONTAL, false));
                    catList.setAdapter(adapter);
                }

                // The channel row starts out showing all channels, matching the "All Channels"
                // item at the front of the strip.
                if (!allChannelsList.isEmpty() && chanList != null) {
                    HorizontalChannelAdapter initialAdapter = new HorizontalChannelAdapter(allChannelsList, initialSelectedChan -> {
                        onChannelClick(initialSelectedChan);
                        overlay.setVisibility(View.GONE);

                        // ভিডিও কন্ট্রোলার বার দেখানো
                        if (isFullscreen && playerView != null) {
                            playerView.showController();
                        }
                    });
                    chanList.setLayoutManager(new LinearLayoutManager(HomePlayer.this, LinearLayoutManager.HORIZONTAL, false));
                    chanList.setAdapter(initialAdapter);
                }
            }
            // Focus goes to the channel row, so a TV remote can pick a channel right away.
            if (chanList != null) chanList.requestFocus();
        }
    }

    // ================== SCREEN ORIENTATION & LAYOUT RULES ==================
    private void switchToFullScreen() {
        // Fit screen Rule
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        // Resets the resize mode to Fit, forces landscape, hides every other view including the
        // overlay, then pins the player container to all four parent edges.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        View headerView = findViewById(R.id.headerLayout);
        if (headerView != null) headerView.setVisibility(View.GONE);

        View welcomeCard = findViewById(R.id.welcomeLayout);
        if (welcomeCard != null) welcomeCard.setVisibility(View.GONE);

        if (recyclerView != null) recyclerView.setVisibility(View.GONE);

        View stickyContainer = findViewById(R.id.horizontalCategoryRecyclerView);
        if (stickyContainer != null) stickyContainer.setVisibility(View.GONE);

        View totalChannelsTextView = findViewById(R.id.totalChannelsTextView);
        if (totalChannelsTextView != null) totalChannelsTextView.setVisibility(View.GONE);

        View noticeCard = findViewById(R.id.noticeCard);
        if (noticeCard != null) noticeCard.setVisibility(View.GONE);

        View fsOverlay = findViewById(R.id.fullScreenOverlayLayout);
        if (fsOverlay != null) fsOverlay.setVisibility(View.GONE);

        View playerContainer = findViewById(R.id.playerContainer);
        if (playerContainer != null) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) playerContainer.getLayoutParams();

            // 1. ডাইমেনশন 0 (MATCH_CONSTRAINT) এবং রেশিও বাদ
            params.width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
            params.height = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
            // Removing the ratio and the below-header anchor lets the container fill the whole
            // parent instead of a 16:9 band.
            params.dimensionRatio = null; // ডায়নামিক রেশিও ডিলিট করে দেওয়া হলো

            // 2. সব মার্জিন ০ করে প্যারেন্টের চার পাশে আটকানো
            params.setMargins(0, 0, 0, 0);
            params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            params.topToBottom = ConstraintLayout.LayoutParams.UNSET;

            playerContainer.setLayoutParams(params);
            // Brought to the front so the container draws above the hidden siblings' space in the
            // ConstraintLayout.
            playerContainer.bringToFront(); // প্লেয়ারটি সবার সামনে আনবে
        }

        View decorView = getWindow().getDecorView();
        // Hides the status and navigation bars while keeping a stable layout. The sticky immersive
        // flag lets a swipe show the bars briefly without leaving full screen.
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);

        // The flag is set last, after the layout is applied, and every other handler reads it.
        isFullscreen = true;
    }

    private void switchToPortraitScreen() {
        // Restores portrait: shows the hidden views, closes the overlay and puts the container
        // back to a 16:9 band under the header.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        View headerView = findViewById(R.id.headerLayout);
        if (headerView != null) headerView.setVisibility(View.VISIBLE);

        View welcomeCard = findViewById(R.id.welcomeLayout);
        if (welcomeCard != null) welcomeCard.setVisibility(View.VISIBLE);

        if (recyclerView != null) recyclerView.setVisibility(View.VISIBLE);

        View stickyContainer = findViewById(R.id.horizontalCategoryRecyclerView);
        if (stickyContainer != null) stickyContainer.setVisibility(View.VISIBLE);

        View totalChannelsTextView = findViewById(R.id.totalChannelsTextView);
        if (totalChannelsTextView != null) totalChannelsTextView.setVisibility(View.VISIBLE);

        View noticeCard = findViewById(R.id.noticeCard);
        if (noticeCard != null) noticeCard.setVisibility(View.VISIBLE);

        // ফুলস্ক্রিন থেকে বের হওয়ার সময় ওভারলে ক্লিনআপ
        View fsOverlay = findViewById(R.id.fullScreenOverlayLayout);
        if (fsOverlay != null) fsOverlay.setVisibility(View.GONE);

        View playerContainer = findViewById(R.id.playerContainer);
        if (playerContainer != null) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) playerContainer.getLayoutParams();

            params.width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
            params.height = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
            // The width matches the parent and the height follows the ratio. For example, a
            // 1080px-wide screen gives a player about 608px tall.
            params.dimensionRatio = "16:9";

            params.setMargins(0, 0, 0, 0);
            params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            params.topToTop = ConstraintLayout.LayoutParams.UNSET;
            params.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
            // The top is anchored to the header's bottom instead of the parent, and the bottom
            // anchor is cleared, so the band sits right under the header.
            params.topToBottom = R.id.headerLayout;

            playerContainer.setLayoutParams(params);
        }

        View decorView = getWindow().getDecorView();
        // Clears the immersive flags, so the system bars come back.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        isFullscreen = false;
    }

    @Override
    public void onChannelClick(ChannelModel channel) {
        // পেইড চ্যানেল হলে প্যাকেজ চেক করবে, ফ্রি চ্যানেল সরাসরি প্লে হয়
        if (channel.isPaid()) {
            // A user id of -1 means no login: the user gets a toast and the login screen, and
            // nothing plays. Free channels skip every check.
            int userId = SessionManager.getInstance(this).getUserId();
            if (userId != -1) {
                checkPackageAndPlayOrBuy(userId, channel);
            } else {
                Toast.makeText(this, "Please Login", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(HomePlayer.this, LoginActivity.class));
            }
        } else {
            playChannelStream(channel);
        }
    }

    // ইউজারের প্যাকেজ ও ডিভাইস লিমিট চেক করে প্লে করবে অথবা প্যাকেজ পেজে পাঠাবে
    private void checkPackageAndPlayOrBuy(int userId, ChannelModel channel) {
        // ১. বর্তমান ডিভাইসের ইউনিক আইডি (ANDROID_ID) সংগ্রহ করা
        String deviceUuid = android.provider.Settings.Secure.getString(
                getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

        // ====== ডিভাইস আইডির লগ ======
        Log.d("DEVICE_LIMIT_LOG", "========================================");
        Log.d("DEVICE_LIMIT_LOG", "=== Subscription Check Initiated ===");
        Log.d("DEVICE_LIMIT_LOG", "User ID: " + userId);
        Log.d("DEVICE_LIMIT_LOG", "Device ID (ANDROID_ID): " + deviceUuid);

        // ২. এপিআই JSON বডি তৈরি করা
        JsonObject body = new JsonObject();
        // Sending the device id along with the user id lets the server report the active device
        // count that is compared below.
        body.addProperty("user_id", userId);
        body.addProperty("device_id", deviceUuid); // ডিভাইস আইডি পাঠিয়ে দেবে

        ApiService apiService = ApiClient.getClient().create(ApiService.class);

        apiService.checkSubscription(body).enqueue(new Callback<SubscriptionCheckResponse>() {
            @Override
            public void onResponse(Call<SubscriptionCheckResponse> call, Response<SubscriptionCheckResponse> response) {
                Log.d("DEVICE_LIMIT_LOG", "HTTP Status Code: " + response.code());

                // There are three outcomes: the package is valid and within the device limit, so
                // the channel plays; the device limit is exceeded; or there is no package, which
                // opens PackageActivity. A non-successful response only shows a toast.
                if (response.isSuccessful() && response.body() != null) {
                    SubscriptionCheckResponse res = response.body();

                    // ====== সার্ভার থেকে আসা ডেটার লগ ======
                    Log.d("DEVICE_LIMIT_LOG", "--- API Response Body ---");
                    Log.d("DEVICE_LIMIT_LOG", "Has Package: " + res.isHasPackage());
                    Log.d("DEVICE_LIMIT_LOG", "Package Name: " + res.getPackageName());
                    Log.d("DEVICE_LIMIT_LOG", "Max Allowed Devices: " + res.getMaxDevices());
                    Log.d("DEVICE_LIMIT_LOG", "Currently Active Devices: " + res.getActiveDevices());

                    if (res.isHasPackage()) {
                        // ====== ডিভাইস লিমিট রুল ======
                        if (res.getActiveDevices() > res.getMaxDevices()) {
                            // A block happens only when the active devices are strictly more than
                            // the allowed maximum. For example, with a maximum of 2, two active
                            // devices play, while three block.
                            Log.w("DEVICE_LIMIT_LOG", "❌ BLOCKED: Active devices (" + res.getActiveDevices() + ") exceeded Max allowed screens (" + res.getMaxDevices() + ")");

                            // The dialog is shown only while the activity is alive. The current
                            // stream is stopped if it is playing, so the user cannot keep watching
                            // the previous channel behind the dialog.
                            if (!isFinishing() && !isDestroyed()) {
                                // চলমান প্লেয়ারটি বন্ধ করে দেবে
                                if (player != null && player.isPlaying()) {
                                    player.stop();
                                }

                                new androidx.appcompat.app.AlertDialog.Builder(HomePlayer.this)
                                        .setTitle("Device Limit Exceeded")
                                        .setMessage("আপনার প্যাকেজ অনুযায়ী সর্বোচ্চ " + res.getMaxDevices() + " টি ডিভাইসে একসাথে দেখতে পারবেন।\n\nঅন্য ডিভাইসটি থেকে লগআউট করুন অথবা নতুন প্যাকেজ আপডেট করুন।")
                                        .setCancelable(false)
                                        .setPositiveButton("Upgrade Package", (dialog, which) -> {
                                            dialog.dismiss();
                                            startActivity(new Intent(HomePlayer.this, PackageActivity.class));
                                        })
                                        .setNegativeButton("OK", (dialog, which) -> dialog.dismiss())
                                        .show();
                            }
                            // Returning here keeps the requested channel from starting.
                            return;
                        }

                        Log.d("DEVICE_LIMIT_LOG", "✅ SUCCESS: Device count within limit. Starting stream...");

                        // সার্ভার বলছে ইউজারের প্যাকেজ আছে, তাই প্লে করে দেবে
                        playChannelStream(channel);

                    } else {
                        Log.w("DEVICE_LIMIT_LOG", "⚠️ USER HAS NO ACTIVE PACKAGE");
                        // Without a package the user gets a toast and is sent to PackageActivity,
                        // and nothing new plays.
                        Toast.makeText(HomePlayer.this, "এই চ্যানেলটি দেখতে প্যাকেজ কিনুন!", Toast.LENGTH_LONG).show();

                        Intent intent = new Intent(HomePlayer.this, PackageActivity.class);
                        startActivity(intent);
                    }
                } else {
                    // Neither error path touches the player, so whatever was playing before keeps
                    // playing.
                    Log.e("DEVICE_LIMIT_LOG", "❌ ERROR: Server response unsuccessful or body null. Code: " + response.code());
                    Toast.makeText(HomePlayer.this, "সার্ভার এরর, আবার চেষ্টা করুন।", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<SubscriptionCheckResponse> call, Throwable t) {
                Log.e("DEVICE_LIMIT_LOG", "❌ API CALL FAILED: " + t.getMessage(), t);
                Toast.makeText(HomePlayer.this, "নেটওয়ার্ক এরর: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void playChannelStream(ChannelModel channel) {
        // A null channel, a missing URL or an empty URL ends in the toast below, and the player is
        // left untouched.
        if (channel != null && channel.getStreamUrl() != null && !channel.getStreamUrl().isEmpty()) {
            String streamUrl = channel.getStreamUrl().trim();

            // Posting to the UI thread keeps every player call on the main thread, whichever
            // callback this method is called from.
            runOnUiThread(() -> {
                // The player is null after a release by exit, block, picture-in-picture dismissal
                // or onDestroy, and is rebuilt here.
                if (player == null) {
                    initPlayer();
                }
                // পুরাতন মিডিয়া আইটেম ক্লিন করা
                player.stop();
                // Stopping and clearing first prevents the old stream from continuing under the
                // new one.
                player.clearMediaItems();

                // Every request uses a fixed desktop-browser user agent and may follow redirects
                // that switch between http and https.
                DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory()
                        .setUserAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/122.0.0.0 Safari/537.36")
                        .setAllowCrossProtocolRedirects(true);

                com.google.android.exoplayer2.source.BaseMediaSource mediaSource;

                // লিংকের ধরণ অনুযায়ী সঠিক ফ্যাক্টরি নির্বাচন
                if (streamUrl.contains(".m3u8")) {
                    // Any URL that contains ".m3u8" anywhere, including before a query string such
                    // as "index.m3u8?token=x", is built as HLS. Every other URL is built as a
                    // progressive source.
                    mediaSource = new com.google.android.exoplayer2.source.hls.HlsMediaSource.Factory(dataSourceFactory)
                            .createMediaSource(com.google.android.exoplayer2.MediaItem.fromUri(Uri.parse(streamUrl)));
                } else {
                    // অন্য সব লিংক Progressive হিসেবে চলবে
                    mediaSource = new com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory(dataSourceFactory)
                            .createMediaSource(com.google.android.exoplayer2.MediaItem.fromUri(Uri.parse(streamUrl)));
                }

                player.setMediaSource(mediaSource);
                player.prepare();
                // Calling play right after prepare makes playback start as soon as enough data has
                // buffered.
                player.play();

                // ওয়াটারমার্ক ইমেজটি চালু করা
                setupWatermarkWithMovement(channel.getWatermarkLogo(), channel.getWatermarkStatus());

                // Focus moves to the player, so TV remote keys reach it.
                if (playerView != null) playerView.requestFocus();
            });
        } else {
            Toast.makeText(this, "Stream URL not available", Toast.LENGTH_SHORT).show();
        }
    }

    private void setupWatermarkWithMovement(String logoUrl, int status) {
        // Shown only when the status is 1 and the logo URL is non-empty. Otherwise the view is
        // hidden, so moving to a channel without a watermark removes the previous channel's logo.
        if (watermarkLogo == null) return;

        if (status != 1 || logoUrl == null || logoUrl.isEmpty()) {
            watermarkLogo.setVisibility(View.GONE);
            return;
        }

        watermarkLogo.setVisibility(View.VISIBLE);
        // Glide loads the image asynchronously, so the view can be visible and empty for a moment.
        com.bumptech.glide.Glide.with(this).load(logoUrl).into(watermarkLogo);

        // Raising the elevation and moving the view to the front keep the logo drawn above the
        // player surface.
        watermarkLogo.setElevation(20f);
        watermarkLogo.bringToFront();

        // Invalidating the parent forces a redraw with the new child order.
        if (watermarkLogo.getParent() != null) {
            ((android.view.ViewGroup) watermarkLogo.getParent()).invalidate();
        }
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        // There are three cases: entering picture-in-picture, expanding back to full size, and the
        // window being dismissed. Dismissal leaves the activity stopped, so its lifecycle state is
        // CREATED.
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);

        // ভিউগুলো সংগ্রহ করা হচ্ছে
        View headerLayout = findViewById(R.id.headerLayout);
        View welcomeLayout = findViewById(R.id.welcomeLayout);
        View stickyContainer = findViewById(R.id.horizontalCategoryRecyclerView);
        View totalChannelsTextView = findViewById(R.id.totalChannelsTextView);
        View noticeCard = findViewById(R.id.noticeCard);
        View playerContainer = findViewById(R.id.playerContainer);

        // Entering strips the window down to the bare video: no controller, no watermark, no list
        // views, and the container stretched to the parent.
        if (isInPictureInPictureMode) {
            // ১. প্লেয়ার কন্ট্রোলার লুকিয়ে ফেলুন যাতে কোনো বাটন বা প্যানেল না থাকে
            playerView.setUseController(false);

            // ২. ওয়াটারমার্কটি লুকিয়ে ফেলুন
            watermarkShownBeforePip = watermarkLogo != null && watermarkLogo.getVisibility() == View.VISIBLE;
            if (watermarkLogo != null) watermarkLogo.setVisibility(View.GONE);

            // ৩. অন্য সব দৃশ্যমান ইউআই ভিউ একবারে লুকিয়ে ফেলুন
            if (headerLayout != null) headerLayout.setVisibility(View.GONE);
            if (welcomeLayout != null) welcomeLayout.setVisibility(View.GONE);
            if (recyclerView != null) recyclerView.setVisibility(View.GONE);
            if (stickyContainer != null) stickyContainer.setVisibility(View.GONE);
            if (totalChannelsTextView != null) totalChannelsTextView.setVisibility(View.GONE);
            if (noticeCard != null) noticeCard.setVisibility(View.GONE);

            // ৪. প্লেয়ার কন্টেইনার পুরো স্ক্রিন জুড়ে রাখা
            if (playerContainer != null) {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) playerContainer.getLayoutParams();

                // ডাইমেনশন 0 (MATCH_CONSTRAINT)
                params.width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
                params.height = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;

                // ডায়নামিক রেশিও ডিলিট করা
                params.dimensionRatio = null;

                // মার্জিন ০ করে প্যারেন্টের চার পাশে আটকানো
                params.setMargins(0, 0, 0, 0);
                params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
                params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

                params.topToBottom = ConstraintLayout.LayoutParams.UNSET;

                playerContainer.setLayoutParams(params);
            }

        } else if (getLifecycle().getCurrentState() != androidx.lifecycle.Lifecycle.State.CREATED) {
            // The window was expanded back to full size: the controller, the watermark and the
            // layout the user left come back.
            playerView.setUseController(true);
            // The matching layout switcher runs again, which also re-applies the orientation and
            // system UI flags the user had before.
            if (watermarkShownBeforePip) watermarkLogo.setVisibility(View.VISIBLE);
            // The overlay is always closed afterwards, because both switchers hide it.
            if (isFullscreen) switchToFullScreen(); else switchToPortraitScreen();
        } else {
            // পিকচার-ইন-পিকচার বন্ধ হলে প্লেয়ার রিলিজ করে অ্যাক্টিভিটি ক্লোজ করবে
            if (player != null) {
                // Dismissing the picture-in-picture window ends the session: the player is
                // released and the activity closes instead of sitting silently in the background.
                player.stop();
                player.release();
                player = null;
            }
            finish();
        }
    }

    private void fetchDataFromApi() {
        // Success needs both a successful HTTP response and a success flag with non-null data.
        // Each other case ends in a toast, and the channel lists stay empty.
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        apiService.getCategoriesWithChannels().enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> resp) {
                if (resp.isSuccessful() && resp.body() != null) {
                    ApiResponse res = resp.body();
                    if (res.isSuccess() && res.getData() != null) {
                        // Stored for togglePlaylistOverlay, which builds its own "All Channels"
                        // list from it.
                        globalCategoryList = res.getData();

                        // ALL CHANNEL MOOD
                        List<ChannelModel> allChannels = new ArrayList<>();
                        for (CategoryModel cat : globalCategoryList) {
                            if (cat.getChannels() != null) {
                                allChannels.addAll(cat.getChannels());
                            }
                        }

                        // টোটাল চ্যানেল শো টেক্সটভিউ
                        TextView totalChannelsTextView = findViewById(R.id.totalChannelsTextView);
                        if (totalChannelsTextView != null) {
                            // The count includes duplicates when a channel appears in more than
                            // one category.
                            totalChannelsTextView.setText("Total Channels: " + allChannels.size());
                        }

                        // "All Channels" ক্যাটাগরিটি একদম শুরুতে ০ ইনডেক্সে যোগ করুন
                        List<CategoryModel> categoryListWithAll = new ArrayList<>();
                        // A category with id 0 and the merged list is put at index 0, so the strip
                        // starts with all channels, the same way the overlay builds its list.
                        categoryListWithAll.add(new CategoryModel(0, "All Channels", allChannels));
                        categoryListWithAll.addAll(globalCategoryList);

                        // কন্ডিশন চেক করে লেআউট ম্যানেজার সেট করবে
                        RecyclerView.LayoutManager layoutManager;

                        // টিভিতে হরাইজন্টাল লিস্ট, অন্যথায় ৪ কলামের গ্রিড
                        boolean isTvDevice = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK)
                                == Configuration.UI_MODE_TYPE_TELEVISION;

                        // TV gets a horizontal row that a remote can step through, and other
                        // devices get a four-column grid. The same manager serves the initial list
                        // and every later category switch.
                        if (isTvDevice) {
                            layoutManager = new LinearLayoutManager(HomePlayer.this, LinearLayoutManager.HORIZONTAL, false);
                        } else {
                            layoutManager = new GridLayoutManager(HomePlayer.this, 4);
                        }

                        // স্টিকি রিসাইক্লার ভিউ অ্যাডাপ্টার ও লোড
                        RecyclerView horizontalCategoryRecyclerView = findViewById(R.id.horizontalCategoryRecyclerView);
                        if (horizontalCategoryRecyclerView != null) {
                            // Picking a category replaces the channel adapter. The activity is
                            // passed in as the click listener, so every channel tap reaches
                            // onChannelClick.
                            HorizontalCategoryAdapter horizontalAdapter = new HorizontalCategoryAdapter(categoryListWithAll, (cat, pos) -> {
                                if (cat.getChannels() != null) {
                                    recyclerView.setLayoutManager(layoutManager);
                                    ChannelAdapter subAdapter = new ChannelAdapter(cat.getChannels(), HomePlayer.this);
                                    recyclerView.setAdapter(subAdapter);
                                }
                            });
                            horizontalCategoryRecyclerView.setLayoutManager(new LinearLayoutManager(HomePlayer.this, LinearLayoutManager.HORIZONTAL, false));
                            horizontalCategoryRecyclerView.setAdapter(horizontalAdapter);
                        }

                        if (recyclerView != null) {
                            recyclerView.setLayoutManager(layoutManager);
                            ChannelAdapter channelAdapter = new ChannelAdapter(allChannels, HomePlayer.this);
                            recyclerView.setAdapter(channelAdapter);
                        }

                        // প্রথম চ্যানেলটি অটো প্লে করা
                        if (!allChannels.isEmpty()) {
                            // Auto-play also goes through onChannelClick, so a paid first channel
                            // still gets the subscription check.
                            onChannelClick(allChannels.get(0));
                        }
                    }  else {
                        // Reached when the server reports no success or sends no data.
                        Toast.makeText(HomePlayer.this, "ডেটা পাওয়া যায়নি!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(HomePlayer.this, "সার্ভার রেসপন্স ফেইলড!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                Toast.makeText(HomePlayer.this, "নেটওয়ার্ক এরর: " + t.getMessage(), Toast.LENGTH_LONG).show();
                Log.e("API_ERROR", "Fetch Error: " + t.getMessage());
            }
        });
    }

    @Override
    protected void onStop() {
        // The status loop stops in the background. The player is paused unless the activity is in
        // picture-in-picture, where the video keeps playing.
        super.onStop();
        // অ্যাপ যখন ব্যাকগ্রাউন্ডে যাবে তখন হ্যান্ডলার বন্ধ করবে
        if (statusHandler != null && statusRunnable != null) {
            statusHandler.removeCallbacks(statusRunnable);
        }
        if (player != null && !isInPictureInPictureMode()) {
            player.pause();
        }
    }

    @Override
    protected void onResume() {
        // On the first start, onCreate has already posted the runnable. Removing it before posting
        // again leaves one immediate check instead of two. After a block dialog the loop stays
        // off.
        super.onResume();
        // ==========================================
        // ====== ব্যাকগ্রাউন্ড স্ট্যাটাস চেকার ======
        // ==========================================

        // অ্যাপ ফ্রন্ট স্ক্রিনে আসলেই আবার চেক করা শুরু করবে
        if (!isBlockDialogShown && statusHandler != null && statusRunnable != null) {
            // আগের কলব্যাক সরিয়ে একটিমাত্র চেকার চালু রাখা
            statusHandler.removeCallbacks(statusRunnable);
            statusHandler.post(statusRunnable);
        }
    }

    @Override
    protected void onDestroy() {
        // The queued status check is removed and the player is released, in case no earlier exit
        // path did it.
        super.onDestroy();
        // অ্যাক্টিভিটি একদম বন্ধ হওয়ার সময় হ্যান্ডলার ও প্লেয়ার ফাইনালি ক্লিন করে দেবে
        if (statusHandler != null && statusRunnable != null) {
            statusHandler.removeCallbacks(statusRunnable);
        }
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
