/*
 * Feeds an ExpandableListView from a list of JenisBisnis items. Each item becomes a group titled
 * by getJenis_bisnis(), and the strings from getDetail_jenis_bisnis become its children. Group and
 * child positions index straight into that list and into each item's detail list, and the ids are
 * those same positions. Row views are inflated once and reused through convertView, and each group
 * row is restyled on every bind to match its expanded state.
 */
package com.brinolia.nuta.feature.register;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinolia.nuta.R;
import com.brinolia.nuta.dataclass.JenisBisnis;

import java.util.ArrayList;

class CustomExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Overwritten by each getGroupView call, so it only holds the title view of the group bound
     * last.
     */
    TextView listTitleTextView;
    private Context context;
    /**
     * The caller's list itself is kept, so later changes to it show up the next time the list view
     * queries counts or rows.
     */
    private ArrayList<JenisBisnis> expandableListJenisBisnis;

    public CustomExpandableListAdapter(Context context, ArrayList<JenisBisnis> expandableListJenisBisnis) {
        this.context = context;
        this.expandableListJenisBisnis = expandableListJenisBisnis;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, which shift when the data changes, so they are not declared
        // stable.
        return false;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return this.expandableListJenisBisnis.get(groupPosition).getDetail_jenis_bisnis(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // The cast expects getDetail_jenis_bisnis(int) to return a String; any other type throws
        // ClassCastException.
        final String expandedListText = (String) getChild(groupPosition, childPosition);
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the row layout's root layout params are not applied;
            // later binds reuse this view.
            convertView = layoutInflater.inflate(R.layout.list_item_jenis_bisnis, null);
        }
        TextView expandedListTextView = (TextView) convertView
                .findViewById(R.id.expandedListItem);
        expandedListTextView.setText(expandedListText);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Counts the item's whole detail list, matching the indices getChild reads from.
        return this.expandableListJenisBisnis.get(groupPosition).getDetail_jenis_bisnis().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.expandableListJenisBisnis.get(groupPosition).getJenis_bisnis();
    }

    @Override
    public int getGroupCount() {
        return this.expandableListJenisBisnis.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String listTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.list_group_jenis_bisnis, null);
        }
        listTitleTextView = (TextView) convertView
                .findViewById(R.id.listTitle);
        listTitleTextView.setText(listTitle);
        // Both branches set the icon, weight and colour, because a recycled view may still carry
        // the other state's styling.
        if (isExpanded){
            ImageView imageView = (ImageView) convertView.findViewById(R.id.help_group_indicator);
            imageView.setImageResource(R.drawable.arrow_down_black);
            this.listTitleTextView.setTypeface(null, Typeface.BOLD);
            this.listTitleTextView.setTextColor(convertView.getResources().getColor(R.color.colorPrimary));
        } else {
            ImageView imageView = (ImageView) convertView.findViewById(R.id.help_group_indicator);
            imageView.setImageResource(R.drawable.arrow_up_black);
            this.listTitleTextView.setTypeface(null, Typeface.NORMAL);
            this.listTitleTextView.setTextColor(convertView.getResources().getColor(R.color.text_color_gray_verydark));
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children must be selectable for the activity's child-click listener to receive taps.
        return true;
    }

}
