/*
 * Holds status file paths for a grid and draws each one as an image or a video thumbnail,
 * according to the AdapterType fixed in the constructor. The selection is a list of positions into
 * the path list. toggleSelection, removeItems and clear change it and call notifyDataSetChanged so
 * backgrounds are redrawn. Callers in multi-select mode read the positions with getSelectedItems
 * and pass them to saveFiles, deleteFiles and removeItems. Clicks go from each ViewHolder to the
 * ClickListener given to the constructor.
 */
package com.galvinor.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvinor.R;
import com.galvinor.utils.HelperMethods;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter of the status file paths, with the selection used by the multi-select mode
 */
public class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

    public enum AdapterType { IMAGE, VIDEO }

    private final AdapterType type;
    private final ViewHolder.ClickListener clickListener;
    private final ArrayList<String> list = new ArrayList<>();
    private final ArrayList<Integer> selectedItems = new ArrayList<>();

    public Adapter(AdapterType type, ViewHolder.ClickListener clickListener) {
        this.type = type;
        this.clickListener = clickListener;
    }

    /**
     * Does not notify the view, so added paths appear only after a later notifyDataSetChanged.
     */
    public void addItem(String path) {
        list.add(path);
    }

    public void clear() {
        list.clear();
        selectedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the field itself, so a caller that changes this list changes the adapter's data.
     */
    public ArrayList<String> getList() {
        return list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Integer.valueOf makes remove take the value rather than an index. When the position is not
     * selected, remove returns false and the position is added, so toggling 3 twice leaves it
     * unselected.
     */
    public void toggleSelection(int position) {
        if (!selectedItems.remove(Integer.valueOf(position)))
            selectedItems.add(position);
        notifyDataSetChanged();
    }

    public boolean isSelected(int position) {
        return selectedItems.contains(position);
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    /**
     * Returns a sorted copy, so removeItems can walk it from the end. Selections made in the order
     * 5, 2, 7 come back as 2, 5, 7.
     */
    public List<Integer> getSelectedItems() {
        List<Integer> items = new ArrayList<>(selectedItems);
        Collections.sort(items);
        return items;
    }

    public void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Expects positions in ascending order, as getSelectedItems gives them. The (int) cast picks
     * remove by index. The selection is cleared because the remaining positions have shifted.
     */
    public void removeItems(List<Integer> positions) {
        //Remove from the last position so the others keep their places
        for (int i = positions.size() - 1; i >= 0; i--)
            list.remove((int) positions.get(i));
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public void toogleEmptyView(TextView emptyView) {
        emptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Positions index the current list, so this must run before removeItems for the same
     * selection.
     */
    public void saveFiles(Context context, List<Integer> positions) {
        HelperMethods helperMethods = new HelperMethods(context);
        for (int position : positions)
            helperMethods.transfer(new File(list.get(position)));
    }

    /**
     * Like saveFiles, this relies on positions that still point at these paths, so it must come
     * before removeItems.
     */
    public void deleteFiles(List<Integer> positions) {
        for (int position : positions)
            new File(list.get(position)).delete();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item, parent, false);
        return new ViewHolder(view, clickListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String path = list.get(position);
        holder.itemView.setContentDescription(new File(path).getName());
        if (type == AdapterType.IMAGE) {
            holder.thumb.setImageBitmap(BitmapFactory.decodeFile(path));
        } else {
            holder.thumb.setImageBitmap(ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND));
        }
        holder.videoMark.setVisibility(type == AdapterType.VIDEO ? View.VISIBLE : View.GONE);
        //A selected item is framed in the accent colour
        holder.itemView.setBackgroundColor(isSelected(position) ? ContextCompat.getColor(holder.itemView.getContext(), R.color.colorAccent) : Color.TRANSPARENT);
    }

    /**
     * Passes clicks and long clicks, with the holder's adapter position, to the ClickListener.
     * onLongClick returns the listener's answer, which tells the view whether the press was
     * consumed.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public interface ClickListener {
            void onItemClicked(int position);

            boolean onItemLongClicked(int position);
        }

        private final ImageView thumb;
        private final ImageView videoMark;
        private final ClickListener listener;

        public ViewHolder(View itemView, ClickListener listener) {
            super(itemView);
            this.listener = listener;
            thumb = itemView.findViewById(R.id.thumb);
            videoMark = itemView.findViewById(R.id.video_mark);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            listener.onItemClicked(getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            return listener.onItemLongClicked(getAdapterPosition());
        }
    }
}
