/*
 * Lists categories as checkboxes for a search filter and keeps each category's selected flag in
 * step with its checkbox. onBindViewHolder sets the checkbox from the item, then installs a
 * listener that writes the user's changes back to the item. The isBinding flag keeps the bind's
 * own setChecked from writing through. getSelectedCategory reads those flags, so it reflects every
 * tap made before it is called.
 */
package com.valbefen.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.valbefen.R;
import com.valbefen.getset.CategoryResponse;
import com.valbefen.utils.AppUtils;

import java.util.ArrayList;

public class SearchAdapterCategory extends RecyclerView.Adapter<SearchAdapterCategory.ViewHolder> {
    private ArrayList<CategoryResponse> items;
    private Activity activity;
    /**
     * Shared by all rows rather than held per holder. It is true only during a single
     * onBindViewHolder call.
     */
    private boolean isBinding;

    public SearchAdapterCategory(ArrayList<CategoryResponse> items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rowview_search_fragment, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final CategoryResponse getSet = items.get(position);
        holder.chName.setText(getSet.getName());
        // setChecked below fires any listener still attached from the row's previous item. While
        // isBinding is true that listener does nothing, so the old item's selection is not
        // overwritten. The flag is cleared once the new listener is attached.
        isBinding = true;
        if (getSet.isSelected()) {
            holder.chName.setChecked(true);
        } else {
            holder.chName.setChecked(false);
        }

        // The listener captures this item and position. notifyItemChanged rebinds the row, so the
        // checkbox is redrawn from the stored flag.
        holder.chName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    if (!isBinding) {
                        if (isChecked) {
                            getSet.setSelected(true);
                            notifyItemChanged(position);
                        } else {
                            getSet.setSelected(false);
                            notifyItemChanged(position);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        isBinding = false;

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final CheckBox chName;

        ViewHolder(View itemView) {
            super(itemView);
            chName = itemView.findViewById(R.id.chName);
            // The typeface comes from the enclosing adapter's activity field, which this inner
            // class can reach because it is not static.
            chName.setTypeface(AppUtils.getTypefaceRegular(activity));
        }
    }

    /**
     * Returns the selected ids, trimmed and comma-joined in list order. For example, with ids 3, "
     * 7 " and 9 and only the first and last selected, it gives "3,9"; with none selected it
     * returns an empty string.
     */
    public String getSelectedCategory() {
        String categoryId = "";

        try {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).isSelected()) {
                    // An empty result so far marks the first selected id, so no leading comma is
                    // written.
                    if (categoryId.equalsIgnoreCase("")) {
                        categoryId = items.get(i).getId().trim();
                    } else {
                        categoryId = categoryId + "," + items.get(i).getId().trim();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, such as from a null id, ends the loop, and the ids gathered up to
            // that point are returned.
            e.printStackTrace();
        }
        return categoryId;
    }
}
