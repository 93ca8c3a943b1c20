/*
 * The start: no device is here, so Robolectric stands in for one. Starts the stub server, launches
 * the manifest's launcher HomePlayer and prints what its home screen shows.
 * Options (system properties): stub.update=<version code>, stub.blocked=true.
 */
package com.nortadex.ranguniaonline.stub;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nortadex.ranguniaonline.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeStart {
    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(0);
        server.setBlocked(Boolean.getBoolean("stub.blocked"));
        server.update().addProperty("version_code", Integer.getInteger("stub.update", 13));
        System.setProperty("api.base.url", server.apiUrl());
        System.setProperty("status.url", server.statusUrl());

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.nortadex.ranguniaonline");
        String launcher = org.robolectric.RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(launch, 0).activityInfo.name;
        Activity home = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class))
                .setup().get();
        for (int i = 0; i < 150; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("== " + launcher + " ==");
        System.out.println(((TextView) home.findViewById(R.id.totalChannelsTextView)).getText());
        System.out.println("Categories: " + texts(home.findViewById(R.id.horizontalCategoryRecyclerView)));
        System.out.println("Channels: " + texts(home.findViewById(R.id.categoryRecyclerView)));
        com.google.android.exoplayer2.Player player =
                ((com.google.android.exoplayer2.ui.StyledPlayerView) home.findViewById(R.id.playerView)).getPlayer();
        System.out.println("Playing: " + player.getCurrentMediaItem().localConfiguration.uri);
        System.out.println("Server requests: " + server.requests());
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            View content = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            System.out.println("Dialog: " + texts(content));
        }
        server.stop();
    }

    private static String texts(View view) {
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            list.measure(0, 0);
            list.layout(0, 0, 4000, 4000);
        }
        if (view instanceof TextView) return ((TextView) view).getText() + " | ";
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
