/*
 * Shows a paged list of files from the ApiUtils.FOLDERS service, narrowed by the search text, post
 * type, match flag and preset ids passed in the starting Intent. The user can sort, filter by
 * category or spokesperson, limit results to a date range, and filter the rows already loaded by
 * topic without a new request. Every server query goes through getAllFiles. A first load
 * (isFirstTime true) replaces listFile with page 0, and scrolling to the end appends the next page
 * of 20. The sort, filter and date dialogs only change shared fields such as sortby, the *_filter
 * strings and the two apply flags, then zero pageIndex and isLastPage before calling
 * getAllFiles(true), which reads those fields when it builds the request. The date picker is a
 * static nested DialogFragment that writes the chosen day into the date dialog's views through
 * static fields, and that dialog's apply turns the shown text into timestamp strings for the
 * request.
 */
package com.valbefen.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valbefen.R;
import com.valbefen.adapter.FileAdapterForCompainAndRCNew;
import com.valbefen.adapter.SearchAdapterCategory;
import com.valbefen.adapter.SearchAdapterSpokePerson;
import com.valbefen.getset.CategoryResponse;
import com.valbefen.getset.FilesGetSet;
import com.valbefen.getset.SpokesPersonsGetSet;
import com.valbefen.textutils.BoldTextView;
import com.valbefen.textutils.RegularEditText;
import com.valbefen.textutils.RegularTextView;
import com.valbefen.utils.ApiUtils;
import com.valbefen.utils.AppUtils;
import com.valbefen.utils.SessionManager;
import com.android.mit.mitsutils.MitsUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileListActivityForSearch extends AppCompatActivity {


    /**
     * The same object as this, kept so the anonymous listeners and the AsyncTask callbacks can
     * pass the screen as a context without qualifying this.
     */
    private Activity activity;
    private SessionManager sessionManager;
    private Toolbar toolbar;
    private LinearLayout llNavigation, llClose, llFilter, llLoading, llSearch, llByCategory, llDateFilter;
    private LinearLayout llSearchInput, llRetry, llNoInternet;
    private ImageView ivNoData;
    private BoldTextView tvNoData;
    private RegularTextView txtTitle, tvLoading;
    private RegularEditText edtSearch;
    private SwipeRefreshLayout swipeView;
    private LinearLayout llSort, llNoData, llLoadMore;
    private RecyclerView rvFile;
    private LinearLayoutManager layoutManager;
    /**
     * Replaced by setAdpater on each call. A load-more only calls notifyDataSetChanged on it, so
     * newly appended rows reach the screen through whichever list this adapter was last built
     * over.
     */
    public FileAdapterForCompainAndRCNew fileAdapterForCompainAndRC;
    /**
     * Set by setCategoryData, setSpokePersonData and the filter dialog's search watchers. The
     * apply button asks whichever instance was set last for its selection.
     */
    public SearchAdapterCategory searchAdapterCategory;
    public SearchAdapterSpokePerson searchAdapterSpokePerson;
    /**
     * Set in onPreExecute and cleared in onPostExecute, or earlier in doInBackground's catch. The
     * scroll listener starts no new page while it is true.
     */
    private boolean isLoading = false;
    /**
     * Zero-based page number, sent as "page". Every caller of getAllFiles(true) zeroes it first,
     * and onPostExecute adds one after a response that carried a "files" array.
     */
    private int pageIndex = 0;
    /**
     * Set when a page comes back short of the limit of 20. Example: 45 results load as pages of
     * 20, 20 and 5, and only the third sets it; an empty page sets it too.
     */
    private boolean isLastPage = false;
    /**
     * All pages loaded so far, in server order. getAllFiles(true) replaces it with a new list, and
     * later pages append to it on the UI thread.
     */
    private ArrayList<FilesGetSet> listFile = new ArrayList<>();
    /**
     * The rows of listFile whose topic contains the typed text, rebuilt on every keystroke. It
     * only feeds the adapter and is never sent to the server.
     */
    private ArrayList<FilesGetSet> listFile_Search = new ArrayList<>();
    /**
     * Read from the Intent only when isFromSpokesperson is true, and then used as the toolbar
     * title.
     */
    private String spokePersonName = "";
    /**
     * Comma-separated ids from the Intent, sent while no filter is applied. Clearing the filter
     * dialog empties them as well.
     */
    private String categories = "";
    private String spokespersons = "";
    private String categoryName = "";
    /**
     * Sent unchanged as post_type on every request.
     */
    private String postType = "";
    /**
     * Sent unchanged as exact_match on every request.
     */
    private String chBestMatch = "";
    /**
     * Sent as sort_by. showSortDialog sets it to one of four keys and highlights the option whose
     * key matches it.
     */
    private String sortby = "date_modified_desc";
    /**
     * Intent mode. The values "normal", "categories" and "spokespersons" decide which preset ids
     * onCreate reads and which sections the filter dialog shows.
     */
    private String isFor = "";
    /**
     * Search text from the Intent, sent as search_str. It is separate from edtSearch, which only
     * filters rows already loaded.
     */
    private String search_str = "";
    /**
     * Date bounds sent when no date filter is applied.
     */
    private String fromdate = "", todate = "";
    /**
     * The *_date_filter pair holds the numeric timestamp strings that the date dialog sets on
     * apply and reads back with Long.parseLong when it reopens.
     */
    private String fromdate_filter = "", todate_filter = "", fromdate_date_filter = "", todate_date_filter = "";
    private String categories_filter = "";
    private String spokespersons_filter = "";
    /**
     * True after the filter dialog's apply. It makes the request send the *_filter values in place
     * of the Intent's ids.
     */
    private boolean isFilterApply = false;
    /**
     * True after the date dialog's apply and false after its clear. It makes the request send the
     * *_date_filter timestamps.
     */
    private boolean isDateFilterApply = false;

    /**
     * When true, the title shows spokePersonName and the filter button is never made visible by
     * this class.
     */
    private boolean isFromSpokesperson = false;
    public static Handler handler;

    /**
     * Ids preselected when the filter dialog opens. They are compared as strings with each item's
     * getId().
     */
    private List<String> listSelectedCategory = new ArrayList<>();
    /**
     * Arrays.asList gives a fixed-size list, so code that must add to it replaces it first, as the
     * clear button does with a new ArrayList.
     */
    private List<String> listSelectedSpokespersons = new ArrayList<>();
    /**
     * Copies of HomeActivityNew's lists with selection flags set, rebuilt each time the filter
     * dialog opens. The _Search lists hold the matches for the dialog's two search boxes.
     */
    ArrayList<CategoryResponse> listCategory = new ArrayList<>();
    ArrayList<SpokesPersonsGetSet> listSpokesPersons = new ArrayList<>();
    ArrayList<CategoryResponse> listCategory_Search = new ArrayList<>();
    ArrayList<SpokesPersonsGetSet> listSpokesPersons_Search = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up its views.
        setContentView(R.layout.activity_file_list);
        activity = this;
        sessionManager = new SessionManager(activity);
        try {
            isFor = AppUtils.getValidAPIStringResponse(getIntent().getStringExtra("isFor"));
            search_str = AppUtils.getValidAPIStringResponse(getIntent().getStringExtra("search_str"));
            postType = AppUtils.getValidAPIStringResponse(getIntent().getStringExtra("post_type"));
            isFromSpokesperson = getIntent().getBooleanExtra("isFromSpokesperson", false);
            chBestMatch = AppUtils.getValidAPIStringResponse(getIntent().getStringExtra("chBestMatch"));
            if (isFromSpokesperson) {
                spokePersonName = AppUtils.getValidAPIStringResponse(getIntent().getStringExtra("name"));
            }
            Log.e("<><>GET_DEALS PARA", "isFor: " + isFor + " ::search_str" + search_str + " ::postType" + postType + "  End");
            // Only the "categories" and "spokespersons" modes carry preset ids. Example:
            // categories "3, 7" splits on the comma and any spaces around it into "3" and "7",
            // which setCategoryData later matches against each item's getId().
            if (!isFor.equalsIgnoreCase("normal")) {
                if (isFor.equalsIgnoreCase("categories")) {
                    categories = AppUtils.getValidAPIStringResponse(getIntent().getStringExtra("categories"));
                    listSelectedCategory = Arrays.asList(categories.split("\\s*,\\s*"));
                    Log.e("<><>GET_DEALS PARA", "categories: " + categories);
                } else if (isFor.equalsIgnoreCase("spokespersons")) {
                    spokespersons = AppUtils.getValidAPIStringResponse(getIntent().getStringExtra("spokespersons"));
                    listSelectedSpokespersons = Arrays.asList(spokespersons.split("\\s*,\\s*"));
                    Log.e("<><>GET_DEALS PARA", "spokespersons: " + spokespersons);
                }
            }
            // initView must run before onClicks, which attaches listeners to the views it finds.
            // Both must run before getAllFiles, whose onPreExecute touches llLoading and
            // swipeView.
            initView();
            onClicks();
            // With no network nothing is requested. The retry button in the no-internet view or a
            // pull to refresh starts the first load later.
            if (sessionManager.isNetworkAvailable()) {
                llNoInternet.setVisibility(View.GONE);
                pageIndex = 0;
                isLastPage = false;
                getAllFiles(true);
            } else {
                llNoInternet.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        try {
            toolbar = findViewById(R.id.toolbar);
            llNavigation = findViewById(R.id.llNavigation);
            llSearchInput = findViewById(R.id.llSearchInput);
            txtTitle = findViewById(R.id.txtTitle);
            // The toolbar title is the spokesperson's name when the screen was opened for one,
            // otherwise categoryName.
            if (isFromSpokesperson) {
                txtTitle.setText(spokePersonName);
            } else {
                txtTitle.setText(categoryName);
            }

            edtSearch = findViewById(R.id.edtSearch);
            llSearch = findViewById(R.id.llSearch);
            llFilter = findViewById(R.id.llFilter);
            llDateFilter = findViewById(R.id.llDateFilter);
            llSort = findViewById(R.id.llSort);
            llClose = findViewById(R.id.llClose);
            // The filter button is shown only when the screen was not opened from a spokesperson.
            // The sort button is shown in both cases.
            if (!isFromSpokesperson) {
                llFilter.setVisibility(View.VISIBLE);
            }
            llSort.setVisibility(View.VISIBLE);

            llLoading = findViewById(R.id.llLoading);
            tvLoading = findViewById(R.id.tvLoading);
            llNoInternet = findViewById(R.id.llNoInternet);
            llRetry = findViewById(R.id.llRetry);

            swipeView = findViewById(R.id.swipeView);
            // The refresh spinner cycles through these colours, and a pull of 20 pixels triggers a
            // refresh.
            swipeView.setColorSchemeColors(Color.RED, Color.BLACK, Color.RED, Color.BLACK, Color.RED);
            swipeView.setDistanceToTriggerSync(20);
            swipeView.setSize(SwipeRefreshLayout.DEFAULT);

            rvFile = findViewById(R.id.rvFile);
            // Kept as a field because the scroll listener reads the child count, item count and
            // first visible position from it to decide when to load the next page.
            layoutManager = new LinearLayoutManager(activity);
            rvFile.setLayoutManager(layoutManager);
            llLoadMore = findViewById(R.id.llLoadMore);
            llNoData = findViewById(R.id.llNoData);
            ivNoData = findViewById(R.id.ivNoData);
            tvNoData = findViewById(R.id.tvNoData);

            llByCategory = findViewById(R.id.llByCategory);
            TextView tvByCategory = findViewById(R.id.tvByCategory);
            // Relabelled and hidden, while the date filter button is shown in its place.
            tvByCategory.setText("By Person");
            llDateFilter.setVisibility(View.VISIBLE);
            llByCategory.setVisibility(View.GONE);

            // Local search is offered only to logged-in users. onPostExecute applies the same rule
            // again after a non-empty first load.
            if (sessionManager.isLoggedIn()) {
                llSearch.setVisibility(View.VISIBLE);
            } else {
                llSearch.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onClicks() {
        // Closes the screen. If the search bar is open, it first restores the toolbar and the full
        // list. Setting edtSearch to empty also fires its text watcher, which resets the adapter
        // to listFile.
        llNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.hideKeyboard(edtSearch, activity);
                edtSearch.setText("");
                if (llClose.getVisibility() == View.VISIBLE) {
                    llClose.setVisibility(View.GONE);
                    txtTitle.setVisibility(View.VISIBLE);
                    llSearchInput.setVisibility(View.GONE);
                    llSearch.setVisibility(View.VISIBLE);
                    llSort.setVisibility(View.VISIBLE);
                    llByCategory.setVisibility(View.GONE);
                    if (!isFromSpokesperson) {
                        llFilter.setVisibility(View.VISIBLE);
                    }
                    setAdpater(listFile);
                }
                activity.finish();
                AppUtils.finishActivityAnimation(activity);
            }
        });

        // Retries a fresh first load from page 0. When offline it leaves the no-internet view
        // shown.
        llRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (sessionManager.isNetworkAvailable()) {
                        pageIndex = 0;
                        isLastPage = false;
                        getAllFiles(true);
                    } else {
                        llNoInternet.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Pull to refresh restarts from page 0 and replaces listFile. onPreExecute sees
        // isRefreshing and skips the full-screen loader, and onPostExecute stops the spinner.
        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    if (sessionManager.isNetworkAvailable()) {
                        llNoInternet.setVisibility(View.GONE);
                        pageIndex = 0;
                        isLastPage = false;
                        getAllFiles(true);
                    } else {
                        llNoInternet.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // Opens the sort sheet. Any exception while building it is logged, and the screen stays as
        // it was.
        llSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showSortDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        llFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFilterDialog();
            }
        });

        // Opens the date range sheet, which sets the static date fields before any picker can use
        // them.
        llDateFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    showDateFilterDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Guests get the login dialog. Logged-in users see the toolbar swap to the search input,
        // with sort and filter hidden while local search is active.
        llSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sessionManager.isLoggedIn()) {
                    llSearch.setVisibility(View.GONE);
                    txtTitle.setVisibility(View.GONE);
                    llSearchInput.setVisibility(View.VISIBLE);
                    llClose.setVisibility(View.VISIBLE);
                    llSort.setVisibility(View.GONE);
                    llByCategory.setVisibility(View.GONE);
                    llFilter.setVisibility(View.GONE);
                } else {
                    AppUtils.showLoginDialog(activity);
                }
            }
        });

        // Leaves search mode. It hides the keyboard, restores the toolbar buttons and shows every
        // loaded row again.
        llClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(edtSearch, activity);
                edtSearch.setText("");
                llClose.setVisibility(View.GONE);
                txtTitle.setVisibility(View.VISIBLE);
                llSearchInput.setVisibility(View.GONE);
                llSearch.setVisibility(View.VISIBLE);
                llSort.setVisibility(View.VISIBLE);
                llByCategory.setVisibility(View.GONE);

                if (!isFromSpokesperson) {
                    llFilter.setVisibility(View.VISIBLE);
                }
                setAdpater(listFile);
            }
        });

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Only the topic is searched. Both sides go through getCapitalText before the
                    // contains test, so a match depends on how that method normalises text.
                    // Example: typing " tax " searches for "tax" after the trim.
                    CharSequence search = edtSearch.getText().toString().trim();
                    if (!search.toString().equalsIgnoreCase("")) {
                        listFile_Search = new ArrayList<>();
                        // With an empty listFile, the adapter is left as it was.
                        if (listFile != null && listFile.size() > 0) {
                            for (int i = 0; i < listFile.size(); i++) {
                                String Name = AppUtils.getCapitalText(listFile.get(i).getTopic());
                                if (Name.contains(AppUtils
                                        .getCapitalText(String
                                                .valueOf(search)))) {
                                    listFile_Search.add(listFile.get(i));
                                }
                            }
                            setAdpater(listFile_Search);
                        }
                    } else {
                        // Empty text restores the full list. This also happens when the close,
                        // back and navigation handlers clear edtSearch.
                        listFile_Search = new ArrayList<>();
                        setAdpater(listFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Opens SpokePersonListActivity with the usual enter animation.
        llByCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SpokePersonListActivity.class);
                activity.startActivity(intent);
                AppUtils.startActivityAnimation(activity);
            }
        });


    }


    /**
     * Loads one page of 20 from ApiUtils.FOLDERS. A true isFirstTime means a fresh result:
     * listFile is replaced in onPreExecute, and the page is shown with a new adapter. A false
     * value appends the next page to the same list and notifies the adapter. Callers of a fresh
     * load zero pageIndex and isLastPage beforehand.
     */
    private void getAllFiles(final boolean isFirstTime) {
        // Runs on THREAD_POOL_EXECUTOR, so tasks do not queue behind one another. Only the scroll
        // listener checks isLoading, so a refresh or filter change can start while a page request
        // is still running; the older request's result is then dropped in onPostExecute.
        AsyncTask<Void, Void, Void> async = new AsyncTask<Void, Void, Void>() {
            // Stays 0 unless the response reports success 1. Any exception before that leaves it
            // at 0, and onPostExecute shows no-data for a first load.
            int status = 0;
            // The rows and the size of the page this request read. The worker thread fills only
            // these; onPostExecute publishes them on the UI thread into list, the listFile this
            // request was started for.
            ArrayList<FilesGetSet> rows = new ArrayList<>();
            // -1 means no "files" array was read. onPostExecute then leaves pageIndex and
            // isLastPage unchanged.
            int pageSize = -1;
            // The listFile this request was started for, captured on the UI thread in
            // onPreExecute. onPostExecute compares it with the current listFile by identity.
            ArrayList<FilesGetSet> list;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                isLoading = true;
                if (isFirstTime) {
                    // A swipe refresh already shows its own spinner, so the full-screen loader
                    // appears only for other first loads.
                    if (swipeView.isRefreshing()) {
                        llLoading.setVisibility(View.GONE);
                    } else {
                        llLoading.setVisibility(View.VISIBLE);
                    }
                    // A new list object rather than clear(). An older request still holding the
                    // previous list sees that the identity changed and drops its rows.
                    listFile = new ArrayList<>();
                } else {
                    // A load-more shows only the footer loader and keeps the current rows on
                    // screen.
                    llLoadMore.setVisibility(View.VISIBLE);
                }
                list = listFile;
                llNoData.setVisibility(View.GONE);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // The worker thread reads the shared filter fields here when the request starts.
                // Click handlers set them on the UI thread before calling getAllFiles.
                HashMap<String, String> param = new HashMap<>();
                param.put("apiId", ApiUtils.API_ID);
                // The limit of 20 must match the 20 in onPostExecute's last-page test, or paging
                // stops too early or never stops.
                param.put("limit", "20");
                // The zero-based pageIndex as text: "0" for a fresh load, "1" for the first
                // load-more.
                param.put("page", pageIndex + "");
                param.put("post_type", postType);
                param.put("search_str", search_str);
                param.put("sort_by", sortby);
                param.put("from_app", ApiUtils.FROM_APP);
                param.put("exact_match", chBestMatch);
                // With a filter applied, the dialog's selections replace the Intent's ids.
                // Example: in "categories" mode with preset "3", a filter that picked other
                // categories sends the adapter's selection instead of "3".
                if (isFilterApply) {
                    param.put("categories", categories_filter);
                    param.put("spokespersons", spokespersons_filter);
                    param.put("from_date", fromdate_filter);
                    param.put("to_date", todate_filter);
                } else {
                    param.put("categories", categories);
                    param.put("spokespersons", spokespersons);
                    param.put("from_date", fromdate);
                    param.put("to_date", todate);
                }
                // This block runs after the one above and puts from_date and to_date again. So the
                // date dialog's timestamps, or else fromdate and todate, are the values sent.
                if (isDateFilterApply) {
                    param.put("from_date", fromdate_date_filter);
                    param.put("to_date", todate_date_filter);
                } else {
                    param.put("from_date", fromdate);
                    param.put("to_date", todate);
                }
                // Logged-in requests carry the session's user id, run through convertToBase64. A
                // guest sends an empty value.
                if (sessionManager.isLoggedIn()) {
                    param.put("login_user_id", AppUtils.convertToBase64(sessionManager.getUserId()));
                } else {
                    param.put("login_user_id", "");
                }
                try {
                    Log.e("<><>GET_DEALS PARA", "doInBackground: " + param.toString());
                    // readJSONServiceUsingPOST blocks this worker thread. A response that is not a
                    // JSON object makes new JSONObject throw, leaving status at 0.
                    String response = MitsUtils.readJSONServiceUsingPOST(ApiUtils.FOLDERS, param);
                    Log.e("<><>GET_DEALS RESP", "doInBackground: " + response);
                    JSONObject jsonObject = new JSONObject(response);
                    // getString also accepts a numeric success, since org.json turns the value
                    // into text before getValidAPIIntegerResponse converts it.
                    status = AppUtils.getValidAPIIntegerResponse(jsonObject.getString("success"));
                    if (status == 1) {
                        // A success without "files" leaves pageSize at -1 and adds no rows. On a
                        // first load, onPostExecute then shows the no-data view.
                        if (jsonObject.has("files")) {
                            JSONArray FolderArray = jsonObject.getJSONArray("files");
                            // The page counter advances in onPostExecute only when the response
                            // has "files", so a failed call asks for the same page next time.
                            pageSize = FolderArray.length();
                            if (FolderArray.length() > 0) {
                                // Required keys use getString, which throws JSONException when a
                                // key is missing. The catch then stops parsing, but items already
                                // read still reach listFile and status is already 1.
                                for (int j = 0; j < FolderArray.length(); j++) {
                                    JSONObject FolderObj = (JSONObject) FolderArray.get(j);
                                    FilesGetSet filesGetSet = new FilesGetSet();
                                    filesGetSet.setId(AppUtils.getValidAPIStringResponse(FolderObj.getString("id")));
                                    filesGetSet.setFile_name(AppUtils.getValidAPIStringResponse(FolderObj.getString("file_name")));
                                    filesGetSet.setFolder_name(AppUtils.getValidAPIStringResponse(FolderObj.getString("folder_name")));
                                    filesGetSet.setFile_org_name(AppUtils.getValidAPIStringResponse(FolderObj.getString("file_org_name")));
                                    filesGetSet.setFile_type(AppUtils.getValidAPIStringResponse(FolderObj.getString("file_type")));
                                    filesGetSet.setFile_size(AppUtils.getValidAPIStringResponse(FolderObj.getString("file_size")));
                                    filesGetSet.setKeywords(AppUtils.getValidAPIStringResponse(FolderObj.getString("keywords")));
                                    filesGetSet.setCreated_at(AppUtils.getValidAPIStringResponse(FolderObj.getString("created_at")));
                                    filesGetSet.setUpdated_at(AppUtils.getValidAPIStringResponse(FolderObj.getString("updated_at")));
                                    filesGetSet.setTopic(AppUtils.getValidAPIStringResponse(FolderObj.getString("topic")));
                                    filesGetSet.setLink(AppUtils.getValidAPIStringResponse(FolderObj.getString("link")));
                                    filesGetSet.setPublish_date(AppUtils.getValidAPIStringResponse(FolderObj.getString("publish_date")));
                                    filesGetSet.setPost_type(AppUtils.getValidAPIStringResponse(FolderObj.getString("post_type")));
                                    filesGetSet.setFile_path(AppUtils.getValidAPIStringResponse(FolderObj.getString("file_path")));
                                    filesGetSet.setFile_thumb_path(AppUtils.getValidAPIStringResponse(FolderObj.getString("file_thumb_path")));
                                    filesGetSet.setFormatted_file_size(AppUtils.getValidAPIStringResponse(FolderObj.getString("formatted_file_size")));
                                    filesGetSet.setFormatted_created_at(AppUtils.getValidAPIStringResponse(FolderObj.getString("formatted_created_at")));
                                    filesGetSet.setFormatted_updated_at(AppUtils.getValidAPIStringResponse(FolderObj.getString("formatted_updated_at")));
                                    filesGetSet.setFormatted_published_at(AppUtils.getValidAPIStringResponse(FolderObj.getString("formatted_published_at")));
                                    filesGetSet.setShare_url(AppUtils.getValidAPIStringResponse(FolderObj.getString("share_url")));
                                    // Optional keys are read only when present, so a row without
                                    // them still parses. FilesGetSet keeps whatever values it had
                                    // for the keys that are absent.
                                    if (FolderObj.has("is_audio_file")) {
                                        filesGetSet.setIs_audio_file(AppUtils.getValidAPIIntegerResponse(FolderObj.getString("is_audio_file")));
                                    }
                                    if (FolderObj.has("is_video_file")) {
                                        filesGetSet.setIs_video_file(AppUtils.getValidAPIIntegerResponse(FolderObj.getString("is_video_file")));
                                    }
                                    if (FolderObj.has("is_youtube_link")) {
                                        filesGetSet.setIs_youtube_link(AppUtils.getValidAPIStringResponse(FolderObj.getString("is_youtube_link")));
                                    }
                                    if (FolderObj.has("video_thumb_path")) {
                                        filesGetSet.setVideo_thumb_path(AppUtils.getValidAPIStringResponse(FolderObj.getString("video_thumb_path")));
                                    }
                                    if (FolderObj.has("video_thumb_img")) {
                                        filesGetSet.setVideo_thumb_img(AppUtils.getValidAPIStringResponse(FolderObj.getString("video_thumb_img")));
                                    }
                                    // Joins the speaker names with ", ". Every branch gives the
                                    // same result: the first name starts the string, and each
                                    // later one is appended after a comma. Example: A, B and C
                                    // give "A, B, C", and A alone gives "A". An empty array leaves
                                    // the row's spokespersons unset. The local variable shadows
                                    // the field of the same name, so the request filter is not
                                    // touched.
                                    if (FolderObj.has("spokespersons")) {
                                        JSONArray speakerArray = FolderObj.getJSONArray("spokespersons");
                                        if (speakerArray.length() > 0) {
                                            String spokespersons = "";
                                            for (int s = 0; s < speakerArray.length(); s++) {
                                                JSONObject speakerobj = (JSONObject) speakerArray.get(s);
                                                if (speakerArray.length() == 1) {
                                                    spokespersons = AppUtils.getValidAPIStringResponse(speakerobj.getString("name"));
                                                } else if (s == speakerArray.length() - 1) {
                                                    spokespersons = spokespersons + ", " + AppUtils.getValidAPIStringResponse(speakerobj.getString("name"));
                                                } else if (s == 0) {
                                                    spokespersons = AppUtils.getValidAPIStringResponse(speakerobj.getString("name"));
                                                } else {
                                                    spokespersons = spokespersons + ", " + AppUtils.getValidAPIStringResponse(speakerobj.getString("name"));
                                                }
                                            }
                                            filesGetSet.setSpokespersons(spokespersons);
                                        }
                                    }
                                    // Rows go into this task's own list rather than listFile. The
                                    // worker thread never writes to a list the adapter may be
                                    // reading.
                                    rows.add(filesGetSet);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Lets the scroll listener try again after a failure without waiting for
                    // onPostExecute.
                    isLoading = false;
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // A refresh, sort or filter started since this request replaced listFile; the
                // newer request shows its own result, so this one is dropped.
                if (list != listFile) {
                    return;
                }
                // The append runs on the UI thread. For a fresh load, listFile was emptied in
                // onPreExecute, so this fills it from zero.
                listFile.addAll(rows);
                // Example: with pageIndex 2, a 20-row page makes it 3 with more to come. A 7-row
                // page also makes it 3 but sets isLastPage, so the scroll listener stops asking.
                if (pageSize >= 0) {
                    pageIndex = pageIndex + 1;
                    if (pageSize == 0 || pageSize % 20 != 0) {
                        isLastPage = true;
                    }
                }
                isLoading = false;
                // The refresh spinner, the loaders and the no-internet view are cleared on success
                // and failure alike.
                swipeView.setRefreshing(false);
                llLoading.setVisibility(View.GONE);
                llLoadMore.setVisibility(View.GONE);
                llNoInternet.setVisibility(View.GONE);
                try {
                    if (status == 1) {
                        if (isFirstTime) {
                            if (listFile.size() > 0) {
                                // Local search is offered again only to logged-in users, now that
                                // there are rows to search.
                                if (sessionManager.isLoggedIn()) {
                                    llSearch.setVisibility(View.VISIBLE);
                                } else {
                                    llSearch.setVisibility(View.GONE);
                                }
                                // A fresh adapter over listFile, which later pages append to in
                                // place.
                                setAdpater(listFile);
                            } else {
                                // The adapter over the previous rows goes, so none of them is
                                // left to scroll or tap under the no-data view.
                                rvFile.setAdapter(null);
                                llNoData.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // With no adapter there is nothing to notify. The return also skips
                            // the listener below.
                            if (fileAdapterForCompainAndRC == null) {
                                return;
                            }
                            // The existing adapter is notified rather than replaced, so the scroll
                            // position is kept while the appended rows come in.
                            fileAdapterForCompainAndRC.notifyDataSetChanged();
                        }
                    } else if (isFirstTime) {
                        // A failed first load has emptied listFile, so the adapter over the
                        // previous rows goes under the no-data view. A failed load-more keeps the
                        // earlier pages shown.
                        rvFile.setAdapter(null);
                        llNoData.setVisibility(View.VISIBLE);
                    }

                    // Loads the next page when the last row comes into view. Example: with 20 rows
                    // loaded, first visible position 14 and 6 rows on screen, 14 + 6 = 20 >= 20,
                    // so the page numbered pageIndex is requested.
                    rvFile.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);

                        }

                        @Override
                        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                            int visibleItemCount = layoutManager.getChildCount();
                            int totalItemCount = layoutManager.getItemCount();
                            int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                            // isLoading blocks a second request while one is running, and
                            // isLastPage stops paging after a short page.
                            if (!isLoading && !isLastPage) {
                                // findFirstVisibleItemPosition gives -1 when no row is laid out,
                                // and the >= 0 test rules that case out.
                                if ((visibleItemCount + pastVisibleItems) >= totalItemCount && pastVisibleItems >= 0) {
                                    // Offline, the scroll does nothing and nothing is shown. A
                                    // later scroll tries again.
                                    if (sessionManager.isNetworkAvailable()) {
                                        llLoadMore.setVisibility(View.VISIBLE);
                                        getAllFiles(false);
                                    }
                                }
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
    }

    /**
     * Builds a fresh adapter over the given list on every call. An empty list shows the no-data
     * view and detaches the current adapter, so no earlier row stays under it to scroll, load
     * more pages or open a file when tapped.
     */
    public void setAdpater(ArrayList<FilesGetSet> listFile) {
        if (listFile.size() > 0) {
            fileAdapterForCompainAndRC = new FileAdapterForCompainAndRCNew(listFile, activity);
            rvFile.setAdapter(fileAdapterForCompainAndRC);
            llNoData.setVisibility(View.GONE);
        } else {
            rvFile.setAdapter(null);
            llNoData.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Bottom sheet with the four sort keys. The current sortby is coloured colorPrimary and the
     * others black. Picking one stores its key and starts a fresh first load; no sorting is done
     * in this class, because the key only travels as sort_by.
     */
    public void showSortDialog() {
        final Dialog dialog = new Dialog(activity, R.style.MaterialDialogSheetTemp);
        dialog.setContentView(R.layout.dialog_sort);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);
        final RegularTextView txtByDateAscending = dialog.findViewById(R.id.txtByDateAscending);
        final RegularTextView txtByDateDescending = dialog.findViewById(R.id.txtByDateDescending);
        final RegularTextView txtByAtoZ = dialog.findViewById(R.id.txtByAtoZ);
        final RegularTextView txtByZtoA = dialog.findViewById(R.id.txtByZtoA);

        // A sortby that matches none of the four keys leaves every option in the layout's own
        // colour.
        if (sortby.equalsIgnoreCase("date_modified_asc")) {
            txtByDateAscending.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
            txtByDateDescending.setTextColor(ContextCompat.getColor(activity, R.color.black));
            txtByAtoZ.setTextColor(ContextCompat.getColor(activity, R.color.black));
            txtByZtoA.setTextColor(ContextCompat.getColor(activity, R.color.black));
        } else if (sortby.equalsIgnoreCase("date_modified_desc")) {
            txtByDateAscending.setTextColor(ContextCompat.getColor(activity, R.color.black));
            txtByDateDescending.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
            txtByAtoZ.setTextColor(ContextCompat.getColor(activity, R.color.black));
            txtByZtoA.setTextColor(ContextCompat.getColor(activity, R.color.black));
        } else if (sortby.equalsIgnoreCase("a_to_z")) {
            txtByDateAscending.setTextColor(ContextCompat.getColor(activity, R.color.black));
            txtByDateDescending.setTextColor(ContextCompat.getColor(activity, R.color.black));
            txtByAtoZ.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
            txtByZtoA.setTextColor(ContextCompat.getColor(activity, R.color.black));
        } else if (sortby.equalsIgnoreCase("z_to_a")) {
            txtByDateAscending.setTextColor(ContextCompat.getColor(activity, R.color.black));
            txtByDateDescending.setTextColor(ContextCompat.getColor(activity, R.color.black));
            txtByAtoZ.setTextColor(ContextCompat.getColor(activity, R.color.black));
            txtByZtoA.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        }

        txtByDateAscending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // sortby must be set before getAllFiles, because the worker thread reads it
                    // when it builds the request.
                    sortby = "date_modified_asc";
                    dialog.dismiss();
                    dialog.cancel();
                    // Offline, sortby has still changed, so the next refresh or retry uses the new
                    // order.
                    if (sessionManager.isNetworkAvailable()) {
                        llNoInternet.setVisibility(View.GONE);
                        pageIndex = 0;
                        isLastPage = false;
                        getAllFiles(true);
                    } else {
                        llNoInternet.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Same steps as the option above, with the key "date_modified_desc", which is also the
        // initial sortby.
        txtByDateDescending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    sortby = "date_modified_desc";
                    dialog.dismiss();
                    dialog.cancel();
                    if (sessionManager.isNetworkAvailable()) {
                        llNoInternet.setVisibility(View.GONE);
                        pageIndex = 0;
                        isLastPage = false;
                        getAllFiles(true);
                    } else {
                        llNoInternet.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Same steps, with the key "a_to_z".
        txtByAtoZ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    sortby = "a_to_z";
                    dialog.dismiss();
                    dialog.cancel();
                    if (sessionManager.isNetworkAvailable()) {
                        llNoInternet.setVisibility(View.GONE);
                        pageIndex = 0;
                        isLastPage = false;
                        getAllFiles(true);
                    } else {
                        llNoInternet.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Same steps, with the key "z_to_a".
        txtByZtoA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    sortby = "z_to_a";
                    dialog.dismiss();
                    dialog.cancel();
                    if (sessionManager.isNetworkAvailable()) {
                        llNoInternet.setVisibility(View.GONE);
                        pageIndex = 0;
                        isLastPage = false;
                        getAllFiles(true);
                    } else {
                        llNoInternet.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.show();
    }

    /**
     * Full-screen sheet that lists HomeActivityNew's categories and spokespersons in two-column
     * grids, with the ids in listSelectedCategory and listSelectedSpokespersons preselected. Each
     * section has a search box that narrows its grid by name. Apply stores the adapters'
     * selections as the *_filter strings and reloads. Clear drops both filters and the Intent's
     * ids and reloads.
     */
    public void showFilterDialog() {
        final Dialog dialog = new Dialog(activity, R.style.MaterialDialogSheetTemp);
        dialog.setContentView(R.layout.dialog_filter);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);
        ImageView ivBack = dialog.findViewById(R.id.ivBack);
        LinearLayout llCategory = dialog.findViewById(R.id.llCategory);
        RecyclerView rvCategory = dialog.findViewById(R.id.rvCategory);
        LinearLayout llSpokePerson = dialog.findViewById(R.id.llSpokePerson);
        RecyclerView rvSpokePerson = dialog.findViewById(R.id.rvSpokePerson);
        RegularTextView txtClearFilter = dialog.findViewById(R.id.txtClearFilter);
        RegularTextView txtApply = dialog.findViewById(R.id.txtApply);
        RegularEditText edtCategorySearch = dialog.findViewById(R.id.edtCategorySearch);
        RegularEditText edtSpokePersonSearch = dialog.findViewById(R.id.edtSpokePersonSearch);

        rvCategory.setLayoutManager(new GridLayoutManager(activity, 2));
        rvSpokePerson.setLayoutManager(new GridLayoutManager(activity, 2));

        // isFor decides which sections appear: "normal" shows both, "categories" hides
        // spokespersons, and "spokespersons" hides categories. A section whose HomeActivityNew
        // list is empty gets no new adapter here.
        if (isFor.equalsIgnoreCase("normal")) {
            if (HomeActivityNew.listCategory.size() > 0) {
                setCategoryData(rvCategory, llCategory);
            }
            if (HomeActivityNew.listSpokesPersons.size() > 0) {
                setSpokePersonData(rvSpokePerson, llSpokePerson);
            }
        } else if (isFor.equalsIgnoreCase("categories")) {
            if (HomeActivityNew.listCategory.size() > 0) {
                setCategoryData(rvCategory, llCategory);
            }
            llSpokePerson.setVisibility(View.GONE);
        } else if (isFor.equalsIgnoreCase("spokespersons")) {
            if (HomeActivityNew.listSpokesPersons.size() > 0) {
                setSpokePersonData(rvSpokePerson, llSpokePerson);
            }
            llCategory.setVisibility(View.GONE);
        }

        edtCategorySearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Narrows the category grid to names that contain the typed text, comparing
                    // both sides after getCapitalText.
                    CharSequence search = edtCategorySearch.getText().toString().trim();
                    if (!search.toString().equalsIgnoreCase("")) {
                        listCategory_Search = new ArrayList<>();
                        if (listCategory != null && listCategory.size() > 0) {
                            for (int i = 0; i < listCategory.size(); i++) {
                                String Name = AppUtils.getCapitalText(listCategory.get(i).getName());
                                if (Name.contains(AppUtils
                                        .getCapitalText(String
                                                .valueOf(search)))) {
                                    listCategory_Search.add(listCategory.get(i));
                                }
                            }
                            // With no match, the grid keeps showing its previous adapter and is
                            // not emptied.
                            if (listCategory_Search.size() > 0) {
                                searchAdapterCategory = new SearchAdapterCategory(listCategory_Search, activity);
                                rvCategory.setAdapter(searchAdapterCategory);
                            }
                        }
                    } else {
                        // Empty text puts back the full listCategory, or hides the section if that
                        // list is empty.
                        listCategory_Search = new ArrayList<>();
                        if (listCategory.size() > 0) {
                            llCategory.setVisibility(View.VISIBLE);
                            searchAdapterCategory = new SearchAdapterCategory(listCategory, activity);
                            rvCategory.setAdapter(searchAdapterCategory);
                        } else {
                            llCategory.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        edtSpokePersonSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Same narrowing as the category box, applied to spokesperson names.
                    CharSequence search = edtSpokePersonSearch.getText().toString().trim();
                    if (!search.toString().equalsIgnoreCase("")) {
                        listSpokesPersons_Search = new ArrayList<>();
                        if (listSpokesPersons != null && listSpokesPersons.size() > 0) {
                            for (int i = 0; i < listSpokesPersons.size(); i++) {
                                String Name = AppUtils.getCapitalText(listSpokesPersons.get(i).getName());
                                if (Name.contains(AppUtils
                                        .getCapitalText(String
                                                .valueOf(search)))) {
                                    listSpokesPersons_Search.add(listSpokesPersons.get(i));
                                }
                            }
                            // With no match, the spokesperson grid keeps its previous adapter.
                            if (listSpokesPersons_Search.size() > 0) {
                                searchAdapterSpokePerson = new SearchAdapterSpokePerson(listSpokesPersons_Search, activity);
                                rvSpokePerson.setAdapter(searchAdapterSpokePerson);
                            }
                        }
                    } else {
                        // Empty text puts back the full listSpokesPersons, or hides the section if
                        // that list is empty.
                        listSpokesPersons_Search = new ArrayList<>();
                        if (listSpokesPersons.size() > 0) {
                            llSpokePerson.setVisibility(View.VISIBLE);
                            searchAdapterSpokePerson = new SearchAdapterSpokePerson(listSpokesPersons, activity);
                            rvSpokePerson.setAdapter(searchAdapterSpokePerson);
                        } else {
                            llSpokePerson.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        // Closes the sheet without changing any filter or reloading.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                    dialog.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        txtClearFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Clearing also empties the Intent's preset ids, so the reload asks for no
                    // category or spokesperson at all.
                    isFilterApply = false;
                    categories_filter = "";
                    spokespersons_filter = "";
                    categories = "";
                    spokespersons = "";

                    // When SearchHomeActivity's handler exists, it is sent a message whose what is
                    // 111.
                    if (SearchHomeActivity.handler != null) {
                        Message msg = Message.obtain();
                        msg.what = 111;
                        SearchHomeActivity.handler.sendMessage(msg);
                    }
                    // Fresh mutable lists, so the next dialog opens with nothing preselected.
                    listSelectedCategory = new ArrayList<>();
                    listSelectedSpokespersons = new ArrayList<>();
                    if (sessionManager.isNetworkAvailable()) {
                        llNoInternet.setVisibility(View.GONE);
                        pageIndex = 0;
                        isLastPage = false;
                        getAllFiles(true);
                    } else {
                        llNoInternet.setVisibility(View.VISIBLE);
                    }
                    dialog.dismiss();
                    dialog.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Marks the filter applied even when nothing is selected. Empty filter strings are then
        // sent in place of the Intent's ids.
        txtApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    isFilterApply = true;
                    if (isFor.equalsIgnoreCase("normal")) {
                        // In "normal" mode both adapters are read. Either one is null when its
                        // HomeActivityNew list was empty; nothing can be picked there, so that
                        // filter is empty.
                        categories_filter = searchAdapterCategory == null ? "" : searchAdapterCategory.getSelectedCategory();
                        spokespersons_filter = searchAdapterSpokePerson == null ? "" : searchAdapterSpokePerson.getSelectedSpokePerson();
                        // An empty selection leaves listSelectedCategory as it was, so the next
                        // dialog opens with the earlier picks. Example: "4, 9" becomes "4" and
                        // "9".
                        if (categories_filter.length() > 0) {
                            listSelectedCategory = Arrays.asList(categories_filter.split("\\s*,\\s*"));
                        }
                        if (spokespersons_filter.length() > 0) {
                            listSelectedSpokespersons = Arrays.asList(spokespersons_filter.split("\\s*,\\s*"));
                        }
                    } else if (isFor.equalsIgnoreCase("categories")) {
                        // "categories" mode sends no spokesperson filter.
                        spokespersons_filter = "";
                        categories_filter = searchAdapterCategory == null ? "" : searchAdapterCategory.getSelectedCategory();
                        if (categories_filter.length() > 0) {
                            listSelectedCategory = Arrays.asList(categories_filter.split("\\s*,\\s*"));
                        }
                    } else if (isFor.equalsIgnoreCase("spokespersons")) {
                        // "spokespersons" mode sends no category filter.
                        categories_filter = "";
                        spokespersons_filter = searchAdapterSpokePerson == null ? "" : searchAdapterSpokePerson.getSelectedSpokePerson();

                        if (spokespersons_filter.length() > 0) {
                            listSelectedSpokespersons = Arrays.asList(spokespersons_filter.split("\\s*,\\s*"));
                        }
                    }
                    // Offline, the filter is still stored, and the next refresh or retry sends it.
                    if (sessionManager.isNetworkAvailable()) {
                        llNoInternet.setVisibility(View.GONE);
                        pageIndex = 0;
                        isLastPage = false;
                        getAllFiles(true);
                    } else {
                        llNoInternet.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Outside the try, so the dialog closes whatever happens above.
                dialog.dismiss();
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Copies HomeActivityNew.listCategory and marks each item selected when its getId() is in
     * listSelectedCategory. addAll copies references, so setSelected also changes the objects held
     * in HomeActivityNew's list. Example: with "3" and "7" selected, the item with id "7" is
     * marked and the one with id "5" is cleared.
     */
    private void setCategoryData(RecyclerView rvCategory, LinearLayout llCategory) {
        try {
            listCategory = new ArrayList<>();
            listCategory.addAll(HomeActivityNew.listCategory);

            for (int i = 0; i < listCategory.size(); i++) {
                CategoryResponse cr = listCategory.get(i);
                if (listSelectedCategory.contains(listCategory.get(i).getId())) {
                    cr.setSelected(true);
                    listCategory.set(i, cr);
                } else {
                    cr.setSelected(false);
                    listCategory.set(i, cr);
                }
            }

            // A non-empty list shows the section with a new adapter, which the apply button later
            // reads the selection from.
            if (listCategory.size() > 0) {
                llCategory.setVisibility(View.VISIBLE);
                searchAdapterCategory = new SearchAdapterCategory(listCategory, activity);
                rvCategory.setAdapter(searchAdapterCategory);
            } else {
                llCategory.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as setCategoryData for spokespersons: it copies
     * HomeActivityNew.listSpokesPersons, sets each item's flag from listSelectedSpokespersons, and
     * shares the item objects with that list.
     */
    private void setSpokePersonData(RecyclerView rvSpokePerson, LinearLayout llSpokePerson) {
        try {
            listSpokesPersons = new ArrayList<>();
            listSpokesPersons.addAll(HomeActivityNew.listSpokesPersons);
            for (int i = 0; i < listSpokesPersons.size(); i++) {
                SpokesPersonsGetSet person = listSpokesPersons.get(i);
                if (listSelectedSpokespersons.contains(listSpokesPersons.get(i).getId())) {
                    person.setSelected(true);
                    listSpokesPersons.set(i, person);
                } else {
                    person.setSelected(false);
                    listSpokesPersons.set(i, person);
                }
            }
            // An empty list hides the section, and no adapter is built.
            if (listSpokesPersons.size() > 0) {
                llSpokePerson.setVisibility(View.VISIBLE);
                searchAdapterSpokePerson = new SearchAdapterSpokePerson(listSpokesPersons, activity);
                rvSpokePerson.setAdapter(searchAdapterSpokePerson);
            } else {
                llSpokePerson.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static so the static SelectDateFragment and populateSetDate can reach them. Each call to
     * showDateFilterDialog points them at the latest dialog's views, and onDestroy clears them.
     */
    public static TextView txtFromDate;
    public static TextView txtToDate;

    /**
     * Opens the picker for one of the two date fields. isFromDate decides the picker's limits and
     * whether a picked date also fills txtToDate.
     */
    private void showDatePickerDialog(TextView Txt, boolean isFromDate) {

        SelectDateFragment newFragment = null;
        try {
            newFragment = new SelectDateFragment(Txt, isFromDate);
            newFragment.show(getSupportFragmentManager(), "DatePicker");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static nested, so it needs no outer instance. The TextView to fill and the from/to flag come
     * in through the constructor.
     */
    public static class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        TextView Txtview;
        boolean isForFromDate = false;

        public SelectDateFragment(TextView Txt, boolean isForFromDate) {
            Txtview = Txt;
            this.isForFromDate = isForFromDate;
        }

        /**
         * Used by the system to re-create an open picker when the screen is rebuilt (rotation,
         * restored process). The date dialog whose field it filled is gone then, so the picker
         * closes at once.
         */
        public SelectDateFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (Txtview == null) {
                dismiss();
            }
        }


        /**
         * Starts the picker at the date already shown in Txtview, or at today when Txtview holds a
         * placeholder. A from date may be no later than yesterday. A to date must be after the
         * from date and no later than now. Example: a from date on the 10th makes the 11th the
         * earliest to date.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String date;
            DatePickerDialog dialog = null;
            // "From Date" and "To Date" are the placeholder texts, so either one counts as no date
            // chosen yet.
            if (Txtview.getText().length() > 0 && !Txtview.getText().toString().equalsIgnoreCase("From Date") && !Txtview.getText().toString().equalsIgnoreCase("To Date")) {
                try {
                    // Converts the shown "dd MMM yyyy" text to "dd/MM/yyyy" so the parts can be
                    // read as numbers. DatePickerDialog takes a zero-based month, hence month - 1.
                    date = AppUtils.universalDateConvert(Txtview.getText().toString(), "dd MMM yyyy", "dd/MM/yyyy");
                    String[] parts = date.split("/");

                    int day = Integer.parseInt(parts[0]);
                    int month = Integer.parseInt(parts[1]);
                    int year = Integer.parseInt(parts[2]);

                    dialog = new DatePickerDialog(getActivity(), this, year, month - 1, day);

                    if (isForFromDate) {
                        final Calendar c = Calendar.getInstance();
                        int m_Year = c.get(Calendar.YEAR);
                        int m_Month = c.get(Calendar.MONTH);
                        int m_Day = c.get(Calendar.DAY_OF_MONTH);
                        // Day - 1 on the first of a month rolls back into the previous month,
                        // since Calendar is lenient by default.
                        c.set(m_Year, m_Month, m_Day - 1);
                        dialog.getDatePicker().setMaxDate(c.getTimeInMillis());
                    } else {
                        // Reads the from date through the static txtFromDate. The to-date click
                        // handler opens this picker only once that field holds a chosen date.
                        String fromdate = AppUtils.universalDateConvert(txtFromDate.getText().toString(), "dd MMM yyyy", "dd/MM/yyyy");
                        String[] fromdate_parts = fromdate.split("/");
                        int fromdate_day = Integer.parseInt(fromdate_parts[0]);
                        int fromdate_month = Integer.parseInt(fromdate_parts[1]);
                        int fromdate_year = Integer.parseInt(fromdate_parts[2]);

                        final Calendar c = Calendar.getInstance();
                        // Day + 1 on the last day of a month rolls into the next month, so the
                        // minimum is always the day after the from date.
                        c.set(fromdate_year, fromdate_month - 1, fromdate_day + 1);
                        dialog.getDatePicker().setMinDate(c.getTimeInMillis());
                        // The to date cannot be later than the current moment.
                        dialog.getDatePicker().setMaxDate(new Date().getTime());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    final Calendar c = Calendar.getInstance();
                    int m_Year = c.get(Calendar.YEAR);
                    int m_Month = c.get(Calendar.MONTH);
                    int m_Day = c.get(Calendar.DAY_OF_MONTH);
                    // No date shown yet, so the picker opens on today.
                    dialog = new DatePickerDialog(getActivity(), this, m_Year, m_Month, m_Day);
                    if (isForFromDate) {
                        // Same limit as above: a from date no later than yesterday.
                        c.set(m_Year, m_Month, m_Day - 1);
                        dialog.getDatePicker().setMaxDate(c.getTimeInMillis());
                    } else {
                        String fromdate_dt = AppUtils.universalDateConvert(txtFromDate.getText().toString(), "dd MMM yyyy", "dd/MM/yyyy");
                        String[] fromdate_parts = fromdate_dt.split("/");
                        int fromdate_day = Integer.parseInt(fromdate_parts[0]);
                        int fromdate_month = Integer.parseInt(fromdate_parts[1]);
                        int fromdate_year = Integer.parseInt(fromdate_parts[2]);

                        // Calendar months are zero-based
                        final Calendar c_new = Calendar.getInstance();
                        c_new.set(fromdate_year, fromdate_month - 1, fromdate_day + 1);
                        dialog.getDatePicker().setMinDate(c_new.getTimeInMillis());
                        dialog.getDatePicker().setMaxDate(new Date().getTime());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return dialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // DatePicker months run from 0 to 11, and populateSetDate expects 1 to 12.
            populateSetDate(year, month + 1, day, Txtview, isForFromDate);
        }
    }


    /**
     * Writes the picked day into Txtview as "dd MMM yyyy" by building "d/M/yyyy" text and parsing
     * it with the "dd/MM/yyyy" pattern. A from date also sets txtToDate to the next day, so the
     * range is one day long until a to date is picked. Example: day 31 of month 1 fills the from
     * field with the 31st of January and the to field with the 1st of February.
     */
    public static void populateSetDate(int year, int month, int day, TextView Txtview, boolean isFromDate) {
        // Single-digit parts are fine, because SimpleDateFormat accepts fewer digits for numeric
        // fields when parsing.
        String strDate = String.valueOf(day) + "/" + String.valueOf(month) + "/" + String.valueOf(year);
        SimpleDateFormat format1 = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat formatter1 = new SimpleDateFormat("dd MMM yyyy");
        Date convertedDate;

        try {
            if (isFromDate) {
                convertedDate = format1.parse(strDate);
                String showDate = formatter1.format(convertedDate);
                Log.e("showDate", "" + showDate);
                Txtview.setText(showDate);

                // lenient parsing rolls day + 1 over into the next month
                String todate_Str = String.valueOf(day + 1) + "/" + String.valueOf(month) + "/" + String.valueOf(year);
                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
                Date todate_Date = format1.parse(todate_Str);
                String todate_showDate = formatter.format(todate_Date);
                // txtToDate is the static field set by showDateFilterDialog, and onDestroy sets it
                // back to null.
                txtToDate.setText(todate_showDate);
            } else {
                convertedDate = format1.parse(strDate);
                String showDate = formatter1.format(convertedDate);
                Log.e("showDate", "" + showDate);
                Txtview.setText(showDate);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Bottom sheet with from and to fields. After an apply, reopening shows the stored timestamps
     * as "dd MMM yyyy". Apply turns the shown text back into timestamp strings and reloads, and
     * clear drops the date filter and reloads.
     */
    public void showDateFilterDialog() {
        final Dialog dialog = new Dialog(activity, R.style.MaterialDialogSheetTemp);
        dialog.setContentView(R.layout.dialog_date_picker);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);

        // Points the static fields at this dialog's views, which SelectDateFragment and
        // populateSetDate write through.
        txtFromDate = dialog.findViewById(R.id.txtFromDate);
        txtToDate = dialog.findViewById(R.id.txtToDate);
        RegularTextView txtApply = dialog.findViewById(R.id.txtApply);
        RegularTextView txtClearFilter = dialog.findViewById(R.id.txtClearFilter);


        if (isDateFilterApply) {
            // Only the from value is checked, because apply sets both timestamps together or
            // neither, and clear empties both.
            if (fromdate_date_filter.length() > 0) {
                txtFromDate.setText(AppUtils.getDateCurrentTimeString(Long.parseLong(fromdate_date_filter), "dd MMM yyyy"));
                txtToDate.setText(AppUtils.getDateCurrentTimeString(Long.parseLong(todate_date_filter), "dd MMM yyyy"));
            }
        }


        txtFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePickerDialog(txtFromDate, true);
            }
        });

        txtToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A to date needs a from date first, since the to picker's minimum is read from
                // txtFromDate.
                if (!txtFromDate.getText().toString().equalsIgnoreCase("From Date")) {
                    showDatePickerDialog(txtToDate, false);
                } else {
                    AppUtils.showToast(activity, "Please select from date");
                }
            }
        });

        txtClearFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Clearing only drops the date range. Category and spokesperson filters stay
                    // as they are.
                    isDateFilterApply = false;
                    fromdate_date_filter = "";
                    todate_date_filter = "";
                    dialog.dismiss();
                    dialog.cancel();
                    if (sessionManager.isNetworkAvailable()) {
                        llNoInternet.setVisibility(View.GONE);
                        pageIndex = 0;
                        isLastPage = false;
                        getAllFiles(true);
                    } else {
                        llNoInternet.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        txtApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The flag is set even when no from date was picked. The request then sends
                    // the previous *_date_filter values, or empty ones after a clear.
                    isDateFilterApply = true;
                    if (txtFromDate.getText().toString().length() > 0 && !txtFromDate.getText().toString().equalsIgnoreCase("From Date")) {
                        // Both fields are read with the "dd MMM yyyy" pattern that populateSetDate
                        // writes them in. Picking a from date also fills the to field, so it holds
                        // a date here.
                        fromdate_date_filter = AppUtils.convertStringToTimestamp(txtFromDate.getText().toString().trim(), "dd MMM yyyy");
                        todate_date_filter = AppUtils.convertStringToTimestamp(txtToDate.getText().toString().trim(), "dd MMM yyyy");
                    }

                    if (sessionManager.isNetworkAvailable()) {
                        llNoInternet.setVisibility(View.GONE);
                        pageIndex = 0;
                        isLastPage = false;
                        getAllFiles(true);
                    } else {
                        llNoInternet.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Outside the try, so the sheet closes even if the conversion or reload fails.
                dialog.dismiss();
                dialog.cancel();
            }
        });
        dialog.show();
    }


    @Override
    public void onDestroy() {
        // Stops the refresh spinner, in case a pull was still in progress when the screen closed.
        swipeView.setRefreshing(false);
        // The static date fields let go of the date dialog's views, and with them this screen.
        txtFromDate = null;
        txtToDate = null;
        super.onDestroy();
    }

    /**
     * Same steps as the navigation button: it leaves search mode if open, then finishes with the
     * exit animation before the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        try {
            AppUtils.hideKeyboard(edtSearch, activity);
            edtSearch.setText("");
            if (llClose.getVisibility() == View.VISIBLE) {
                llClose.setVisibility(View.GONE);
                txtTitle.setVisibility(View.VISIBLE);
                llSearchInput.setVisibility(View.GONE);
                llSearch.setVisibility(View.VISIBLE);
                llSort.setVisibility(View.VISIBLE);
                llByCategory.setVisibility(View.GONE);

                if (!isFromSpokesperson) {
                    llFilter.setVisibility(View.VISIBLE);
                }
                setAdpater(listFile);
            }
            activity.finish();
            AppUtils.finishActivityAnimation(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onBackPressed();
    }
}
