/*
 * Ties the generic delegate adapter to SingleSocialMediaItem rows. It adds no delegate itself, so
 * callers must register one before the list shows items.
 */
package com.pribevan.mars.view.rview;

import android.content.Context;

import com.pribevan.mars.view.rview.base.UJRViewAdapterBase;
import com.pribevan.mars.view.rview.singledata.SingleSocialMediaItem;

import java.util.List;

/**
 * The list adapter of SingleSocialMediaItem rows.
 */
public class UJSocialMediaItemAdapter extends UJRViewAdapterBase<SingleSocialMediaItem> {
    public UJSocialMediaItemAdapter(Context context, List<SingleSocialMediaItem> items) {
        super(context, items);
    }
}
