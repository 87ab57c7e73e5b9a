/*
 * Shows news link records as rows with a title, a date, the link text, a description and a
 * thumbnail loaded with Glide. Clicking anywhere on the row opens the link in another app, or the
 * file path when the link is empty. The share button shares the record's share url or shows a
 * toast when there is none.
 */
package com.valbefen.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valbefen.R;
import com.valbefen.getset.FilesGetSet;
import com.valbefen.utils.AppUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class FileAdapterForNewsLink extends RecyclerView.Adapter<FileAdapterForNewsLink.ViewHolder> {


    private Activity activity;
    private ArrayList<FilesGetSet> items;
    /**
     * Keeps the caller's list itself, so later changes show only after the adapter is notified.
     */
    public FileAdapterForNewsLink(ArrayList<FilesGetSet> list, Activity activity) {
        this.items = list;
        this.activity = activity;
    }

    @Override
    public FileAdapterForNewsLink.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the list itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rowview_files_for_news_link, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
         final ImageView ivShare,imgThum;
         final TextView txtDate,txtFileName,txtUrl,txtDescription;
        ViewHolder(View view) {
            super(view);
            ivShare = view.findViewById(R.id.ivShare);
            imgThum = view.findViewById(R.id.imgThum);
            txtDate = view.findViewById(R.id.txtDate);
            txtFileName = view.findViewById(R.id.txtFileName);
            txtUrl = view.findViewById(R.id.txtUrl);
            txtDescription = view.findViewById(R.id.txtDescription);
        }
    }

    @Override
    public void onBindViewHolder(final FileAdapterForNewsLink.ViewHolder holder, int position) {
        // The record is final so the two click listeners created below can capture it.
        final FilesGetSet filesGetSet = items.get(position);
        holder.txtFileName.setText(filesGetSet.getTopic());
        holder.txtDate.setText(filesGetSet.getFormatted_published_at());
        holder.txtUrl.setText(filesGetSet.getLink());
        holder.txtDescription.setText(filesGetSet.getDescription());

        // "&h=300" is appended as is, so it acts as a query parameter only when the path already
        // contains "?". An empty path shows the logo with fitCenter so the whole logo stays
        // visible.
        if(filesGetSet.getFile_thumb_path().length() > 0)
            Glide.with(activity).load(Uri.parse(filesGetSet.getFile_thumb_path()+ "&h=300")).crossFade().centerCrop().into(holder.imgThum);
        else
            Glide.with(activity).load(R.drawable.ic_logo).crossFade().fitCenter().into(holder.imgThum);



        // A listener is set on each bind, replacing the previous record's one. trim drops
        // surrounding spaces from the Uri, and any exception, such as no app handling the Uri, is
        // caught and printed.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{

                    if(filesGetSet.getLink().length() > 0){
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(filesGetSet.getLink().trim()));
                        activity.startActivity(i);
                    }else{
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(filesGetSet.getFile_path().trim()));
                        activity.startActivity(i);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // Shares the share url, or shows a toast when it is empty.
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
