/*
 * Shows a paged list of push notifications fetched from the notification API, and opens Home on
 * exit when the screen was launched from a notification. onCreate reads the launch extras, binds
 * the views, wires the clicks and starts the first load if the network is up. getAllNotification
 * runs one AsyncTask per page: it posts the page number, a limit of 20 and the user id, parses the
 * rows off the UI thread and merges them in onPostExecute. pageIndex, isLastPage and isLoading are
 * shared between that task and the scroll listener it installs, which asks for the next page when
 * the end of the list is reached. Retry starts again from page zero.
 */
package com.valbefen.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valbefen.R;
import com.valbefen.adapter.NotificationAdapter;
import com.valbefen.getset.FilesGetSet;
import com.valbefen.getset.PushNotificationGetSet;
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

public class NotificationListActivity extends AppCompatActivity {

    private Activity activity;
    private View rootView;
    private SessionManager sessionManager;
    private Toolbar toolbar;
    private LinearLayoutManager layoutManager;
    private LinearLayout llNavigation, llSearchInput, llFilter, llSort, llSearch, llClose, llLoadMore, llRetry, llLoading, llNoData, llNoInternet;
    private ImageView ivNoData;
    private RegularTextView txtTitle, tvLoading;
    private BoldTextView tvNoData;
    private EditText edtSearch;
    private RecyclerView rvNotification;
    private NotificationAdapter notificationAdapter;

    /**
     * This list is replaced on every first-time load, and the adapter built in setAdpater holds
     * that same instance, so later pages are appended to it on the UI thread before
     * notifyDataSetChanged.
     */
    public ArrayList<PushNotificationGetSet> listNotification = new ArrayList<>();
    public ArrayList<PushNotificationGetSet> listNotification_Serach = new ArrayList<>();
    /**
     * True from onPreExecute until onPostExecute. The scroll listener starts no page request while
     * it is set.
     */
    private boolean isLoading = false;
    /**
     * Zero-based page number sent as "page". It goes up by one after each response that carried a
     * notifications array, and it is reset to 0, along with isLastPage, before every first-time
     * load.
     */
    private int pageIndex = 0;
    /**
     * Set only when the activity was launched with isFromNotification, from the "type" and "link"
     * extras after AppUtils.getValidAPIStringResponse; otherwise both stay empty.
     */
    private String link = "", type = "";
    /**
     * isLastPage stops the scroll listener from asking for more once a short page has arrived.
     * isFromNotification decides how back and the navigation button leave this screen.
     */
    private boolean isLastPage = false, isFromNotification = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list);
        activity = NotificationListActivity.this;
        // The session helper must exist before the network check below, and every request reads
        // the login state and user id from it.
        sessionManager = new SessionManager(activity);

        // The extra defaults to false, so a plain launch without it takes the ordinary finish path
        // on exit.
        isFromNotification = getIntent().getBooleanExtra("isFromNotification", false);
        if(isFromNotification){
            type = AppUtils.getValidAPIStringResponse(getIntent().getStringExtra("type"));
            link = AppUtils.getValidAPIStringResponse(getIntent().getStringExtra("link"));
        }

        setupViews();
        onClicks();

        try {
            if (sessionManager.isNetworkAvailable()) {
                llNoInternet.setVisibility(View.GONE);

                // Paging state is reset before the first-time load, so the request asks for page 0
                // and scrolling is allowed to load again.
                pageIndex = 0;
                isLastPage = false;
                getAllNotification(true);
            } else {
                // With no network nothing is requested. The retry view inside llNoInternet repeats
                // this same check and load.
                llNoInternet.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the views and gives the RecyclerView the LinearLayoutManager that the scroll listener
     * reads positions from. It must run before onClicks and before any load, because both use the
     * fields bound here.
     */
    private void setupViews() {
        try {
            toolbar = findViewById(R.id.toolbar);

            llNavigation = findViewById(R.id.llNavigation);
            txtTitle = findViewById(R.id.txtTitle);
            txtTitle.setText("Notifications");

            llSearchInput = findViewById(R.id.llSearchInput);
            edtSearch = findViewById(R.id.edtSearch);
            llSearch = findViewById(R.id.llSearch);
            llSort = findViewById(R.id.llSort);
            llFilter = findViewById(R.id.llFilter);
            llClose = findViewById(R.id.llClose);
            // Sort and filter controls are hidden on this screen.
            llSort.setVisibility(View.GONE);
            llFilter.setVisibility(View.GONE);

            llLoadMore = findViewById(R.id.llLoadMore);
            llLoading = findViewById(R.id.llLoading);
            tvLoading = findViewById(R.id.tvLoading);
            llNoData = findViewById(R.id.llNoData);
            ivNoData = findViewById(R.id.ivNoData);
            tvNoData = findViewById(R.id.tvNoData);
            llNoInternet = findViewById(R.id.llNoInternet);
            llRetry = findViewById(R.id.llRetry);
            rvNotification = findViewById(R.id.rvNotification);

            layoutManager = new LinearLayoutManager(activity);
            rvNotification.setLayoutManager(layoutManager);
            tvNoData.setText("No notification found.");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onClicks() {
        llNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When launched from a notification, finishAffinity closes this activity and the
                // activities below it in the task that share its affinity, then Home is started
                // fresh with the start animation. Otherwise the keyboard is hidden and only this
                // screen closes.
                if(isFromNotification){
                    finish();
                    ActivityCompat.finishAffinity(activity);
                    startActivity(new Intent(activity, HomeActivityNew.class));
                    AppUtils.startActivityAnimation(activity);
                }
                else{
                    AppUtils.hideKeyboard(edtSearch,activity);
                    activity.finish();
                    AppUtils.finishActivityAnimation(activity);
                }
            }
        });

        // Retry works like the load in onCreate: it resets paging and loads page 0 again, and
        // onPreExecute starts a new list.
        llRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (sessionManager.isNetworkAvailable()) {
                        llNoInternet.setVisibility(View.GONE);

                        pageIndex = 0;
                        isLastPage = false;
                        getAllNotification(true);
                    } else {
                        llNoInternet.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * isFirstTime true starts a fresh list and shows the full-screen loader; false appends the
     * next page and shows the footer loader. executeOnExecutor calls onPreExecute synchronously on
     * the calling thread, so isLoading is already true before the scroll listener can fire again.
     */
    private void getAllNotification(final boolean isFirstTime) {
        try {
            new AsyncTask<Void, Void, Void>() {
                int status = 0;
                String message = "";
                // The page is parsed into rows, and its size kept for the paging state, on the
                // background thread; onPostExecute applies both on the UI thread. -1 means no
                // notifications array arrived.
                ArrayList<PushNotificationGetSet> rows = new ArrayList<>();
                int pageSize = -1;

                @Override
                protected void onPreExecute() {
                    isLoading = true;
                    if (isFirstTime) {
                        llLoading.setVisibility(View.VISIBLE);
                        // A new list instance is made here rather than clearing the old one. An
                        // adapter from an earlier load keeps its old list until setAdpater is
                        // called with this one after a non-empty first page.
                        listNotification = new ArrayList<>();
                    } else {
                        llLoadMore.setVisibility(View.VISIBLE);
                    }
                    super.onPreExecute();
                }

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        String url = ApiUtils.NOTIFICATION;

                        HashMap<String, String> data = new HashMap<>();
                        data.put("apiId", ApiUtils.API_ID);
                        data.put("from_app", ApiUtils.FROM_APP);
                        // pageIndex is read here on the background thread. It only changes in
                        // onPostExecute, after this request has been sent.
                        data.put("page", String.valueOf(pageIndex));
                        // The limit of 20 matches the 20 that onPostExecute uses to detect the
                        // last page.
                        data.put("limit", "20");

                        if (sessionManager.isLoggedIn()) {
                            // The user id is Base64-encoded by AppUtils and sent under both keys.
                            // A logged-out user sends empty strings for both.
                            data.put("login_user_id", AppUtils.convertToBase64(sessionManager.getUserId()));
                            data.put("user_id", AppUtils.convertToBase64(sessionManager.getUserId()));
                        } else {
                            data.put("login_user_id", "");
                            data.put("user_id", "");
                        }

                        Log.e("<><> NOTIF PARAM :", data.toString());
                        String response = MitsUtils.readJSONServiceUsingPOST(url, data);
                        Log.e("<><> NOTIF RES :", response);

                        JSONObject mainObject = new JSONObject(response);

                        // getString throws if "success" or "message" is missing, as does an
                        // unparsable response. The catch below then leaves status at 0, which a
                        // first page shows as no data.
                        status = AppUtils.getValidAPIIntegerResponse(mainObject.getString("success"));
                        message = AppUtils.getValidAPIStringResponse(mainObject.getString("message"));

                        if (status == 1) {
                            if (mainObject.has("notifications")) {
                                JSONArray notification_array = mainObject.getJSONArray("notifications");
                                // pageSize takes the full array length before any row is parsed.
                                // The paging state uses that length even if parsing stops partway
                                // through the page.
                                pageSize = notification_array.length();

                                if (notification_array.length() > 0) {
                                    for (int i = 0; i < notification_array.length(); i++) {
                                        JSONObject object = notification_array.getJSONObject(i);
                                        PushNotificationGetSet getset = new PushNotificationGetSet();

                                        // Scalar fields use optString, so a missing key gives an
                                        // empty string before AppUtils.getValidAPIStringResponse
                                        // and does not stop parsing.
                                        getset.setTitle(AppUtils.getValidAPIStringResponse(object.optString("title")));
                                        getset.setContent_id(AppUtils.getValidAPIStringResponse(object.optString("content_id")));
                                        getset.setMessage(AppUtils.getValidAPIStringResponse(object.optString("message")));
                                        getset.setOperation(AppUtils.getValidAPIStringResponse(object.optString("operation")));
                                        getset.setImage(AppUtils.getValidAPIStringResponse(object.optString("image")));
                                        getset.setCreated_at(AppUtils.getValidAPIStringResponse(object.optString("created_at")));
                                        getset.setFormatted_timestamp(AppUtils.getValidAPIStringResponse(object.optString("formatted_timestamp")));
                                        getset.setIs_read(AppUtils.getValidAPIIntegerResponse(object.optString("is_read")));
                                        getset.setLink(AppUtils.getValidAPIStringResponse(object.optString("link")));
                                        getset.setFile_path(AppUtils.getValidAPIStringResponse(object.optString("file_path")));
                                        getset.setPost_type(AppUtils.getValidAPIStringResponse(object.optString("post_type")));

                                        // Each media-type flag is set only when its key is
                                        // present; an absent flag keeps the default that
                                        // PushNotificationGetSet gives it.
                                        if (object.has("is_audio_file"))
                                            getset.setIs_audio_file(AppUtils.getValidAPIIntegerResponse(object.getString("is_audio_file")));
                                        if (object.has("is_video_file"))
                                            getset.setIs_video_file(AppUtils.getValidAPIIntegerResponse(object.getString("is_video_file")));
                                        if (object.has("is_img_file"))
                                            getset.setIs_img_file(AppUtils.getValidAPIIntegerResponse(object.getString("is_img_file")));
                                        if (object.has("is_news_link"))
                                            getset.setIs_news_link(AppUtils.getValidAPIIntegerResponse(object.getString("is_news_link")));
                                        if (object.has("is_creatives"))
                                            getset.setIs_creatives(AppUtils.getValidAPIIntegerResponse(object.getString("is_creatives")));

                                        // Each row gets its own album list, which stays empty when
                                        // the "album" key is absent or the array has no entries.
                                        ArrayList<FilesGetSet.AlbumGetSet> listAlbum = new ArrayList<>();
                                        if (object.has("album")) {
                                            JSONArray albumArray = object.getJSONArray("album");
                                            if (albumArray.length() > 0) {
                                                for (int j = 0; j < albumArray.length(); j++) {
                                                    // Album fields use getString, so one entry missing a
                                                    // field throws and ends parsing for the rest of this
                                                    // page. Items already added stay in rows.
                                                    JSONObject albumObj = (JSONObject) albumArray.get(j);
                                                    FilesGetSet.AlbumGetSet albumGetSet = new FilesGetSet.AlbumGetSet();

                                                    albumGetSet.setImage_id(AppUtils.getValidAPIStringResponse(albumObj.getString("image_id")));
                                                    albumGetSet.setFile_name(AppUtils.getValidAPIStringResponse(albumObj.getString("file_name")));
                                                    albumGetSet.setFile_org_name(AppUtils.getValidAPIStringResponse(albumObj.getString("file_org_name")));
                                                    albumGetSet.setFile_type(AppUtils.getValidAPIStringResponse(albumObj.getString("file_type")));
                                                    albumGetSet.setImage_path(AppUtils.getValidAPIStringResponse(albumObj.getString("image_path")));
                                                    albumGetSet.setImage_org_path(AppUtils.getValidAPIStringResponse(albumObj.getString("image_org_path")));
                                                    listAlbum.add(albumGetSet);
                                                }
                                            }
                                        }
                                        getset.setListAlbum(listAlbum);
                                        rows.add(getset);
                                    }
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
                    isLoading = false;
                    // Example: page 0 returns 20 rows, so pageIndex becomes 1 and isLastPage stays
                    // false. Page 1 returns 7 rows, so pageIndex becomes 2, and because 7 % 20 is
                    // 7 that page is the last. A response without the array keeps pageSize at -1
                    // and changes neither value, so the next scroll asks for the same page again.
                    if (pageSize >= 0) {
                        pageIndex++;
                        // a page shorter than the limit means there is nothing more to load
                        if (pageSize == 0 || pageSize % 20 != 0)
                            isLastPage = true;
                    }
                    // Rows are merged here on the UI thread, so the list the adapter holds changes
                    // on the same thread that draws it.
                    listNotification.addAll(rows);
                    llLoading.setVisibility(View.GONE);
                    llLoadMore.setVisibility(View.GONE);
                    // All three status views are hidden whatever the outcome, before the branches
                    // below decide what to show.
                    llNoInternet.setVisibility(View.GONE);
                    try {
                        // Any status other than 1 on the first page shows the no-data view. A
                        // failed later page keeps the rows already shown.
                        if (status == 1) {
                            if (isFirstTime) {
                                if (listNotification.size() > 0)
                                    setAdpater(listNotification);
                                else
                                    llNoData.setVisibility(View.VISIBLE);
                            } else {
                                if(listNotification == null)
                                    return;
                                // For a later page the adapter already holds listNotification, so
                                // notifying it is enough for the appended rows to appear.
                                notificationAdapter.notifyDataSetChanged();
                            }
                        } else if (isFirstTime) {
                            llNoData.setVisibility(View.VISIBLE);
                        }

                        // Every load ends here, so the previous load's listener is removed first
                        // and only one listener watches the list.
                        rvNotification.clearOnScrollListeners();
                        rvNotification.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                                super.onScrollStateChanged(recyclerView, newState);
                            }

                            @Override
                            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                                super.onScrolled(recyclerView, dx, dy);
                                // Example: 8 visible children starting at position 12, with 20
                                // items in total, gives 8 + 12 >= 20, so the next page is
                                // requested. findFirstVisibleItemPosition returns -1 when nothing
                                // is laid out, and the second check rejects that case.
                                int visibleItem = layoutManager.getChildCount();
                                int totalItem = layoutManager.getItemCount();
                                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                                if (!isLoading && !isLastPage) {
                                    if ((visibleItem + firstVisibleItemPosition >= totalItem)
                                            && firstVisibleItemPosition >= 0) {
                                        // With no network the scroll does nothing and the footer
                                        // stays hidden; a later scroll tries again.
                                        if (sessionManager.isNetworkAvailable()) {
                                            llLoadMore.setVisibility(View.VISIBLE);
                                            getAllNotification(false);
                                        }
                                    }
                                }
                            }
                        });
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
     * In this file it is called only from onPostExecute, for a first page with rows. Each call
     * builds and attaches a new adapter over the list it is given.
     */
    public void setAdpater(ArrayList<PushNotificationGetSet> listNotification) {
        if (listNotification.size() > 0) {
            rvNotification.setVisibility(View.VISIBLE);
            llNoData.setVisibility(View.GONE);

            notificationAdapter = new NotificationAdapter(listNotification, activity);
            rvNotification.setAdapter(notificationAdapter);
        } else {
            rvNotification.setVisibility(View.GONE);
            llNoData.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Takes the same two exit paths as the navigation button. super.onBackPressed runs
            // afterwards in both cases.
            if(isFromNotification){
                finish();
                ActivityCompat.finishAffinity(activity);
                startActivity(new Intent(activity, HomeActivityNew.class));
                AppUtils.startActivityAnimation(activity);
            }
            else{
                AppUtils.hideKeyboard(edtSearch,activity);
                activity.finish();
                AppUtils.finishActivityAnimation(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onBackPressed();
    }
}
