/*
 * Row holder whose helpers find child views by resource id name through UjTools.GetResourceId. The
 * setters return the holder so calls can be chained.
 */
package com.pribevan.mars.view.rview.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pribevan.mars.core.common.utils.UjTools;

/**
 * A row's views, looked up by id name.
 */
public class UJRViewHolder extends RecyclerView.ViewHolder {

    public UJRViewHolder(View itemView) {
        super(itemView);
    }

    public View getView(String idName) {
        // Looks the id up on every call without caching. A name missing from the resources or from
        // this row gives no view, and the setters then fail on it.
        return itemView.findViewById(UjTools.GetResourceId("id", idName));
    }

    public UJRViewHolder setText(String idName, String text) {
        ((TextView) getView(idName)).setText(text);
        return this;
    }

    public UJRViewHolder setImageResource(String idName, int resId) {
        ((ImageView) getView(idName)).setImageResource(resId);
        return this;
    }

    public UJRViewHolder setImageButtonResource(String idName, int resId) {
        // The view must be an ImageView, which an ImageButton is, because it simply forwards to
        // setImageResource.
        return setImageResource(idName, resId);
    }

    public UJRViewHolder setButtonOnTouchListener(String idName, View.OnTouchListener listener) {
        getView(idName).setOnTouchListener(listener);
        return this;
    }

    public void setItemEnabled(boolean enabled) {
        itemView.setEnabled(enabled);
        // Besides disabling the row, it draws a disabled row at half opacity so it looks
        // unavailable.
        itemView.setAlpha(enabled ? 1f : 0.5f);
    }
}
