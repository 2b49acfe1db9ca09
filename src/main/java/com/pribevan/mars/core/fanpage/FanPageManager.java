package com.pribevan.mars.core.fanpage;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MarsPlatform;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's fan pages, from the string-array setting "fan_pages" ("name|url" each).
 */
public class FanPageManager {
    private static FanPageManager instance = null;

    public static FanPageManager Instance() {
        if (instance == null)
            instance = new FanPageManager();
        return instance;
    }

    /** The pages, or null when the game set none. */
    public List<FanPageEntry> getPages() {
        int id = UjTools.GetResourceId("array", "fan_pages");
        if (id == 0)
            return null;
        List<FanPageEntry> pages = new ArrayList<>();
        for (String page : MarsMain.Instance().GetContext().getResources().getStringArray(id)) {
            String[] parts = page.split("\\|", 2);
            if (parts.length == 2)
                pages.add(new FanPageEntry(parts[0], parts[1], "butn_25_12"));
        }
        return pages.isEmpty() ? null : pages;
    }

    /** Opens the page in the SDK's web frame. */
    public static void selectFanPage(FanPageEntry entry) {
        MarsPlatform.OpenURL(entry.url, true, entry.name);
    }
}
