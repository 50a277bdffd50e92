/*
 * Backs a list of outlets, showing each row's ID, name and address and supporting text search. It
 * keeps three lists: the base ArrayAdapter list given to the superclass, _values as the master
 * copy that filtering reads, and fitems as the subset currently shown, which getCount, getItem and
 * getView read. The filter's publishResults replaces fitems with a new list and redraws. As a
 * result, updateItem and the position-based reads refer to the filtered rows, while
 * removeItem(int) indexes _values.
 */
package com.brinolia.nuta.feature.outlet;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinolia.nuta.R;
import com.brinolia.nuta.dataclass.Outlet;
import com.brinolia.nuta.utils.util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class Adapter_OutletList extends ArrayAdapter<Outlet> {
    public int mainWidth =400;
    private boolean isTablet = true;
    public boolean needScroll = true;
    public boolean actvQtyHasFocus = false;
    private int _layoutID;
    /**
     * Master list; every filter pass starts from its contents and order.
     */
    private ArrayList<Outlet> _values;
    private Filter filter;
    /**
     * Rows currently displayed; each filter result replaces this list as a whole.
     */
    private ArrayList<Outlet> fitems;
    private Context _context;

    DisplayImageOptions options;


    /**
     * Both lists are separate ArrayList copies of items, so changes made through this adapter to
     * _values or fitems do not affect each other; items itself is handed to the base class.
     */
    public Adapter_OutletList(Context context, boolean _isTablet,  int rowResourceId, ArrayList<Outlet> items) {
        super(context, rowResourceId, items);
        _layoutID = rowResourceId;
        _values = new ArrayList<Outlet>(items);
        fitems = new ArrayList<Outlet>(items);
        this._context = context;
        isTablet    = _isTablet;

        // Initializes the shared ImageLoader singleton with the app's image configuration each
        // time an adapter is constructed.
        ImageLoader.getInstance().init(util.imageConfig(context));

        // Shows the launcher icon while an image loads, when the URI is empty and when loading
        // fails. Images are cached in memory and on disk and decoded as RGB_565, which uses 2
        // bytes per pixel instead of 4 for ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_launcher)
                .showImageForEmptyUri(R.mipmap.ic_launcher)
                .showImageOnFail(R.mipmap.ic_launcher)
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public Adapter_OutletList(Context context, int rowResourceId, ArrayList<Outlet> items) {
        this(context,true,rowResourceId, items);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // assign the view we are converting to a local variable
        final ViewHolder holder;
        View v = convertView;

        // A new row is inflated only when no recycled view is offered; on reuse, the holder stored
        // as the tag avoids repeating the findViewById lookups.
        if (v == null) {
            holder = new ViewHolder();

            // The context must be an Activity, or this cast throws ClassCastException.
            LayoutInflater vi = ((Activity) _context).getLayoutInflater();
            v = vi.inflate(_layoutID, null);

            holder.txtItemID = (TextView) v.findViewById(R.id.textID);
            holder.txtItemName = (TextView) v.findViewById(R.id.textNama);
            holder.txtItemAddress = (TextView) v.findViewById(R.id.textAlamat);
            holder.rlItemRow = (LinearLayout) v.findViewById(R.id.rlItemRow);

            // Both branches stack the row vertically and apply the same padding: small left and
            // large bottom on the address, small left and large top on the name.
            if(!isTablet){
                holder.rlItemRow.setOrientation(LinearLayout.VERTICAL);
                holder.txtItemAddress.setPadding((int)_context.getResources().getDimension(R.dimen.margin_small),0,0, (int)_context.getResources().getDimension(R.dimen.margin_large));
                holder.txtItemName.setPadding((int)_context.getResources().getDimension(R.dimen.margin_small),(int)_context.getResources().getDimension(R.dimen.margin_large),0,0);

            }
            else {
                holder.rlItemRow.setOrientation(LinearLayout.VERTICAL);
                holder.txtItemAddress.setPadding((int)_context.getResources().getDimension(R.dimen.margin_small),0,0, (int)_context.getResources().getDimension(R.dimen.margin_large));
                holder.txtItemName.setPadding((int)_context.getResources().getDimension(R.dimen.margin_small),(int)_context.getResources().getDimension(R.dimen.margin_large),0,0);
            }

            v.setTag(holder);
        }
        else {
            holder = (ViewHolder) v.getTag();
        }

        // Position indexes the filtered list, matching getCount.
        final Outlet i = fitems.get(position);
        if (i != null) {

            // The ID is converted to text first, because passing a bare int to setText would be
            // read as a string resource ID.
            holder.txtItemID.setText(Integer.toString(i.OutletID));
            holder.txtItemName.setText(i.OutletName);
            holder.txtItemAddress.setText(i.OutletAddress);
        }


        return v;
    }

    @Override
    public void add(Outlet object) {
        super.add(object);
        // Duplicates are judged by OutletID alone. The base list always receives the object, while
        // _values and fitems each skip it if an outlet with the same ID is already present, so
        // adding ID 7 twice leaves one entry in each local list.
        boolean fl = false;
        for (Outlet i : _values) {
            if (i.OutletID==object.OutletID) {
                fl = true;
                break;
            }
        }
        if (!fl)
            _values.add(object);

        fl = false;
        for (Outlet i : fitems) {
            if (i.OutletID==object.OutletID) {
                fl = true;
                break;
            }
        }
        if (!fl)
            fitems.add(object);
    }

    public void updateItem(int position,Outlet outlet)
    {
        // Replaces only the displayed entry; _values keeps the old outlet, so the next filter pass
        // shows the old one again.
        fitems.set(position, outlet);

    }

    public void removeItem(Outlet _item)
    {
        // Removes the first element equal to _item from each of the three lists; a list that lacks
        // it is left unchanged.
        super.remove(_item);
        if (_values.contains(_item))
            _values.remove(_item);

        if (fitems.contains(_item))
            fitems.remove(_item);
    }

    public void removeItem(int position)
    {
        // Position is read from the master list _values, not from the displayed fitems.
        Outlet _item = _values.get(position);
        removeItem(_item);

    }

    @Override
    public Filter getFilter() {
        // Created lazily on the first call and reused for every later call.
        if (filter == null)
            filter = new SupplierFilter();

        return filter;
    }

    @Override
    public int getCount() {
        return fitems.size();
    }

    @Override
    public Outlet getItem(int position) {
        return fitems.get(position);
    }

    private class SupplierFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // A null or empty constraint yields a copy of the whole master list.
            String convertedContraint = constraint == null ? null : constraint.toString().toLowerCase();

            if (convertedContraint == null || convertedContraint.length() == 0) {
                ArrayList<Outlet> list = new ArrayList<>(_values);
                filterResults.values = list;
                filterResults.count = list.size();
            } else {
                ArrayList<Outlet> nList = new ArrayList<>();

                for (Outlet s : _values) {

                    // Matching is a case-insensitive substring test on name or address: the query
                    // "main" keeps an outlet whose address is "12 Main Street".
                    if (s.OutletName.toUpperCase().contains(constraint.toString().toUpperCase()) || s.OutletAddress.toUpperCase().contains(constraint.toString().toUpperCase()))
                        nList.add(s);
                }
                filterResults.values = nList;
                filterResults.count = nList.size();
            }

            return filterResults;
        }


        @Override
        protected void publishResults(CharSequence contraint, FilterResults results) {
            // Runs on the UI thread; swapping in the new list before notifying makes getCount and
            // getView see the filtered rows.
            fitems = (ArrayList<Outlet>) results.values;
            notifyDataSetChanged();
        }

    }


    /**
     * Holds a row's child views so each is looked up once per inflated row.
     */
    static class ViewHolder {
        public LinearLayout rlItemRow;
        public TextView txtItemID;
        public TextView txtItemName;
        public TextView txtItemAddress;
    }

}
