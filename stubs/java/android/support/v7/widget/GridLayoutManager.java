/* Stand-in for recyclerview-v7's GridLayoutManager (not served by any registry): the column count of a RecyclerView. */
package android.support.v7.widget;

import android.content.Context;

/**
 * Stores spanCount only.
 */
public class GridLayoutManager {
    final int spanCount;

    public GridLayoutManager(Context context, int spanCount) {
        this.spanCount = spanCount;
    }
}
