/*
 * Shows creative posts as rows with a title, a date, a sideways strip of album images from
 * CreativeAlbumAdapter, a share button and, for most resource center posts, a download button. A
 * click on the download button asks for storage permissions. Once they are granted, the listener
 * starts one PRDownloader request per album image into a fixed folder under external storage.
 * Every request reports back to counters shared inside that listener, which update a "done/total
 * Downloading" label and hide the loader after the last image. A click on the row opens the
 * download path in another app.
 */
package com.valbefen.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valbefen.R;
import com.valbefen.getset.FilesGetSet;
import com.valbefen.utils.AppUtils;
import com.android.mit.mitspermissions.MitsPermissions;
import com.android.mit.mitspermissions.PermissionListener;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;

import java.io.File;
import java.util.ArrayList;

/**
 * Each row gets its own album adapter, built again on every bind.
 */
public class FileAdapterForCreative extends RecyclerView.Adapter<FileAdapterForCreative.ViewHolder> {

    private Activity activity;
    private ArrayList<FilesGetSet> items;

    /**
     * Keeps the caller's list and activity; the activity is also used when the views are built.
     */
    public FileAdapterForCreative(ArrayList<FilesGetSet> list, Activity activity) {
        this.items = list;
        this.activity = activity;
    }

    @Override
    public FileAdapterForCreative.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the list itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rowview_files_for_creative, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivShare;
        final TextView txtDate,txtFileName;
        final RecyclerView rvAlbum;
        final ImageView ivDownload;
        final LinearLayout llProgressLoading;
        final TextView txtProgress;
        ViewHolder(View view) {
            super(view);
            ivShare = view.findViewById(R.id.ivShare);
            txtDate = view.findViewById(R.id.txtDate);
            txtFileName = view.findViewById(R.id.txtFileName);
            rvAlbum = view.findViewById(R.id.rvAlbum);
            ivDownload = view.findViewById(R.id.ivDownload);
             llProgressLoading = view.findViewById(R.id.llProgressLoading);
          txtProgress = view.findViewById(R.id.txtProgress);
            // The layout manager is set once per holder, since each inner RecyclerView lives as
            // long as its holder. Horizontal orientation gives a sideways strip. The outer
            // activity field is reachable because ViewHolder is an inner class.
            rvAlbum.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        }
    }

    @Override
    public void onBindViewHolder(final FileAdapterForCreative.ViewHolder holder, int position) {
        final FilesGetSet filesGetSet = items.get(position);
        holder.txtFileName.setText(filesGetSet.getTopic());
        holder.txtDate.setText(filesGetSet.getFormatted_published_at());

        // Download shows for resource center posts in any folder except "news_links", ignoring
        // case. Every other record hides it, so a reused holder does not keep an earlier record's
        // button.
        if(filesGetSet.getPost_type().equalsIgnoreCase("resource_center") && !filesGetSet.getFolder_name().equalsIgnoreCase("news_links")){
            holder.ivDownload.setVisibility(View.VISIBLE);
        }else{
            holder.ivDownload.setVisibility(View.GONE);
        }


         // A new adapter replaces the previous one, so a reused row shows this record's images
         // rather than the earlier ones.
         if(filesGetSet.getListAlbum().size() > 0){
            holder.rvAlbum.setVisibility(View.VISIBLE);
             CreativeAlbumAdapter adapter = new CreativeAlbumAdapter(filesGetSet.getListAlbum(), activity);
             holder.rvAlbum.setAdapter(adapter);


        }else{
            holder.rvAlbum.setVisibility(View.GONE);
        }

        // The whole row opens the download path. An empty path does nothing, and any failure to
        // start an app is caught and printed.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    if(filesGetSet.getDownload_path().length() > 0){

                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(filesGetSet.getDownload_path().trim()));
                        activity.startActivity(i);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        holder.ivDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{

                    // A new listener is built on every click, so the counters start at zero for
                    // each batch. Two quick clicks make two batches with separate counters that
                    // write into the same progress views.
                    PermissionListener permissionListener = new PermissionListener() {
                        // Album images of this batch that have finished (downloaded or failed),
                        // and how many of them failed.
                        int finished = 0, failed = 0;

                        @Override
                        public void onPermissionGranted() {
                            // An empty album does nothing: no loader, no requests and no toast.
                            if(filesGetSet.getListAlbum().size() > 0){
                                holder.llProgressLoading.setVisibility(View.VISIBLE);
                                // Shows "0/N" at once, before any request has finished.
                                holder.txtProgress.setText("0/"+filesGetSet.getListAlbum().size()+" Downloading");
                                for(int i = 0; i < filesGetSet.getListAlbum().size();i++){
                                    // mkdirs also creates missing parent folders. After the first
                                    // pass through the loop the folder exists, so the check skips
                                    // it.
                                    File folder = new File(Environment.getExternalStorageDirectory()+"/Example Bulletin/ExampleBulletinImages/");
                                    if (!folder.exists()) {
                                        folder.mkdirs();
                                    }
                                    // Copied into a final local so the start listener can read it.
                                    // Only the first image's start shows the toast.
                                    final int finalI = i;
                                    // Each image gets "&w=500" appended and is saved under its
                                    // original file name, so two album images with the same name
                                    // map to the same file path.
                                    PRDownloader.download(filesGetSet.getListAlbum().get(i).getImage_path()+"&w=500", Environment.getExternalStorageDirectory()+"/Example Bulletin/ExampleBulletinImages/", filesGetSet.getListAlbum().get(i).getFile_org_name())
                                            .build()
                                            .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                                                @Override
                                                public void onStartOrResume() {
                                                    if(finalI == 0)
                                                        AppUtils.showToast(activity,"Downloading Started!");
                                                }
                                            })
                                            .setOnPauseListener(new OnPauseListener() {
                                                @Override
                                                public void onPause() {

                                                }
                                            })
                                            .setOnCancelListener(new OnCancelListener() {
                                                @Override
                                                public void onCancel() {

                                                }
                                            })
                                            .setOnProgressListener(new OnProgressListener() {
                                                // Byte progress is not shown; the label changes only
                                                // when a whole image finishes.
                                                @Override
                                                public void onProgress(Progress progress) {

                                                }
                                            })
                                            .start(new OnDownloadListener() {
                                                @Override
                                                public void onDownloadComplete() {
                                                    // The text and the hiding follow the count of
                                                    // finished images, in whatever order they finish.
                                                    // With 3 images, the third to finish shows "3/3
                                                    // Downloading" and hides the loader.
                                                    holder.txtProgress.setText((++finished)+"/"+filesGetSet.getListAlbum().size()+" Downloading");
                                                    if(finished == filesGetSet.getListAlbum().size()){
                                                        holder.llProgressLoading.setVisibility(View.GONE);
                                                        // The message depends on the failure count once all
                                                        // images are done. For example, with 3 images of
                                                        // which 1 failed, the third to finish hides the
                                                        // loader and shows "Downloading Failed!".
                                                        AppUtils.showToast(activity,failed == 0 ? "Downloading Completed!" : "Downloading Failed!");
                                                    }
                                                }

                                                // A failed image counts as finished, so the loader
                                                // still hides after the last one and the failure shows.
                                                @Override
                                                public void onError(com.downloader.Error error) {
                                                    failed++;
                                                    onDownloadComplete();
                                                }
                                            });
                                }
                            }
                        }

                        @Override
                        public void onPermissionDenied(ArrayList<String> arrayList) {
                            // When the permissions are refused, nothing is downloaded and only
                            // this toast shows.
                            Toast.makeText(activity, "Permission Denied In checkPermission ", Toast.LENGTH_SHORT).show();
                        }
                    };
                    // Asks for write and read access to external storage together. The result
                    // arrives through the listener above, which starts the downloads.
                    new MitsPermissions(activity).setPermissionListener(permissionListener).setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE).check();

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // The share button shares the record's share url, or shows a toast when it is empty.
        holder.ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    if(filesGetSet.getShare_url().length() > 0)
                        AppUtils.SharLink(filesGetSet.getShare_url(),activity);
                    else
                        AppUtils.showToast(activity,"share data not found.");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
