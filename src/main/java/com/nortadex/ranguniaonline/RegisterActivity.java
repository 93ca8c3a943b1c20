/*
 * Collects name, phone, email and password, checks them on the device, then posts them as one JSON
 * object through ApiClient and ApiService to register the user. The register button is disabled
 * with a waiting label while the request is pending, and both callback paths restore it. A
 * successful reply whose success flag is true closes this screen. Any other reply, and any network
 * failure, shows a toast and leaves the form filled in for a retry.
 */
package com.nortadex.ranguniaonline;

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

public class RegisterActivity extends AppCompatActivity {

    private EditText etName, etPhone, etEmail, etPassword;
    private Button btnRegister;
    private TextView tvGoToLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        etName = findViewById(R.id.etRegName);
        etPhone = findViewById(R.id.etRegPhone);
        etEmail = findViewById(R.id.etRegEmail);
        etPassword = findViewById(R.id.etRegPassword);
        btnRegister = findViewById(R.id.btnRegister);
        tvGoToLogin = findViewById(R.id.tvGoToLogin);

        // লগইন স্ক্রিনে ফেরত যাওয়া
        tvGoToLogin.setOnClickListener(v -> finish());

        // Fields are checked in order (name, phone, email, password), and the first failure
        // returns early. Only one error shows at a time, with focus on that field.
        btnRegister.setOnClickListener(v -> {
            String name = etName.getText().toString().trim();
            String phone = etPhone.getText().toString().trim();
            String email = etEmail.getText().toString().trim();
            String password = etPassword.getText().toString().trim();

            if (TextUtils.isEmpty(name)) {
                etName.setError("নাম লিখুন"); etName.requestFocus(); return;
            }
            if (TextUtils.isEmpty(phone)) {
                etPhone.setError("ফোন নম্বর লিখুন"); etPhone.requestFocus(); return;
            }
            if (TextUtils.isEmpty(email)) {
                etEmail.setError("ইমেইল লিখুন"); etEmail.requestFocus(); return;
            }
            // The password is trimmed before the length check, so "  abc12  " counts as 5
            // characters and is rejected. The trimmed value is also what gets sent.
            if (TextUtils.isEmpty(password) || password.length() < 6) {
                etPassword.setError("অন্তত ৬ অক্ষরের পাসওয়ার্ড দিন"); etPassword.requestFocus(); return;
            }

            registerUserWithServer(name, phone, email, password);
        });
    }

    private void registerUserWithServer(String name, String phone, String email, String password) {
        // Disabling the button stops a second tap from enqueuing a duplicate registration while
        // this one is in flight.
        btnRegister.setText("অপেক্ষা করুন...");
        btnRegister.setEnabled(false);

        // These keys are the request body as sent. The phone goes under "phone_number", not
        // "phone".
        JsonObject regData = new JsonObject();
        regData.addProperty("name", name);
        regData.addProperty("phone_number", phone);
        regData.addProperty("email", email);
        regData.addProperty("password", password);

        ApiClient.getClient().create(ApiService.class).registerUser(regData).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                btnRegister.setText("রেজিস্টার করুন");
                btnRegister.setEnabled(true);

                // A 2xx reply with a body but success false shows the server's own message. A
                // non-2xx reply or an empty body shows the generic failure text.
                if (response.isSuccessful() && response.body() != null) {
                    LoginResponse res = response.body();
                    if (res.isSuccess()) {
                        Toast.makeText(RegisterActivity.this, "রেজিস্ট্রেশন সফল হয়েছে!", Toast.LENGTH_SHORT).show();
                        finish(); // রেজিস্ট্রেশন সফল হলে লগইন পেইজে ফেরত যাবে
                    } else {
                        Toast.makeText(RegisterActivity.this, res.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(RegisterActivity.this, "রেজিস্ট্রেশন ব্যর্থ হয়েছে! ইমেইল বা ফোন নম্বর ইতিমধ্যে ব্যবহৃত হতে পারে।", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                // The button is reset exactly as in onResponse so the user can submit again after
                // a network failure.
                btnRegister.setText("রেজিস্টার করুন");
                btnRegister.setEnabled(true);
                Toast.makeText(RegisterActivity.this, "Network Error: " + t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
}
