/*
 * Lists spokespersons by name. Tapping one closes the current screen and opens the search result
 * list, filtered to that person's id. Each bind sets the name and installs a click listener
 * capturing the row's current item, so a recycled row opens the person it now shows.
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
import com.valbefen.activity.FileListActivityForSearch;
import com.valbefen.getset.SpokesPersonsGetSet;
import com.valbefen.utils.AppUtils;

import java.util.ArrayList;

public class SpokePersonAdapter extends RecyclerView.Adapter<SpokePersonAdapter.ViewHolder> {
    private ArrayList<SpokesPersonsGetSet> items;
    /**
     * Starts the result screen and is itself finished on each tap.
     */
    private Activity activity;

    public SpokePersonAdapter(ArrayList<SpokesPersonsGetSet> items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rowview_spoke_person, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final SpokesPersonsGetSet getSet = items.get(position);
        holder.txtName.setText(getSet.getName());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // finish only marks this activity to close, so the new screen still starts
                    // from it, and the transition animation is applied afterwards.
                    activity.finish();
                    // The extras describe a spokesperson search: empty post_type and search text,
                    // isFor set to spokespersons, the person's id under spokespersons,
                    // isFromSpokesperson true, the person's name, and chBestMatch as the string
                    // "0".
                    Intent intent = new Intent(activity, FileListActivityForSearch.class);
                    intent.putExtra("post_type", "");
                    intent.putExtra("search_str", "");
                    intent.putExtra("isFor",
                            "spokespersons");
                    intent.putExtra("spokespersons",
                            getSet.getId());
                    intent.putExtra("isFromSpokesperson",
                            true);
                    intent.putExtra("name", getSet.getName());
                    intent.putExtra("chBestMatch", "0");
                    activity.startActivity(intent);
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

    /**
     * Holds the row views found once per inflated row, so binding only sets the name text.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imgType;
        final TextView txtName;

        ViewHolder(View itemView) {
            super(itemView);

            txtName = itemView.findViewById(R.id.txtName);
            imgType = itemView.findViewById(R.id.imgType);
        }
    }
}
