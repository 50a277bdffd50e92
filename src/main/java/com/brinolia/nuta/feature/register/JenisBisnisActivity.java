/*
 * Shows business categories as an expandable list and returns the one picked to the caller.
 * onCreate sizes the window, parses the JSON from the ListJenisBisnis extra into
 * expandableListJenisBisnis, and then hands that list to CustomExpandableListAdapter. The list is
 * filled before the adapter is attached because no change notification follows. A child tap puts
 * "group: detail" into the jenis_bisnis extra, sets the result and finishes.
 */
package com.brinolia.nuta.feature.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.brinolia.nuta.R;
import com.brinolia.nuta.dataclass.JenisBisnis;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JenisBisnisActivity extends AppCompatActivity {

    ExpandableListAdapter expandableListAdapter;
    ArrayList<JenisBisnis> expandableListJenisBisnis;
    ExpandableListView expandableListView;
    /**
     * Passed to setResult as the result code that the caller receives.
     */
    private Integer requestCode = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jenis_bisnis);
        if (isTablet()) {
            // On screens of 600dp or wider, the window takes the width_jenisbisnis dimension
            // rounded to whole pixels; otherwise it fills the screen width.
            getWindow().getAttributes().width = Math.round(getResources().getDimension(R.dimen.width_jenisbisnis));
        } else {
            getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
        expandableListJenisBisnis = new ArrayList<JenisBisnis>();
        loadData(expandableListJenisBisnis, getIntent().getStringExtra("ListJenisBisnis"));
        expandableListAdapter = new CustomExpandableListAdapter(this, expandableListJenisBisnis);
        expandableListView.setAdapter(expandableListAdapter);
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
            }
        });
        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                ImageView imageView = (ImageView) findViewById(R.id.help_group_indicator);
                imageView.setImageResource(R.drawable.arrow_up_black);
            }
        });
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                Intent resultIntent = new Intent();
                // Example: group "Retail" with child "Toko" yields "Retail: Toko".
                resultIntent.putExtra("jenis_bisnis", expandableListJenisBisnis.get(groupPosition).getJenis_bisnis() + ": " + expandableListJenisBisnis.get(groupPosition).getDetail_jenis_bisnis(childPosition));

                setResult(requestCode, resultIntent);
                finish();
                return false;
            }
        });
    }

    private boolean isTablet() {
        int sw = getResources().getConfiguration().smallestScreenWidthDp;
        // 600dp: a common definition for the minimum layout size for a tablet
        return (sw >= 600);
    }

    /**
     * Example: 10 dp at density 1.5 gives 10 * 1.5 + 0.5 = 15.5, which truncates to 15. The added
     * 0.5 rounds positive values to the nearest pixel.
     */
    public int GetPixelFromDips(float pixels) {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (pixels * scale + 0.5f);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Expects {"data": {groupName: {anyKey: detailString, ...}, ...}}. Each key under data becomes
     * a group name, and the string values of its object, in iteration order, become that group's
     * children. A JSONException is only logged, so groups added before the error stay in the list
     * and the rest are dropped.
     */
    private void loadData(ArrayList<JenisBisnis> _jenisbisnis, String json) {
        try {
            final JSONObject jobj = new JSONObject(json);
            final JSONObject jobj_data = jobj.getJSONObject("data");
            Iterator<String> keys = jobj_data.keys();
            while (keys.hasNext()) {
                ArrayList<String> detail = new ArrayList<String>();
                String key = keys.next();
                JSONObject dt_jb = jobj_data.getJSONObject(key);
                Iterator<String> keys_detail = dt_jb.keys();
                while (keys_detail.hasNext()) {
                    detail.add(dt_jb.getString(keys_detail.next()));
                }
                _jenisbisnis.add(new JenisBisnis(key, detail));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the integer status field, or 0 when the text is not JSON or lacks that field.
     */
    private int getJsonStatusInt(String json_str) {
        int status;
        try {
            final JSONObject obj = new JSONObject(json_str);
            status = obj.getInt("status");
            return status;
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
