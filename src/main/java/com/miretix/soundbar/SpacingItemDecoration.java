package com.miretix.soundbar;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * A {@link RecyclerView.ItemDecoration} that will add spacing around the children. Appropriate
 * spacing will be added based on the {@link RecyclerView.Adapter}'s layout.
 * <p>
 *     Supported layouts are:
 *         <ul>
 *             <li>{@link GridLayoutManager}</li>
 *             <li>{@link LinearLayoutManager}</li>
 *             <li>{@link StaggeredGridLayoutManager}</li>
 *         </ul>
 * </p>
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    // Convenience values for determining orientation.
    private int orientation = -1;
    /**
     * Both orientation and spanCount use -1 to mean "not resolved yet". Each is resolved on the
     * first getItemOffsets call and then kept, so a layout manager that is replaced or re-spanned
     * later is not picked up by this decoration.
     */
    private int spanCount = -1;
    private final int spacing;

    /**
     * Creates a new instance of this class.
     * @param context the {@link android.content.Context} to use.
     * @param spacingResource only a resource id or an exception will be thrown.
     */
    public SpacingItemDecoration(Context context, int spacingResource) {
        // cache the spacing to use for all the items
        spacing = context.getResources().getDimensionPixelSize(spacingResource);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The base implementation zeroes outRect, so an early return leaves the item with no
        // spacing.
        super.getItemOffsets(outRect, view, parent, state);
        if(orientation == -1) {
            orientation = resolveOrientation(parent);
        }

        if(spanCount == -1) {
            // An unsupported layout manager resolves to -1, so this lookup is retried on every
            // call.
            spanCount = resolveSpanCount(parent);
        }

        // get the number of items in the adapter
        int itemCount = parent.getLayoutManager().getItemCount();
        // get the position of the item to process
        int position = parent.getChildAdapterPosition(view);
        // get the span size of the item at this position
        int spanSize = resolveSpanSize(parent, position);
        // get the span index of the item relative to the other items in the row/column it occupies
        int spanIndex = resolveSpanIndex(parent, position);
        // if there is no span count, just return
        if(spanCount < 1) {
            // Only unsupported layout managers get here (spanCount -1), and they keep the zero
            // offsets.
            return;
        }

        // set the spacing where appropriate
        applyOffsets(outRect, parent, itemCount, position, spanSize, spanIndex);
    }

    /**
     * Sets the top, bottom, left, and right offsets for this item based on it's relative position
     * within the layout.
     * @param outRect This is the {@link Rect} that is set as output from {@link #getItemOffsets(Rect, View, RecyclerView, RecyclerView.State)}
     * @param parent this {@link RecyclerView} that contains the views whose spacing is determined.
     * @param itemCount the number of items in the {@link RecyclerView#getAdapter()}.
     * @param position the position of this view, also the position of the view in the {@link RecyclerView#getAdapter()}.
     * @param spanSize the number of columns within a row/column that this view consumes.
     * @param spanIndex the index of the item, relative to other item in the same row/column that this view is rendered.
     */
    protected void applyOffsets(Rect outRect, RecyclerView parent, int itemCount, int position, int spanSize, int spanIndex) {
        // add the spacing to all the sides of each item
        outRect.top = spacing;
        // Both neighbours add spacing on their facing sides, so the inner gap is twice the
        // dimension. With 8px, adjacent items sit 16px apart while the outer edges get 0.
        outRect.bottom = spacing;
        outRect.left = spacing;
        outRect.right = spacing;

        // remove all spacing where appropriate
        if(isTopEdge(parent, itemCount, position, spanSize, spanIndex)) {
            // Edge sides are cleared so the first and last rows/columns sit flush with the
            // RecyclerView.
            outRect.top = 0;
        }

        if(isLeftEdge(parent, itemCount, position, spanSize, spanIndex)) {
            outRect.left = 0;
        }

        if(isRightEdge(parent, itemCount, position, spanSize, spanIndex)) {
            outRect.right = 0;
        }

        if(isBottomEdge(parent, itemCount, position, spanSize, spanIndex)) {
            outRect.bottom = 0;
        }
    }

    /**
     * Returns the total span count to use. This must be the maximum number of columns a grid layout
     * can have given the size of the screen.
     * @param parent the {@link RecyclerView} that contains the views whose spacing is determined.
     * @return a value of 1 or greater for a {@link GridLayoutManager}, {@link LinearLayoutManager},
     * {@link StaggeredGridLayoutManager}, -1 for any other type of layout manager.
     */
    protected int resolveSpanCount(RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        // Grid must be tested before Linear because GridLayoutManager extends LinearLayoutManager.
        // In the other order every grid would get a span count of 1.
        if(manager instanceof GridLayoutManager) {
            return ((GridLayoutManager) manager).getSpanCount();
        } else if(manager instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager)manager).getSpanCount();
        } else if(manager instanceof LinearLayoutManager) {
            // A linear list is treated as a grid with a single span.
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * Returns the span size of the view at the given position. For a {@link GridLayoutManager} the
     * span size is extracted from the {@link GridLayoutManager.SpanSizeLookup}. A {@link StaggeredGridLayoutManager}
     * always returns 1. A {@link LinearLayoutManager} always returns 1.
     * @param parent the {@link RecyclerView} that contains the views whose spacing is determined.
     * @param position the position of the view whose span size info is resolved.
     * @return The span size of the item at position {@code position}. This value depends on the
     * implementation. {@link GridLayoutManager} returns the how many span it consumes, while
     * {@link StaggeredGridLayoutManager} always returns 1.
     */
    protected int resolveSpanSize(RecyclerView parent, int position) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if(manager instanceof GridLayoutManager) {
            // Comes from the lookup, which may give different sizes per position; the default
            // lookup gives 1.
            return ((GridLayoutManager) manager).getSpanSizeLookup().getSpanSize(position);
        } else if(manager instanceof StaggeredGridLayoutManager) {
            return 1;
        } else if(manager instanceof LinearLayoutManager) {
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * Returns the span index of the view at the given position. For a {@link GridLayoutManager} the
     * span index is extracted from the {@link GridLayoutManager.SpanSizeLookup}. A {@link StaggeredGridLayoutManager}
     * returns position % span count.
     * @param parent the {@link RecyclerView} that contains the views whose spacing is determined.
     * @param position the position of the view whose span index info is resolved.
     * @return The span index of the item at position {@code position}.
     */
    protected int resolveSpanIndex(RecyclerView parent, int position) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if(manager instanceof GridLayoutManager) {
            return ((GridLayoutManager) manager).getSpanSizeLookup().getSpanIndex(position, spanCount);
        } else if(manager instanceof StaggeredGridLayoutManager) {
            // Derived from the position alone. With 3 spans, position 7 gives index 1.
            return (position % spanCount);
        } else if(manager instanceof LinearLayoutManager) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * This method checks for the type of {@link RecyclerView.LayoutManager} and resolves the
     * orientation for the layout. There are orientations: {@link OrientationHelper#HORIZONTAL} and
     * {@link OrientationHelper#VERTICAL}.
     * @param parent the {@link RecyclerView} that contains the views whose spacing is determined.
     * @return {@link OrientationHelper#HORIZONTAL} or {@link OrientationHelper#VERTICAL}.
     */
    protected int resolveOrientation(RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        // Grids are also caught here, since GridLayoutManager is a LinearLayoutManager subclass.
        if(manager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager)manager).getOrientation();
        } else if(manager instanceof GridLayoutManager) {
            return ((GridLayoutManager)manager).getOrientation();
        } else if(manager instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager)manager).getOrientation();
        }
        // default to vertical
        return OrientationHelper.VERTICAL;
    }

    /**
     * Checks if the view at this {@code position} is on the left side of the layout.
     * @return {@code true} if the view is on the left edge of the layout, {@code false} otherwise.
     */
    protected boolean isLeftEdge(RecyclerView parent, int itemCount, int position, int spanSize, int spanIndex) {
        if(orientation == OrientationHelper.VERTICAL) {
            // In vertical layouts, spans run left to right, so span index 0 is the left column.
            return (spanIndex == 0);
        } else {
            if(position == 0) {
                return true;
            } else {
                // check if the items preceding this item occupy a span count of 1
                boolean isLessThanSpanCount = position < spanCount;
                // Horizontal layouts fill columns first, so the left edge is every item that fits
                // in the first column.
                return isWithinFirstSpan(isLessThanSpanCount, parent, position);
            }
        }
    }

    protected boolean isRightEdge(RecyclerView parent, int itemCount, int position, int spanSize, int spanIndex) {
        if(orientation == OrientationHelper.VERTICAL) {
            // The item touches the right edge when it ends in the last span. With spanCount 4,
            // index 2 and size 2 give 4.
            return ((spanIndex + spanSize) == spanCount);
        } else {
            // check if the items succeeding this item fit within the last span, at least they need to be the last, so 1 will do fine
            boolean isLastItem = position >= (itemCount - spanCount);
            // In horizontal layouts the right edge is the last column. Only the last spanCount
            // positions can be in it.
            return isWithinLastSpan(isLastItem, parent, itemCount, position, spanIndex);
        }
    }

    protected boolean isTopEdge(RecyclerView parent, int itemCount, int position, int spanSize, int spanIndex) {
        if(orientation == OrientationHelper.VERTICAL) {
            if(position == 0) {
                // In vertical layouts the top edge is the first row.
                return true;
            } else {
                boolean isLessThanSpanCount = position < spanCount;
                return isWithinFirstSpan(isLessThanSpanCount, parent, position);
            }
        } else {
            // In horizontal layouts spans run top to bottom, so index 0 is the top row.
            return (spanIndex == 0);
        }
    }

    protected boolean isBottomEdge(RecyclerView parent, int itemCount, int position, int spanSize, int spanIndex) {
        if(orientation == OrientationHelper.VERTICAL) {
            // check if there are items succeeding this one that fill this span fully
            boolean isLastItem = (position >= (itemCount - spanCount));
            // The bottom edge is the last row. Only the last spanCount positions can be in it.
            return isWithinLastSpan(isLastItem, parent, itemCount, position, spanIndex);
        } else {
            // if this item is the tile in the horizontal position occupying the last row
            return (spanIndex + spanSize) == spanCount;
        }
    }

    // code is assuming that the span count is the same for all the spans
    protected boolean isWithinFirstSpan(boolean condition, RecyclerView parent, int position) {
        int count = 0;
        if(condition) {
            for(int i = position; i >= 0; i--) {
                count += resolveSpanSize(parent, i);
            }
        }

        // The span sizes of positions 0..position must fit in one row/column. With spanCount 3 and
        // sizes 2,1,1, position 1 sums to 3 (true) and position 2 sums to 4 (false). The condition
        // only skips the loop: once every size is at least 1, any position >= spanCount already
        // sums past spanCount.
        return (condition && (count <= spanCount));
    }

    protected boolean isWithinLastSpan(boolean condition, RecyclerView parent, int itemCount, int position, int spanIndex) {
        int count = 0;
        if(condition) {
            for(int i = position; i < itemCount; i++) {
                count += resolveSpanSize(parent, i);
            }
        }

        // The sizes from position to the end must fit in the spans left from spanIndex on, so no
        // later item starts another row/column. With spanCount 3 and 10 unit items, position 9
        // (index 0) gives 1 <= 3, true, and position 8 (index 2) gives 2 <= 1, false.
        return (condition && (count <= (spanCount - spanIndex)));
    }
}
