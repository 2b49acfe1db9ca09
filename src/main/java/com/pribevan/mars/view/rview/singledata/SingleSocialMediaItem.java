/*
 * Holds one fan-page entry, fixed at construction, as a list row's data.
 */
package com.pribevan.mars.view.rview.singledata;

import com.pribevan.mars.core.fanpage.FanPageEntry;

/**
 * One fan-page row.
 */
public class SingleSocialMediaItem {
    public final FanPageEntry entry;

    public SingleSocialMediaItem(FanPageEntry entry) {
        this.entry = entry;
    }
}
