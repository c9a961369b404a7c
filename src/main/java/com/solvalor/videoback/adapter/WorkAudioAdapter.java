/*
 * Adapter that draws each Picture in the caller's list as an item_work_audio row, showing its
 * bitmap and its name.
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

public class WorkAudioAdapter extends BaseAdapter {



    /**
     * Kept by reference, so changes the caller makes to this list appear once notifyDataSetChanged
     * is called.
     */
    private List<Picture> listPictures;
    private Activity mContext;

    public WorkAudioAdapter(List<Picture> listPictures, Activity activity) {
        this.listPictures = listPictures;
        this.mContext = activity;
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
        // A new row is inflated on every call and convertView is ignored; with a null root, the
        // layout params on the layout's root element are not applied.
        View view = mContext.getLayoutInflater().inflate(R.layout.item_work_audio,null);
        ImageView imageView = view.findViewById(R.id.works_pic);
        TextView textView = view.findViewById(R.id.works_name);
        // Selecting the label is what a TextView with marquee ellipsizing needs before a long name
        // will scroll.
        textView.setSelected(true);
        imageView.setImageBitmap(listPictures.get(position).getBitmap());
        textView.setText(listPictures.get(position).getName());
        return view;
    }
}
