/*
 * Shows a two-column grid of sub-folders fetched from the server and opens a file list for the one
 * tapped. onCreate reads the intent extras, binds views and listeners, then starts the fetch only
 * when a network is available; otherwise the no-internet panel stays up until the retry button
 * finds one. getSubFolder runs a POST on a thread-pool AsyncTask, parses the "folders" array into
 * listSubFolder in the background, and in onPostExecute either hands that list to a new
 * SubFolderAdapter or shows the no-data panel. The adapter passes the activity's stored extras,
 * plus the tapped folder's original name, on to FileListActivity.
 */
package com.valbefen.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valbefen.R;
import com.valbefen.getset.SubFolderGetSet;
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

public class SubFolderListActivity extends AppCompatActivity {
    /**
     * Replaced with a new list in onPreExecute before each fetch and filled from the background
     * thread; the adapter keeps a reference to the list it was given, so the list an adapter shows
     * is the one from the fetch that built it.
     */
    private ArrayList<SubFolderGetSet> listSubFolder = new ArrayList<>();
    private Activity activity;
    private Toolbar toolbar;

    private LinearLayout llNavigation, llSearchInput, llSearch, llSort, llFilter, llClose,llLoading;
    private EditText edtSearch;
    private View rootView;

    private LinearLayout llNoData,llNoInternet,llRetry;
    private ImageView ivNoData;
    private BoldTextView tvNoData;
    private RegularTextView txtTitle,tvLoading;
    private SessionManager sessionManager;

    private RecyclerView rvSubFolder;


    private SubFolderAdapter subFolderAdapter;

    /**
     * These start as empty strings and are not part of the sub-folder request; the adapter's click
     * handler forwards them to FileListActivity.
     */
    private String categoryId = "",categoryName = "",postType = "";
    private boolean isFromNotification = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_folder_list);

        activity = SubFolderListActivity.this;

        postType = AppUtils.getValidAPIStringResponse(getIntent().getStringExtra("post_type"));


        sessionManager = new SessionManager(activity);

        // Extras go through AppUtils.getValidAPIStringResponse before being stored, the same
        // helper applied to the JSON fields below.
        categoryName = AppUtils.getValidAPIStringResponse(getIntent().getStringExtra("categoryName"));
        categoryId = AppUtils.getValidAPIStringResponse(getIntent().getStringExtra("parent_id"));
        postType = AppUtils.getValidAPIStringResponse(getIntent().getStringExtra("post_type"));
        // Falls back to false when the launching intent has no such extra.
        isFromNotification = getIntent().getBooleanExtra("isFromNotification",false);

        setupViews();
        onClicks();


        // The retry button in onClicks repeats this same check, so a screen opened offline can
        // still load later without being recreated.
        if (sessionManager.isNetworkAvailable()) {
            llNoInternet.setVisibility(View.GONE);
            getSubFolder();
        } else {
            llNoInternet.setVisibility(View.VISIBLE);
        }



    }

    /**
     * Must run before onClicks and getSubFolder, since both use the view fields assigned here.
     */
    private void setupViews(){
        toolbar = findViewById(R.id.toolbar);

        llNavigation = findViewById(R.id.llNavigation);
        txtTitle = findViewById(R.id.txtTitle);
        llSearchInput = findViewById(R.id.llSearchInput);
        edtSearch = findViewById(R.id.edtSearch);
        llSearch = findViewById(R.id.llSearch);
        llSort = findViewById(R.id.llSort);
        llFilter = findViewById(R.id.llFilter);
        llClose = findViewById(R.id.llClose);

        // Sort, filter and search controls from the shared toolbar layout are hidden because this
        // screen only lists folders.
        llSort.setVisibility(View.GONE);
        llFilter.setVisibility(View.GONE);

        llLoading = findViewById(R.id.llLoading);
        tvLoading = findViewById(R.id.tvLoading);


        llNoData = findViewById(R.id.llNoData);
        ivNoData = findViewById(R.id.ivNoData);
        tvNoData = findViewById(R.id.tvNoData);


        llNoInternet = findViewById(R.id.llNoInternet);
        llRetry = findViewById(R.id.llRetry);


        rvSubFolder = findViewById(R.id.rvSubFolder);
        // Span count 2 places folders two per row.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(activity, 2);
        rvSubFolder.setLayoutManager(mLayoutManager);


        txtTitle.setText("Resource Center");
        llSearch.setVisibility(View.GONE);

    }


    private void onClicks(){
        llNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes with the app's own exit animation from AppUtils instead of the default
                // transition.
                activity.finish();
                AppUtils.finishActivityAnimation(activity);
            }
        });


        llRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pressing retry while still offline keeps the panel visible and sends no request.
                if (sessionManager.isNetworkAvailable()) {
                    llNoInternet.setVisibility(View.GONE);
                    getSubFolder();
                } else {
                    llNoInternet.setVisibility(View.VISIBLE);
                }

            }
        });

    }


    /**
     * Any failure, whether network, JSON or a non-1 "success", leaves status at 0 or the list
     * empty, and onPostExecute then shows the no-data panel.
     */
    private void getSubFolder() {
        try{

            final AsyncTask<Void, Void, Void> subFolderTask = new AsyncTask<Void, Void, Void>() {
                // Defaults to 0, so a request that throws before "success" is parsed falls through
                // to the no-data branch.
                int status = 0;
                String message = "";


                @Override
                protected void onPreExecute() {

                    llLoading.setVisibility(View.VISIBLE);
                    // onPreExecute runs on the UI thread before doInBackground starts, so the list
                    // is reset before filling begins; an adapter from an earlier fetch keeps its
                    // own list.
                    listSubFolder = new ArrayList<>();
                    super.onPreExecute();
                }

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        String GET_URL = ApiUtils.SUB_FOLDERS;
                        HashMap<String, String> map = new HashMap<String, String>();

                        // The body carries three fixed parameters; flag is always "all".
                        map.put("apiId", ApiUtils.API_ID);
                        map.put("flag", "all");
                        map.put("from_app", ApiUtils.FROM_APP);



                        Log.e("<><> SUB_FOLDERS PARAM:", map.toString());
                        // The call returns the response body as a string, so it blocks; that is
                        // why it runs inside doInBackground.
                        String response = MitsUtils.readJSONServiceUsingPOST(GET_URL, map);
                        Log.d("<><> SUB_FOLDERS RES :", response);

                        JSONObject jObj = new JSONObject(response);

                        // "success" is read as a string and converted; only the value 1 is treated
                        // as success below.
                        status = AppUtils.getValidAPIIntegerResponse(jObj.getString("success"));
                        message = AppUtils.getValidAPIStringResponse(jObj.getString("message"));

                        if(status == 1){

                            // getJSONArray throws if "folders" is missing, which lands in the
                            // catch below and leaves the list empty.
                            JSONArray jArrayStatic = jObj.getJSONArray("folders");
                            for (int i = 0; i < jArrayStatic.length(); i++) {
                                JSONObject jObject = jArrayStatic.getJSONObject(i);

                                SubFolderGetSet subFolderGetSet =  new SubFolderGetSet();

                                // getString throws on any missing key, stopping the loop; folders
                                // added before that point are kept, and status is already 1, so a
                                // partial list is still shown.
                                subFolderGetSet.setId(AppUtils.getValidAPIStringResponse(jObject.getString("id")));
                                subFolderGetSet.setParent_id(AppUtils.getValidAPIStringResponse(jObject.getString("parent_id")));
                                subFolderGetSet.setFolder_org_name(AppUtils.getValidAPIStringResponse(jObject.getString("folder_org_name")));
                                subFolderGetSet.setFolder_name(AppUtils.getValidAPIStringResponse(jObject.getString("folder_name")));
                                subFolderGetSet.setTotal_file(AppUtils.getValidAPIStringResponse(jObject.getString("total_file")));
                                subFolderGetSet.setCreated_at(AppUtils.getValidAPIStringResponse(jObject.getString("created_at")));
                                subFolderGetSet.setUpdated_at(AppUtils.getValidAPIStringResponse(jObject.getString("updated_at")));
                                subFolderGetSet.setDeleted_at(AppUtils.getValidAPIStringResponse(jObject.getString("deleted_at")));
                                subFolderGetSet.setFormatted_created_at(AppUtils.getValidAPIStringResponse(jObject.getString("formatted_created_at")));
                                subFolderGetSet.setFormatted_updated_at(AppUtils.getValidAPIStringResponse(jObject.getString("formatted_updated_at")));

                                // Icons are picked by case-insensitive whole-name match: "doc" or
                                // "DOC" gets the document icon, while "Docs" matches none of the
                                // four names and gets no drawable set here.
                                if (subFolderGetSet.getFolder_name().equalsIgnoreCase("Video/Audio"))
                                    subFolderGetSet.setDrawable(getResources().getDrawable(R.drawable.ic_video_blue));

                                if (subFolderGetSet.getFolder_name().equalsIgnoreCase("Doc"))
                                    subFolderGetSet.setDrawable(getResources().getDrawable(R.drawable.ic_document_blue));

                                if (subFolderGetSet.getFolder_name().equalsIgnoreCase("Creative"))
                                    subFolderGetSet.setDrawable(getResources().getDrawable(R.drawable.ic_creative));

                                if (subFolderGetSet.getFolder_name().equalsIgnoreCase("News Link"))
                                    subFolderGetSet.setDrawable(getResources().getDrawable(R.drawable.ic_news_white));

                                listSubFolder.add(subFolderGetSet);
                            }

                        }


                    } catch (Exception e) {
                        // The exception is only printed; status and listSubFolder keep whatever
                        // values were set before it.
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {

                    // Loading is hidden before branching, so it disappears on success and on
                    // failure alike.
                    llLoading.setVisibility(View.GONE);

                    try {
                        if(status == 1){

                            // A successful response with an empty "folders" array shows the same
                            // no-data panel as a failed one.
                            if(listSubFolder.size()>0){

                                rvSubFolder.setVisibility(View.VISIBLE);
                                llNoData.setVisibility(View.GONE);

                                // A new adapter is built on each successful fetch, so a retry
                                // replaces the grid contents rather than appending to them.
                                subFolderAdapter = new SubFolderAdapter(listSubFolder);
                                rvSubFolder.setAdapter(subFolderAdapter);


                            }else{
                                rvSubFolder.setVisibility(View.GONE);
                                llNoData.setVisibility(View.VISIBLE);
                            }
                        }else{
                            rvSubFolder.setVisibility(View.GONE);
                            llNoData.setVisibility(View.VISIBLE);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    super.onPostExecute(result);
                }
            };

            // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
            // queuing on the default serial executor.
            subFolderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);

        }catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Plays the custom exit animation, then lets the superclass handle back.
     */
    @Override
    public void onBackPressed() {
        try {

            activity.finish();
            AppUtils.finishActivityAnimation(activity);


        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onBackPressed();
    }


    /**
     * An inner, non-static class, so the click handler can read the activity's activity, postType,
     * categoryName and categoryId fields.
     */
    public class SubFolderAdapter extends RecyclerView.Adapter<SubFolderAdapter.ViewHolder> {
        private ArrayList<SubFolderGetSet> items;

        public SubFolderAdapter(ArrayList<SubFolderGetSet> items) {
            this.items = items;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            final TextView categoryName;
            final ImageView imgType;

            ViewHolder(View itemView) {
                super(itemView);

                categoryName = itemView.findViewById(R.id.categoryName);
                imgType = itemView.findViewById(R.id.imgType);

            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.rowview_sub_folder, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final SubFolderGetSet subFolder = items.get(position);

            holder.categoryName.setText(subFolder.getFolder_name());

            holder.imgType.setImageDrawable(subFolder.getDrawable());

            // The listener is set again on every bind so a recycled row opens the folder now bound
            // to it, not the one it showed before.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{

                        Intent intent;
                        intent = new Intent(activity, FileListActivity.class);
                        intent.putExtra("post_type", postType);
                        intent.putExtra("categoryName", categoryName);
                        intent.putExtra("parent_id", categoryId);
                        // Sends the original folder name under "folder_name", not the display name
                        // shown in the row.
                        intent.putExtra("folder_name", subFolder.getFolder_org_name());

                        activity.startActivity(intent);

                        AppUtils.startActivityAnimation(activity);


                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });


        }

        @Override
        public int getItemCount() {
            // Counts the list passed at construction, which is the list from the fetch that
            // created this adapter.
            return items.size();
        }
    }






}
