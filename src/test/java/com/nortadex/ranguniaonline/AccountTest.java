/*
 * Robolectric tests that drive the account screens end to end against the server that Backend
 * starts. They cover registration, login, changing the password from the profile dialog and
 * logout. They also cover empty input, server refusals and an unreachable server. Each helper
 * builds a real activity, types into its fields, clicks, and then runs the main looper until the
 * reply is handled, so the assertions see the state after the callback. SessionManager is read
 * directly to check what login and logout stored.
 */
package com.nortadex.ranguniaonline;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.function.IntFunction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private final SessionManager session = SessionManager.getInstance(RuntimeEnvironment.getApplication());

    /**
     * Backend.start sets api.base.url again before every test, so a test that points the client at
     * an unreachable port does not affect the next test. It also waits for calls left over from
     * earlier tests.
     */
    @Before
    public void setUp() { Backend.start(); }

    @Test
    public void newUserRegistersLogsInChangesPasswordAndLogsOut() {
        // The phone number comes from the clock, so each run registers an unused phone and email;
        // a remainder of 12345678 gives 01612345678.
        String phone = "016" + System.nanoTime() % 100000000;
        RegisterActivity reg = register("Rana", phone, phone + "@t.io");
        // Registration counts as done once the screen is finishing; the success toast is checked
        // after that.
        Backend.await("register", reg::isFinishing);
        toast("রেজিস্ট্রেশন সফল হয়েছে!");

        LoginActivity login = login(phone, "secret1");
        // Login starts HomePlayer, and the session now holds a real user id and the name given at
        // registration.
        assertEquals(HomePlayer.class.getName(), Backend.started(login).getComponent().getClassName());
        assertNotEquals(-1, session.getUserId());
        assertEquals("Rana", session.getUserName());

        HomePlayer home = home();
        Dialog profile = profile(home);
        assertEquals("Rana", text(profile, R.id.dialogUserName));
        // The package line is filled by a separate reply after the dialog opens, so the test waits
        // for it; a new user has no package.
        Backend.await("package", () -> text(profile, R.id.dialogPackageValidity).equals("No Active Package"));
        submit(passwordDialog(profile), "secret1", "secret2");
        toast("Password changed successfully");

        // A fresh profile dialog is opened for logout, and then the confirmation dialog's positive
        // button is clicked.
        profile(home).findViewById(R.id.dialogBtnLogout).performClick();
        Backend.click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        // Logout finishes asynchronously; a user id of -1 shows the session was cleared, and the
        // next screen is LoginActivity with CLEAR_TASK set.
        Backend.await("logout", () -> session.getUserId() == -1);
        Intent toLogin = Backend.started(home);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertTrue((toLogin.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(home.isFinishing());

        // After the change the old password is refused and the new one leads to a started
        // activity.
        login(phone, "secret1");
        toast("Invalid phone number or password");
        Backend.started(login(phone, "secret2"));
    }

    @Test
    public void invalidInputAndServerRejectionsAreReported() {
        // Counts register posts before and after, to prove the form with an empty name never
        // reaches the server while the duplicate does: one post in total for the two attempts.
        long sent = registerPosts();
        RegisterActivity reg = register("", "01611111111", "x@t.io");
        assertNotNull(((EditText) reg.findViewById(R.id.etRegName)).getError());
        // This phone belongs to an account the server already has (it logs in later with
        // demo1234), so registration is refused.
        register("Dup", "01700000001", System.nanoTime() + "@t.io");
        toast("Phone number or email is already registered");
        assertEquals(sent + 1, registerPosts());

        LoginActivity noPw = login("01700000001", "");
        assertNotNull(((EditText) noPw.findViewById(R.id.etPassword)).getError());

        Backend.started(login("01700000001", "demo1234"));
        HomePlayer home = home();
        Dialog cp = passwordDialog(profile(home));
        // The padded new password is rejected as too short before any request; once its spaces are
        // trimmed, "abc12" has only five characters.
        submit(cp, "demo1234", "  abc12  ");
        toast("নতুন পাসওয়ার্ড কমপক্ষে ৬ অক্ষরের হতে হবে!");
        submit(cp, "wrong1", "newpass1");
        toast("বর্তমান পাসওয়ার্ড ভুল বা এপিআই এরর!");
        // A failed change keeps the password dialog open for another try.
        assertTrue(cp.isShowing());
    }

    @Test
    public void profileShowsGuestAndNetworkFailure() {
        HomePlayer home = home();
        Dialog guest = profile(home);
        assertEquals("Guest User", text(guest, R.id.dialogUserName));
        assertEquals("Please Login", text(guest, R.id.dialogPackageValidity));

        session.saveUser(1, "Demo User", "t");
        // Port 1 on localhost is expected to refuse connections, so the package request fails and
        // the dialog shows the failure text.
        System.setProperty("api.base.url", "http://localhost:1/api/");
        Dialog down = profile(home);
        Backend.await("failure", () -> text(down, R.id.dialogPackageValidity).equals("Failed to load package info"));
    }

    @Test
    public void whatsappOpensServerNumberOrFallback() {
        HomePlayer home = home();
        profile(home).findViewById(R.id.dialogBtnWhatsapp).performClick();
        // The first click uses the number the server returns; with the server unreachable, the
        // second click falls back to a number built into the app.
        Intent i = Backend.started(home);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://api.whatsapp.com/send?phone=8801711000000", i.getDataString());

        System.setProperty("api.base.url", "http://localhost:1/api/");
        profile(home).findViewById(R.id.dialogBtnWhatsapp).performClick();
        assertEquals("https://api.whatsapp.com/send?phone=8801700000000", Backend.started(home).getDataString());
    }

    /**
     * Returns once the register button is enabled again, which is taken as the sign that the reply
     * has been handled.
     */
    private static RegisterActivity register(String name, String phone, String email) {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(a::findViewById, R.id.etRegName, name, R.id.etRegPhone, phone);
        type(a::findViewById, R.id.etRegEmail, email, R.id.etRegPassword, "secret1");
        a.findViewById(R.id.btnRegister).performClick();
        Backend.await("register reply", a.findViewById(R.id.btnRegister)::isEnabled);
        return a;
    }

    private static LoginActivity login(String phone, String pw) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a::findViewById, R.id.etPhone, phone, R.id.etPassword, pw);
        a.findViewById(R.id.btnLogin).performClick();
        // LoginActivity enables the button again in both reply callbacks, so the caller sees the
        // state after any reply.
        Backend.await("login reply", a.findViewById(R.id.btnLogin)::isEnabled);
        return a;
    }

    private static HomePlayer home() { return Robolectric.buildActivity(HomePlayer.class).setup().get(); }

    /**
     * Waits rather than asserting at once, because toasts from network replies only appear on a
     * later looper run.
     */
    private static void toast(String text) { Backend.await(text, () -> text.equals(ShadowToast.getTextOfLatestToast())); }

    private static Dialog profile(HomePlayer home) {
        home.findViewById(R.id.ivAccount).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static Dialog passwordDialog(Dialog profile) {
        profile.findViewById(R.id.dialogBtnChangePassword).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static void submit(Dialog cp, String current, String next) {
        type(cp::findViewById, R.id.etCurrentPassword, current, R.id.etNewPassword, next);
        cp.findViewById(R.id.btnSubmitPassword).performClick();
    }

    /**
     * Takes the lookup as a function, so the same helper fills fields in activities and in
     * dialogs.
     */
    private static void type(IntFunction<View> find, int id1, String s1, int id2, String s2) {
        ((EditText) find.apply(id1)).setText(s1);
        ((EditText) find.apply(id2)).setText(s2);
    }

    private static String text(Dialog d, int id) { return ((TextView) d.findViewById(id)).getText().toString(); }

    private static long registerPosts() {
        // Counts POST /api/register entries in the server's request log; tests compare the count
        // before and after an action.
        return Backend.server.requests().stream().filter("POST /api/register"::equals).count();
    }
}
