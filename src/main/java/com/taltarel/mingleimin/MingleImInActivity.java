/*
 * Shows a paged list of results from the participatInMingle endpoint, with a shimmer placeholder
 * on full loads, pull-to-refresh through ImInRefreshListener and scroll-driven paging through
 * ImInScrollListener. loadMingles requests the current page, and a 200 reply appends its results
 * and advances page; updateViews then hides the loading indicators and either creates the adapter
 * or refreshes it. Tapping an item through onCount opens the details screen, and the edited item
 * that comes back in onActivityResult replaces the entry at selectedPosition. The page, hasMore
 * and results fields carry state across requests, and onClickNoDataFound resets all three before
 * reloading.
 */
package com.taltarel.mingleimin;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.taltarel.R;
import com.taltarel.activities.SelectCirclesActivity;
import com.taltarel.mingle.CreateMingleActivity;
import com.taltarel.mingle.MingleDetailsActivity;
import com.taltarel.models.MingleModel;
import com.taltarel.restapi.ApiInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

import app.util.AndroidExtensionsKt;

import app.mingle.list.MingleListAdapter;
import app.util.AppUtilsKt;
import app.listeners2.CountStatusListener;
import app.imin.ImInRefreshListener;
import app.imin.ImInScrollListener;
import app.network.AuthHeaderInterceptor;
import app.network.NetworkCallHandler;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

public class MingleImInActivity extends AppCompatActivity implements CountStatusListener {
    public CoordinatorLayout coordinatorLayout;
    public AppCompatTextView tvTitle;
    public AppCompatTextView tvNoData;
    public ShimmerFrameLayout shimmerLayout;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefreshLayout;
    public ProgressBar progressBar;
    /**
     * Holds every page loaded so far, in request order. It is passed to the adapter when the
     * adapter is first created.
     */
    public final ArrayList<MingleModel.Result> results = new ArrayList<>();
    /**
     * Index of the item last opened in the details screen. onActivityResult writes the returned
     * item back at this index.
     */
    public int selectedPosition;
    /**
     * Next page to request. It starts at 1 and increases by one only when a page comes back with
     * at least one result.
     */
    public int page = 1;
    // Whether the last page request returned results, so another page may follow
    public boolean hasMore;

    /**
     * Runs after every response, whether it succeeded or failed, so the shimmer, progress bar and
     * refresh spinner are always cleared. The adapter is created only the first time results is
     * non-empty; later calls just refresh it. An empty list hides the RecyclerView and shows the
     * no-data view.
     */
    public static final void updateViews(final MingleImInActivity activity) {
        activity.shimmerLayout.stopShimmer();
        activity.shimmerLayout.setVisibility(View.GONE);

        activity.progressBar.setVisibility(View.GONE);

        if (activity.swipeRefreshLayout.isRefreshing()) {
            activity.swipeRefreshLayout.setRefreshing(false);
        }

        if (!activity.results.isEmpty()) {
            // Example: the first page returns 10 items, so there is no adapter yet and one is
            // created. The second page adds 10 more, the adapter already exists, and it is
            // refreshed instead.
            if (activity.recyclerView.getAdapter() == null) {
                activity.recyclerView.setVisibility(View.VISIBLE);
                activity.tvNoData.setVisibility(View.GONE);
                final MingleListAdapter adapter = new MingleListAdapter(activity, activity.coordinatorLayout,
                        activity.results, "is_mingle", "");
                activity.recyclerView.setAdapter(adapter);
            } else {
                AndroidExtensionsKt.refreshAdapter(activity.recyclerView);
            }
        } else {
            activity.recyclerView.setVisibility(View.GONE);
            activity.tvNoData.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCount(final String btnType, final int position) {
        // Stored even when the list is empty, so onActivityResult knows which row to replace. The
        // item is serialized with Gson into the "single_object" extra, and request code 7 routes
        // the reply back here.
        selectedPosition = position;
        if (!results.isEmpty()) {
            Intent intent = new Intent(this, MingleDetailsActivity.class);
            intent.putExtra("type", btnType);
            intent.putExtra("single_object", new Gson().toJson(results.get(position)));
            startActivityForResult(intent, 7);
        }
    }

    @Override
    public void onStatusCode(final int statusCode) { }

    /**
     * When shimmer is true, the placeholder is shown, as both onCreate and onClickNoDataFound
     * request. The query carries only the page number. This method does not clear results, so
     * callers that start over must reset results and page first.
     */
    public final void loadMingles(final boolean shimmer) {
        if (shimmer) {
            shimmerLayout.startShimmer();
            shimmerLayout.setVisibility(View.VISIBLE);
        }

        final Map<String, String> query = new HashMap<>();
        query.put("page", String.valueOf(page));

        Retrofit.Builder builder = new Retrofit.Builder();

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60L, TimeUnit.SECONDS)
                .readTimeout(60L, TimeUnit.SECONDS)
                .writeTimeout(60L, TimeUnit.SECONDS)
                .addInterceptor(new AuthHeaderInterceptor(this)).build();

        ApiInterface apiService = AndroidExtensionsKt.createService(builder.client(client)
                .baseUrl(AndroidExtensionsKt.apiBaseUrl()), ApiInterface.class);

        Call<MingleModel> call = apiService.participatInMingle(query);
        String msg = getString(R.string.loading);
        NetworkCallHandler.Listener listener = new NetworkCallHandler.Listener(){

            @Override
            public <T> void onSuccess(Response<T> jsonResponse) {
                try {
                    MingleModel response = (MingleModel) jsonResponse.body();
                    if (response != null) {
                        String status = AppUtilsKt.valueOrEmpty(response.getStatus());
                        String message = AppUtilsKt.valueOrEmpty(response.getMessage());
                        switch (status) {
                            case "200":
                                // Example: page 2 returns 5 items, so results grows by 5, page
                                // becomes 3 and hasMore is true. Page 3 then returns 0 items, so
                                // page stays at 3 and hasMore becomes false.
                                boolean more = true;
                                if (response.getResult().size() > 0) {
                                    results.addAll(response.getResult());
                                    page++;
                                } else {
                                    more = false;
                                }
                                hasMore = more;
                                // Leaving the switch skips the default branch. Every
                                // path, including a null body or an exception, still reaches
                                // updateViews below.
                                break;
                            case "401":
                                AppUtilsKt.logoutAndRedirect(MingleImInActivity.this, message);
                                break;
                            // Any status other than 200 or 401 shows the server message in a
                            // snackbar and leaves results and page unchanged.
                            default:
                                AppUtilsKt.showSnackbar(coordinatorLayout, message);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                MingleImInActivity.updateViews(MingleImInActivity.this);
            }

            @Override
            public void onError(int statusCode, String message) {
                CoordinatorLayout layout = coordinatorLayout;
                // A blank message or the literal text "null" produces no snackbar. Any other
                // message is shown with its text set to white.
                if (message.length() > 0 && !"null".equalsIgnoreCase(message)) {
                    Snackbar snackBar = Snackbar.make(layout, message, Snackbar.LENGTH_LONG);
                    ((TextView) snackBar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                    snackBar.show();
                }

                // Error replies also go through updateViews so the loading indicators stop and the
                // no-data view reflects the current list.
                MingleImInActivity.updateViews(MingleImInActivity.this);
            }
        };
        // The listener above receives the outcome of this single call. The loading string is
        // passed along with it.
        new NetworkCallHandler(this, call, false, msg, listener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts only the details screen's reply (request code 7) with RESULT_OK and data.
        if (requestCode == 7 && resultCode == RESULT_OK && data != null) {
            String jsonData = data.getStringExtra("single_object");
            // Rejects a missing or empty extra and the literal "null" before Gson parses it.
            if (jsonData != null && jsonData.length() > 0
                    && !"null".equalsIgnoreCase(jsonData)) {
                MingleModel.Result result = new Gson()
                        .fromJson(data.getStringExtra("single_object"), MingleModel.Result.class);
                if (result != null) {
                    // The returned item replaces the entry at selectedPosition, and only that row
                    // is redrawn.
                    results.set(selectedPosition, result);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    adapter.notifyItemChanged(selectedPosition);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // JCVideoPlayer gets the first chance at the back press. The screen closes only if
        // JCVideoPlayer does not consume it.
        if (!JCVideoPlayer.backPress()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_mingle_im_in);
        Toolbar toolbar = this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        // The action bar title is hidden, and the custom tvTitle shows the screen name instead.
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle("");
        this.coordinatorLayout = this.findViewById(R.id.coordinator_layout);
        this.tvTitle = this.findViewById(R.id.tv_title);
        this.tvTitle.setText(this.getString(R.string.mingle_im_in));
        this.tvNoData = this.findViewById(R.id.tv_no_data);
        this.shimmerLayout = this.findViewById(R.id.shimmer_layout);
        this.recyclerView = this.findViewById(R.id.recycler_view);
        this.swipeRefreshLayout = this.findViewById(R.id.swipe_refresh_layout);
        this.progressBar = this.findViewById(R.id.progress_bar);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(layoutManager);
        // The first load runs with the shimmer placeholder before the refresh and scroll listeners
        // are attached.
        this.loadMingles(true);
        this.swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        this.swipeRefreshLayout.setOnRefreshListener(new ImInRefreshListener(this));
        // The scroll listener receives the same layout manager that the RecyclerView uses.
        this.recyclerView.addOnScrollListener(new ImInScrollListener(this, layoutManager));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow finishes the activity directly.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops all video playback whenever the screen leaves the foreground.
        JCVideoPlayer.releaseAllVideos();
    }

    /**
     * Opens the create screen only when the "is_circle" preference in "TaltaRel" is "Y".
     * Otherwise a dialog offers to go and select circles.
     */
    public final void onClickCreateMingle(View view) {
        String type = "is_circle";
        String isCircle = "";
        if (type.length() > 0 && !"null".equalsIgnoreCase(type)) {
            // A missing preference reads as an empty string, which does not equal "Y", so the
            // dialog branch is taken.
            isCircle = this.getSharedPreferences("TaltaRel", MODE_PRIVATE).getString(type, "");
        }

        if ("Y".equals(isCircle)) {
            this.startActivityForResult(new Intent(this, CreateMingleActivity.class), 5);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(this.getString(R.string.alert));
            builder.setMessage(this.getString(R.string.without_circle))
                    .setPositiveButton(this.getString(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    // "Yes" opens circle selection with type "is_circle" and does
                                    // not wait for a result.
                                    Intent intent = new Intent(MingleImInActivity.this, SelectCirclesActivity.class);
                                    intent.putExtra("type", "is_circle");
                                    MingleImInActivity.this.startActivity(intent);
                                }
                            })
                    .setNegativeButton(this.getString(R.string.no), NoOpClickListener.instance);
            // "No" uses the shared no-op listener, so the dialog only closes.
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Retries from the no-data view by going back to page 1 with an empty list and the shimmer
     * shown. Clearing results first keeps the new page 1 from being appended after the old
     * entries.
     */
    public final void onClickNoDataFound(View view) {
        this.page = 1;
        hasMore = false;
        results.clear();
        this.loadMingles(true);
    }
}
