package com.pribevan.mars.core.fanpage;

/**
 * One fan page: its name, address and icon (a drawable name).
 */
public class FanPageEntry {
    public final String name;
    public final String url;
    public final String icon;

    public FanPageEntry(String name, String url, String icon) {
        this.name = name;
        this.url = url;
        this.icon = icon;
    }
}
