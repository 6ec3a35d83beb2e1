package android.support.v7.widget;

import android.content.Context;
import android.os.Parcelable;

/**
 * Stand-in for the support library's GridLayoutManager: it sets the columns of the RecyclerView
 * stand-in (a framework GridView) and keeps its scroll position through the GridView's saved state.
 */
public class GridLayoutManager {

    final int spanCount;
    RecyclerView recyclerView;

    public GridLayoutManager(Context context, int spanCount) {
        // Accepts spanCount below 1; the library throws.
        this.spanCount = spanCount;
    }

    public Parcelable onSaveInstanceState() {
        return recyclerView.onSaveInstanceState();
    }

    public void onRestoreInstanceState(Parcelable state) {
        recyclerView.onRestoreInstanceState(state);
    }
}
