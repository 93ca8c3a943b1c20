/*
 * Fetches the package list once on creation and shows it as a vertical list. Each row's buy button
 * posts the logged-in user id and that package's id to buy-package. Both requests run
 * asynchronously through Retrofit and report back by toast. A buy the server marks as successful
 * closes the screen. A refused buy, an HTTP error or a network failure leaves the screen open for
 * another try.
 */
package com.nortadex.ranguniaonline;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Lists the subscription packages; buying one finishes the screen. */
public class PackageActivity extends AppCompatActivity {

    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package);

        recyclerView = findViewById(R.id.recyclerViewPackages);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Until the reply arrives the list has no adapter and stays empty; a failed fetch leaves
        // it that way, with no retry.
        fetchPackages();
    }

    private void fetchPackages() {
        ApiClient.getClient().create(ApiService.class).getPackages().enqueue(new Callback<List<PackageModel>>() {
            @Override
            public void onResponse(Call<List<PackageModel>> call, Response<List<PackageModel>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // The adapter is created only here, with the reply's list and a method
                    // reference, so a row's buy button calls buyPackage on this activity.
                    recyclerView.setAdapter(new PackageAdapter(response.body(), PackageActivity.this::buyPackage));
                } else {
                    Toast.makeText(PackageActivity.this, "প্যাকেজ লোড করা যায়নি!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<List<PackageModel>> call, Throwable t) {
                Toast.makeText(PackageActivity.this, "Network Error: " + t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void buyPackage(PackageModel pkg) {
        JsonObject body = new JsonObject();
        // With nobody logged in, getUserId yields -1, and that value is posted unchanged.
        body.addProperty("user_id", SessionManager.getInstance(this).getUserId());
        body.addProperty("package_id", pkg.getId());

        ApiClient.getClient().create(ApiService.class).buyPackage(body).enqueue(new Callback<SubscriptionResponse>() {
            @Override
            public void onResponse(Call<SubscriptionResponse> call, Response<SubscriptionResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    SubscriptionResponse res = response.body();
                    // The server's message is shown for both outcomes, but only success=true
                    // closes the screen, so after a refusal the user can pick again.
                    Toast.makeText(PackageActivity.this, res.getMessage(), Toast.LENGTH_LONG).show();
                    if (res.isSuccess()) {
                        finish();
                    }
                } else {
                    Toast.makeText(PackageActivity.this, "কিছু ভুল হয়েছে, আবার চেষ্টা করুন!", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<SubscriptionResponse> call, Throwable t) {
                Toast.makeText(PackageActivity.this, "Network Error: " + t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Private callback between the row adapter and the activity, carrying the chosen package.
     */
    private interface OnBuyClickListener {
        void onBuy(PackageModel pkg);
    }

    /**
     * Static, so it holds no reference to the activity and reaches it only through the listener it
     * is given.
     */
    private static class PackageAdapter extends RecyclerView.Adapter<PackageAdapter.ViewHolder> {
        private final List<PackageModel> packages;
        private final OnBuyClickListener listener;

        PackageAdapter(List<PackageModel> packages, OnBuyClickListener listener) {
            this.packages = packages;
            this.listener = listener;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_package, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            PackageModel pkg = packages.get(position);
            holder.tvPackageName.setText(pkg.getName());
            // Price is a double, so concatenation prints it in Java's double form; a price of 250
            // shows as "৳ 250.0".
            holder.tvPrice.setText("৳ " + pkg.getPrice());
            holder.tvDuration.setText(pkg.getDurationDays() + " Days");
            // The description view shows the device limit; max_devices 2 gives "Devices: 2".
            holder.tvDescription.setText("Devices: " + pkg.getMaxDevices());
            // Captures this row's package and is set again on each bind, so a recycled row buys
            // the package it currently shows.
            holder.btnBuy.setOnClickListener(v -> listener.onBuy(pkg));
        }

        @Override
        public int getItemCount() {
            return packages.size();
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvPackageName, tvPrice, tvDuration, tvDescription;
            Button btnBuy;

            ViewHolder(@NonNull View itemView) {
                super(itemView);
                tvPackageName = itemView.findViewById(R.id.tvPackageName);
                tvPrice = itemView.findViewById(R.id.tvPrice);
                tvDuration = itemView.findViewById(R.id.tvDuration);
                tvDescription = itemView.findViewById(R.id.tvDescription);
                btnBuy = itemView.findViewById(R.id.btnBuy);
            }
        }
    }
}
