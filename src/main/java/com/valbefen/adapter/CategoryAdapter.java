/*
 * Shows a list of categories as rows that each carry a name, and turns a tap on a row into a move
 * to FileListActivity. The constructor fixes the row list, whether the list is for documents or
 * videos, and the host activity. onBindViewHolder fills in the name and attaches the click
 * handler, which reads that mode flag to choose the post type it passes on.
 */
package com.valbefen.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valbefen.R;
import com.valbefen.activity.FileListActivity;
import com.valbefen.getset.CategoryResponse;
import com.valbefen.utils.AppUtils;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

    private ArrayList<CategoryResponse> items;
    private boolean isForDocument;
    private Activity activity;

    /**
     * Keeps the caller's list object itself, so the adapter sees later edits to it once the
     * RecyclerView is notified.
     */
    public CategoryAdapter(ArrayList<CategoryResponse> items, boolean isForDocument, Activity activity) {
        this.items = items;
        this.isForDocument = isForDocument;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rowview_category, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        final CategoryResponse categoryResponse = items.get(position);
        viewHolder.categoryName.setText(categoryResponse.getName());

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Finishing the host first takes it off the back stack, so Back from the file
                    // list skips this screen. The activity object still serves as the Context for
                    // the Intent below.
                    activity.finish();
                    Intent in = new Intent(activity, FileListActivity.class);
                    // The flag set at construction decides the post type, not the item: true sends
                    // "document" and false sends "video".
                    if (isForDocument) {
                        in.putExtra("post_type", "document");
                    } else {
                        in.putExtra("post_type", "video");
                    }
                    in.putExtra("categoryName", categoryResponse.getName());
                    in.putExtra("parent_id", categoryResponse.getId());
                    activity.startActivity(in);
                    AppUtils.startActivityAnimation(activity);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        final TextView categoryName;
        final ImageView imgType;

        ViewHolder(View v) {
            super(v);

            categoryName = v.findViewById(R.id.categoryName);
            imgType = v.findViewById(R.id.imgType);
        }
    }


}
