/*
 * Ties the generic delegate adapter to SingleUserCenterItem rows. It adds no delegate itself, so
 * callers must register one before the list shows items.
 */
package com.pribevan.mars.view.rview;

import android.content.Context;

import com.pribevan.mars.view.rview.base.UJRViewAdapterBase;
import com.pribevan.mars.view.rview.singledata.SingleUserCenterItem;

import java.util.List;

/**
 * The list adapter of SingleUserCenterItem rows.
 */
public class UJUserCenterItemAdapter extends UJRViewAdapterBase<SingleUserCenterItem> {
    public UJUserCenterItemAdapter(Context context, List<SingleUserCenterItem> items) {
        super(context, items);
    }
}
