/*
 * Extends GridView, with the column count taken from the layout manager's span count, unlike the
 * support library's RecyclerView, which extends ViewGroup.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

/**
 * Stand-in for the support library's RecyclerView on the framework's GridView: the GridView lays out,
 * scrolls and recycles the views that the RecyclerView.Adapter creates and binds.
 */
public class RecyclerView extends GridView {

    private GridLayoutManager layoutManager;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutManager(GridLayoutManager layout) {
        layoutManager = layout;
        layout.recyclerView = this;
        setNumColumns(layout.spanCount);
    }

    public GridLayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void setAdapter(final Adapter adapter) {
        adapter.listAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return adapter.getItemCount();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @SuppressWarnings("unchecked")
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder = convertView == null ? adapter.onCreateViewHolder(parent, 0) : (ViewHolder) convertView.getTag();
                holder.itemView.setTag(holder);
                holder.position = position;
                adapter.onBindViewHolder(holder, position);
                return holder.itemView;
            }
        };
        setAdapter(adapter.listAdapter);
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private BaseAdapter listAdapter;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            if (listAdapter != null)
                listAdapter.notifyDataSetChanged();
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        private int position;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /**
         * Returns the position last bound, never NO_POSITION as the support library can.
         */
        public final int getAdapterPosition() {
            return position;
        }
    }
}
