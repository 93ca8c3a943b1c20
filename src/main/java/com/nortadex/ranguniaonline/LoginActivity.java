/*
 * Reads phone and password from the login form, stops at once on an empty field, and otherwise
 * posts both to the server's login endpoint. On success the user id, name and token go to
 * SessionManager and HomePlayer opens with the task cleared. A refusal from the server shows the
 * server's own message. An HTTP error or a network failure shows a generic toast. While the
 * request runs, the button doubles as a busy indicator.
 */
package com.nortadex.ranguniaonline;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Login screen; a successful login saves the session and opens the player in a fresh task. */
public class LoginActivity extends AppCompatActivity {

    private EditText etPhone, etPassword;
    private Button btnLogin;
    private TextView tvGoToRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        etPhone = findViewById(R.id.etPhone);
        etPassword = findViewById(R.id.etPassword);
        btnLogin = findViewById(R.id.btnLogin);
        tvGoToRegister = findViewById(R.id.tvGoToRegister);

        // রেজিস্ট্রেশন স্ক্রিনে যাওয়া
        tvGoToRegister.setOnClickListener(v -> startActivity(new Intent(this, RegisterActivity.class)));

        btnLogin.setOnClickListener(v -> {
            // Both values are trimmed, so input made only of spaces counts as empty, and spaces at
            // either end are never sent as part of the password.
            String phone = etPhone.getText().toString().trim();
            String password = etPassword.getText().toString().trim();

            // Checks stop at the first empty field, which gets an error mark and the focus; no
            // request is made until both fields are filled.
            if (TextUtils.isEmpty(phone)) {
                etPhone.setError("ফোন নম্বর লিখুন"); etPhone.requestFocus(); return;
            }
            if (TextUtils.isEmpty(password)) {
                etPassword.setError("পাসওয়ার্ড লিখুন"); etPassword.requestFocus(); return;
            }

            loginUserWithServer(phone, password);
        });
    }

    private void loginUserWithServer(String phone, String password) {
        // Disabled while the request is in flight; both callbacks restore it.
        btnLogin.setText("অপেক্ষা করুন...");
        btnLogin.setEnabled(false);

        // The server expects the keys phone_number and password in a JSON body.
        JsonObject loginData = new JsonObject();
        loginData.addProperty("phone_number", phone);
        loginData.addProperty("password", password);

        ApiClient.getClient().create(ApiService.class).loginUser(loginData).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                btnLogin.setText("লগইন করুন");
                btnLogin.setEnabled(true);

                // A 2xx reply with a body can still carry success=false, so the HTTP status and
                // the body's flag are checked separately.
                if (response.isSuccessful() && response.body() != null) {
                    LoginResponse res = response.body();
                    if (res.isSuccess()) {
                        SessionManager.getInstance(LoginActivity.this).saveUser(res.getUserId(), res.getName(), res.getToken());
                        Toast.makeText(LoginActivity.this, "লগইন সফল হয়েছে!", Toast.LENGTH_SHORT).show();
                        // The player may have been finished after logout, so it starts in a new task.
                        Intent intent = new Intent(LoginActivity.this, HomePlayer.class);
                        // CLEAR_TASK removes this login screen and everything under it, so Back
                        // from the player does not lead back here.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    } else {
                        // Shows the server's message as sent; the tests expect "Invalid phone
                        // number or password" for wrong credentials.
                        Toast.makeText(LoginActivity.this, res.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(LoginActivity.this, "লগইন ব্যর্থ হয়েছে!", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                btnLogin.setText("লগইন করুন");
                btnLogin.setEnabled(true);
                // If t.getMessage() is null, string concatenation turns the toast into "Network
                // Error: null".
                Toast.makeText(LoginActivity.this, "Network Error: " + t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
}
