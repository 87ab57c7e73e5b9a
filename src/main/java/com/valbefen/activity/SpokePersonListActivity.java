/*
 * Shows a list of spoke persons fetched from a server endpoint, with pull-to-refresh, a retry
 * panel when there is no network, and a name search offered only to logged-in users. onCreate
 * wires the views and listeners, then getAllSpokePerson runs a background POST, parses the JSON
 * rows into a task-local list, and on the UI thread swaps them into listSpokesPersons and passes
 * them to setAdpater. Typing in the search box filters listSpokesPersons into
 * listSpokesPersons_Search and redisplays that; closing the search or leaving the screen restores
 * the full list. Every state change is done by toggling view visibility: title against search bar,
 * and recycler view against the no-data panel.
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
import com.valbefen.adapter.SpokePersonAdapter;
import com.valbefen.getset.SpokesPersonsGetSet;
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

public class SpokePersonListActivity extends AppCompatActivity {
    /**
     * Full list from the last finished load. It is replaced, not mutated, when a load starts and
     * again when it ends, so code still holding the earlier reference keeps the earlier rows.
     */
    public ArrayList<SpokesPersonsGetSet> listSpokesPersons = new ArrayList<>();
    /**
     * Rows of listSpokesPersons whose names match the current search text. It is rebuilt as a new
     * list on every text change and is empty whenever the box is empty.
     */
    public ArrayList<SpokesPersonsGetSet> listSpokesPersons_Search = new ArrayList<>();
    private LinearLayout llNavigation, llSearchInput, llSearch, llSort, llFilter, llClose, llLoading, llNoData, llNoInternet, llRetry;
    private RegularTextView txtTitle, tvLoading;
    private Toolbar toolbar;
    private EditText edtSearch;
    private Activity activity;
    private View rootView;
    private SessionManager sessionManager;
    private RecyclerView rvSpokePerson;
    private SpokePersonAdapter spokePersonAdapter;
    private SwipeRefreshLayout swipeView;
    private ImageView ivNoData;
    private BoldTextView tvNoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spoke_person_list);
        // sessionManager must exist before setupViews, which checks login, and setupViews must run
        // before onClicks, because the listeners attach to the views it looks up.
        activity = this;
        sessionManager = new SessionManager(activity);
        setupViews();
        onClicks();
        // Without a network no request is made and only the no-internet panel is shown; the retry
        // button and pull-to-refresh repeat this same check.
        if (sessionManager.isNetworkAvailable()) {
            llNoInternet.setVisibility(View.GONE);
            getAllSpokePerson();
        } else llNoInternet.setVisibility(View.VISIBLE);
    }

    private void setupViews() {
        toolbar = findViewById(R.id.toolbar);
        llNavigation = findViewById(R.id.llNavigation);
        txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText("Spoke Persons");
        llSearchInput = findViewById(R.id.llSearchInput);
        edtSearch = findViewById(R.id.edtSearch);
        llSearch = findViewById(R.id.llSearch);
        llSort = findViewById(R.id.llSort);
        llFilter = findViewById(R.id.llFilter);
        llClose = findViewById(R.id.llClose);

        // Sort and filter are not offered on this screen, so both are hidden whatever the layout
        // sets.
        llSort.setVisibility(View.GONE);
        llFilter.setVisibility(View.GONE);

        llLoading = findViewById(R.id.llLoading);
        tvLoading = findViewById(R.id.tvLoading);
        llNoData = findViewById(R.id.llNoData);
        ivNoData = findViewById(R.id.ivNoData);
        tvNoData = findViewById(R.id.tvNoData);
        llNoInternet = findViewById(R.id.llNoInternet);
        llRetry = findViewById(R.id.llRetry);
        rvSpokePerson = findViewById(R.id.rvSpokePerson);
        rvSpokePerson.setLayoutManager(new LinearLayoutManager(activity));
        swipeView = findViewById(R.id.swipeView);
        swipeView.setColorSchemeColors(Color.RED, Color.BLACK, Color.RED, Color.BLACK, Color.RED);
        // The distance is in pixels, so a short pull starts a refresh.
        swipeView.setDistanceToTriggerSync(20);
        swipeView.setSize(SwipeRefreshLayout.DEFAULT);// LARGE also can be used

        // For guests the search button keeps the visibility the layout gives it.
        if (sessionManager.isLoggedIn())
            llSearch.setVisibility(View.VISIBLE);
    }

    private void onClicks() {
        // The search state is reset before finishing so the full list is back in the adapter as
        // the screen closes.
        llNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(edtSearch, activity);
                edtSearch.setText("");
                if (llClose.getVisibility() == View.VISIBLE) {
                    llClose.setVisibility(View.GONE);
                    txtTitle.setVisibility(View.VISIBLE);
                    llSearchInput.setVisibility(View.GONE);
                    llSearch.setVisibility(View.VISIBLE);
                    setAdpater(listSpokesPersons);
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
                    getAllSpokePerson();
                } else llNoInternet.setVisibility(View.VISIBLE);
            }
        });
        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (sessionManager.isNetworkAvailable()) {
                    llNoInternet.setVisibility(View.GONE);
                    getAllSpokePerson();
                } else {
                    // No request is made, so the pull's spinner is stopped here.
                    swipeView.setRefreshing(false);
                    llNoInternet.setVisibility(View.VISIBLE);
                }
            }
        });

        // Only a logged-in user can open the search bar; a guest gets the login dialog instead.
        llSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sessionManager.isLoggedIn()) {
                    llSearch.setVisibility(View.GONE);
                    txtTitle.setVisibility(View.GONE);
                    llSearchInput.setVisibility(View.VISIBLE);
                    llClose.setVisibility(View.VISIBLE);
                } else
                    AppUtils.showLoginDialog(activity);
            }
        });

        llClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(edtSearch, activity);
                // Setting empty text fires onTextChanged, which already restores the full list;
                // the setAdpater call below then repeats that with a fresh adapter.
                edtSearch.setText("");
                llClose.setVisibility(View.GONE);
                txtTitle.setVisibility(View.VISIBLE);
                llSearchInput.setVisibility(View.GONE);
                llSearch.setVisibility(View.VISIBLE);
                setAdpater(listSpokesPersons);
            }
        });

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Input is trimmed first, so "  ra " is compared as "ra", and input made only
                    // of spaces counts as empty and restores the full list.
                    CharSequence search = edtSearch.getText().toString().trim();
                    if (!search.toString().equalsIgnoreCase("")) {
                        listSpokesPersons_Search = new ArrayList<>();
                        // When the loaded list is null or empty nothing is filtered and the
                        // adapter is left as it was.
                        if (listSpokesPersons != null && listSpokesPersons.size() > 0) {
                            for (int index = 0; index < listSpokesPersons.size(); index++) {
                                final String text = AppUtils.getCapitalText(listSpokesPersons.get(index).getName());
                                // Both the name and the query pass through getCapitalText before
                                // the substring test, so a row matches when its converted name
                                // contains the converted query anywhere, not only at the start.
                                if (text.contains(AppUtils.getCapitalText(String.valueOf(search)))) {
                                    listSpokesPersons_Search.add(listSpokesPersons.get(index));
                                }
                            }
                            setAdpater(listSpokesPersons_Search);
                        }

                    } else {
                        listSpokesPersons_Search = new ArrayList<>();
                        setAdpater(listSpokesPersons);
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

    /**
     * Fetches all spoke persons in the background and shows them, or the no-data panel. It is
     * called from onCreate, the retry button and pull-to-refresh, and only after a network check.
     */
    private void getAllSpokePerson() {
        try {
            // Runs on the thread pool executor, so this request does not wait behind other
            // AsyncTasks queued on the default serial executor.
            new AsyncTask<Void, Void, Void>() {
                // Stays 0 when the request or the parsing throws before "success" is read, which
                // sends onPostExecute to the no-data panel.
                int statusSpokePerson = 0;
                String message = "";
                // The rows are parsed into the task's own list and handed to the screen in
                // onPostExecute, so the search loop and the adapter never read a list that the
                // background thread is still adding to.
                ArrayList<SpokesPersonsGetSet> rows = new ArrayList<>();

                @Override
                protected void onPreExecute() {
                    // A pull already shows the swipe spinner, so the full loading panel is shown
                    // only for loads started by onCreate or retry.
                    if (swipeView.isRefreshing()) {
                        llLoading.setVisibility(View.GONE);
                    } else {
                        llLoading.setVisibility(View.VISIBLE);
                    }
                    // The list is replaced rather than cleared, so an adapter still holding the
                    // old list keeps it unchanged; this load's rows replace it in onPostExecute.
                    listSpokesPersons = new ArrayList<>();
                    super.onPreExecute();
                }

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        String url = ApiUtils.SPOKES_PERSONS;
                        HashMap<String, String> hashParams = new HashMap<>();
                        hashParams.put("apiId", ApiUtils.API_ID);
                        hashParams.put("from_app", ApiUtils.FROM_APP);
                        hashParams.put("flag", "filtered");
                        // Guests send an empty login_user_id; a logged-in user's id is sent
                        // Base64-encoded.
                        if (sessionManager.isLoggedIn())
                            hashParams.put("login_user_id", AppUtils.convertToBase64(sessionManager.getUserId()));
                        else
                            hashParams.put("login_user_id", "");

                        Log.e("<><> SPOKES_PER PARAM :", hashParams.toString());
                        String response = MitsUtils.readJSONServiceUsingPOST(url, hashParams);
                        Log.e("<><> SPOKES_PER RES :", response);
                        JSONObject jObj = new JSONObject(response);
                        // Only a success value of 1 leads to reading the rows; any other value
                        // shows the no-data panel, and message is read but not shown.
                        statusSpokePerson = AppUtils.getValidAPIIntegerResponse(jObj.getString("success"));
                        message = AppUtils.getValidAPIStringResponse(jObj.getString("message"));
                        if (statusSpokePerson == 1) {
                            JSONArray jarSpokesPersons = jObj.getJSONArray("spokes_persons");
                            // Each field is read with getString, which throws when a key is
                            // missing. If row 3 of 5 lacks "name", rows 1 and 2 stay in rows, the
                            // loop stops, status is already 1, and those two rows are displayed.
                            for (int i = 0; i < jarSpokesPersons.length(); i++) {
                                JSONObject jobjData = jarSpokesPersons.getJSONObject(i);
                                SpokesPersonsGetSet spokesPersonsGetSet = new SpokesPersonsGetSet();
                                spokesPersonsGetSet.setId(AppUtils.getValidAPIStringResponse(jobjData.getString("id")));
                                spokesPersonsGetSet.setName(AppUtils.getValidAPIStringResponse(jobjData.getString("name")));
                                spokesPersonsGetSet.setIs_active(AppUtils.getValidAPIStringResponse(jobjData.getString("is_active")));
                                spokesPersonsGetSet.setCreated_at(AppUtils.getValidAPIStringResponse(jobjData.getString("created_at")));
                                spokesPersonsGetSet.setDeleted_at(AppUtils.getValidAPIStringResponse(jobjData.getString("deleted_at")));
                                spokesPersonsGetSet.setFormatted_created_at(AppUtils.getValidAPIStringResponse(jobjData.getString("formatted_created_at")));
                                rows.add(spokesPersonsGetSet);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // The loading panel and swipe spinner are cleared on every outcome, success or
                    // not.
                    llLoading.setVisibility(View.GONE);
                    swipeView.setRefreshing(false);
                    listSpokesPersons = rows;
                    try {
                        if (statusSpokePerson == 1) {
                            if (listSpokesPersons.size() > 0) {
                                // The search button is shown again after a non-empty load, but
                                // only for a logged-in user.
                                if (sessionManager.isLoggedIn())
                                    llSearch.setVisibility(View.VISIBLE);

                                setAdpater(listSpokesPersons);

                            } else {
                                // A successful reply with zero rows is shown the same way as a
                                // failed request: the no-data panel.
                                rvSpokePerson.setVisibility(View.GONE);
                                llNoData.setVisibility(View.VISIBLE);
                            }
                        } else {
                            rvSpokePerson.setVisibility(View.GONE);
                            llNoData.setVisibility(View.VISIBLE);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    super.onPostExecute(result);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new adapter on each call over the given list, which may be the full list or the
     * search result. An empty list hides the recycler view and shows the no-data panel instead.
     */
    public void setAdpater(ArrayList<SpokesPersonsGetSet> listSpokesPersons) {
        if (listSpokesPersons.size() > 0) {
            rvSpokePerson.setVisibility(View.VISIBLE);
            llNoData.setVisibility(View.GONE);
            spokePersonAdapter = new SpokePersonAdapter(listSpokesPersons, activity);
            rvSpokePerson.setAdapter(spokePersonAdapter);
        } else {
            rvSpokePerson.setVisibility(View.GONE);
            llNoData.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        // Stops a swipe spinner that may still be running if the screen closes while a load is in
        // flight.
        swipeView.setRefreshing(false);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        try {
            // Same reset as the navigation button: the search bar is closed and the full list is
            // restored before the screen finishes.
            AppUtils.hideKeyboard(edtSearch, activity);
            edtSearch.setText("");
            if (llClose.getVisibility() == View.VISIBLE) {
                llClose.setVisibility(View.GONE);
                txtTitle.setVisibility(View.VISIBLE);
                llSearchInput.setVisibility(View.GONE);
                llSearch.setVisibility(View.VISIBLE);
                setAdpater(listSpokesPersons);
            }

            activity.finish();
            AppUtils.finishActivityAnimation(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onBackPressed();
    }
}
