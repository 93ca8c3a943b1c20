package com.nortadex.ranguniaonline;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomePlayerTest {
    @Before
    public void setUp() { Backend.start(); }

    @Test
    public void homeScreenShowsServerCategoriesAndPlaysFirstChannel() {
        HomePlayer home = Robolectric.buildActivity(HomePlayer.class).setup().get();
        TextView total = home.findViewById(R.id.totalChannelsTextView);
        Backend.await("channels", () -> total.getText().length() > 0);
        assertEquals("Total Channels: 8", total.getText().toString());
        RecyclerView strip = home.findViewById(R.id.horizontalCategoryRecyclerView);
        assertEquals(4, strip.getAdapter().getItemCount());
        Backend.await("stream GET", () -> Backend.server.requests().contains("GET /streams/news.m3u8"));
    }
}
