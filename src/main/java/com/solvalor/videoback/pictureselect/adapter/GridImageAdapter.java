/*
 * Shows the picked media as a grid of thumbnails, with one trailing add cell at position
 * list.size() while fewer than selectMax items are held. Tapping the add cell calls the listener
 * from the constructor, and tapping a thumbnail reports its position. A thumbnail's delete mark
 * removes its item and redraws every cell. The list is kept by reference, so setList and remove
 * change the caller's list, and remove leaves the notifying to the caller.
 */
package com.solvalor.videoback.pictureselect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.entity.LocalMedia;
import com.solvalor.videoback.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the picked pictures, each with a mark that removes it, followed by an add cell while
 * fewer than the maximum are picked.
 */
public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {

    private final Context mContext;
    private final onAddPicClickListener mOnAddPicClickListener;
    /**
     * Starts empty, so the grid shows only the add cell until setList.
     */
    private List<LocalMedia> list = new ArrayList<>();
    /**
     * 9 unless setSelectMax changes it; once the list holds this many items, the add cell
     * disappears.
     */
    private int selectMax = 9;
    private OnItemClickListener mItemClickListener;

    public interface onAddPicClickListener {
        void onAddPicClick();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    public GridImageAdapter(Context context, onAddPicClickListener onAddPicClickListener) {
        mContext = context;
        mOnAddPicClickListener = onAddPicClickListener;
    }

    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
    }

    public void setList(List<LocalMedia> list) {
        this.list = list;
    }

    public List<LocalMedia> getData() {
        return list;
    }

    public void remove(int position) {
        list.remove(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * At the maximum, no bound position equals the size, so no cell is treated as the add cell.
     */
    private boolean isAddCell(int position) {
        return position == list.size();
    }

    @Override
    public int getItemCount() {
        // Example: 3 items with a max of 9 give 4 cells, the last being the add cell; 9 items give
        // exactly 9 cells.
        return list.size() < selectMax ? list.size() + 1 : list.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_grid_image, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (isAddCell(position)) {
            holder.mImg.setImageResource(R.drawable.ic_add_image);
            // A recycled thumbnail holder may come back as the add cell, so its delete mark must
            // be hidden here.
            holder.mDel.setVisibility(View.INVISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnAddPicClickListener.onAddPicClick();
                }
            });
            return;
        }
        LocalMedia media = list.get(position);
        // Uses the real path when PictureSelector supplies one, and falls back to getPath
        // otherwise.
        String path = media.getRealPath() != null ? media.getRealPath() : media.getPath();
        Glide.with(mContext).load(path).centerCrop().into(holder.mImg);
        holder.mDel.setVisibility(View.VISIBLE);
        holder.mDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at click time, because earlier removals shift the index this
                // cell was bound with.
                int index = holder.getAdapterPosition();
                if (index != RecyclerView.NO_POSITION) {
                    list.remove(index);
                    // A full refresh also adds the add cell back when the count drops below
                    // selectMax.
                    notifyDataSetChanged();
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(holder.getAdapterPosition(), v);
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView mImg;
        final ImageView mDel;

        ViewHolder(View view) {
            super(view);
            mImg = view.findViewById(R.id.fiv);
            mDel = view.findViewById(R.id.iv_del);
        }
    }
}
