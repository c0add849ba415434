/*
 * Lays out a real RecyclerView with SpacingItemDecoration and checks the decoration insets that
 * the grid layout manager reports for each child. It does this for a two-column vertical grid and
 * for a one-row horizontal grid.
 */
package com.miretix.soundbar;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpacingItemDecorationTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Returns each child's left,top,right,bottom insets joined by " | ", with the margin's pixel
     * value replaced by s. With a 16 px margin, 0,0,16,16 becomes 0,0,s,s, so the expectations do
     * not depend on screen density.
     */
    private String offsets(GridLayoutManager manager, int items) {
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(manager);
        list.addItemDecoration(new SpacingItemDecoration(context, R.dimen.stream_margin));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View item = new View(context);
                // Fixed 100x100 items in a list measured and laid out at exactly 1000x1000, so
                // every item in these tests fits and becomes a child.
                item.setLayoutParams(new RecyclerView.LayoutParams(100, 100));
                return new RecyclerView.ViewHolder(item) {};
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {}

            @Override
            public int getItemCount() {
                return items;
            }
        });
        int size = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        list.measure(size, size);
        list.layout(0, 0, 1000, 1000);
        int s = context.getResources().getDimensionPixelSize(R.dimen.stream_margin);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            out.append(i == 0 ? "" : " | ").append(manager.getLeftDecorationWidth(child)).append(',')
                    .append(manager.getTopDecorationHeight(child)).append(',')
                    .append(manager.getRightDecorationWidth(child)).append(',')
                    .append(manager.getBottomDecorationHeight(child));
        }
        return out.toString().replace(String.valueOf(s), "s");
    }

    // Portrait grid (2 columns): outer edges flush, inner sides and the lone last item's open side spaced.
    @Test
    public void portraitTwoColumnGridSpacesOnlyInnerSides() {
        // Five items fill rows (0,1), (2,3) and (4). Item 0 gets only right and bottom spacing.
        // The lone item 4 gets left 0 as an outer edge, right s on its open side and bottom 0 as
        // the last row.
        assertEquals("0,0,s,s | s,0,0,s | 0,s,s,s | s,s,0,s | 0,s,s,0",
                offsets(new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false), 5));
    }

    // Landscape row (1 row): top and bottom flush, first left and last right flush.
    @Test
    public void landscapeSingleRowSpacesOnlyBetweenItems() {
        // The middle item is the only one spaced on both sides.
        assertEquals("0,0,s,0 | s,0,s,0 | s,0,0,0",
                offsets(new GridLayoutManager(context, 1, GridLayoutManager.HORIZONTAL, false), 3));
    }
}
