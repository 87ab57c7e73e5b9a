/*
 * Shows a paged list of files for one category and post type, loaded from a POST service 20 rows
 * at a time, with a topic search, a server-side sort, a date range filter and a category filter.
 * onCreate reads the intent extras, builds the views and starts getAllFiles and apiCategories.
 * Each later reload goes back through getAllFiles(true) with pageIndex reset to 0 and isLastPage
 * cleared, while a scroll listener asks for the next page when isLoading and isLastPage are both
 * false. The dialogs write the shared fields sortby, selectedCategoryId, isFilterApply and the
 * date strings, and getAllFiles reads them when it builds its request. The date picker fragment
 * and populateSetDate are static, so they reach the filter dialog through the static txtFromDate
 * and txtToDate fields.
 */
package com.valbefen.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valbefen.R;
import com.valbefen.adapter.FileAdapter;
import com.valbefen.adapter.FileAdapterForCompainAndRC;
import com.valbefen.adapter.FileAdapterForCreative;
import com.valbefen.adapter.FileAdapterForNewsLink;
import com.valbefen.getset.CategoryResponse;
import com.valbefen.getset.FilesGetSet;
import com.valbefen.textutils.BoldTextView;
import com.valbefen.textutils.RegularTextView;
import com.valbefen.utils.ApiUtils;
import com.valbefen.utils.AppUtils;
import com.valbefen.utils.SessionManager;
import com.android.mit.mitsutils.MitsUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The adapter on rvFile holds the listFile instance that was current when it was built. Load-more
 * appends to that instance in place. Refresh, sort, filter and category changes swap in a new
 * list, and a request that finds listFile swapped drops its rows.
 */
public class FileListActivity extends AppCompatActivity {

    private Activity activity;
    private Toolbar toolbar;
    private LinearLayout llNavigation,llSearchInput,llSearch,llClose,llSort;
    private LinearLayout llLoading, llNoInternet, llRetry;
    private RegularTextView tvLoading,txtTitle;
    private SwipeRefreshLayout swipeView;
    private RecyclerView rvFile;
    private LinearLayoutManager layoutManager;
    /**
     * Rows of every page loaded so far for the current query. getAllFiles(true) puts a new list
     * here before its request starts. getAllFiles(false) appends to this same instance, which the
     * adapter also holds, so a notify is enough to show the new rows.
     */
    private ArrayList<FilesGetSet> listFile = new ArrayList<>();
    /**
     * Rows of listFile whose topic matches the search text. It is rebuilt as a new list on each
     * change of that text and is shown only while the text is not blank.
     */
    private ArrayList<FilesGetSet> listFile_Search = new ArrayList<>();
    /**
     * Set in onPreExecute and cleared in onPostExecute of a files request. The scroll listener
     * starts no further page while it is true.
     */
    private boolean isLoading = false;
    /**
     * Zero-based page that the next request asks for. After two full pages of 20 rows it is 2, and
     * every reload sets it back to 0.
     */
    private int pageIndex = 0;
    /**
     * Set once a page comes back empty or with a row count that is not a multiple of 20. Scroll
     * loads stop until a reload clears it.
     */
    private boolean isLastPage = false;
    private LinearLayout llLoadMore,llNoData;
    private ImageView ivNoData;
    private BoldTextView tvNoData;
    private SessionManager sessionManager;
    /**
     * Query state for the files request. categoryId, postType and folder_name come from the
     * intent. selectedCategoryId is set by a tap in the category dialog and is sent as
     * "categories". fromdate and todate are sent only while no date filter is applied.
     */
    private String fromdate = "", todate = "",categoryId="",selectedCategoryId="",categoryName="",postType="",folder_name="";
    /**
     * Value sent as sort_by. The sort dialog switches it among four keys, and it starts at
     * newest-modified-first.
     */
    private String sortby = "date_modified_desc";
    /**
     * When true, leaving this screen closes the task's activities below it and starts
     * HomeActivityNew, instead of only finishing.
     */
    private boolean isFromNotification = false;
    /**
     * Range of the applied date filter, kept as the strings convertStringToTimestamp returned.
     * showFilterDialog turns them back with Long.parseLong to prefill its fields, so they must
     * stay numeric whenever isFilterApply is true and fromdate_filter is not empty.
     */
    private String fromdate_filter = "", todate_filter = "";
    /**
     * Chooses which pair of date strings getAllFiles sends. Apply sets it and Clear resets it.
     */
    private boolean isFilterApply = false;
    private EditText edtSearch;
    private LinearLayout llByCategory,llDateFilter,llFilter;
    /**
     * These are static so that the static picker fragment and populateSetDate can write into the
     * open filter dialog. They point at that dialog's views from the moment it opens until
     * onDestroy clears them.
     */
    public static TextView txtFromDate, txtToDate;
    public static Handler handler;
    /**
     * Categories that have files, shown by the category dialog. apiCategories swaps in a new list
     * when its request starts and again when it ends.
     */
    private ArrayList<CategoryResponse> listCategory = new ArrayList<>();
    private ArrayList<CategoryResponse> listCategory_Search = new ArrayList<>();
    /**
     * setAdpater keeps its most recent adapter of each kind here. Load-more notifies the one whose
     * kind matches postType and folder_name.
     */
    public FileAdapter fileAdapter;
    public FileAdapterForCompainAndRC fileAdapterForCompainAndRC;
    public FileAdapterForNewsLink fileAdapterForNewsLink;
    public FileAdapterForCreative fileAdapterForCreative;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The activity keeps no saved state. After a re-create it starts again from page 0 with
        // the default sort and no filter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_list);
        activity = this;
        sessionManager = new SessionManager(activity);

        try {
            // postType is compared with equalsIgnoreCase all through the class. The value stored
            // here therefore decides which buttons show, which parameters are sent and which
            // adapter is built.
            categoryName = AppUtils.getValidAPIStringResponse(getIntent().getStringExtra("categoryName"));
            categoryId = AppUtils.getValidAPIStringResponse(getIntent().getStringExtra("parent_id"));
            postType = AppUtils.getValidAPIStringResponse(getIntent().getStringExtra("post_type"));
            isFromNotification = getIntent().getBooleanExtra("isFromNotification", false);
            // folder_name is read only for resource_center. For other post types it stays "", so
            // campaign posts get the general folder adapter in setAdpater and the request sends no
            // folder_name.
            if (postType.equalsIgnoreCase("resource_center")){
                folder_name = AppUtils.getValidAPIStringResponse(getIntent().getStringExtra("folder_name"));
            }
            // initView has to run first. onClicks attaches listeners to the views it finds, and
            // getAllFiles touches llLoading, swipeView and rvFile.
            initView();
            onClicks();

            // Categories are requested only here. If the device is offline at start, a later retry
            // or refresh loads files but leaves listCategory empty, and the category dialog then
            // shows its no-data view.
            if (sessionManager.isNetworkAvailable()) {
                llNoInternet.setVisibility(View.GONE);
                pageIndex = 0;
                isLastPage = false;
                getAllFiles(true);
                apiCategories();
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
            txtTitle.setText(categoryName);
            edtSearch = findViewById(R.id.edtSearch);

            llSearch = findViewById(R.id.llSearch);
            llFilter = findViewById(R.id.llFilter);
            llClose = findViewById(R.id.llClose);
            llSort = findViewById(R.id.llSort);
            llDateFilter = findViewById(R.id.llDateFilter);

            // The generic filter entry stays hidden. Filtering goes through the date filter and
            // sort buttons instead.
            llFilter.setVisibility(View.GONE);
            llSort.setVisibility(View.VISIBLE);

            llLoading = findViewById(R.id.llLoading);
            tvLoading = findViewById(R.id.tvLoading);

            llNoInternet = findViewById(R.id.llNoInternet);
            llRetry = findViewById(R.id.llRetry);

            swipeView = findViewById(R.id.swipeView);
            // The refresh spinner cycles through these colours while it turns.
            swipeView.setColorSchemeColors(Color.RED, Color.BLACK, Color.RED, Color.BLACK, Color.RED);
            swipeView.setDistanceToTriggerSync(20);
            swipeView.setSize(SwipeRefreshLayout.DEFAULT);

            rvFile = findViewById(R.id.rvFile);
            layoutManager = new LinearLayoutManager(activity);
            rvFile.setLayoutManager(layoutManager);
            llLoadMore = findViewById(R.id.llLoadMore);
            llNoData = findViewById(R.id.llNoData);
            ivNoData = findViewById(R.id.ivNoData);
            tvNoData = findViewById(R.id.tvNoData);
            llByCategory = findViewById(R.id.llByCategory);
            llDateFilter.setVisibility(View.VISIBLE);

            // Guests do not see the search button. Its click handler also checks the login and
            // shows the login dialog when the user is not logged in.
            if (sessionManager.isLoggedIn()){
                llSearch.setVisibility(View.VISIBLE);
            }else {
                llSearch.setVisibility(View.GONE);
            }

            // The category filter shows only for a logged-in user on post types other than
            // resource_center and campaign. The same rule is repeated wherever the search bar
            // closes, so a change here has to be made there as well.
            if (sessionManager.isLoggedIn()) {
                if (postType.equalsIgnoreCase("resource_center") || postType.equalsIgnoreCase("campaign")) {
                    llByCategory.setVisibility(View.GONE);
                } else {
                    llByCategory.setVisibility(View.VISIBLE);
                }
            } else {
                llByCategory.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onClicks() {
        // Acts as back. While the search bar is open, which llClose being visible marks, it closes
        // the search and shows the full listFile again. Otherwise it leaves the screen the same
        // way onBackPressed does.
        llNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.hideKeyboard(edtSearch,activity);
                // Clearing the text fires the TextWatcher below. For blank text it already calls
                // setAdpater(listFile), so the call further down builds a second fresh adapter
                // over the same list.
                edtSearch.setText("");
                if (llClose.getVisibility() == View.VISIBLE) {
                    llClose.setVisibility(View.GONE);
                    txtTitle.setVisibility(View.VISIBLE);
                    llSearchInput.setVisibility(View.GONE);
                    llSearch.setVisibility(View.VISIBLE);
                    llSort.setVisibility(View.VISIBLE);
                    if (sessionManager.isLoggedIn()) {
                        if (postType.equalsIgnoreCase("resource_center") || postType.equalsIgnoreCase("campaign")) {
                            llByCategory.setVisibility(View.GONE);
                        } else {
                            llByCategory.setVisibility(View.VISIBLE);
                        }
                    } else {
                        llByCategory.setVisibility(View.GONE);
                    }
                    setAdpater(listFile);
                } else {
                    // finishAffinity closes this activity and those below it that share its
                    // affinity, and HomeActivityNew starts in their place.
                    if (isFromNotification) {
                        finish();
                        ActivityCompat.finishAffinity(activity);
                        Intent intent = new Intent(activity, HomeActivityNew.class);
                        startActivity(intent);
                        AppUtils.startActivityAnimation(activity);
                    } else {
                        activity.finish();
                        AppUtils.finishActivityAnimation(activity);
                    }
                }
            }
        });

        // Retry does not hide llNoInternet itself. It stays up until onPostExecute of the request
        // hides it, whether the request succeeded or not.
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

        // The swipe already shows its own spinner, so onPreExecute keeps the llLoading overlay
        // hidden, and onPostExecute stops the spinner.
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

        // Any exception while building the sort dialog is printed and no dialog appears.
        llSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    showSortDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        llDateFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    showFilterDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // Opening search hides the title, sort and category buttons and shows the input field with
        // a close button. Filtering starts only when the text changes.
        llSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sessionManager.isLoggedIn()) {
                    llSearch.setVisibility(View.GONE);
                    txtTitle.setVisibility(View.GONE);
                    llSearchInput.setVisibility(View.VISIBLE);
                    llClose.setVisibility(View.VISIBLE);
                    llSort.setVisibility(View.GONE);
                    llByCategory.setVisibility(View.GONE);
                } else {
                    AppUtils.showLoginDialog(activity);
                }
            }
        });
        // Closing the search restores the same buttons as the navigation click and shows the full
        // listFile again.
        llClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.hideKeyboard(edtSearch,activity);
                edtSearch.setText("");
                llClose.setVisibility(View.GONE);
                txtTitle.setVisibility(View.VISIBLE);
                llSearchInput.setVisibility(View.GONE);
                llSearch.setVisibility(View.VISIBLE);
                llSort.setVisibility(View.VISIBLE);
                if (sessionManager.isLoggedIn()) {
                    if (postType.equalsIgnoreCase("resource_center") || postType.equalsIgnoreCase("campaign")) {
                        llByCategory.setVisibility(View.GONE);
                    } else {
                        llByCategory.setVisibility(View.VISIBLE);
                    }
                } else {
                    llByCategory.setVisibility(View.GONE);
                }
                setAdpater(listFile);
            }
        });


        // The search filters only the rows already loaded into listFile. It sends no request, so
        // rows on pages not yet loaded cannot match.
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // The text is trimmed, so input made only of spaces counts as blank and brings
                    // back the full list.
                    CharSequence search_word = edtSearch.getText().toString().trim();

                    if (!search_word.toString().equalsIgnoreCase("")) {
                        listFile_Search = new ArrayList<>();
                        // While listFile is empty, a non-blank search leaves the current view as
                        // it is.
                        if (listFile != null && listFile.size() > 0) {
                            for (int i = 0; i < listFile.size(); i++) {
                                // Both the topic and the search word go through getCapitalText
                                // before the contains test, and a row matches when the word
                                // appears anywhere in its topic.
                                String search_in_string = AppUtils.getCapitalText(listFile.get(i).getTopic()); // Topic
                                if (search_in_string.contains(AppUtils.getCapitalText(String.valueOf(search_word)))) {
                                    listFile_Search.add(listFile.get(i));
                                }
                            }
                            // The adapter now wraps listFile_Search. A page that loads during the
                            // search lands in listFile and appears in the results only after the
                            // text changes again.
                            setAdpater(listFile_Search);
                        }
                    } else {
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

        // The category button is visible only where initView and the search-close paths allow it,
        // so the dialog opens only for logged-in users on the other post types.
        llByCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategoryFilterDialog();
            }
        });
    }

    /**
     * Loads one page of files. With isFirstTime true it starts over: it replaces listFile and
     * builds a new adapter when done. With false it appends the next page to the current listFile
     * and notifies the adapter already on rvFile. Callers reset pageIndex and isLastPage before a
     * first-time call.
     */
    private void getAllFiles(boolean isFirstTime) {
        new AsyncTask<Void, Void, Void>() {
            // Stays 0 unless the response's success field is read. Any value other than 1 is
            // treated as failure in onPostExecute.
            int status = 0;
            // The rows and the size of the page this request read. The worker thread fills only
            // these; onPostExecute publishes them on the UI thread into list, the listFile this
            // request was started for.
            ArrayList<FilesGetSet> rows = new ArrayList<>();
            // Remains -1 when no files array was read. pageIndex and isLastPage then stay as they
            // were, so a failed page can be asked for again on the next scroll.
            int pageSize = -1;
            // The listFile this request belongs to, captured in onPreExecute on the UI thread for
            // the check in onPostExecute.
            ArrayList<FilesGetSet> list;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                isLoading = true;
                if (isFirstTime) {
                    // A pull-to-refresh already shows its spinner, so the full-screen loading view
                    // is only used for other first loads.
                    if (swipeView.isRefreshing()) {
                        llLoading.setVisibility(View.GONE);
                    } else {
                        llLoading.setVisibility(View.VISIBLE);
                    }
                    // Swapping the list before the request starts is what lets an older request
                    // still in flight see list != listFile and drop its rows.
                    listFile = new ArrayList<>();
                } else {
                    // Load-more keeps the current rows on screen and only shows the footer
                    // spinner.
                    llLoadMore.setVisibility(View.VISIBLE);
                }
                list = listFile;
                llNoData.setVisibility(View.GONE);
            }

            @Override
            protected Void doInBackground(Void... voids) {

                // The parameters are read from the shared fields when the worker thread runs. They
                // therefore carry whatever sort, filter and category were set just before the
                // call.
                HashMap<String, String> hmPara = new HashMap<>();
                hmPara.put("apiId", ApiUtils.API_ID);
                // parent_id and login_user_id go through convertToBase64. The other values are
                // sent as they are.
                hmPara.put("parent_id", AppUtils.convertToBase64(categoryId));
                hmPara.put("post_type",postType);
                hmPara.put("categories",selectedCategoryId);
                if (postType.equalsIgnoreCase("resource_center")) {
                    hmPara.put("folder_name", folder_name);
                }
                // The limit has to match the 20 in onPostExecute's last-page test. With a limit of
                // 25, a full page of 25 rows gives 25 % 20 = 5, and the list would stop after the
                // first page.
                hmPara.put("page", String.valueOf(pageIndex));
                hmPara.put("limit", "20");
                // An applied filter sends its timestamp strings. Otherwise fromdate and todate are
                // sent, and those are empty after a Clear.
                if (isFilterApply) {
                    hmPara.put("from_date", fromdate_filter);
                    hmPara.put("to_date", todate_filter);
                } else {
                    hmPara.put("from_date", fromdate);
                    hmPara.put("to_date", todate);
                }
                hmPara.put("sort_by", sortby);
                hmPara.put("from_app", ApiUtils.FROM_APP);
                // Guests send an empty login_user_id instead of leaving the key out.
                if (sessionManager.isLoggedIn()) {
                    hmPara.put("login_user_id", AppUtils.convertToBase64(sessionManager.getUserId()));
                } else {
                    hmPara.put("login_user_id", "");
                }
                try {
                    Log.e("<><>GET_DEALS PARA", "doInBackground: " + hmPara.toString());
                    // A blocking POST on the worker thread. A body that is not a JSON object makes
                    // the next line throw, status stays 0, and the request counts as failed.
                    String response = MitsUtils.readJSONServiceUsingPOST(ApiUtils.FOLDERS, hmPara);
                    Log.d("<><>GET_DEALS RESP", "doInBackground: " + response);
                    JSONObject jsonObject = new JSONObject(response);
                    // status is set before any row is parsed. If parsing fails partway through,
                    // the request still counts as a success, and the rows read so far are kept.
                    // pageIndex then still advances in onPostExecute.
                    status = AppUtils.getValidAPIIntegerResponse(jsonObject.getString("success"));
                    if (status == 1) {
                        // A success without a files key leaves pageSize at -1. A first load then
                        // shows the no-data view, because listFile is still the empty list made in
                        // onPreExecute.
                        if (jsonObject.has("files")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("files");

                            // Pages are zero-based, and the counter only advances after a
                            // successful response that contains "files". The first request sends
                            // page=0 and onPostExecute leaves pageIndex at 1, so the next scroll
                            // load asks for page=1.
                            pageSize = jsonArray.length();

                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Each element must be a JSON object, or the cast throws and
                                    // the row loop ends there.
                                    JSONObject obj = (JSONObject) jsonArray.get(i);

                                    FilesGetSet data = new FilesGetSet();
                                    // Every key read with getString is required, and one missing
                                    // key throws for its row. The keys behind a has() check below
                                    // are optional and stay unset on the row when absent.
                                    data.setId(AppUtils.getValidAPIStringResponse(obj.getString("id")));
                                    data.setFile_name(AppUtils.getValidAPIStringResponse(obj.getString("file_name")));
                                    data.setDescription(AppUtils.getValidAPIStringResponse(obj.getString("description")));
                                    data.setFolder_name(AppUtils.getValidAPIStringResponse(obj.getString("folder_name")));
                                    data.setFile_org_name(AppUtils.getValidAPIStringResponse(obj.getString("file_org_name")));
                                    data.setFile_type(AppUtils.getValidAPIStringResponse(obj.getString("file_type")));
                                    data.setFile_size(AppUtils.getValidAPIStringResponse(obj.getString("file_size")));
                                    data.setKeywords(AppUtils.getValidAPIStringResponse(obj.getString("keywords")));
                                    data.setCreated_at(AppUtils.getValidAPIStringResponse(obj.getString("created_at")));
                                    data.setUpdated_at(AppUtils.getValidAPIStringResponse(obj.getString("updated_at")));
                                    data.setTopic(AppUtils.getValidAPIStringResponse(obj.getString("topic")));
                                    data.setLink(AppUtils.getValidAPIStringResponse(obj.getString("link")));
                                    data.setPublish_date(AppUtils.getValidAPIStringResponse(obj.getString("publish_date")));
                                    data.setPost_type(AppUtils.getValidAPIStringResponse(obj.getString("post_type")));
                                    data.setFile_path(AppUtils.getValidAPIStringResponse(obj.getString("file_path")));
                                    data.setFile_thumb_path(AppUtils.getValidAPIStringResponse(obj.getString("file_thumb_path")));
                                    data.setFormatted_file_size(AppUtils.getValidAPIStringResponse(obj.getString("formatted_file_size")));
                                    data.setFormatted_created_at(AppUtils.getValidAPIStringResponse(obj.getString("formatted_created_at")));
                                    data.setFormatted_updated_at(AppUtils.getValidAPIStringResponse(obj.getString("formatted_updated_at")));
                                    data.setFormatted_published_at(AppUtils.getValidAPIStringResponse(obj.getString("formatted_published_at")));
                                    data.setShare_url(AppUtils.getValidAPIStringResponse(obj.getString("share_url")));
                                    if (obj.has("is_audio_file"))
                                        data.setIs_audio_file(AppUtils.getValidAPIIntegerResponse(obj.getString("is_audio_file")));
                                    if (obj.has("is_video_file"))
                                        data.setIs_video_file(AppUtils.getValidAPIIntegerResponse(obj.getString("is_video_file")));

                                    if (obj.has("is_youtube_link"))
                                        data.setIs_youtube_link(AppUtils.getValidAPIStringResponse(obj.getString("is_youtube_link")));

                                    if (obj.has("video_thumb_path"))
                                        data.setVideo_thumb_path(AppUtils.getValidAPIStringResponse(obj.getString("video_thumb_path")));

                                    if (obj.has("download_path"))
                                        data.setDownload_path(AppUtils.getValidAPIStringResponse(obj.getString("download_path")));

                                    // Spokesperson names are joined with ", ". For three names A,
                                    // B and C: the first index sets A, the middle one appends ",
                                    // B", and the last appends ", C", giving "A, B, C". An empty
                                    // array leaves the field unset.
                                    if (obj.has("spokespersons")) {
                                        JSONArray jsonArraySpokesperson = obj.getJSONArray("spokespersons");
                                        if (jsonArraySpokesperson.length() > 0) {
                                            String name = "";
                                            for (int a = 0; a < jsonArraySpokesperson.length(); a++) {
                                                JSONObject obj_spokesman = (JSONObject) jsonArraySpokesperson.get(a);
                                                // A single name is taken as it is, without a
                                                // separator.
                                                if (jsonArraySpokesperson.length() == 1) {
                                                    name = AppUtils.getValidAPIStringResponse(obj_spokesman.getString("name"));
                                                } else if (a == jsonArraySpokesperson.length() - 1) {
                                                    name += ", " + AppUtils.getValidAPIStringResponse(obj_spokesman.getString("name"));
                                                } else {
                                                    if (a == 0)
                                                        name = AppUtils.getValidAPIStringResponse(obj_spokesman.getString("name"));
                                                    else
                                                        name += ", " + AppUtils.getValidAPIStringResponse(obj_spokesman.getString("name"));
                                                }
                                            }
                                            data.setSpokespersons(name);
                                        }
                                    }

                                    // Every row gets an album list, empty when the key is absent,
                                    // so adapters can read it without a null check.
                                    ArrayList<FilesGetSet.AlbumGetSet> listAlbum = new ArrayList<>();
                                    if (obj.has("album")) {
                                        JSONArray jsonAlbum = obj.getJSONArray("album");
                                        if (jsonAlbum.length() > 0) {
                                            for (int j = 0; j < jsonAlbum.length(); j++) {
                                                JSONObject Album = (JSONObject) jsonAlbum.get(j);
                                                FilesGetSet.AlbumGetSet getSet = new FilesGetSet.AlbumGetSet();

                                                getSet.setImage_id(AppUtils.getValidAPIStringResponse(Album.getString("image_id")));
                                                getSet.setFile_name(AppUtils.getValidAPIStringResponse(Album.getString("file_name")));
                                                getSet.setFile_org_name(AppUtils.getValidAPIStringResponse(Album.getString("file_org_name")));
                                                getSet.setFile_type(AppUtils.getValidAPIStringResponse(Album.getString("file_type")));
                                                getSet.setImage_path(AppUtils.getValidAPIStringResponse(Album.getString("image_path")));
                                                getSet.setImage_org_path(AppUtils.getValidAPIStringResponse(Album.getString("image_org_path")));
                                                listAlbum.add(getSet);
                                            }
                                        }
                                    }
                                    data.setListAlbum(listAlbum);
                                    // Rows are collected on the worker thread. They only reach
                                    // listFile in onPostExecute, which either builds an adapter
                                    // over it or notifies the existing one. Load-more depends on
                                    // that adapter holding this same list instance.
                                    rows.add(data);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    isLoading = false;
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on the UI thread, so listFile, pageIndex and the views change only here,
                // never while the worker is parsing.
                super.onPostExecute(aVoid);
                // A refresh, sort or filter started since this request replaced listFile; the
                // newer request shows its own result, so this one is dropped.
                if (list != listFile)
                    return;
                // Load-more appends to the list the adapter holds, and the notify below redraws
                // it. A first load fills the new list before setAdpater wraps it.
                listFile.addAll(rows);
                if (pageSize >= 0) {
                    // For example, page 0 returns 20 rows, so pageIndex becomes 1 and isLastPage
                    // stays false. Page 1 then returns 7 rows, so pageIndex becomes 2 and
                    // isLastPage turns true.
                    pageIndex++;
                    // a page shorter than the page size of 20 means there is nothing more to load
                    if (pageSize == 0 || pageSize % 20 != 0) {
                        isLastPage = true;
                    }
                }
                // These are reset for success and failure alike, so a failed request never leaves
                // the screen stuck loading.
                isLoading = false;
                swipeView.setRefreshing(false);
                llLoading.setVisibility(View.GONE);
                llLoadMore.setVisibility(View.GONE);
                // A finished request, even a failed one, hides the no-internet view, because the
                // device was online when the request started.
                llNoInternet.setVisibility(View.GONE);
                try {
                    if (status == 1) {
                        if (isFirstTime) {
                            if (listFile.size() > 0) {
                                // The search button shows again after a reload, but only for a
                                // logged-in user.
                                if (sessionManager.isLoggedIn()){
                                    llSearch.setVisibility(View.VISIBLE);
                                }else {
                                    llSearch.setVisibility(View.GONE);
                                }
                                setAdpater(listFile);
                            } else {
                                // The adapter over the previous rows goes, so none of them is
                                // left to scroll or tap under the no-data view.
                                rvFile.setAdapter(null);
                                llNoData.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (postType.equalsIgnoreCase("campaign") || postType.equalsIgnoreCase("resource_center")) {
                                // Adapter choice follows setAdpater: news links and creatives
                                // have their own adapters, the other folders use
                                // fileAdapterForCompainAndRC, and all other posts use fileAdapter.
                                RecyclerView.Adapter adapter = folder_name.equalsIgnoreCase("news_links") ? fileAdapterForNewsLink
                                        : folder_name.equalsIgnoreCase("creatives") ? fileAdapterForCreative : fileAdapterForCompainAndRC;
                                // With no adapter of the matching kind yet, the method returns
                                // here, before the scroll listener below is added.
                                if (adapter == null)
                                    return;
                                adapter.notifyDataSetChanged();
                            } else {
                                // Same early return for other post types when no FileAdapter has
                                // been built yet.
                                if (fileAdapter == null)
                                    return;
                                fileAdapter.notifyDataSetChanged();
                            }
                        }
                    } else if (isFirstTime) {
                        // A failed or unparsable first load shows the no-data view; it has emptied
                        // listFile, so the adapter over the previous rows goes. A failed load-more
                        // keeps the earlier pages shown.
                        rvFile.setAdapter(null);
                        llNoData.setVisibility(View.VISIBLE);
                    }

                    // A listener is added to rvFile after every request that gets this far. It is
                    // not replaced.
                    rvFile.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);

                        }

                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);

                            // For example, with 20 rows, 6 child views and position 14 as the
                            // first visible one, 6 + 14 = 20 reaches the total, so the next page
                            // is requested. With no rows, findFirstVisibleItemPosition gives -1,
                            // which the >= 0 test rejects.
                            int visibleItemCount = layoutManager.getChildCount();
                            int totalItemCount = layoutManager.getItemCount();
                            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                            // executeOnExecutor runs onPreExecute at once on this thread.
                            // isLoading is therefore already true when the next of the stacked
                            // listeners runs for the same scroll, and only one page is requested.
                            if (!isLoading && !isLastPage) {
                                if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                                        && firstVisibleItemPosition >= 0 && sessionManager.isNetworkAvailable()) {
                                    llLoadMore.setVisibility(View.VISIBLE);
                                    getAllFiles(false);
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
    }

    /**
     * Builds a new adapter over the list it is given, which is either listFile or listFile_Search,
     * and sets it on rvFile. The parameter hides the field of the same name, so all uses below
     * refer to the argument.
     */
    public void setAdpater(ArrayList<FilesGetSet> listFile) {
        if (listFile.size() > 0) {
          if (postType.equalsIgnoreCase("campaign") || postType.equalsIgnoreCase("resource_center")) {
              // The adapter is chosen by post type first and then by folder name. An empty list
              // detaches the adapter and shows the no-data view.
              if(folder_name.equalsIgnoreCase("news_links")){                                                     //Adapter for news links
                  fileAdapterForNewsLink = new FileAdapterForNewsLink(listFile, activity);
                  rvFile.setAdapter(fileAdapterForNewsLink);
              }else if(folder_name.equalsIgnoreCase("creatives")){                                              //Adapter for creative
                  fileAdapterForCreative = new FileAdapterForCreative(listFile,activity);
                  rvFile.setAdapter(fileAdapterForCreative);
              }else {                                                                                          //Adapter for all other folder
                  fileAdapterForCompainAndRC = new FileAdapterForCompainAndRC(listFile, activity);
                  rvFile.setAdapter(fileAdapterForCompainAndRC);
              }

            } else {
                fileAdapter = new FileAdapter(listFile, activity);
                rvFile.setAdapter(fileAdapter);
            }
            // Hiding the no-data view here also covers a search that finds matches after an
            // earlier one found none.
            llNoData.setVisibility(View.GONE);
        } else {
            // No earlier rows stay attached under the no-data view, where they would still
            // scroll, load more pages and open files when tapped.
            rvFile.setAdapter(null);
            llNoData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a bottom sheet with four sort options. Picking one sets sortby and reloads from page
     * 0. Sorting is not done here: sortby only goes out as sort_by.
     */
    public void showSortDialog() {
        // Full width and pinned to the bottom. A tap outside closes it without changing the sort.
        final Dialog dialog = new Dialog(activity, R.style.MaterialDialogSheetTemp);
        dialog.setContentView(R.layout.dialog_sort);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);

        RegularTextView txtByDateAscending = dialog.findViewById(R.id.txtByDateAscending);
        RegularTextView txtByDateDescending = dialog.findViewById(R.id.txtByDateDescending);
        RegularTextView txtByAtoZ = dialog.findViewById(R.id.txtByAtoZ);
        RegularTextView txtByZtoA = dialog.findViewById(R.id.txtByZtoA);

        // Only the option matching the current sortby gets the primary colour. A sortby outside
        // these four keys leaves every option black, as the layout draws it.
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
                    // The four handlers differ only in the key they store. Each one drops the
                    // loaded pages and reloads from page 0.
                    sortby = "date_modified_asc";
                    dialog.dismiss();
                    dialog.cancel();
                    // When offline, the new sort is still stored and goes out with the next retry
                    // or refresh.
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


        txtByDateDescending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        txtByAtoZ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        txtByZtoA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

    // Date range filter dialog
    public void showFilterDialog() {
        // Opens the date range sheet. The from and to fields are filled by picker fragments, and
        // Apply or Clear reloads from page 0.
        final Dialog dialog = new Dialog(activity, R.style.MaterialDialogSheetTemp);
        dialog.setContentView(R.layout.dialog_date_picker);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);

        // The static fields are pointed at this dialog's views every time it opens, so the picker
        // fragment always writes into the latest dialog.
        txtFromDate = dialog.findViewById(R.id.txtFromDate);
        txtToDate = dialog.findViewById(R.id.txtToDate);
        RegularTextView txtApplyFilter = dialog.findViewById(R.id.txtApply);
        RegularTextView txtClearFilter = dialog.findViewById(R.id.txtClearFilter);

        // The fields are prefilled only while a filter is applied. Otherwise they keep the
        // layout's placeholder text, which the click handlers compare with "From Date".
        if (isFilterApply && fromdate_filter.length() > 0) {
            txtFromDate.setText(AppUtils.getDateCurrentTimeString(Long.parseLong(fromdate_filter), "dd MMM yyyy"));
            txtToDate.setText(AppUtils.getDateCurrentTimeString(Long.parseLong(todate_filter), "dd MMM yyyy"));
        }

        txtFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog(txtFromDate, true);
            }
        });

        txtToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A to-date can only be picked after a from-date, because its lower bound is taken
                // from the from-date field.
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
                    // Clear empties both pairs of date strings, so the next request sends empty
                    // from_date and to_date.
                    isFilterApply = false;
                    fromdate_filter = "";
                    todate_filter = "";
                    fromdate = "";
                    todate = "";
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

        txtApplyFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // isFilterApply is set before the check. When no from-date was picked, the
                    // stored filter strings keep their earlier values, empty at start or after a
                    // Clear, and those values are sent.
                    isFilterApply = true;
                    if (!(txtFromDate.getText().toString().length() > 0 && !(txtFromDate.getText().toString().equalsIgnoreCase("From Date")))) {

                    } else {
                        // Picking a from-date also fills the to-date through populateSetDate, so
                        // both fields hold dates in the "dd MMM yyyy" form here.
                        fromdate_filter = AppUtils.convertStringToTimestamp(txtFromDate.getText().toString().trim(), "dd MMM yyyy");
                        todate_filter = AppUtils.convertStringToTimestamp(txtToDate.getText().toString().trim(), "dd MMM yyyy");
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
                // The dialog closes after the reload has started, and also when the code above
                // threw.
                dialog.dismiss();
                dialog.cancel();

            }
        });
        dialog.show();
    }

    private void showDatePickerDialog(TextView txtDate, boolean isForFromDate) {
        try {
            // The fragment keeps the TextView it should fill and whether it is the from field,
            // which sets the limits on the picker.
            SelectDateFragment datePicker = new SelectDateFragment(txtDate, isForFromDate);
            datePicker.show(getSupportFragmentManager(), "DatePicker");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Date picker fragment that writes the chosen date into the TextView it was given. Because it
     * is static, it reads the from-date through the static txtFromDate when it builds the limits
     * for a to-date.
     */
    public static class SelectDateFragment extends DialogFragment implements
            DatePickerDialog.OnDateSetListener {


        TextView textView;
        /**
         * Chooses the limits: the from field allows dates up to yesterday, and the to field allows
         * dates from the day after the from-date up to now.
         */
        boolean isForFromDate = false;
        public SelectDateFragment(TextView txtDate, boolean ForFromDate) {
            textView = txtDate;
            isForFromDate = ForFromDate;

        }

        // The system re-creates an open picker through this constructor when the screen is
        // rebuilt (rotation, restored process). The filter dialog whose field it filled is gone
        // then, so the picker closes at once.
        public SelectDateFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (textView == null)
                dismiss();
        }

        // Starts at the date shown in the field, or today when none is set yet
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            DatePickerDialog datePickerDialog = null;

            // The picker starts at the date already in the field. It starts at today when the
            // field is empty or still shows one of the two placeholders, "From Date" or "To Date".
            if (!(textView.getText().length() > 0 && !(textView.getText().toString().equalsIgnoreCase("From Date")) && !(textView.getText().toString().equalsIgnoreCase("To Date")))) {
                try {
                    // Use the current date as the default date in the picker
                    final Calendar c = Calendar.getInstance();
                    int year = c.get(Calendar.YEAR);
                    int month = c.get(Calendar.MONTH);
                    int day = c.get(Calendar.DAY_OF_MONTH);
                    datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);

                    // Calendar.set rolls day minus one leniently, so on the 1st of March the upper
                    // limit becomes the last day of February.
                    if (isForFromDate) {
                        Calendar c2 = Calendar.getInstance();
                        c2.set(c2.get(Calendar.YEAR), c2.get(Calendar.MONTH), c2.get(Calendar.DAY_OF_MONTH) - 1);
                        datePickerDialog.getDatePicker().setMaxDate(c2.getTimeInMillis());
                    } else {
                        // For example, a from field of "10 Jun 2024" converts to "10/06/2024" and
                        // splits into 10, 6 and 2024. c2.set(2024, 5, 11) then makes 11 Jun 2024
                        // the earliest to-date.
                        String fromDateData = txtFromDate.getText().toString();
                        String fromdate = AppUtils.universalDateConvert(fromDateData, "dd MMM yyyy", "dd/MM/yyyy");
                        String[] arrFromDate = fromdate.split("/");
                        int frDay = Integer.parseInt(arrFromDate[0]);
                        int frmonth = Integer.parseInt(arrFromDate[1]);
                        int fryear = Integer.parseInt(arrFromDate[2]);
                        Calendar c2 = Calendar.getInstance();
                        // The month is lowered by one because Calendar months start at 0. A
                        // from-date on the 31st rolls the lower bound to the 1st of the next
                        // month.
                        c2.set(fryear, frmonth - 1, frDay + 1);
                        datePickerDialog.getDatePicker().setMinDate(c2.getTimeInMillis());

                        Date date = new Date();
                        long currentTimeMillis = date.getTime();
                        datePickerDialog.getDatePicker().setMaxDate(currentTimeMillis);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // The field text is turned back into day, month and year, so reopening the
                    // picker starts on the date chosen before.
                    String date = textView.getText().toString();
                    String currentDate = AppUtils.universalDateConvert(date, "dd MMM yyyy", "dd/MM/yyyy");
                    String[] arrDate = currentDate.split("/");
                    int day = Integer.parseInt(arrDate[0]);
                    int month = Integer.parseInt(arrDate[1]);
                    int year = Integer.parseInt(arrDate[2]);
                    // Create a new instance of DatePickerDialog and return it
                    datePickerDialog = new DatePickerDialog(getActivity(), this, year, month - 1, day);

                    if (isForFromDate) {
                        Calendar c2 = Calendar.getInstance();
                        c2.set(c2.get(Calendar.YEAR), c2.get(Calendar.MONTH), c2.get(Calendar.DAY_OF_MONTH) - 1);
                        datePickerDialog.getDatePicker().setMaxDate(c2.getTimeInMillis());
                    } else {
                        String fromDateData = txtFromDate.getText().toString();
                        String fromdate = AppUtils.universalDateConvert(fromDateData, "dd MMM yyyy", "dd/MM/yyyy");
                        String[] arrFromDate = fromdate.split("/");
                        int frDay = Integer.parseInt(arrFromDate[0]);
                        int frmonth = Integer.parseInt(arrFromDate[1]);
                        int fryear = Integer.parseInt(arrFromDate[2]);
                        Calendar c2 = Calendar.getInstance();
                        c2.set(fryear, frmonth - 1, frDay + 1);
                        datePickerDialog.getDatePicker().setMinDate(c2.getTimeInMillis());

                        Date now = new Date();
                        long currentTimeMillis = now.getTime();
                        datePickerDialog.getDatePicker().setMaxDate(currentTimeMillis);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return datePickerDialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // DatePicker reports months from 0, so one is added before populateSetDate, which
            // works with months from 1.
            populateSetDate(year, month + 1, day, textView, isForFromDate);
        }

    }

    /**
     * Formats a picked date into the field as "dd MMM yyyy". For a from-date it also puts the
     * following day into the static txtToDate. For example, picking 5 March 2024 gives "5/3/2024",
     * which is written as "05 Mar 2024", and the to field gets "06 Mar 2024".
     */
    public static void populateSetDate(int year, int month, int date, TextView textView, boolean isForFromDate) {

        // The string is built without zero padding. The "dd/MM/yyyy" parser still accepts
        // one-digit days and months such as 5/3/2024.
        String ddMMyyyy = date + "/" + month + "/" + year;
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        DateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy");


        try {

            if (isForFromDate) {
                textView.setText(outputFormat.format(sdf.parse(ddMMyyyy)));
                Log.e("showDate", outputFormat.format(sdf.parse(ddMMyyyy)));

                // the to-date defaults to the day after the chosen from-date
                int nextday = date + 1;
                // SimpleDateFormat parses leniently by default, so a day past the month's end
                // rolls over. For example, 31/12/2024 becomes 32/12/2024, which parses as 01 Jan
                // 2025.
                String todate = String.valueOf(nextday) + "/" + String.valueOf(month) + "/" + String.valueOf(year);

                SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy");
                DateFormat outputFormat2 = new SimpleDateFormat("dd MMM yyyy");
                Date nextDate = sdf2.parse(todate);
                // This writes txtToDate directly, whatever TextView was passed in, so a new
                // from-date always replaces any to-date picked before it.
                txtToDate.setText(outputFormat2.format(nextDate));
            } else {
                textView.setText(outputFormat.format(sdf.parse(ddMMyyyy)));
                Log.e("showDate", outputFormat.format(sdf.parse(ddMMyyyy)));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Full-screen dialog listing listCategory with a name search. A tap on a row in
     * CategoryAdapter closes the dialog and reloads the files for that category.
     */
    public void showCategoryFilterDialog() {
        final Dialog dialog = new Dialog(activity, R.style.MaterialDialogSheetTemp);
        dialog.setContentView(R.layout.dialog_category_filter);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);

        ImageView ivBack = dialog.findViewById(R.id.ivBack);
        RecyclerView rvCategoryfilter = dialog.findViewById(R.id.rvCategoryfilter);
        LinearLayout llNoDataCategory = dialog.findViewById(R.id.llNoDataCategory);
        LinearLayout llSearchDialog = dialog.findViewById(R.id.llSearchDialog);
        LinearLayout llCloseDialog = dialog.findViewById(R.id.llCloseDialog);
        EditText edtSearchDialog = dialog.findViewById(R.id.edtSearchDialog);
        TextView txtTitleDialog = dialog.findViewById(R.id.txtTitleDialog);

        rvCategoryfilter.setLayoutManager(new LinearLayoutManager(activity));

        if (sessionManager.isLoggedIn()){
            llSearchDialog.setVisibility(View.VISIBLE);
        }else {
            llSearchDialog.setVisibility(View.GONE);
        }

        // The list is empty while apiCategories is still running, after it fails, or when no
        // category has files. The dialog then shows its no-data view.
        if (listCategory.size() > 0) {
            rvCategoryfilter.setVisibility(View.VISIBLE);
            llNoDataCategory.setVisibility(View.GONE);
            CategoryAdapter categoryAdapter = new CategoryAdapter(listCategory, dialog,edtSearchDialog);
            rvCategoryfilter.setAdapter(categoryAdapter);
        } else {
            rvCategoryfilter.setVisibility(View.GONE);
            llNoDataCategory.setVisibility(View.VISIBLE);
        }

        llSearchDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sessionManager.isLoggedIn()) {
                    llSearchDialog.setVisibility(View.GONE);
                    txtTitleDialog.setVisibility(View.GONE);
                    edtSearchDialog.setVisibility(View.VISIBLE);
                    llCloseDialog.setVisibility(View.VISIBLE);

                    // The keyboard is raised as soon as the search opens, so typing can start
                    // without another tap.
                    AppUtils.showKeyboard(edtSearchDialog, activity);
                    edtSearchDialog.requestFocus();
                } else {
                    AppUtils.showLoginDialog(activity);
                }
            }
        });

        llCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(edtSearchDialog, activity);
                edtSearchDialog.setText("");
                llCloseDialog.setVisibility(View.GONE);
                txtTitleDialog.setVisibility(View.VISIBLE);
                edtSearchDialog.setVisibility(View.GONE);
                llSearchDialog.setVisibility(View.VISIBLE);

                // Closing the search shows the full category list again with a new adapter.
                // Clearing the text has already done the same through the watcher.
                if (listCategory.size() > 0) {
                    rvCategoryfilter.setVisibility(View.VISIBLE);
                    llNoDataCategory.setVisibility(View.GONE);
                    CategoryAdapter categoryAdapter = new CategoryAdapter(listCategory, dialog,edtSearchDialog);
                    rvCategoryfilter.setAdapter(categoryAdapter);
                } else {
                    rvCategoryfilter.setVisibility(View.GONE);
                    llNoDataCategory.setVisibility(View.VISIBLE);
                }
            }
        });

        edtSearchDialog.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Unlike the file search, the text is not trimmed, so a single space is a
                    // search term and matches only names that contain a space.
                    if (!s.toString().equalsIgnoreCase("")) {
                        listCategory_Search = new ArrayList<>();
                        if (listCategory != null && listCategory.size() > 0) {
                            for (int i = 0; i < listCategory.size(); i++) {
                                // Matching works like the file search: both the name and the text
                                // go through getCapitalText, and the text may appear anywhere in
                                // the name.
                                String search_in_string = AppUtils.getCapitalText(listCategory.get(i).getName()); // Name
                                if (search_in_string.contains(AppUtils.getCapitalText(String.valueOf(s)))) {
                                    listCategory_Search.add(listCategory.get(i));
                                }
                            }
                            if (listCategory_Search.size() > 0) {
                                rvCategoryfilter.setVisibility(View.VISIBLE);
                                llNoDataCategory.setVisibility(View.GONE);
                                CategoryAdapter categoryAdapter = new CategoryAdapter(listCategory_Search, dialog, edtSearchDialog);
                                rvCategoryfilter.setAdapter(categoryAdapter);
                            } else {
                                rvCategoryfilter.setVisibility(View.GONE);
                                llNoDataCategory.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // Blank text drops the focus and restores the full list, including when
                        // the close button clears the field.
                        edtSearchDialog.clearFocus();
                        listCategory_Search = new ArrayList<>();
                        if (listCategory.size() > 0) {
                            rvCategoryfilter.setVisibility(View.VISIBLE);
                            llNoDataCategory.setVisibility(View.GONE);
                            CategoryAdapter categoryAdapter = new CategoryAdapter(listCategory, dialog, edtSearchDialog);
                            rvCategoryfilter.setAdapter(categoryAdapter);
                        } else {
                            rvCategoryfilter.setVisibility(View.GONE);
                            llNoDataCategory.setVisibility(View.VISIBLE);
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


        // The keyboard is hidden on every way the dialog can close, including a tap outside it.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AppUtils.hideKeyboard(edtSearchDialog,activity);
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AppUtils.hideKeyboard(edtSearchDialog,activity);
                    dialog.dismiss();
                    dialog.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        dialog.show();
    }

    /**
     * Lists categories in the category dialog. A tap stores the category as the filter and starts
     * a first-time files load. It holds the dialog and its search field so that the keyboard can
     * be hidden and the dialog closed before the reload.
     */
    public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {
        private ArrayList<CategoryResponse> items;
        Dialog alertDialog;

        public class ViewHolder extends RecyclerView.ViewHolder {
            final TextView categoryName;
            final TextView categoryCount;
            final ImageView imgType;

            ViewHolder(View itemView) {
                super(itemView);
                categoryName = itemView.findViewById(R.id.categoryName);
                categoryCount = itemView.findViewById(R.id.categoryCount);
                imgType = itemView.findViewById(R.id.imgType);

            }
        }

        EditText editText;

        public CategoryAdapter(ArrayList<CategoryResponse> list, Dialog alertDialog, EditText edtSearchDialog) {
            items = list;
            this.alertDialog = alertDialog;
            this.editText = edtSearchDialog;
        }

        @Override
        @NonNull
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rowview_category, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            final CategoryResponse categoryResponse = items.get(position);

            holder.categoryName.setText(categoryResponse.getName());

            // A category with a file count shows it in parentheses, for example "(12)". A null or
            // empty count hides the label.
            if (categoryResponse.getTotal_file() != null && categoryResponse.getTotal_file().length() > 0) {
                holder.categoryCount.setVisibility(View.VISIBLE);
                holder.categoryCount.setText("(" + categoryResponse.getTotal_file() + ")");
            } else {
                holder.categoryCount.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        AppUtils.hideKeyboard(editText, activity);
                        alertDialog.dismiss();
                        // The chosen id goes out as "categories" with every later files request,
                        // until another category is tapped.
                        selectedCategoryId = "";
                        selectedCategoryId = categoryResponse.getId();
                        pageIndex = 0;
                        isLastPage = false;
                        getAllFiles(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count comes from the list passed in, which is either listCategory or a search
            // result.
            return items.size();
        }
    }

    /**
     * Loads the categories for postType on a background thread and publishes them to listCategory.
     * Only categories with files are kept, so every entry in the dialog leads to a non-empty
     * query.
     */
    private void apiCategories() {
        try {
            new AsyncTask<Void, Void, Void>() {
                int status = 0;
                String message = "";
                // Filled on the worker thread and handed to listCategory in onPostExecute, so the
                // category dialog never reads a list that is still growing.
                ArrayList<CategoryResponse> rows = new ArrayList<>();

                @Override
                protected void onPreExecute() {
                    // Like the first files load, it shows the full-screen loading view unless a
                    // pull-to-refresh spinner is already showing.
                    if (swipeView.isRefreshing()) {
                        llLoading.setVisibility(View.GONE);
                    } else {
                        llLoading.setVisibility(View.VISIBLE);
                    }
                    // The old list is dropped before the request, so the dialog shows no-data
                    // until this request ends.
                    listCategory = new ArrayList<>();
                    super.onPreExecute();
                }

                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        String url = ApiUtils.CATEGORIES;
                        HashMap<String, String> param = new HashMap<>();
                        param.put("apiId", ApiUtils.API_ID);
                        param.put("post_type", postType);
                        param.put("from_app", ApiUtils.FROM_APP);
                        if (sessionManager.isLoggedIn()) {
                            param.put("login_user_id", AppUtils.convertToBase64(sessionManager.getUserId()));
                        } else {
                            param.put("login_user_id", "");
                        }
                        Log.e("<><> CATEGORIES PARAM :", param.toString());
                        String response = MitsUtils.readJSONServiceUsingPOST(url, param);
                        Log.d("<><> CATEGORIES RES :", response);
                        JSONObject jsonResponse = new JSONObject(response);
                        // A missing success or message key throws here, so rows stays empty and
                        // the dialog shows no-data.
                        status = AppUtils.getValidAPIIntegerResponse(jsonResponse.getString("success"));
                        message = AppUtils.getValidAPIStringResponse(jsonResponse.getString("message"));

                        if (status == 1) {
                            // A success without a categories array throws, and none of the
                            // categories are kept.
                            JSONArray jsonArray = jsonResponse.getJSONArray("categories");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                CategoryResponse data = new CategoryResponse();
                                data.setId(AppUtils.getValidAPIStringResponse(jsonObject.getString("id")));
                                data.setName(AppUtils.getValidAPIStringResponse(jsonObject.getString("name")));
                                data.setIs_active(AppUtils.getValidAPIStringResponse(jsonObject.getString("is_active")));
                                // Not every categories response carries created_at, so it alone is
                                // read with optString, giving "" when it is missing.
                                data.setCreated_at(AppUtils.getValidAPIStringResponse(jsonObject.optString("created_at")));
                                data.setUpdated_at(AppUtils.getValidAPIStringResponse(jsonObject.getString("updated_at")));
                                data.setTotal_file(AppUtils.getValidAPIStringResponse(jsonObject.getString("total_file")));
                                data.setFormatted_created_at(AppUtils.getValidAPIStringResponse(jsonObject.getString("formatted_created_at")));
                                // A category is kept when total_file is neither "" nor exactly
                                // "0". For example, "3" is kept and "0" is dropped.
                                if (!data.getTotal_file().equalsIgnoreCase("") && !data.getTotal_file().equalsIgnoreCase("0")) {
                                    rows.add(data);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // The list is replaced even after a failure, which leaves listCategory empty.
                    listCategory = rows;
                    // getAllFiles hides the same loading view. Whichever request finishes first
                    // removes it while the other may still be running.
                    llLoading.setVisibility(View.GONE);
                    super.onPostExecute(result);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Stops the refresh spinner before the views go away.
        swipeView.setRefreshing(false);
        // The static date fields let go of the filter dialog's views, and with them this screen.
        txtFromDate = null;
        txtToDate = null;
        super.onDestroy();
    }

    /**
     * Back does what the navigation click does: it closes an open search first, and otherwise
     * leaves the screen. A notification launch leaves to a fresh HomeActivityNew.
     */
    @Override
    public void onBackPressed() {
        try {
            AppUtils.hideKeyboard(edtSearch,activity);
            edtSearch.setText("");
            // llClose is visible only while the search bar is open, so it marks search mode.
            if (llClose.getVisibility() == View.VISIBLE) {
                llClose.setVisibility(View.GONE);
                txtTitle.setVisibility(View.VISIBLE);
                llSearchInput.setVisibility(View.GONE);
                llSearch.setVisibility(View.VISIBLE);
                llSort.setVisibility(View.VISIBLE);
                if (sessionManager.isLoggedIn()) {
                    if (postType.equalsIgnoreCase("resource_center") || postType.equalsIgnoreCase("campaign")) {
                        llByCategory.setVisibility(View.GONE);
                    } else {
                        llByCategory.setVisibility(View.VISIBLE);
                    }
                } else {
                    llByCategory.setVisibility(View.GONE);
                }
                setAdpater(listFile);
            } else {
                // A screen opened from a notification closes the task's activities below it and
                // starts HomeActivityNew in their place.
                if (isFromNotification) {
                    finish();
                    ActivityCompat.finishAffinity(activity);
                    Intent intent = new Intent(activity, HomeActivityNew.class);
                    startActivity(intent);
                    AppUtils.startActivityAnimation(activity);
                } else {
                    // A normal launch finishes only this screen and plays the closing animation.
                    activity.finish();
                    AppUtils.finishActivityAnimation(activity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
