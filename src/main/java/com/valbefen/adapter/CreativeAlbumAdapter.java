/*
 * Shows album images as thumbnails and opens a full-screen viewer when one is tapped.
 * onBindViewHolder loads each row's image with Glide, or the app logo when the path is empty. It
 * also sets a click handler that gathers every image path in the adapter and opens either a
 * single-image viewer or a multi-image slider, depending on how many items there are.
 */
package com.valbefen.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.valbefen.R;
import com.valbefen.activity.ActivityImageSlider;
import com.valbefen.activity.MultipleImageSliderActivity;
import com.valbefen.getset.FilesGetSet;
import com.valbefen.utils.AppUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class CreativeAlbumAdapter extends RecyclerView.Adapter<CreativeAlbumAdapter.ViewHolder> {

    private ArrayList<FilesGetSet.AlbumGetSet> items;
    private Activity activity;

    public CreativeAlbumAdapter(ArrayList<FilesGetSet.AlbumGetSet> items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rowview_creative_album, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        final FilesGetSet.AlbumGetSet filesGetSet = items.get(position);

        // An empty path loads the logo instead, scaled with fitCenter rather than cropped, so a
        // recycled row never keeps the previous item's picture.
        if (filesGetSet.getImage_path().length() > 0) {
            Glide.with(activity).load(Uri.parse(filesGetSet.getImage_path() + "&h=300"))
                    .crossFade()
                    .centerCrop()
                    .into(viewHolder.imgThum);
        } else {
            Glide.with(activity).load(R.drawable.ic_logo_with_text_old)
                    .crossFade()
                    .fitCenter()
                    .into(viewHolder.imgThum);
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    // The list is rebuilt on each tap from all items in adapter order, empty paths
                    // included, so list indexes match adapter positions.
                    ArrayList<String> list = new ArrayList<>();

                    for (int i = 0; i < items.size(); i++) {
                        list.add(items.get(i).getImage_path());
                    }

                    // The album size decides this, not the tapped row. One item opens the single
                    // viewer with that path and isForFull set. Two or more open the slider at the
                    // tapped index; for example, tapping the second of three items sends position
                    // 1 and all three paths.
                    if (list.size() == 1) {
                        Intent in = new Intent(activity, ActivityImageSlider.class);
                        in.putExtra("imagePath", filesGetSet.getImage_path());
                        in.putExtra("isForFull", true);
                        activity.startActivity(in);
                        AppUtils.startActivityAnimation(activity);
                    } else {
                        Intent in = new Intent(activity, MultipleImageSliderActivity.class);
                        in.putExtra("position", position);
                        in.putExtra("list", list);
                        activity.startActivity(in);
                        AppUtils.startActivityAnimation(activity);
                    }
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

        final ImageView imgThum;

        ViewHolder(View v) {
            super(v);

            imgThum = v.findViewById(R.id.imgThum);
        }


    }


}
