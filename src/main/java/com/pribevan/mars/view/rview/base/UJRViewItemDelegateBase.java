package com.pribevan.mars.view.rview.base;

import android.view.ViewGroup;

/**
 * Builds one kind of row of a UJRViewAdapterBase: its layout and how an item fills it.
 */
public interface UJRViewItemDelegateBase<T> {
    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void fillItem(UJRViewHolder holder, T item, int position);

    void onViewHolderCreated(ViewGroup parent, UJRViewHolder holder, int viewType);
}
