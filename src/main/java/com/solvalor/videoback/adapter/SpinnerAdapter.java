/*
 * Spinner adapter over a string array that styles one platform text layout in two ways. The closed
 * spinner shows the selected string at 14sp, white and right-aligned. The open list shows each
 * entry at 18sp in black, with 50px side padding and 20px top and bottom padding.
 */
package com.solvalor.videoback.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class SpinnerAdapter extends ArrayAdapter<String> {
    private Context mContext;
    private String[] mStringArray;

    public SpinnerAdapter(Context context, String[] strings) {
        super(context, android.R.layout.simple_spinner_item, strings);
        mContext = context;
        // The same array given to ArrayAdapter, which both row methods index directly by position.
        mStringArray = strings;
    }

    /**
     * 下拉的条目
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; text, size, colour and padding are all set again
        // below, so a reused row cannot keep another entry's text.
        if(convertView==null){
            convertView=LayoutInflater.from(mContext).inflate(android.R.layout.simple_spinner_item,parent,false);
        }
        TextView textView= convertView.findViewById(android.R.id.text1);
        textView.setText(mStringArray[position]);
        textView.setTextSize(18);
        textView.setTextColor(Color.BLACK);
        textView.setPadding(50, 20, 50, 20);
        return convertView;
    }

    /**
     *  选中的条目
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            convertView=LayoutInflater.from(mContext).inflate(android.R.layout.simple_spinner_item,parent,false);
        }
        TextView textView= convertView.findViewById(android.R.id.text1);
        textView.setText(mStringArray[position]);
        textView.setTextSize(14);
        textView.setGravity(Gravity.RIGHT);
        textView.setTextColor(Color.WHITE);
        return convertView;
    }
}
