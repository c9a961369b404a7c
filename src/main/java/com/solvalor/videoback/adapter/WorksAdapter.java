/*
 * Adapter for the works grid: each Picture in the shared list becomes an item_works cell with its
 * thumbnail and its file name, and ids are plain positions.
 */
package com.solvalor.videoback.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvalor.videoback.R;
import com.solvalor.videoback.bean.Picture;

import java.util.List;

public class WorksAdapter extends BaseAdapter {


    /**
     * Not copied, so WorksActivity's removals from this list show up after its
     * notifyDataSetChanged call.
     */
    private List<Picture> listPictures;
    private Activity mContext;

    public WorksAdapter(List<Picture> listPictures, Activity mContext) {
        this.listPictures = listPictures;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return listPictures.size();
    }

    @Override
    public Object getItem(int position) {
        return listPictures.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new cell each time instead of reusing convertView; the null root means the
        // root layout params from item_works are dropped.
        View view = mContext.getLayoutInflater().inflate(R.layout.item_works, null);
        ImageView imageView = view.findViewById(R.id.works_pic);
        TextView textView = view.findViewById(R.id.works_name);
        // A marquee-ellipsized TextView scrolls only while selected, so this lets a long file name
        // scroll.
        textView.setSelected(true);
        imageView.setImageBitmap(listPictures.get(position).getBitmap());
        textView.setText(listPictures.get(position).getName());
        return view;
    }
}
