/*
 * Recycler adapter over a list the caller passes in, whose rows come from registered delegates. A
 * position's view type is the index of the first delegate that accepts its item, and that delegate
 * also inflates and fills the row. Optional height or width fractions size each new row against
 * the parent list's size. Each row gets one click listener that reports the holder's position at
 * the moment of the click.
 */
package com.pribevan.mars.view.rview.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter whose rows are built by delegates: the first delegate that takes an item builds
 * its row. Rows can be sized as a fraction of the list's height or width.
 */
public class UJRViewAdapterBase<T> extends RecyclerView.Adapter<UJRViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, UJRViewHolder holder, int position);
    }

    /**
     * Used by setItemWidthPercent to build the horizontal layout manager.
     */
    protected final Context context;
    protected final List<T> items;
    /**
     * Order matters: view types are indexes into this list, so delegates must not be removed or
     * reordered once rows exist.
     */
    private final List<UJRViewItemDelegateBase<T>> delegates = new ArrayList<>();
    private OnItemClickListener onItemClickListener = null;
    private RecyclerView recyclerView = null;
    /**
     * 0 means rows keep their layout's own size, and only positive values resize.
     */
    private float heightPercent = 0f;
    private float widthPercent = 0f;

    public UJRViewAdapterBase(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    public void addItemViewDelegate(UJRViewItemDelegateBase<T> delegate) {
        delegates.add(delegate);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * The fraction is applied in onCreateViewHolder, so rows created before this call keep their
     * old height.
     */
    public void setItemHeightPercent(float percent) {
        heightPercent = percent;
    }

    /** Rows sized by width lie side by side, so the list scrolls horizontally. */
    public void setItemWidthPercent(float percent) {
        widthPercent = percent;
        // Only switches the layout manager if setRecyclerView ran first; otherwise only the row
        // width is changed.
        if (recyclerView != null)
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with delegates [A, B], where A rejects the item and B accepts it, the view type
        // is 1. The first match wins, so a catch-all delegate hides any delegate added after it.
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.get(i).isForViewType(items.get(position), position))
                return i;
        }
        // Reached when no delegate accepts the item, including when none were added at all.
        throw new IllegalStateException("No delegate for item at " + position);
    }

    @Override
    public UJRViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        UJRViewItemDelegateBase<T> delegate = delegates.get(viewType);
        View view = LayoutInflater.from(parent.getContext()).inflate(delegate.getItemViewLayoutId(), parent, false);
        // Before layout the parent's width and height can be 0, so the measured size is used
        // instead. If both are 0, the row is not resized.
        int height = parent.getHeight() > 0 ? parent.getHeight() : parent.getMeasuredHeight();
        int width = parent.getWidth() > 0 ? parent.getWidth() : parent.getMeasuredWidth();
        // Example: a list 800 px high with fraction 0.25 gives a 200 px row, since (int) drops any
        // fraction of a pixel.
        if (heightPercent > 0 && height > 0)
            view.getLayoutParams().height = (int) (height * heightPercent);
        if (widthPercent > 0 && width > 0)
            view.getLayoutParams().width = (int) (width * widthPercent);
        UJRViewHolder holder = new UJRViewHolder(view);
        delegate.onViewHolderCreated(parent, holder, viewType);
        view.setOnClickListener(v -> {
            // The position is read at click time, not when the holder is created, because recycled
            // holders move between positions. NO_POSITION, for a row being removed, is ignored.
            int position = holder.getAdapterPosition();
            if (onItemClickListener != null && position != RecyclerView.NO_POSITION)
                onItemClickListener.onItemClick(v, holder, position);
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(UJRViewHolder holder, int position) {
        // Recomputes the view type to find the same delegate that created this holder.
        delegates.get(getItemViewType(position)).fillItem(holder, items.get(position), position);
    }
}
