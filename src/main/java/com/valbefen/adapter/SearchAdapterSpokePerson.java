/*
 * Lists spokespersons as checkboxes in the search filter and records each person's selection on
 * the item itself. Binding sets the checkbox from the stored flag while isBinding is raised, then
 * attaches a listener that copies later user changes into the item. getSelectedSpokePerson later
 * walks the same list to build the comma-separated id string of all ticked persons.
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
import com.valbefen.getset.SpokesPersonsGetSet;
import com.valbefen.utils.AppUtils;

import java.util.ArrayList;

public class SearchAdapterSpokePerson extends RecyclerView.Adapter<SearchAdapterSpokePerson.ViewHolder> {
    private ArrayList<SpokesPersonsGetSet> items;
    private Activity activity;
    /**
     * One flag for every row of this adapter, not one per holder. It stays true only while a bind
     * is in progress.
     */
    private boolean isBinding;

    public SearchAdapterSpokePerson(ArrayList<SpokesPersonsGetSet> items, Activity activity) {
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
        final SpokesPersonsGetSet getSet = items.get(position);
        holder.chName.setText(getSet.getName());
        // setChecked below fires any listener left on the recycled row from its previous item.
        // With isBinding true that listener ignores the change, so the earlier item keeps its
        // selection. The flag is cleared after the new listener is attached.
        isBinding = true;
        if (getSet.isSelected()) {
            holder.chName.setChecked(true);
        } else {
            holder.chName.setChecked(false);
        }

        // Captures this row's item and position. After storing the new flag, notifyItemChanged
        // makes the row bind again from that flag.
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
            // Reads the adapter's activity field for the regular typeface; only an inner,
            // non-static holder can reach it.
            chName.setTypeface(AppUtils.getTypefaceRegular(activity));
        }
    }

    /**
     * Joins the trimmed ids of selected persons with commas, in list order. If persons with ids
     * 12, 15 and 20 exist and 12 and 20 are ticked, the result is "12,20". No selection yields an
     * empty string.
     */
    public String getSelectedSpokePerson() {
        String spokePersonIds = "";

        try {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).isSelected()) {
                    // The first selected id is written alone; each later one is prefixed with a
                    // comma.
                    if (spokePersonIds.equalsIgnoreCase("")) {
                        spokePersonIds = items.get(i).getId().trim();
                    } else {
                        spokePersonIds = spokePersonIds + "," + items.get(i).getId().trim();
                    }
                }
            }
        } catch (Exception e) {
            // An exception partway through, for instance from a null id, stops the scan and
            // returns whatever ids were joined so far.
            e.printStackTrace();
        }
        return spokePersonIds;
    }
}
