/*
 * Runs the app's home screen: a two-column grid of tiles that open document, video, feed,
 * suggestion and sign-up screens, plus a side drawer with profile, password, user-management and
 * logout entries. onCreate creates the session, binds views and listeners, and then, if the
 * network is up, starts background work. That work checks the app version, fills the static
 * category and spokesperson lists and registers the device token, and for a logged-in user it
 * compares the server's email and phone with the stored ones. Which tiles and drawer items appear
 * depends on login state and user type; initViews reads them once and the static handler reads
 * them again when message 111 arrives. Almost every step catches and prints its own exceptions, so
 * a failed request leaves default values in place rather than stopping the screen.
 */
package com.valbefen.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valbefen.R;
import com.valbefen.classes.CircleImageView;
import com.valbefen.getset.CategoryResponse;
import com.valbefen.getset.DashBoardGetSet;
import com.valbefen.getset.SpokesPersonsGetSet;
import com.valbefen.textutils.BoldTextView;
import com.valbefen.textutils.RegularEditText;
import com.valbefen.textutils.RegularTextView;
import com.valbefen.utils.ApiUtils;
import com.valbefen.utils.AppUtils;
import com.valbefen.utils.SessionManager;
import com.android.mit.mitsutils.MitsUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds its views, session and tile list as instance fields, while the handler and the two lists
 * declared static belong to the class and so outlive any single instance of this screen.
 */
public class HomeActivityNew extends AppCompatActivity {

    /**
     * Set to this in onCreate and used as the Context for intents, dialogs, drawables and every
     * SessionManager built here; it must be assigned before initViews runs, because
     * setDashboardData loads some drawables through it.
     */
    private Activity activity;

    private LinearLayout llNotification, llAppName, llSearchInput, llFilter, llSearch, llTop, llLoading, llNoData, llNoInternet, llRetry;
    RegularTextView tvLoading;
    BoldTextView tvNoData;
    ImageView ivNoData;
    RegularEditText edtSearch;
    private RecyclerView rvDashboard;
    /**
     * Created in onCreate on the main thread, so handleMessage runs there and may touch views.
     * Being public and static, it can be reached from outside this class, and it always refers to
     * the views of the instance whose onCreate ran last.
     */
    public static Handler handler = null;

    private SessionManager sessionManager;
    private DrawerLayout drawerLayout;
    private LinearLayout llNavigation, llLogin, llLogoutNavigation, llFooter, llChangePassword, llManageUser, llManageSuggestion;
    private View viewManageUser, viewManageSuggestion, llblankView;
    private Toolbar toolbar;
    private ImageView ivLogin;
    TextView txtNotifCount;
    CircleImageView ivUser;
    TextView txtUserName, tvLoginText, txtEditProfile;
    RegularTextView txtLogin;

    LinearLayout llUpdateVersion;
    TextView appNewVersion;


    /**
     * Backing list for rvDashboard. setDashboardData only appends to it, so it must be empty or
     * freshly replaced before each rebuild, or every tile would appear twice.
     */
    private ArrayList<DashBoardGetSet> listDashBoard = new ArrayList<>();
    /**
     * Until a fetch finishes, these keep whatever an earlier fetch left, or start empty. A fetch
     * that fails leaves them empty or partly filled, because onPostExecute publishes whatever rows
     * were parsed whatever the status.
     */
    public static ArrayList<CategoryResponse> listCategory = new ArrayList<>();
    public static ArrayList<SpokesPersonsGetSet> listSpokesPersons = new ArrayList<>();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_new);
        activity = HomeActivityNew.this;

        // The session must exist before initViews, which reads login state and user type to choose
        // the drawer items and the tiles.
        sessionManager = new SessionManager(activity);
        initViews();
        // onClicks runs after initViews because every listener is attached to a field that
        // initViews fills; called earlier, those fields would still be null.
        onClicks();

        // With no network, the no-internet panel is shown and nothing is fetched. Its Retry button
        // reruns only the category and spokesperson fetch, so the contact check below is not
        // repeated after a retry.
        if (sessionManager.isNetworkAvailable()) {
            llNoInternet.setVisibility(View.GONE);
            if (sessionManager.isLoggedIn()) {
                // Only a logged-in user has a stored email and phone to compare, so the contact
                // check is skipped otherwise. It runs alongside the fetch started on the next
                // line, not after it.
                userContactInfo();
            }
            getCategoryAndSpokePerson();
        } else {
            llNoInternet.setVisibility(View.VISIBLE);
        }

        // Messages are told apart by what: 111 rebuilds the drawer state and the tiles, 222 shows
        // the notification badge, and 105 refreshes the drawer name and photo. Any other value
        // falls through every branch and does nothing.
        handler = new Handler() {
            public void handleMessage(Message msg) {


                // Repeats the login-dependent drawer setup from initViews so that a login change
                // made elsewhere shows up here. It does not reapply the user-type visibility of
                // the manage entries, which keep the state initViews gave them.
                if (msg.what == 111) {
                    try {
                        if (sessionManager.isLoggedIn()) {
                            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                            llNavigation.setVisibility(View.VISIBLE);
                            llLogin.setVisibility(View.GONE);
                            txtUserName.setText(sessionManager.getUserName());
                            // An empty stored path skips Picasso and leaves whatever ivUser
                            // already shows. The path is trimmed first and spaces are then
                            // escaped, so " a b.png " becomes "a b.png" and then "a%20b.png"
                            // before loading.
                            if (sessionManager.getProfileImage().length() > 0) {
                                Picasso.get().load(sessionManager.getProfileImage().trim().replace(" ", "%20"))
                                        .placeholder(R.drawable.ic_user_white).into(ivUser);
                            }
                        } else {
                            // LOCK_MODE_LOCKED_CLOSED closes the drawer and keeps it from opening
                            // by swipe while nobody is logged in; the navigation button is hidden
                            // and the login entry shown instead.
                            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                            llNavigation.setVisibility(View.GONE);
                            llLogin.setVisibility(View.VISIBLE);
                        }

                        // A new list is needed because setDashboardData appends; reusing the old
                        // list would double every tile. setDashboardData also installs a new
                        // adapter over this list, so the old adapter and its list are dropped
                        // together.
                        listDashBoard = new ArrayList<>();
                        setDashboardData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == 222) {
                    try {
                        // Only makes the badge visible; its text is not changed here. Tapping
                        // llNotification hides it again before opening the notification list.
                        txtNotifCount.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                // Uses its own if rather than else-if, which behaves the same because what holds
                // one value. It updates only the name and photo, not the lock mode or the tiles.
                if (msg.what == 105) {
                    try {
                        txtUserName.setText(sessionManager.getUserName());
                        if (sessionManager.getProfileImage().length() > 0) {
                            Picasso.get().load(sessionManager.getProfileImage().trim().replace(" ", "%20"))
                                    .placeholder(R.drawable.ic_user_white).into(ivUser);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        };
    }

    /**
     * Finds every view by id, applies the login-dependent drawer state and builds the first set of
     * tiles. It needs sessionManager and activity to be set already.
     */
    public void initViews() {
        drawerLayout = findViewById(R.id.drawerLayout);
        toolbar = findViewById(R.id.toolbar);
        llNavigation = findViewById(R.id.llNavigation);
        txtNotifCount = findViewById(R.id.txtNotifCount);
        llLogin = findViewById(R.id.llLogin);
        llNotification = findViewById(R.id.llNotification);
        llAppName = findViewById(R.id.llAppName);
        llSearchInput = findViewById(R.id.llSearchInput);
        edtSearch = findViewById(R.id.edtSearch);
        llSearch = findViewById(R.id.llSearch);
        llFilter = findViewById(R.id.llFilter);
        llLoading = findViewById(R.id.llLoading);
        tvLoading = findViewById(R.id.tvLoading);
        llNoData = findViewById(R.id.llNoData);
        ivNoData = findViewById(R.id.ivNoData);
        tvNoData = findViewById(R.id.tvNoData);
        llNoInternet = findViewById(R.id.llNoInternet);
        llRetry = findViewById(R.id.llRetry);

        ivUser = findViewById(R.id.ivUser);
        llTop = findViewById(R.id.llTop);
        llManageUser = findViewById(R.id.llManageUser);
        llManageSuggestion = findViewById(R.id.llManageSuggestion);
        viewManageUser = findViewById(R.id.viewManageUser);
        viewManageSuggestion = findViewById(R.id.viewManageSuggestion);
        llChangePassword = findViewById(R.id.llChangePassword);
        llLogoutNavigation = findViewById(R.id.llLogoutNavigation);
        llblankView = findViewById(R.id.llblankView);
        llFooter = findViewById(R.id.llFooter);
        ivLogin = findViewById(R.id.ivLogin);
        txtUserName = findViewById(R.id.txtUserName);
        tvLoginText = findViewById(R.id.tvLoginText);
        txtEditProfile = findViewById(R.id.txtEditProfile);


        llUpdateVersion = findViewById(R.id.llUpdateVersion);
        appNewVersion = findViewById(R.id.appNewVersion);

        // The notification entry is shown whatever the login state, so anonymous users can open
        // the notification list too.
        llNotification.setVisibility(View.VISIBLE);

        if (sessionManager.isLoggedIn()) {
            // User type "4" gets the Manage User and Manage Suggestion drawer entries together
            // with their divider views, and any other type hides all four. The choice is made only
            // here, so a type change is seen only when the screen is created again.
            if (sessionManager.getUserType().equals("4")) {
                llManageUser.setVisibility(View.VISIBLE);
                llManageSuggestion.setVisibility(View.VISIBLE);
                viewManageUser.setVisibility(View.VISIBLE);
                viewManageSuggestion.setVisibility(View.VISIBLE);
            } else {
                llManageUser.setVisibility(View.GONE);
                llManageSuggestion.setVisibility(View.GONE);
                viewManageUser.setVisibility(View.GONE);
                viewManageSuggestion.setVisibility(View.GONE);
            }
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            llNavigation.setVisibility(View.VISIBLE);
            llLogin.setVisibility(View.GONE);
            txtUserName.setText(sessionManager.getUserName());
            if (sessionManager.getProfileImage().length() > 0) {
                // Uses ic_profile as the placeholder, whereas both handler paths use
                // ic_user_white, so the image shown while loading differs between the first
                // display and later refreshes.
                Picasso.get().load(sessionManager.getProfileImage().trim().replace(" ", "%20"))
                        .placeholder(R.drawable.ic_profile).into(ivUser);
            }
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            llNavigation.setVisibility(View.GONE);
            llLogin.setVisibility(View.VISIBLE);
        }

        rvDashboard = findViewById(R.id.rvDashboard);
        // Two columns, so tiles fill left to right in list order, two per row; nine tiles give
        // five rows, with the last row holding one tile.
        rvDashboard.setLayoutManager(new GridLayoutManager(activity, 2));

        setDashboardData();

    }

    /**
     * Attaches every listener. Most drawer entries call AppUtils.openDrawerLeft on drawerLayout
     * before starting their screen, and each start is followed by AppUtils.startActivityAnimation.
     */
    public void onClicks() {

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View view, float v) {

            }

            @Override
            public void onDrawerOpened(View view) {
                // Hides the soft keyboard once the drawer is fully open, so a keyboard raised for
                // edtSearch is not left over the drawer.
                MitsUtils.hideKeyboard(activity);
            }

            @Override
            public void onDrawerClosed(View view) {
            }

            @Override
            public void onDrawerStateChanged(int i) {

            }
        });

        llNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The badge is hidden before leaving, so it stays hidden after coming back until a
                // 222 message shows it again.
                txtNotifCount.setVisibility(View.GONE);
                Intent in = new Intent(activity, NotificationListActivity.class);
                activity.startActivity(in);
                AppUtils.startActivityAnimation(activity);
            }
        });

        // Retry checks the network again and, if it is available, reruns only
        // getCategoryAndSpokePerson; otherwise the no-internet panel stays visible.
        llRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (sessionManager.isNetworkAvailable()) {
                        llNoInternet.setVisibility(View.GONE);
                        getCategoryAndSpokePerson();
                    } else {
                        llNoInternet.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The empty listeners on llTop and llblankView make those views clickable, so taps on them
        // are handled there and have no effect.
        llTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // The edit link, the photo and the name all open UpdateProfileActivity with isForUpdate
        // true. Change Password opens the same activity with false, so that extra is the only
        // thing that tells these entries apart.
        txtEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.openDrawerLeft(drawerLayout);
                Intent in = new Intent(activity, UpdateProfileActivity.class);
                in.putExtra("isForUpdate", true);
                activity.startActivity(in);
                AppUtils.startActivityAnimation(activity);
            }
        });

        llNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    AppUtils.openDrawerLeft(drawerLayout);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        llblankView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        llFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    AppUtils.openDrawerLeft(drawerLayout);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ivUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.openDrawerLeft(drawerLayout);
                Intent in = new Intent(activity, UpdateProfileActivity.class);
                in.putExtra("isForUpdate", true);
                activity.startActivity(in);
                AppUtils.startActivityAnimation(activity);
            }
        });
        txtUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.openDrawerLeft(drawerLayout);
                Intent in = new Intent(activity, UpdateProfileActivity.class);
                in.putExtra("isForUpdate", true);
                activity.startActivity(in);
                AppUtils.startActivityAnimation(activity);
            }
        });

        // llLogin is hidden while a user is logged in, so the logout branch is reached only if the
        // login state changed after the drawer was last set up. Otherwise the tap opens
        // LoginActivity.
        llLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (sessionManager.isLoggedIn()) {
                        showLogoutDialog();
                    } else {
                        Intent in = new Intent(activity, LoginActivity.class);
                        activity.startActivity(in);
                        AppUtils.startActivityAnimation(activity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Both manage entries open WebViewActivity with a URL from ApiUtils, the isManageUser flag
        // and a title. The title key is spelled "Titile" in every intent in this class, so
        // renaming it means changing all of them together.
        llManageUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.openDrawerLeft(drawerLayout);
                try {
                    Intent in = new Intent(activity, WebViewActivity.class);
                    in.putExtra("URL", ApiUtils.MANAGE_USER);
                    in.putExtra("isManageUser", true);
                    in.putExtra("Titile", "Manage User");
                    activity.startActivity(in);
                    AppUtils.startActivityAnimation(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        llManageSuggestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.openDrawerLeft(drawerLayout);
                try {
                    Intent in = new Intent(activity, WebViewActivity.class);
                    in.putExtra("URL", ApiUtils.MANAGE_SUGGESTIONS);
                    in.putExtra("isManageUser", true);
                    in.putExtra("Titile", "Manage Suggestion");
                    activity.startActivity(in);
                    AppUtils.startActivityAnimation(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Shares UpdateProfileActivity with the profile entries; isForUpdate false is the only
        // difference from the edit-profile path.
        llChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.openDrawerLeft(drawerLayout);
                Intent in = new Intent(activity, UpdateProfileActivity.class);
                in.putExtra("isForUpdate", false);
                activity.startActivity(in);
                AppUtils.startActivityAnimation(activity);
            }
        });

        // Shows the confirmation dialog only while still logged in; otherwise the tap only calls
        // openDrawerLeft.
        llLogoutNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.openDrawerLeft(drawerLayout);
                try {
                    if (sessionManager.isLoggedIn()) {
                        showLogoutDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // Opens this package's store listing. The market: URI needs an installed app that handles
        // it, and when none does, ActivityNotFoundException falls back to the https page, which a
        // browser can open.
        appNewVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String appPackageName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });
    }

    // Checks the app version, loads categories and spokespersons, and registers the device token
    private void getCategoryAndSpokePerson() {
        try {


            // Runs on THREAD_POOL_EXECUTOR rather than the default serial executor, so it does not
            // wait behind the contact-check task that onCreate may start at the same moment.
            new AsyncTask<Void, Void, Void>() {
                // Each status starts at 0 and stays 0 when its request or parse fails, and only 1
                // counts as success, so a failure takes the same path as a server that reports no
                // success.
                int statusCategory = 0, statusSpokePerson = 0, statusAppVerion = 0;
                // message is written by both the version request and the spokesperson request, so
                // after doInBackground it holds the spokesperson value whenever that request got
                // far enough to read it.
                String message = "", messageCategory = "";
                // version_database feeds the comparison in onPostExecute; both strings stay empty
                // if the version request fails before reading them.
                String version_database = "", force_update = "";
                // Rows are parsed into these task-local lists and published on the UI thread in
                // onPostExecute, so screens that read the static lists never see them grow.
                ArrayList<CategoryResponse> categories = new ArrayList<>();
                ArrayList<SpokesPersonsGetSet> spokesPersons = new ArrayList<>();


                @Override
                protected void onPreExecute() {
                    // Each fetch, including a retry, shows the loading panel, and onPostExecute
                    // hides it whatever the outcome. Its list replacement starts a retry from
                    // empty lists.
                    llLoading.setVisibility(View.VISIBLE);
                    // The lists are static and are replaced at the start of every fetch. A retry
                    // therefore starts empty instead of adding to the previous results, and
                    // onPostExecute puts the fetched rows in their place.
                    listCategory = new ArrayList<>();
                    listSpokesPersons = new ArrayList<>();
                    super.onPreExecute();
                }

                @Override
                protected Void doInBackground(Void... voids) {
                    // The four requests run one after another on the same worker thread, so the
                    // total wait is their sum. Each catches its own exceptions, so one failing
                    // does not stop the rest.
                    getAppVersion();
                    getAllCategory();
                    getAllSpokePerson();
                    setToken();
                    return null;
                }

                private void getAppVersion() {
                    try {
                        String url = ApiUtils.GET_APP_VERSION;
                        HashMap<String, String> param = new HashMap<>();
                        param.put("apiId", ApiUtils.API_ID);
                        param.put("device_type", ApiUtils.DEVICE_TYPE);
                        param.put("from_app", ApiUtils.FROM_APP);

                        Log.e("<><> GET_APP_VERSION PARAM :", param.toString());
                        // readJSONServiceUsingPOST returns the reply as a string, so the request
                        // must complete before this method goes on, which is why these calls sit
                        // in doInBackground and not on the main thread.
                        String response = MitsUtils.readJSONServiceUsingPOST(url, param);
                        Log.e("<><> GET_APP_VERSION RES :", response);

                        JSONObject jObj = new JSONObject(response);
                        // getString throws JSONException when a key is missing, and the catch then
                        // keeps whatever was assigned before. If success is 1 but version is
                        // absent, statusAppVerion stays 1 while version_database stays empty.
                        statusAppVerion = AppUtils.getValidAPIIntegerResponse(jObj.getString("success"));
                        message = AppUtils.getValidAPIStringResponse(jObj.getString("message"));
                        version_database = AppUtils.getValidAPIStringResponse(jObj.getString("version"));
                        force_update = AppUtils.getValidAPIStringResponse(jObj.getString("force_update"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void getAllCategory() {
                    try {
                        String url = ApiUtils.CATEGORIES;
                        HashMap<String, String> param = new HashMap<>();
                        param.put("apiId", ApiUtils.API_ID);
                        param.put("post_type", "");//post_type By Default blank
                        param.put("flag", "filtered");
                        param.put("from_app", ApiUtils.FROM_APP);
                        // A logged-in user's id is sent through AppUtils.convertToBase64.
                        // Anonymous requests still send login_user_id, as an empty string, rather
                        // than leaving the key out.
                        if (sessionManager.isLoggedIn()) {
                            param.put("login_user_id", AppUtils.convertToBase64(sessionManager.getUserId()));
                        } else {
                            param.put("login_user_id", "");
                        }

                        Log.e("<><> CATEGORIES PARAM :", param.toString());
                        String response = MitsUtils.readJSONServiceUsingPOST(url, param);
                        Log.e("<><> CATEGORIES RES :", response);

                        JSONObject jObj = new JSONObject(response);
                        statusCategory = AppUtils.getValidAPIIntegerResponse(jObj.getString("success"));
                        messageCategory = AppUtils.getValidAPIStringResponse(jObj.getString("message"));

                        // Rows are read only when success is 1; any other value leaves categories
                        // empty, and that empty list is what onPostExecute publishes.
                        if (statusCategory == 1) {
                            JSONArray jArray = jObj.getJSONArray("categories");
                            // A row missing any key read with getString throws out of the whole
                            // loop. Rows before it stay in categories and later rows are dropped;
                            // for example, a bad third row out of five leaves two.
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject jsnobject = jArray.getJSONObject(i);
                                CategoryResponse categoryResponse = new CategoryResponse();

                                categoryResponse.setId(AppUtils.getValidAPIStringResponse(jsnobject.getString("id")));
                                categoryResponse.setName(AppUtils.getValidAPIStringResponse(jsnobject.getString("name")));
                                categoryResponse.setIs_active(AppUtils.getValidAPIStringResponse(jsnobject.getString("is_active")));
                                // Not every categories response carries created_at, so it alone is
                                // read with optString, giving "" when it is missing.
                                categoryResponse.setCreated_at(AppUtils.getValidAPIStringResponse(jsnobject.optString("created_at")));
                                categoryResponse.setUpdated_at(AppUtils.getValidAPIStringResponse(jsnobject.getString("updated_at")));
                                categoryResponse.setFormatted_created_at(AppUtils.getValidAPIStringResponse(jsnobject.getString("formatted_created_at")));

                                categories.add(categoryResponse);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void getAllSpokePerson() {
                    try {
                        String url = ApiUtils.SPOKES_PERSONS;
                        HashMap<String, String> param = new HashMap<>();
                        param.put("apiId", ApiUtils.API_ID);
                        param.put("flag", "filtered");
                        param.put("from_app", ApiUtils.FROM_APP);
                        if (sessionManager.isLoggedIn()) {
                            param.put("login_user_id", AppUtils.convertToBase64(sessionManager.getUserId()));
                        } else {
                            param.put("login_user_id", "");
                        }

                        Log.e("<><> SPOKES_PER PARAM :", param.toString());
                        String response = MitsUtils.readJSONServiceUsingPOST(url, param);
                        Log.e("<><> SPOKES_PER RES :", response);

                        JSONObject jObj = new JSONObject(response);
                        statusSpokePerson = AppUtils.getValidAPIIntegerResponse(jObj.getString("success"));
                        message = AppUtils.getValidAPIStringResponse(jObj.getString("message"));

                        // Same pattern as the category parse: rows are read only on success 1, and
                        // a row missing a getString key ends the loop, keeping only the rows
                        // already added.
                        if (statusSpokePerson == 1) {
                            JSONArray jArray = jObj.getJSONArray("spokes_persons");
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject jsnobject = jArray.getJSONObject(i);
                                SpokesPersonsGetSet spokesPersonsGetSet = new SpokesPersonsGetSet();

                                spokesPersonsGetSet.setId(AppUtils.getValidAPIStringResponse(jsnobject.getString("id")));
                                spokesPersonsGetSet.setName(AppUtils.getValidAPIStringResponse(jsnobject.getString("name")));
                                spokesPersonsGetSet.setIs_active(AppUtils.getValidAPIStringResponse(jsnobject.getString("is_active")));
                                // Unlike the category parse, created_at is required here, as is
                                // deleted_at, so a row that lacks either one ends the loop in the
                                // same way.
                                spokesPersonsGetSet.setCreated_at(AppUtils.getValidAPIStringResponse(jsnobject.getString("created_at")));
                                spokesPersonsGetSet.setDeleted_at(AppUtils.getValidAPIStringResponse(jsnobject.getString("deleted_at")));
                                spokesPersonsGetSet.setFormatted_created_at(AppUtils.getValidAPIStringResponse(jsnobject.getString("formatted_created_at")));

                                spokesPersons.add(spokesPersonsGetSet);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Sends sessionManager.getTokenId() on every fetch, including retries, whether or
                // not a user is logged in.
                private void setToken() {
                    try {
                        String url = ApiUtils.DEVICE_TOKENS;
                        HashMap<String, String> param = new HashMap<>();
                        param.put("apiId", ApiUtils.API_ID);
                        param.put("device_type", ApiUtils.DEVICE_TYPE);
                        param.put("from_app", ApiUtils.FROM_APP);
                        param.put("device_token", sessionManager.getTokenId());

                        // Only the keys are logged so the device token stays out of the log
                        Log.e("<><> DEVICE_TOKENS PARAM :", param.keySet().toString());
                        String response = MitsUtils.readJSONServiceUsingPOST(url, param);
                        Log.e("<><> DEVICE_TOKENS RES :", response);

                        // The reply is parsed only so that a non-JSON reply raises an exception,
                        // which the catch prints; nothing from the reply is kept.
                        new JSONObject(response);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected void onPostExecute(Void result) {
                    // Runs on the main thread. The lists are published even when a status is not
                    // 1, so readers then see an empty or partial list rather than the previous
                    // results.
                    llLoading.setVisibility(View.GONE);
                    listCategory = categories;
                    listSpokesPersons = spokesPersons;
                    try {
                        // The update banner is judged only when the version request reported
                        // success; any other status hides it.
                        if(statusAppVerion==1){
                            try {
                                PackageManager manager = getPackageManager();
                                PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
                                String versionApp = info.versionName;
                                // split takes a regular expression, so the dot is escaped. An
                                // unescaped "." matches every character, and split would then
                                // return an empty array.
                                String[] itemsApp = versionApp.split("\\.");
                                String[] itemsNew = version_database.split("\\.");

                                // Only the first two dot-separated parts are compared, as major *
                                // 1000 + minor. For example, an installed "2.0" gives 2000 and a
                                // server "1.10" gives 1010, so no banner shows, while a server
                                // "2.1" gives 2001 and it does. Extra parts after the second are
                                // ignored.
                                int verApp = Integer.parseInt(itemsApp[0]) * 1000 + Integer.parseInt(itemsApp[1]);
                                // A minor part of 1000 or more carries into the major part: a
                                // server "1.1000" gives 2000, the same as an installed "2.0", so
                                // no banner shows. An empty version_database makes parseInt throw.
                                int verLive = Integer.parseInt(itemsNew[0]) * 1000 + Integer.parseInt(itemsNew[1]);
                                Log.e("APP verApp",String.valueOf(verApp));
                                Log.e("APP verLive",String.valueOf(verLive));

                                // Only a strictly higher server number shows the banner; equal
                                // numbers hide it, as does an installed version that is newer than
                                // the server's.
                                if(verApp<verLive){
                                    llUpdateVersion.setVisibility(View.VISIBLE);
                                    Log.e("APP STATUS","app needs to be upgraded");
                                }else{
                                    llUpdateVersion.setVisibility(View.GONE);
                                    Log.e("APP STATUS","app is upgraded");
                                }
                            } catch (Exception e) {
                                // Any parse failure hides the banner rather than showing it.
                                // Examples are a single-part version such as "3", which has no
                                // element [1], or a part such as "0-beta" that parseInt rejects.
                                llUpdateVersion.setVisibility(View.GONE);
                                e.printStackTrace();
                            }
                        }else{
                            llUpdateVersion.setVisibility(View.GONE);
                        }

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
     * For a logged-in user, fetches the email and phone the server holds. If either differs from
     * what the session stores, it logs the user out and closes this screen.
     */
    private void userContactInfo() {
        try {
            new AsyncTask<Void, Void, Void>() {
                // status starts at 0, so a failed request or parse leaves it at a value other than
                // 1, and onPostExecute then changes nothing.
                int status;
                String message = "";
                String email = "", phone = "";

                @Override
                protected void onPreExecute() {
                    // Shares llLoading with the category fetch. Each task hides it in its own
                    // onPostExecute, so when both run, the panel disappears as soon as the first
                    // one finishes.
                    llLoading.setVisibility(View.VISIBLE);
                    super.onPreExecute();
                }

                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        String url = ApiUtils.USER_CONTACT_INFO;
                        HashMap<String, String> param = new HashMap<>();
                        param.put("apiId", ApiUtils.API_ID);
                        // Sends the user id as it is stored, whereas the category and spokesperson
                        // requests encode it with convertToBase64.
                        param.put("user_id", sessionManager.getUserId());
                        param.put("from_app", ApiUtils.FROM_APP);

                        Log.e("<><> user Info PARAM :", param.toString());
                        String response = MitsUtils.readJSONServiceUsingPOST(url, param);
                        Log.e("<><> user Info RES :", response);
                        JSONObject jObj = new JSONObject(response);

                        status = AppUtils.getValidAPIIntegerResponse(jObj.getString("success"));
                        message = AppUtils.getValidAPIStringResponse(jObj.getString("message"));
                        // When success is 1 but the reply has no user object, email and phone stay
                        // empty, and onPostExecute compares the stored values against those empty
                        // strings.
                        if (status == 1 && jObj.has("user")) {
                            JSONObject jUser = jObj.getJSONObject("user");
                            email = AppUtils.getValidAPIStringResponse(jUser.getString("email"));
                            phone = AppUtils.getValidAPIStringResponse(jUser.getString("phone"));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    llLoading.setVisibility(View.GONE);
                    try {
                        if (status == 1) {
                            // The comparison is exact and case-sensitive, so a stored email that
                            // differs from the server's only in letter case still counts as a
                            // change and leads to logout.
                            if (!sessionManager.getEmail().equals(email)
                                    || !sessionManager.getContactNumber().equals(phone)) {
                                // A new SessionManager replaces the field before logoutUser is
                                // called, and finish then closes this screen.
                                sessionManager = new SessionManager(activity);
                                sessionManager.logoutUser();
                                activity.finish();
                            }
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
     * Appends the tiles for the current login state and user type to listDashBoard, then installs
     * a new adapter over that list. It never clears the list, so callers must pass an empty one.
     */
    private void setDashboardData() {
        try {
            // A logged-in user gets nine tiles, with ids in this order: 1, 5, 2, 7, 3, 9, 15, 10,
            // 11.
            if (sessionManager.isLoggedIn()) {
                DashBoardGetSet dashBoardGetSet = new DashBoardGetSet();
                dashBoardGetSet.setId("1");
                dashBoardGetSet.setText("Search by");
                dashBoardGetSet.setDrawable(getResources().getDrawable(R.drawable.ic_search_blue));
                listDashBoard.add(dashBoardGetSet);

                dashBoardGetSet = new DashBoardGetSet();
                dashBoardGetSet.setId("5");
                dashBoardGetSet.setText("Shri Rahul Gandhiji's\nTwitter Feeds");
                dashBoardGetSet.setDrawable(activity.getDrawable(R.drawable.ic_rahul_1));
                listDashBoard.add(dashBoardGetSet);

                dashBoardGetSet = new DashBoardGetSet();
                dashBoardGetSet.setId("2");
                dashBoardGetSet.setText("Press Releases");
                dashBoardGetSet.setDrawable(getResources().getDrawable(R.drawable.ic_document_blue));
                listDashBoard.add(dashBoardGetSet);

                dashBoardGetSet = new DashBoardGetSet();
                dashBoardGetSet.setId("7");
                dashBoardGetSet.setText("Shri Randeep Singh\nSurjewalaji's\nTwitter Feeds");
                dashBoardGetSet.setDrawable(getResources().getDrawable(R.drawable.ic_randeep_singh_2));
                listDashBoard.add(dashBoardGetSet);

                dashBoardGetSet = new DashBoardGetSet();
                dashBoardGetSet.setId("3");
                dashBoardGetSet.setText("Press Video Clips");
                dashBoardGetSet.setDrawable(getResources().getDrawable(R.drawable.ic_video_blue));
                listDashBoard.add(dashBoardGetSet);

                dashBoardGetSet = new DashBoardGetSet();
                dashBoardGetSet.setId("9");
                dashBoardGetSet.setText("INC \nTwitter Feeds");
                dashBoardGetSet.setDrawable(getResources().getDrawable(R.drawable.nic));
                listDashBoard.add(dashBoardGetSet);

                dashBoardGetSet = new DashBoardGetSet();
                dashBoardGetSet.setId("15");
                dashBoardGetSet.setText("Resource Center");
                dashBoardGetSet.setDrawable(getResources().getDrawable(R.drawable.ic_rc_blue));
                listDashBoard.add(dashBoardGetSet);

                dashBoardGetSet = new DashBoardGetSet();
                dashBoardGetSet.setId("10");
                dashBoardGetSet.setText("AICC\nCommunication \nTwitter Feeds");
                dashBoardGetSet.setDrawable(getResources().getDrawable(R.drawable.aic));
                listDashBoard.add(dashBoardGetSet);


                // Id 11 is used for both user types and only the label changes; the tile's click
                // handler reads the user type again to pick the screen it opens.
                if (sessionManager.getUserType().equals("4")) {
                    dashBoardGetSet = new DashBoardGetSet();
                    dashBoardGetSet.setId("11");
                    dashBoardGetSet.setText("Manage Suggestion");
                    dashBoardGetSet.setDrawable(getResources().getDrawable(R.drawable.ic_suggestion_blue));
                    listDashBoard.add(dashBoardGetSet);
                } else {
                    dashBoardGetSet = new DashBoardGetSet();
                    dashBoardGetSet.setId("11");
                    dashBoardGetSet.setText("Suggestion");
                    dashBoardGetSet.setDrawable(getResources().getDrawable(R.drawable.ic_suggestion_blue));
                    listDashBoard.add(dashBoardGetSet);
                }

            } else {
                // A logged-out user also gets nine tiles: 2, 5, 3, 7, 15, 9, 12, 10, 11. The
                // search tile, id 1, is missing, and Sign Up, id 12, is added.
                DashBoardGetSet dashBoardGetSet = new DashBoardGetSet();
                dashBoardGetSet.setId("2");
                dashBoardGetSet.setText("Press Releases");
                dashBoardGetSet.setDrawable(getResources().getDrawable(R.drawable.ic_document_blue));
                listDashBoard.add(dashBoardGetSet);

                dashBoardGetSet = new DashBoardGetSet();
                dashBoardGetSet.setId("5");
                dashBoardGetSet.setText("Shri Rahul Gandhiji's\nTwitter Feeds");
                dashBoardGetSet.setDrawable(activity.getDrawable(R.drawable.ic_rahul_1));
                listDashBoard.add(dashBoardGetSet);

                dashBoardGetSet = new DashBoardGetSet();
                dashBoardGetSet.setId("3");
                dashBoardGetSet.setText("Press Video Clips");
                dashBoardGetSet.setDrawable(getResources().getDrawable(R.drawable.ic_video_blue));
                listDashBoard.add(dashBoardGetSet);

                dashBoardGetSet = new DashBoardGetSet();
                dashBoardGetSet.setId("7");
                dashBoardGetSet.setText("Shri Randeep Singh\nSurjewalaji's\nTwitter Feeds");
                dashBoardGetSet.setDrawable(getResources().getDrawable(R.drawable.ic_randeep_singh_2));
                listDashBoard.add(dashBoardGetSet);

                dashBoardGetSet = new DashBoardGetSet();
                dashBoardGetSet.setId("15");
                dashBoardGetSet.setText("Resource Center");
                dashBoardGetSet.setDrawable(getResources().getDrawable(R.drawable.ic_rc_blue));
                listDashBoard.add(dashBoardGetSet);

                dashBoardGetSet = new DashBoardGetSet();
                dashBoardGetSet.setId("9");
                dashBoardGetSet.setText("INC \nTwitter Feeds");
                dashBoardGetSet.setDrawable(getResources().getDrawable(R.drawable.nic));
                listDashBoard.add(dashBoardGetSet);

                dashBoardGetSet = new DashBoardGetSet();
                dashBoardGetSet.setId("12");
                dashBoardGetSet.setText("Sign Up");
                dashBoardGetSet.setDrawable(getResources().getDrawable(R.drawable.ic_signup_blue));
                listDashBoard.add(dashBoardGetSet);

                dashBoardGetSet = new DashBoardGetSet();
                dashBoardGetSet.setId("10");
                dashBoardGetSet.setText("AICC\nCommunication \nTwitter Feeds");
                dashBoardGetSet.setDrawable(getResources().getDrawable(R.drawable.aic));
                listDashBoard.add(dashBoardGetSet);

                dashBoardGetSet = new DashBoardGetSet();
                dashBoardGetSet.setId("11");
                dashBoardGetSet.setText("Suggestion");
                dashBoardGetSet.setDrawable(getResources().getDrawable(R.drawable.ic_suggestion_blue));
                listDashBoard.add(dashBoardGetSet);
            }

            // A new adapter on every call makes the RecyclerView drop its old holders and bind
            // every tile again from the current list.
            DashBoardAdapter adapter = new DashBoardAdapter(listDashBoard);
            rvDashboard.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a confirmation dialog without a title from dialog_logout. Its window is widened to
     * full width after setContentView, copying the current attributes first so only width and
     * height change.
     */
    public void showLogoutDialog() {
        final Dialog dialog1 = new Dialog(activity);
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog1.setContentView(R.layout.dialog_logout);
        TextView txtHeader = dialog1.findViewById(R.id.txtHeader);
        txtHeader.setText("Are you sure you want to logout?");
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog1.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        TextView btnNo = dialog1.findViewById(R.id.btnNo);
        TextView btnYes = dialog1.findViewById(R.id.btnYes);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog1.dismiss();
                dialog1.cancel();
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    dialog1.dismiss();
                    dialog1.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Logout goes through a fresh SessionManager. Unlike the contact-check path, this
                // activity is not finished here.
                sessionManager = new SessionManager(activity);
                sessionManager.logoutUser();
            }
        });
        dialog1.show();
    }

    @Override
    public void onBackPressed() {
        try {
            // finishAffinity finishes this activity and those below it in the task with the same
            // affinity, so back leaves the app instead of returning to earlier screens.
            // super.onBackPressed then runs on an activity that is already finishing.
            ActivityCompat.finishAffinity(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onBackPressed();
    }


    /**
     * Binds each DashBoardGetSet to a rowview_dashboard cell. It keeps a reference to the list it
     * is given rather than copying it, and getItemCount reads that list's size.
     */
    private class DashBoardAdapter extends RecyclerView.Adapter<DashBoardAdapter.ViewHolder> {
        ArrayList<DashBoardGetSet> listItems;

        DashBoardAdapter(ArrayList<DashBoardGetSet> listItems) {
            this.listItems = listItems;

        }

        @Override
        public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.rowview_dashboard, parent, false);
            return new ViewHolder(listItem);
        }

        @Override
        public void onBindViewHolder(DashBoardAdapter.ViewHolder holder, int position) {
            final DashBoardGetSet getSet = listItems.get(position);

            holder.tvTitle.setText(getSet.getText());
            // Adds 0 dp of extra spacing with a multiplier of 1, which is the font's normal
            // spacing, for labels that span several lines.
            holder.tvTitle.setLineSpacing(
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics()), 1);

            // Ids 5 to 11 show their drawable in image2 and hide image, while every other id uses
            // image. Both visibilities are set in each branch because holders are recycled, and a
            // cell may have shown the other layout before.
            if (getSet.getId().equalsIgnoreCase("5") ||
                    getSet.getId().equalsIgnoreCase("6") ||
                    getSet.getId().equalsIgnoreCase("7") ||
                    getSet.getId().equalsIgnoreCase("8") ||
                    getSet.getId().equalsIgnoreCase("9") ||
                    getSet.getId().equalsIgnoreCase("10") ||
                    getSet.getId().equalsIgnoreCase("11")) {
                holder.image.setVisibility(View.GONE);
                holder.image2.setVisibility(View.VISIBLE);
                holder.image2.setImageDrawable(getSet.getDrawable());
            } else {
                holder.image2.setVisibility(View.GONE);
                holder.image.setVisibility(View.VISIBLE);
                holder.image.setImageDrawable(getSet.getDrawable());
            }


            // A new listener is set at every bind. It captures this position's getSet and replaces
            // any listener a recycled holder already had, so a tap always acts on the tile
            // currently shown.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The search tile checks login again, so a tap after logging out elsewhere
                    // does nothing until a 111 message rebuilds the tiles without it.
                    if (getSet.getId().equalsIgnoreCase("1")) {
                        try {
                            if (sessionManager.isLoggedIn()) {
                                Intent in = new Intent(activity, SearchHomeActivity.class);
                                activity.startActivity(in);
                                AppUtils.startActivityAnimation(activity);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (getSet.getId().equalsIgnoreCase("2")) {
                        // Press Releases and Press Video Clips both open FileListActivity and
                        // differ only in post_type and categoryName; each sends an empty
                        // parent_id.
                        try {
                            Intent in = new Intent(activity, FileListActivity.class);
                            in.putExtra("post_type", "document");
                            in.putExtra("categoryName", "Press Releases");
                            in.putExtra("parent_id", "");
                            activity.startActivity(in);
                            AppUtils.startActivityAnimation(activity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (getSet.getId().equalsIgnoreCase("3")) {
                        try {
                            Intent in = new Intent(activity, FileListActivity.class);
                            in.putExtra("post_type", "video");
                            in.putExtra("categoryName", "Press Video Clips");
                            in.putExtra("parent_id", "");
                            activity.startActivity(in);
                            AppUtils.startActivityAnimation(activity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (getSet.getId().equalsIgnoreCase("5")) {
                        // The feed tiles 5, 7, 9 and 10 open WebViewActivity with a URL from
                        // ApiUtils and a title under "Titile". Unlike the manage entries, they
                        // send no isManageUser flag.
                        try {
                            Intent in = new Intent(activity, WebViewActivity.class);
                            in.putExtra("URL", ApiUtils.RAHULGANDHI_TWITTER);
                            in.putExtra("Titile", "Shri Rahul Gandhiji's Twitter Feeds");
                            startActivity(in);
                            AppUtils.startActivityAnimation(activity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (getSet.getId().equalsIgnoreCase("7")) {
                        try {
                            Intent in = new Intent(activity, WebViewActivity.class);
                            in.putExtra("URL", ApiUtils.RANDEEPSINGH_TWITTER);
                            in.putExtra("Titile", "Shri Randeep Singh Surjewalaji's Twitter Feeds");
                            startActivity(in);
                            AppUtils.startActivityAnimation(activity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (getSet.getId().equalsIgnoreCase("9")) {
                        try {
                            Intent in = new Intent(activity, WebViewActivity.class);
                            in.putExtra("URL", ApiUtils.INC_TWITTER);
                            in.putExtra("Titile", "INC India Twitter Feeds");
                            startActivity(in);
                            AppUtils.startActivityAnimation(activity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (getSet.getId().equalsIgnoreCase("10")) {
                        try {
                            Intent in = new Intent(activity, WebViewActivity.class);
                            in.putExtra("URL", ApiUtils.AIC_TWITTER);
                            in.putExtra("Titile", "AICC Communication Department Twitter Feeds");
                            startActivity(in);
                            AppUtils.startActivityAnimation(activity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (getSet.getId().equalsIgnoreCase("11")) {
                        // For type "4" the tile opens WebViewActivityNew, while the drawer's
                        // Manage Suggestion entry opens WebViewActivity with the same URL and
                        // extras. Every other user, logged in or not, gets SuggestionsActivity.
                        if (sessionManager.isLoggedIn()) {
                            if (sessionManager.getUserType().equals("4")) {
                                try {
                                    Intent in = new Intent(activity, WebViewActivityNew.class);
                                    in.putExtra("URL", ApiUtils.MANAGE_SUGGESTIONS);
                                    in.putExtra("isManageUser", true);
                                    in.putExtra("Titile", "Manage Suggestion");
                                    activity.startActivity(in);
                                    AppUtils.startActivityAnimation(activity);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    Intent in = new Intent(activity, SuggestionsActivity.class);
                                    startActivity(in);
                                    AppUtils.startActivityAnimation(activity);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            try {
                                Intent in = new Intent(activity, SuggestionsActivity.class);
                                startActivity(in);
                                AppUtils.startActivityAnimation(activity);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (getSet.getId().equalsIgnoreCase("12")) {
                        try {
                            Intent in = new Intent(activity, SignUpActivity.class);
                            startActivity(in);
                            AppUtils.startActivityAnimation(activity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (getSet.getId().equalsIgnoreCase("14")) {
                        try {
                            Intent in = new Intent(activity, FileListActivity.class);
                            in.putExtra("post_type", "campaign");
                            in.putExtra("categoryName", "Campaign");
                            in.putExtra("parent_id", "");
                            activity.startActivity(in);
                            AppUtils.startActivityAnimation(activity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (getSet.getId().equalsIgnoreCase("15")) {
                        // Resource Center goes to SubFolderListActivity rather than
                        // FileListActivity, with post_type resource_center and an empty parent_id.
                        try {
                            Intent in = new Intent(activity, SubFolderListActivity.class);
                            in.putExtra("post_type", "resource_center");
                            in.putExtra("categoryName", "Resource Center");
                            in.putExtra("parent_id", "");
                            activity.startActivity(in);
                            AppUtils.startActivityAnimation(activity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return listItems.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvTitle;
            ImageView image, image2;

            /**
             * Looks up the title and both image views once for each inflated cell, so binding only
             * sets the text, the visibility and the drawables.
             */
            public ViewHolder(View itemView) {
                super(itemView);
                tvTitle = itemView.findViewById(R.id.tvTitle);
                image = itemView.findViewById(R.id.image);
                image2 = itemView.findViewById(R.id.image2);
            }
        }
    }
}
