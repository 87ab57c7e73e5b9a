/*
 * Offers three ways to start a search: by topic or keyword, by category, or by spokesperson. When
 * the screen opens, when Retry is tapped, and when another screen posts message 111 to the static
 * handler, the network is checked. Without a connection the no-internet view is shown. With one,
 * getCategoryAndSpokePerson fetches both lists on a pool thread and swaps them into listCategory
 * and listSpokesPersons on the main thread. Tapping a card calls showSearchDialog with 1, 2 or 3,
 * which builds a fresh dialog over those lists, lets the user filter rows, toggle post types and
 * pick a match mode, then packs the choices as extras into an Intent for
 * FileListActivityForSearch.
 */
package com.valbefen.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valbefen.R;
import com.valbefen.adapter.SearchAdapterCategory;
import com.valbefen.adapter.SearchAdapterSpokePerson;
import com.valbefen.getset.CategoryResponse;
import com.valbefen.getset.SpokesPersonsGetSet;
import com.valbefen.textutils.BoldTextView;
import com.valbefen.textutils.RegularEditText;
import com.valbefen.textutils.RegularTextView;
import com.valbefen.utils.ApiUtils;
import com.valbefen.utils.AppUtils;
import com.valbefen.utils.SessionManager;
import com.android.mit.mitsutils.MitsUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the two lists shared by the loader and the dialogs, plus the adapters the dialogs leave
 * behind; everything here runs on the main thread except the two network calls made in
 * doInBackground.
 */
public class SearchHomeActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private LinearLayout llNavigation;
    /**
     * Set to this in onCreate and used as the Context for dialogs, toasts, adapters and Intents.
     */
    private Activity activity;
    private SessionManager sessionManager;
    private RegularTextView txtTitle;
    private LinearLayout llSearchInput, llSearch, llClose, llSort, llFilter, llLoading;
    private RegularTextView tvLoading;
    private LinearLayout llNoData;
    private ImageView ivNoData;
    private BoldTextView tvNoData;
    private LinearLayout llNoInternet, llRetry;
    /**
     * Emptied at the start of each load by getCategoryAndSpokePerson and given that load's rows
     * when it ends, on the main thread. The search dialogs read whatever the last load left.
     */
    ArrayList<CategoryResponse> listCategory = new ArrayList<>();
    /**
     * Kept in step with listCategory: replaced by the same onPreExecute and again by the same
     * onPostExecute.
     */
    ArrayList<SpokesPersonsGetSet> listSpokesPersons = new ArrayList<>();
    /**
     * Each card opens showSearchDialog with its own pos after a network check.
     */
    private CardView cardTopicOrKeyWord, cardCategory, cardSpokeperson;
    /**
     * Looked up in initView, but inside showSearchDialog a local edtSearch from the dialog shadows
     * this field, so the search text sent on submit comes from the dialog, not from this view.
     */
    private RegularEditText edtSearch;
    /**
     * Static so other screens can post message 111 here. Each onCreate replaces it with a handler
     * tied to the newest instance, and onDestroy clears it.
     */
    public static Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before initView, since findViewById looks the views up in this
        // layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_home);

        activity = SearchHomeActivity.this;
        sessionManager = new SessionManager(activity);

        // initView comes before onClicks because the listeners are attached to the views it looks
        // up; in the reverse order setOnClickListener would be called on null fields.
        initView();
        onClicks();

        // This is the same check as the Retry button and message 111. With a connection the
        // navigation stays visible and the load starts; without one the no-internet view takes its
        // place and nothing is fetched.
        if (sessionManager.isNetworkAvailable()) {
            llNavigation.setVisibility(View.VISIBLE);
            llNoInternet.setVisibility(View.GONE);
            getCategoryAndSpokePerson();
        } else {
            llNavigation.setVisibility(View.GONE);
            llNoInternet.setVisibility(View.VISIBLE);
        }

        // Message 111 re-checks the connection and reloads the lists
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Other message codes are ignored. The handler is built on the main thread in
                // onCreate, so its view changes run on the UI thread like the rest of this
                // screen's view code.
                if (msg.what == 111) {
                    if (sessionManager.isNetworkAvailable()) {
                        llNavigation.setVisibility(View.VISIBLE);
                        llNoInternet.setVisibility(View.GONE);
                        getCategoryAndSpokePerson();
                    } else {
                        llNavigation.setVisibility(View.GONE);
                        llNoInternet.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
    }

    /**
     * Looks up every view field from activity_search_home; a field whose id is missing from the
     * layout stays null and fails later where it is used.
     */
    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        llNavigation = findViewById(R.id.llNavigation);
        txtTitle = findViewById(R.id.txtTitle);
        llSearchInput = findViewById(R.id.llSearchInput);
        edtSearch = findViewById(R.id.edtSearch);
        llSearch = findViewById(R.id.llSearch);
        llClose = findViewById(R.id.llClose);
        llSort = findViewById(R.id.llSort);
        llFilter = findViewById(R.id.llFilter);
        llLoading = findViewById(R.id.llLoading);
        tvLoading = findViewById(R.id.tvLoading);
        llNoData = findViewById(R.id.llNoData);
        ivNoData = findViewById(R.id.ivNoData);
        tvNoData = findViewById(R.id.tvNoData);
        llNoInternet = findViewById(R.id.llNoInternet);
        llRetry = findViewById(R.id.llRetry);
        cardTopicOrKeyWord = findViewById(R.id.cardTopicOrKeyWord);
        cardCategory = findViewById(R.id.cardCategory);
        cardSpokeperson = findViewById(R.id.cardSpokeperson);

        // The title is set in code, so any title text in the layout is replaced here.
        txtTitle.setText("Search by");
    }

    private void onClicks() {
        // The navigation view acts as a back button: it closes the screen with the exit animation
        // from AppUtils.
        llNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                AppUtils.finishActivityAnimation(activity);

            }
        });

        // Retry repeats onCreate's network check, so after a reconnect the load can start without
        // reopening the screen.
        llRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (sessionManager.isNetworkAvailable()) {
                        llNavigation.setVisibility(View.VISIBLE);
                        llNoInternet.setVisibility(View.GONE);
                        getCategoryAndSpokePerson();
                    } else {
                        llNavigation.setVisibility(View.GONE);
                        llNoInternet.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The three card handlers differ only in the pos they pass: 1 for topic or keyword, 2 for
        // categories, 3 for spokespersons. Offline, each shows the no-internet toast and opens no
        // dialog.
        cardTopicOrKeyWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (sessionManager.isNetworkAvailable()) {
                        showSearchDialog(1);
                    } else {
                        AppUtils.showToast(activity, activity.getResources().getString(R.string.no_internet_message));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        cardCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (sessionManager.isNetworkAvailable()) {
                        showSearchDialog(2);
                    } else {
                        AppUtils.showToast(activity, activity.getResources().getString(R.string.no_internet_message));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        cardSpokeperson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (sessionManager.isNetworkAvailable()) {
                        showSearchDialog(3);
                    } else {
                        AppUtils.showToast(activity, activity.getResources().getString(R.string.no_internet_message));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Starts one load of both lists. The fields are swapped for fresh empty lists before the
     * requests and for the parsed lists after them, so a category or spokesperson dialog opened
     * mid-load finds no rows and hides its list area.
     */
    private void getCategoryAndSpokePerson() {
        try {
            // Runs on THREAD_POOL_EXECUTOR, named at the end of this chain, so it does not wait
            // behind other AsyncTasks on the default serial executor.
            new AsyncTask<Void, Void, Void>() {
                // Each status stays 0 unless that response's success value is read and converted.
                // A request or parse error before that point leaves it at 0, and onPostExecute
                // then skips that list's size log.
                int statusCategory = 0;
                int statusSpokePerson = 0;
                // Shared by both requests, so after doInBackground it holds the spokesperson
                // response's message if that one was read, and otherwise the category one.
                String message = "";
                // Both lists are parsed into the task's own lists and handed to the screen in
                // onPostExecute, so the dialogs never read a list that is still being filled.
                ArrayList<CategoryResponse> categories = new ArrayList<>();
                ArrayList<SpokesPersonsGetSet> spokesPersons = new ArrayList<>();
                // The field's list when this load started: a newer load replaces it, and then
                // this one's result is not shown.
                ArrayList<CategoryResponse> startedFor;

                @Override
                protected void onPreExecute() {
                    // Shown before the fields are emptied, and hidden only by the onPostExecute of
                    // the newest load.
                    llLoading.setVisibility(View.VISIBLE);
                    // Fresh lists are assigned rather than cleared, so an adapter built from the
                    // previous load keeps its own list untouched while the new one loads.
                    listCategory = new ArrayList<>();
                    listSpokesPersons = new ArrayList<>();
                    startedFor = listCategory;
                    super.onPreExecute();
                }

                @Override
                protected Void doInBackground(Void... params) {
                    // The two requests run one after the other on the same pool thread. Each has
                    // its own try, so a failed category call does not stop the spokesperson call.
                    getAllCategory();
                    getAllSpokePerson();
                    return null;
                }

                private void getAllCategory() {
                    try {
                        String url = ApiUtils.CATEGORIES;
                        HashMap<String, String> hashParams = new HashMap<>();
                        // post_type is sent empty and flag as filtered. login_user_id is the user
                        // id passed through AppUtils.convertToBase64 when logged in and empty
                        // otherwise, so the request keeps the same keys either way.
                        hashParams.put("apiId", ApiUtils.API_ID);
                        hashParams.put("post_type", "");
                        hashParams.put("flag", "filtered");
                        hashParams.put("from_app", ApiUtils.FROM_APP);
                        if (sessionManager.isLoggedIn()) {
                            hashParams.put("login_user_id", AppUtils.convertToBase64(sessionManager.getUserId()));
                        } else {
                            hashParams.put("login_user_id", "");
                        }
                        Log.e("<><> CATEGORIES PARAM :", hashParams.toString());

                        // Blocking POST on the pool thread; any exception from it or from the
                        // parsing below is caught at the end of this method.
                        String strResponse = MitsUtils.readJSONServiceUsingPOST(url, hashParams);
                        Log.e("<><> CATEGORIES RES :", strResponse);

                        JSONObject jsonObject = new JSONObject(strResponse);
                        // getString throws JSONException when a key is missing, and the catch
                        // below ends the parse there. If success is absent, statusCategory stays 0
                        // and categories stays empty.
                        statusCategory = AppUtils.getValidAPIIntegerResponse(jsonObject.getString("success"));
                        message = AppUtils.getValidAPIStringResponse(jsonObject.getString("message"));
                        if (statusCategory == 1) {
                            JSONArray jsonArray = jsonObject.getJSONArray("categories");
                            // Rows are appended in response order. A row lacking any key read with
                            // getString throws and stops the loop, so categories keeps only the
                            // earlier rows while statusCategory is already 1. For example, a
                            // failure at index 3 leaves rows 0 to 2.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject categoryJson = jsonArray.getJSONObject(i);
                                CategoryResponse obj = new CategoryResponse();
                                obj.setId(AppUtils.getValidAPIStringResponse(categoryJson.getString("id")));
                                obj.setName(AppUtils.getValidAPIStringResponse(categoryJson.getString("name")));
                                obj.setIs_active(AppUtils.getValidAPIStringResponse(categoryJson.getString("is_active")));
                                // Not every categories response carries created_at, so it alone is
                                // read with optString, giving "" when it is missing.
                                obj.setCreated_at(AppUtils.getValidAPIStringResponse(categoryJson.optString("created_at")));
                                obj.setUpdated_at(AppUtils.getValidAPIStringResponse(categoryJson.getString("updated_at")));
                                obj.setFormatted_created_at(AppUtils.getValidAPIStringResponse(categoryJson.getString("formatted_created_at")));
                                categories.add(obj);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void getAllSpokePerson() {
                    try {
                        String url = ApiUtils.SPOKES_PERSONS;
                        HashMap<String, String> hashParams = new HashMap<>();
                        hashParams.put("apiId", ApiUtils.API_ID);
                        hashParams.put("flag", "filtered");
                        hashParams.put("from_app", ApiUtils.FROM_APP);
                        if (sessionManager.isLoggedIn()) {
                            hashParams.put("login_user_id", AppUtils.convertToBase64(sessionManager.getUserId()));
                        } else {
                            hashParams.put("login_user_id", "");
                        }
                        Log.e("<><> SPOKES_PER PARAM :", hashParams.toString());

                        String strResponse = MitsUtils.readJSONServiceUsingPOST(url, hashParams);
                        Log.e("<><> SPOKES_PER RES :", strResponse);

                        JSONObject jsonObject = new JSONObject(strResponse);
                        // Read the same way as for categories, but here every row field,
                        // created_at included, uses getString, so a missing created_at also ends
                        // the parse.
                        statusSpokePerson = AppUtils.getValidAPIIntegerResponse(jsonObject.getString("success"));
                        message = AppUtils.getValidAPIStringResponse(jsonObject.getString("message"));
                        if (statusSpokePerson == 1) {
                            JSONArray jsonArray = jsonObject.getJSONArray("spokes_persons");
                            // The same partial-list rule as the category loop applies: a row
                            // missing deleted_at or any other key ends the loop, keeping the rows
                            // already added.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject personJson = jsonArray.getJSONObject(i);
                                SpokesPersonsGetSet obj = new SpokesPersonsGetSet();
                                obj.setId(AppUtils.getValidAPIStringResponse(personJson.getString("id")));
                                obj.setName(AppUtils.getValidAPIStringResponse(personJson.getString("name")));
                                obj.setIs_active(AppUtils.getValidAPIStringResponse(personJson.getString("is_active")));
                                obj.setCreated_at(AppUtils.getValidAPIStringResponse(personJson.getString("created_at")));
                                obj.setDeleted_at(AppUtils.getValidAPIStringResponse(personJson.getString("deleted_at")));
                                obj.setFormatted_created_at(AppUtils.getValidAPIStringResponse(personJson.getString("formatted_created_at")));
                                spokesPersons.add(obj);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Runs on the main thread. The check below compares references, not contents. Load
                // A sets listCategory and startedFor to L1; a Retry then starts load B, which sets
                // listCategory to L2. When A ends, L2 != L1, so A returns without touching views
                // and llLoading stays up until B ends.
                @Override
                protected void onPostExecute(Void result) {
                    // A newer load has started since; its own onPostExecute shows its lists.
                    if (listCategory != startedFor) {
                        return;
                    }
                    // The loading view is hidden whatever the outcome, and the lists parsed in the
                    // background take the fields' place.
                    llLoading.setVisibility(View.GONE);
                    listCategory = categories;
                    listSpokesPersons = spokesPersons;
                    try {
                        // Sizes are logged only for a list whose response reported success. The
                        // lists are assigned above either way, so after a failed response that
                        // field is empty or partial.
                        if (statusCategory == 1) {
                            Log.e("<><> CategoryListSize :", listCategory.size() + " END");
                        }
                        if (statusSpokePerson == 1) {
                            Log.e("<><> SpokePersonListSize :", listSpokesPersons.size() + " END");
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
     * Rebuilt on each non-empty filter text. They hold the same row objects as the full lists,
     * since matches are added by reference.
     */
    ArrayList<CategoryResponse> listCategory_Search = new ArrayList<>();
    ArrayList<SpokesPersonsGetSet> listSpokesPersons_Search = new ArrayList<>();
    /**
     * Whichever adapter was built last is the one submit asks for the selection.
     */
    public SearchAdapterCategory searchAdapterCategory;
    /**
     * Null until a spokesperson dialog first finds rows; submit for pos 3 reads it only when
     * listSpokesPersons is non-empty.
     */
    public SearchAdapterSpokePerson searchAdapterSpokePerson;

    /**
     * Builds a new dialog on each call, so every toggle, radio and filter starts fresh, and pos
     * picks the mode. With any other pos, the topic card and list areas keep their layout
     * visibility and submit sends no isFor extra.
     */
    public void showSearchDialog(int pos) {
        final Dialog dialog = new Dialog(activity, R.style.MaterialDialogSheetTemp);
        dialog.setContentView(R.layout.dialog_search_fragment);
        // ADJUST_RESIZE shrinks the window when the keyboard opens. The MATCH_PARENT size with
        // bottom gravity makes the dialog fill the screen.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        // A touch outside closes the dialog the same way Cancel does, with no search sent.
        dialog.setCanceledOnTouchOutside(true);

        ImageView ivBack = dialog.findViewById(R.id.ivBack);
        CardView crTopic = dialog.findViewById(R.id.crTopic);
        LinearLayout llNews = dialog.findViewById(R.id.llNews);
        LinearLayout llVideo = dialog.findViewById(R.id.llVideo);
        ImageView ivNews = dialog.findViewById(R.id.ivNews);
        ImageView ivVideo = dialog.findViewById(R.id.ivVideo);
        RegularTextView txtNews = dialog.findViewById(R.id.txtNews);
        RegularTextView tvVideo = dialog.findViewById(R.id.txtVideo);

        LinearLayout llCompaign = dialog.findViewById(R.id.llCompaign);
        ImageView ivCompaignIcon = dialog.findViewById(R.id.ivCompaign);
        RegularTextView tvCompaign = dialog.findViewById(R.id.txtCompaign);

        LinearLayout llResourceCenter = dialog.findViewById(R.id.llResourceCenter);
        ImageView ivResourceCenterIcon = dialog.findViewById(R.id.ivResourceCenter);
        RegularTextView txtResourceCenter = dialog.findViewById(R.id.txtResourceCenter);

        // This local shadows the activity's edtSearch field for the rest of the method, the submit
        // listener included.
        RegularEditText edtSearch = dialog.findViewById(R.id.edtSearch);
        LinearLayout llCh = dialog.findViewById(R.id.llCh);
        RadioGroup rgSearch = dialog.findViewById(R.id.rgSearch);
        RadioButton radioWhole = dialog.findViewById(R.id.radioWhole);
        RadioButton radioSeparate = dialog.findViewById(R.id.radioSeparate);
        LinearLayout llRv = dialog.findViewById(R.id.llRv);
        RegularTextView rvTitle = dialog.findViewById(R.id.rvTitle);
        LinearLayout llSearchMatch = dialog.findViewById(R.id.llSearchMatch);
        RegularEditText edtsearchlist = dialog.findViewById(R.id.edtsearchlist);

        RecyclerView rvType = dialog.findViewById(R.id.rvType);
        RegularTextView txtCancel = dialog.findViewById(R.id.txtCancel);
        RegularTextView txtSearch = dialog.findViewById(R.id.txtSearch);

        // Category and spokesperson rows are laid out two per row.
        rvType.setLayoutManager(new GridLayoutManager(activity, 2));

        ivVideo.setSelected(false);
        ivNews.setSelected(false);
        txtNews.setSelected(false);
        tvVideo.setSelected(false);

        ivCompaignIcon.setSelected(false);
        ivResourceCenterIcon.setSelected(false);
        tvCompaign.setSelected(false);
        txtResourceCenter.setSelected(false);

        // Separate is the default, so submit sends chBestMatch 0 unless Whole has been checked.
        radioWhole.setChecked(false);
        radioSeparate.setChecked(true);

        radioWhole.setTypeface(AppUtils.getTypefaceRegular(activity));
        radioSeparate.setTypeface(AppUtils.getTypefaceRegular(activity));

        try {
            // pos 1 shows the topic card and match options and hides the list area. pos 2 and 3 do
            // the reverse and fill the list from the last completed load.
            if (pos == 1) {
                crTopic.setVisibility(View.VISIBLE);
                llSearchMatch.setVisibility(View.VISIBLE);
                llRv.setVisibility(View.GONE);

            } else if (pos == 2) {
                crTopic.setVisibility(View.GONE);
                llSearchMatch.setVisibility(View.GONE);
                // The row objects outlive the dialog, because listCategory keeps them until the
                // next load. Each row's selected flag is therefore reset before the adapter is
                // built; without this, flags set in an earlier dialog would still be on the rows.
                for (int i = 0; i < listCategory.size(); i++) {
                    listCategory.get(i).setSelected(false);
                }
                // With no rows, for example while a load is running or after a failed category
                // response, the list area is hidden and no adapter is built, so
                // searchAdapterCategory keeps whatever an earlier dialog left.
                if (listCategory.size() > 0) {
                    llRv.setVisibility(View.VISIBLE);
                    edtsearchlist.setHint("Search categories..");
                    rvTitle.setText("Categories : ");
                    searchAdapterCategory = new SearchAdapterCategory(listCategory, activity);
                    rvType.setAdapter(searchAdapterCategory);

                } else {
                    llRv.setVisibility(View.GONE);
                }

            } else if (pos == 3) {
                crTopic.setVisibility(View.GONE);
                llSearchMatch.setVisibility(View.GONE);
                // This is the same reset and empty-list handling as pos 2, over the spokesperson
                // rows.
                for (int i = 0; i < listSpokesPersons.size(); i++) {
                    listSpokesPersons.get(i).setSelected(false);
                }
                if (listSpokesPersons.size() > 0) {
                    llRv.setVisibility(View.VISIBLE);
                    edtsearchlist.setHint("Search Spokespersons..");
                    rvTitle.setText("Spokespersons : ");
                    searchAdapterSpokePerson = new SearchAdapterSpokePerson(listSpokesPersons, activity);
                    rvType.setAdapter(searchAdapterSpokePerson);
                } else {
                    llRv.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Filters on each text change. For pos 1, neither branch matches, so typing changes
        // nothing here.
        edtsearchlist.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (pos == 2) {
                        // The trimmed text and each name both pass through
                        // AppUtils.getCapitalText, and a row is kept when its converted name
                        // contains the converted query. For example, typing "  fin " searches for
                        // the converted form of "fin". Input of only spaces trims to empty and
                        // restores the full list.
                        CharSequence search = edtsearchlist.getText().toString().trim();

                        if (!search.toString().equalsIgnoreCase("")) {
                            listCategory_Search = new ArrayList<>();
                            // When the full list is empty, the filter is skipped and the grid and
                            // list area are left as they were.
                            if (listCategory != null && listCategory.size() > 0) {
                                for (int i = 0; i < listCategory.size(); i++) {
                                    String name = AppUtils.getCapitalText(listCategory.get(i).getName());
                                    if (name.contains(AppUtils.getCapitalText(String.valueOf(search)))) {
                                        listCategory_Search.add(listCategory.get(i));
                                    }
                                }
                                if (listCategory_Search.size() > 0) {
                                    rvTitle.setText("Categories : ");
                                    // Replacing the adapter also replaces the one that submit asks
                                    // for the selection.
                                    searchAdapterCategory = new SearchAdapterCategory(listCategory_Search, activity);
                                    rvType.setAdapter(searchAdapterCategory);

                                } else {
                                    // No name matches, so the rows of the earlier text are taken
                                    // away; submit still asks the adapter built last.
                                    rvType.setAdapter(null);
                                }
                            }
                        } else {
                            // Clearing the text rebuilds the adapter over the whole list and shows
                            // the list area again, undoing a null adapter left by a query with no
                            // matches.
                            listCategory_Search = new ArrayList<>();
                            if (listCategory.size() > 0) {
                                llRv.setVisibility(View.VISIBLE);
                                rvTitle.setText("Categories : ");
                                searchAdapterCategory = new SearchAdapterCategory(listCategory, activity);
                                rvType.setAdapter(searchAdapterCategory);
                            } else {
                                llRv.setVisibility(View.GONE);
                            }
                        }
                    } else if (pos == 3) {
                        // This is the same filter as pos 2, over the spokesperson names.
                        CharSequence search = edtsearchlist.getText().toString().trim();

                        if (!search.toString().equalsIgnoreCase("")) {
                            listSpokesPersons_Search = new ArrayList<>();
                            if (listSpokesPersons != null && listSpokesPersons.size() > 0) {
                                for (int i = 0; i < listSpokesPersons.size(); i++) {
                                    String name = AppUtils.getCapitalText(listSpokesPersons.get(i).getName());
                                    if (name.contains(AppUtils.getCapitalText(String.valueOf(search)))) {
                                        listSpokesPersons_Search.add(listSpokesPersons.get(i));
                                    }
                                }
                                if (listSpokesPersons_Search.size() > 0) {
                                    rvTitle.setText("Spokespersons : ");
                                    searchAdapterSpokePerson = new SearchAdapterSpokePerson(listSpokesPersons_Search, activity);
                                    rvType.setAdapter(searchAdapterSpokePerson);

                                } else {
                                    rvType.setAdapter(null);
                                }
                            }
                        } else {
                            listSpokesPersons_Search = new ArrayList<>();
                            if (listSpokesPersons.size() > 0) {
                                llRv.setVisibility(View.VISIBLE);
                                rvTitle.setText("Spokespersons : ");
                                searchAdapterSpokePerson = new SearchAdapterSpokePerson(listSpokesPersons, activity);
                                rvType.setAdapter(searchAdapterSpokePerson);
                            } else {
                                llRv.setVisibility(View.GONE);
                            }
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

        // Each of the four post-type tiles flips its icon and label together; submit reads only
        // the icon's selected state.
        llNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ivNews.isSelected()) {
                    ivNews.setSelected(false);
                    txtNews.setSelected(false);
                } else {
                    ivNews.setSelected(true);
                    txtNews.setSelected(true);
                }
            }
        });

        llVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ivVideo.isSelected()) {
                    ivVideo.setSelected(false);
                    tvVideo.setSelected(false);
                } else {
                    ivVideo.setSelected(true);
                    tvVideo.setSelected(true);
                }
            }
        });

        llCompaign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ivCompaignIcon.isSelected()) {
                    ivCompaignIcon.setSelected(false);
                    tvCompaign.setSelected(false);
                } else {
                    ivCompaignIcon.setSelected(true);
                    tvCompaign.setSelected(true);
                }
            }
        });

        llResourceCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ivResourceCenterIcon.isSelected()) {
                    ivResourceCenterIcon.setSelected(false);
                    txtResourceCenter.setSelected(false);
                } else {
                    ivResourceCenterIcon.setSelected(true);
                    txtResourceCenter.setSelected(true);
                }
            }
        });

        // Back and Cancel both close the dialog without starting a search.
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

        txtCancel.setOnClickListener(new View.OnClickListener() {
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

        txtSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Comma-separated list of the selected post types
                    CharSequence searchString = "";
                    // Types are added in the fixed order document, video, campaign,
                    // resource_center, whatever order they were tapped in. For example, tapping
                    // Resource Center and then News gives "document,resource_center", and
                    // selecting nothing gives "".
                    if (ivNews.isSelected()) {
                        searchString = "document";
                    }
                    if (ivVideo.isSelected()) {
                        if (searchString.length() == 0) {
                            searchString = "video";
                        } else {
                            searchString = searchString + "," + "video";
                        }
                    }
                    if (ivCompaignIcon.isSelected()) {
                        if (searchString.length() == 0) {
                            searchString = "campaign";
                        } else {
                            searchString = searchString + "," + "campaign";
                        }
                    }
                    if (ivResourceCenterIcon.isSelected()) {
                        if (searchString.length() == 0) {
                            searchString = "resource_center";
                        } else {
                            searchString = searchString + "," + "resource_center";
                        }
                    }
                    Log.e("<><> Post Type: ", searchString.toString());

                    // The extras below are all that FileListActivityForSearch receives from here:
                    // post_type, search_str, isFor with its list string, and chBestMatch.
                    Intent intent = new Intent(activity, FileListActivityForSearch.class);
                    intent.putExtra("post_type", searchString.toString());
                    // edtSearch here is the dialog's input from the enclosing method, with its
                    // text trimmed.
                    intent.putExtra("search_str", edtSearch.getText().toString().trim());

                    // pos decides which extras go with the search. 1 sends only the text, 2 adds
                    // the selection string from the category adapter, and 3 adds the one from the
                    // spokesperson adapter. An empty list builds no adapter in this dialog, so
                    // then nothing is selected and "" is sent.
                    if (pos == 1) {
                        intent.putExtra("isFor", "normal");
                    } else if (pos == 2) {
                        String categories = listCategory.size() > 0 ? searchAdapterCategory.getSelectedCategory() : "";
                        intent.putExtra("isFor", "categories");
                        intent.putExtra("categories", categories);
                    } else if (pos == 3) {
                        String spokesperson = listSpokesPersons.size() > 0 ? searchAdapterSpokePerson.getSelectedSpokePerson() : "";
                        intent.putExtra("isFor", "spokespersons");
                        intent.putExtra("spokespersons", spokesperson);
                    }

                    if (radioWhole.isChecked()) {
                        intent.putExtra("chBestMatch", "1");
                    } else {
                        intent.putExtra("chBestMatch", "0");
                    }

                    activity.startActivity(intent);
                    AppUtils.startActivityAnimation(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // These calls sit outside the try, so the dialog closes even when building or
                // starting the Intent throws.
                dialog.dismiss();
                dialog.cancel();
            }
        });
        // show comes last, after every listener is attached.
        dialog.show();

    }

    @Override
    public void onBackPressed() {
        // The screen is finished with the AppUtils exit animation before the default back handling
        // in super runs.
        try {
            activity.finish();
            AppUtils.finishActivityAnimation(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The static handler is let go with this screen, so it keeps no destroyed screen alive
        // and no later message 111 reaches one.
        handler = null;
        super.onDestroy();
    }
}
