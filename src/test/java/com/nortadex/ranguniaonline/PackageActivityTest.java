/*
 * Robolectric test of PackageActivity's package list and Buy button, run against the backend
 * started in setUp. It checks the toast for three cases in order: a logged-in user whose payment
 * is declined, a logged-out user, and a newly created user whose payment is accepted. All steps
 * share one activity, one session and the first list row, so each case depends on the session
 * state the step before it left.
 */
package com.nortadex.ranguniaonline;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PackageActivityTest {
    @Before
    public void setUp() { Backend.start(); }

    @Test
    public void listsPackagesAndBuyShowsServerAnswer() throws Exception {
        SessionManager session = SessionManager.getInstance(RuntimeEnvironment.getApplication());
        session.saveUser(1, "Demo User", "t");
        PackageActivity a = Robolectric.buildActivity(PackageActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.recyclerViewPackages);
        // The count is read only after the wait has seen an adapter. Expecting three rows with
        // "Basic" first ties this test to the package data being served.
        Backend.await("packages", () -> rv.getAdapter() != null);
        assertEquals(3, rv.getAdapter().getItemCount());
        View first = Backend.item(rv, 0);
        assertEquals("Basic", ((TextView) first.findViewById(R.id.tvPackageName)).getText().toString());

        first.findViewById(R.id.btnBuy).performClick();
        Backend.await("unpaid", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Payment not completed"));
        // A declined payment must leave the screen open; only the accepted purchase below finishes
        // it.
        assertFalse(a.isFinishing());

        session.logoutUser();
        first.findViewById(R.id.btnBuy).performClick();
        Backend.await("guest", () -> "User not found; please log in first".equals(ShadowToast.getTextOfLatestToast()));

        LoginResponse user = Backend.newUser("01811000002");
        session.saveUser(user.getUserId(), user.getName(), user.getToken());
        // Billing that accepts every charge is set only for this step. The finally block restores
        // UNPAID, which declines every charge, even if an assertion fails.
        Backend.server.setBilling((userId, pkg) -> true);
        try {
            first.findViewById(R.id.btnBuy).performClick();
            Backend.await("bought", a::isFinishing);
            assertEquals("Package Basic activated", ShadowToast.getTextOfLatestToast());
        } finally {
            Backend.server.setBilling(com.nortadex.ranguniaonline.stub.StubServer.UNPAID);
        }
    }
}
