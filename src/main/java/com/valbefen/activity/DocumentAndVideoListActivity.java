/*
 * Lists the categories of one post type, either documents or videos, fetched from the categories
 * API, with a search over their names that only logged-in users can open. onCreate reads
 * "post_type", sets up the views and listeners, then starts a load if the network is up; the retry
 * button and pull-to-refresh start the same load again. apiCategories posts the request on a
 * thread pool and keeps only categories whose total_file is neither empty nor "0". It then swaps
 * the result into listCategory. setAdpater shows whichever list it gets, either the full list or
 * the search matches, or it shows the no-data panel when that list is empty.
 */
package com.valbefen.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valbefen.R;
import com.valbefen.adapter.CategoryAdapter;
import com.valbefen.getset.CategoryResponse;
import com.valbefen.textutils.BoldTextView;
import com.valbefen.textutils.RegularTextView;
import com.valbefen.utils.ApiUtils;
import com.valbefen.utils.AppUtils;
import com.valbefen.utils.SessionManager;
import com.android.mit.mitsutils.MitsUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DocumentAndVideoListActivity extends AppCompatActivity {

    private Activity activity;
    private View rootView;
    private Toolbar toolbar;
    private LinearLayout llNavigation, llSearchInput, llSearch, llSort, llFilter, llClose, llNoData;
    private RegularTextView txtTitle;
    private EditText edtSearch;
    private RecyclerView rvCategory;
    private LinearLayout llLoading;
    private RegularTextView tvLoading;
    private ImageView ivNoData;
    private BoldTextView tvNoData;
    private LinearLayout llNoInternet;
    private LinearLayout llRetry;
    private SwipeRefreshLayout swipeView;
    private SessionManager sessionManager;
    private CategoryAdapter categoryAdapter;

    /**
     * Full list from the last finished load; the search filters it, and closing the search shows
     * it again.
     */
    private ArrayList<CategoryResponse> listCategory = new ArrayList<>();
    /**
     * Matches for the current search text; rebuilt from scratch on every text change.
     */
    private ArrayList<CategoryResponse> listCategory_Search = new ArrayList<>();
    /**
     * Any value other than "document" (case ignored) is treated as the video list, both for the
     * title and for the adapter flag.
     */
    private String postType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_and_video_list);
        activity = this;
        // Read before setupViews, which uses postType to pick the title.
        postType = AppUtils.getValidAPIStringResponse(getIntent().getStringExtra("post_type"));
        sessionManager = new SessionManager(activity);
        setupViews();
        onClicks();
        // Without network the request is skipped and only the no-internet panel shows; llRetry can
        // start the load later.
        if (sessionManager.isNetworkAvailable()) {
            llNoInternet.setVisibility(View.GONE);
            apiCategories(postType);
        }else {
            llNoInternet.setVisibility(View.VISIBLE);
        }
    }

    private void setupViews() {
        toolbar = findViewById(R.id.toolbar);
        llNavigation = findViewById(R.id.llNavigation);
        txtTitle = findViewById(R.id.txtTitle);
        llSearchInput = findViewById(R.id.llSearchInput);
        edtSearch = findViewById(R.id.edtSearch);
        llSearch = findViewById(R.id.llSearch);
        llSort = findViewById(R.id.llSort);
        llFilter = findViewById(R.id.llFilter);
        llClose = findViewById(R.id.llClose);

        // Sort and filter are hidden; this screen offers search only.
        llSort.setVisibility(View.GONE);
        llFilter.setVisibility(View.GONE);

        llLoading = findViewById(R.id.llLoading);
        tvLoading = findViewById(R.id.tvLoading);
        llNoData = findViewById(R.id.llNoData);
        ivNoData = findViewById(R.id.ivNoData);
        tvNoData = findViewById(R.id.tvNoData);
        llNoInternet = findViewById(R.id.llNoInternet);
        llRetry = findViewById(R.id.llRetry);

        rvCategory = findViewById(R.id.rvCategory);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity);
        rvCategory.setLayoutManager(layoutManager);

        swipeView = findViewById(R.id.swipeView);
        swipeView.setColorSchemeColors(Color.RED, Color.BLACK, Color.RED, Color.BLACK, Color.RED);
        // A pull of 20 pixels is enough to trigger a refresh.
        swipeView.setDistanceToTriggerSync(20);
        swipeView.setSize(SwipeRefreshLayout.DEFAULT);
        if (postType.equalsIgnoreCase("document")) {
            txtTitle.setText("Press NEWS Notes");
        }else {
            txtTitle.setText("Press Video Clips");
        }

        // The search icon shows only for logged-in users; its click handler checks login again.
        if (sessionManager.isLoggedIn()) {
            llSearch.setVisibility(View.VISIBLE);
        }else {
            llSearch.setVisibility(View.GONE);
        }
    }

    private void onClicks() {
        llNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.hideKeyboard(edtSearch,activity);
                edtSearch.setText("");
                // An open search is closed and the full list restored before the screen finishes.
                if (llClose.getVisibility() == View.VISIBLE) {
                    llClose.setVisibility(View.GONE);
                    txtTitle.setVisibility(View.VISIBLE);
                    llSearchInput.setVisibility(View.GONE);
                    llSearch.setVisibility(View.VISIBLE);
                    setAdpater(listCategory);
                }
                activity.finish();
                AppUtils.finishActivityAnimation(activity);
            }
        });

        llRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sessionManager.isNetworkAvailable()) {
                    llNoInternet.setVisibility(View.GONE);
                    apiCategories(postType);
                }else {
                    llNoInternet.setVisibility(View.VISIBLE);
                }
            }
        });

        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (sessionManager.isNetworkAvailable()) {
                    llNoInternet.setVisibility(View.GONE);
                    apiCategories(postType);
                }else {
                    // No request is made, so the pull's spinner is stopped here.
                    swipeView.setRefreshing(false);
                    llNoInternet.setVisibility(View.VISIBLE);
                }
            }
        });

        llSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out users get the login dialog instead of the search field.
                if (sessionManager.isLoggedIn()) {
                    llSearch.setVisibility(View.GONE);
                    txtTitle.setVisibility(View.GONE);
                    llSearchInput.setVisibility(View.VISIBLE);
                    llClose.setVisibility(View.VISIBLE);
                }else {
                    AppUtils.showLoginDialog(activity);
                }
            }
        });

        llClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(edtSearch,activity);
                edtSearch.setText("");
                llClose.setVisibility(View.GONE);
                txtTitle.setVisibility(View.VISIBLE);
                llSearchInput.setVisibility(View.GONE);
                llSearch.setVisibility(View.VISIBLE);
                // Closing the search puts the full list back in place of any filtered result.
                setAdpater(listCategory);
            }
        });

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Any non-empty text filters the list: both the category name and the typed
                    // text pass through AppUtils.getCapitalText, then contains does a substring
                    // match.
                    if (!s.toString().equalsIgnoreCase("")) {
                        listCategory_Search = new ArrayList<>();
                        // When the full list is empty nothing on screen changes, since there is
                        // nothing to filter.
                        if (listCategory != null && listCategory.size() > 0) {
                            for (int i = 0; i < listCategory.size(); i++) {
                                if (AppUtils.getCapitalText(listCategory.get(i).getName())
                                        .contains(AppUtils.getCapitalText(String.valueOf(s)))) {
                                    listCategory_Search.add(listCategory.get(i));
                                }
                            }
                            if (listCategory_Search.size()>0) {
                                setAdpater(listCategory_Search);
                            }else {
                                // No match hides the list and shows the no-data panel without
                                // replacing the adapter; clearing the text later calls setAdpater,
                                // which brings the rows back.
                                rvCategory.setVisibility(View.GONE);
                                llNoData.setVisibility(View.VISIBLE);
                            }
                        }
                    }else {
                        // Emptied text drops focus and restores the full list.
                        edtSearch.clearFocus();
                        listCategory_Search = new ArrayList<>();
                        setAdpater(listCategory);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    private void apiCategories(String post_type) {
        try {
            new AsyncTask<Void, Void, Void>() {

                // Stays 0 unless the response parses and reports success, so every failure ends in
                // the no-data panel.
                int status = 0;
                String message = "";
                // The categories are parsed into the task's own list and handed to the screen in
                // onPostExecute, so the search never reads a list the background thread is still
                // adding to.
                ArrayList<CategoryResponse> rows = new ArrayList<>();

                @Override
                protected void onPreExecute() {
                    // A pull refresh already shows its own spinner, so the full loading panel is
                    // used only for first loads and retries.
                    if (swipeView.isRefreshing()) {
                        llLoading.setVisibility(View.GONE);
                    } else {
                        llLoading.setVisibility(View.VISIBLE);
                    }
                    // The list is replaced before the request starts, so a search typed during
                    // loading filters an empty list; onPostExecute puts this load's rows in its
                    // place, and a failed request leaves it empty.
                    listCategory = new ArrayList<>();
                    super.onPreExecute();
                }

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        String url = ApiUtils.CATEGORIES;
                        HashMap<String, String> param = new HashMap<>();
                        param.put("apiId", ApiUtils.API_ID);
                        param.put("post_type",post_type);
                        param.put("from_app", ApiUtils.FROM_APP);
                        if (sessionManager.isLoggedIn()) {
                            // Logged-in users send their id passed through
                            // AppUtils.convertToBase64; others send an empty id.
                            param.put("login_user_id", AppUtils.convertToBase64(sessionManager.getUserId()));
                        } else {
                            param.put("login_user_id", "");
                        }
                        Log.e("<><> CATEGORIES PARAM :", param.toString());
                        // Blocking POST on the background thread; an exception here or while
                        // parsing is caught below and leaves status at 0.
                        String response = MitsUtils.readJSONServiceUsingPOST(url, param);
                        Log.d("<><> CATEGORIES RES :", response);
                        JSONObject objAPI = new JSONObject(response);
                        status = AppUtils.getValidAPIIntegerResponse(objAPI.getString("success"));
                        message = AppUtils.getValidAPIStringResponse(objAPI.getString("message"));
                        // Categories are read only when "success" parses to 1.
                        if (status == 1) {
                            JSONArray objCategories = objAPI.getJSONArray("categories");
                            for (int k = 0; k < objCategories.length(); k++) {
                                JSONObject objCategory = objCategories.getJSONObject(k);
                                CategoryResponse category = new CategoryResponse();
                                // The other fields are read with getString, so a row missing one
                                // throws and ends parsing. The rows added so far are kept, and
                                // status is already 1, so those rows are still shown.
                                category.setId(AppUtils.getValidAPIStringResponse(objCategory.getString("id")));
                                category.setName(AppUtils.getValidAPIStringResponse(objCategory.getString("name")));
                                category.setIs_active(AppUtils.getValidAPIStringResponse(objCategory.getString("is_active")));
                                // Not every categories response carries created_at, so it alone is
                                // read with optString, giving "" when it is missing.
                                category.setCreated_at(AppUtils.getValidAPIStringResponse(objCategory.optString("created_at")));
                                category.setUpdated_at(AppUtils.getValidAPIStringResponse(objCategory.getString("updated_at")));
                                category.setTotal_file(AppUtils.getValidAPIStringResponse(objCategory.getString("total_file")));
                                category.setFormatted_created_at(AppUtils.getValidAPIStringResponse(objCategory.getString("formatted_created_at")));
                                // Only categories that contain files are listed
                                if (!category.getTotal_file().equalsIgnoreCase("") && !category.getTotal_file().equalsIgnoreCase("0")) {
                                    rows.add(category);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    // Both loading indicators are cleared, whichever one onPreExecute used.
                    llLoading.setVisibility(View.GONE);
                    swipeView.setRefreshing(false);
                    listCategory = rows;
                    try {
                        // A successful load with no rows and any failed load both end in the
                        // no-data panel; the search icon is set again only when there are rows.
                        if (status == 1) {
                            if (listCategory.size()>0) {
                                if (sessionManager.isLoggedIn()) {
                                    llSearch.setVisibility(View.VISIBLE);
                                }else {
                                    llSearch.setVisibility(View.GONE);
                                }
                                setAdpater(listCategory);
                            }
                            else {
                                rvCategory.setVisibility(View.GONE);
                                llNoData.setVisibility(View.VISIBLE);
                            }
                        } else {
                            rvCategory.setVisibility(View.GONE);
                            llNoData.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    super.onPostExecute(aVoid);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new adapter on every call instead of updating the old one, passing true for the
     * document post type and false otherwise.
     */
    public void setAdpater(ArrayList<CategoryResponse> categoryList) {
        if (categoryList.size() > 0) {
            rvCategory.setVisibility(View.VISIBLE);
            llNoData.setVisibility(View.GONE);
            if (postType.equalsIgnoreCase("document")) {
                categoryAdapter = new CategoryAdapter(categoryList, true, activity);
                rvCategory.setAdapter(categoryAdapter);
            }else {
                categoryAdapter = new CategoryAdapter(categoryList, false, activity);
                rvCategory.setAdapter(categoryAdapter);
            }
        } else {
            rvCategory.setVisibility(View.GONE);
            llNoData.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        // Stops the refresh spinner when the screen is destroyed.
        swipeView.setRefreshing(false);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        try {
            AppUtils.hideKeyboard(edtSearch,activity);
            edtSearch.setText("");
            // As with the navigation button, an open search is closed and the full list restored,
            // then the screen finishes and super handles the press.
            if (llClose.getVisibility() == View.VISIBLE) {
                llClose.setVisibility(View.GONE);
                txtTitle.setVisibility(View.VISIBLE);
                llSearchInput.setVisibility(View.GONE);
                llSearch.setVisibility(View.VISIBLE);
                setAdpater(listCategory);
            }
            activity.finish();
            AppUtils.finishActivityAnimation(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onBackPressed();
    }

}
