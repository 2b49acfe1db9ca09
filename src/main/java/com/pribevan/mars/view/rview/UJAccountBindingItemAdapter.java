/*
 * Ties the generic delegate adapter to SinglePlatformItem rows. It adds no delegate itself, so
 * callers must register one before the list shows items.
 */
package com.pribevan.mars.view.rview;

import android.content.Context;

import com.pribevan.mars.view.rview.base.UJRViewAdapterBase;
import com.pribevan.mars.view.rview.singledata.SinglePlatformItem;

import java.util.List;

/**
 * The list adapter of SinglePlatformItem rows.
 */
public class UJAccountBindingItemAdapter extends UJRViewAdapterBase<SinglePlatformItem> {
    public UJAccountBindingItemAdapter(Context context, List<SinglePlatformItem> items) {
        super(context, items);
    }
}
