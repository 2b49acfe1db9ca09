package com.pribevan.mars.view.frame.base;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.view.Frame;
import com.pribevan.mars.view.ViewManager;
import com.pribevan.mars.view.rview.base.UJRViewAdapterBase;

/**
 * Base of every SDK frame: inflates the frame chrome (view_frame_base: title, back and close
 * buttons, the area around the panel) with the frame's own layout inside, through the Material
 * frame theme. Views are looked up by their id name.
 */
public abstract class FrameViewBase extends Frame {
    private final View rootView;
    public final TextView titleView;
    protected final View backButton;
    protected final View closeButton;
    protected final View rootBack;

    public FrameViewBase(String layoutName, Object[] args) {
        super(args);
        Context context = new ContextThemeWrapper(MarsMain.Instance().GetContext(), UjTools.GetResourceId("style", "MarsFrameTheme"));
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(UjTools.GetResourceId("layout", "view_frame_base"), null);
        inflater.inflate(UjTools.GetResourceId("layout", layoutName), (ViewGroup) getView("frame_content"), true);
        titleView = (TextView) getView("frame_title");
        backButton = getView("frame_back");
        closeButton = getView("frame_close");
        rootBack = getView("frame_root_back");
        backButton.setOnClickListener(wrapClickListener(v -> getViewManager().goBack()));
        closeButton.setOnClickListener(wrapClickListener(v -> getViewManager().closeAll()));
        rootBack.setOnClickListener(wrapClickListener(v -> {
            if (isCancelable())
                getViewManager().closeAll();
        }));
    }

    /** The root view; taken out of an older dialog's content first, so any dialog can hold it. */
    @Override
    public View getView() {
        if (rootView.getParent() instanceof ViewGroup)
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        return rootView;
    }

    public View getView(String idName) {
        return rootView.findViewById(UjTools.GetResourceId("id", idName));
    }

    public View findView(String idName) {
        return getView(idName);
    }

    public View findViewByName(String idName) {
        return getView(idName);
    }

    public ViewManager getViewManager() {
        return ViewManager.Instance();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /** End of a frame's constructor: the chrome follows the frame's state. */
    protected void onViewsReady() {
        updateVisibility();
    }

    protected void completeSetup() {
        onViewsReady();
        updateLayout();
    }

    /** Runs adjustLayout once the views are measured. */
    protected void updateLayout() {
        rootView.post(this::adjustLayout);
    }

    protected void adjustLayout() {
    }

    protected void updateVisibility() {
        backButton.setVisibility(canGoBack() ? View.VISIBLE : View.INVISIBLE);
    }

    /** Shows or hides the back and close buttons together. */
    public void setFrameVisibility(int visibility) {
        backButton.setVisibility(visibility);
        closeButton.setVisibility(visibility);
    }

    public boolean canGoBack() {
        return getViewManager().hasPreviousFrames();
    }

    /** A cancelable frame closes when the area around its panel is tapped. */
    public boolean isCancelable() {
        return true;
    }

    /** Clears what the user entered; runs when the frame is shown again. */
    public void reset() {
    }

    @Override
    public void resume() {
        reset();
        super.resume();
    }

    @Override
    public void onResume() {
        updateVisibility();
    }

    public void setPressedTint(Drawable drawable, int color) {
        if (drawable != null)
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    public void clearPressedTint(Drawable drawable) {
        if (drawable != null)
            drawable.clearColorFilter();
    }

    /** Input reaches a frame only while it is the one shown. */
    private boolean isActive() {
        Frame current = getViewManager().getCurrentFrame();
        return current == null || current == this;
    }

    public UJRViewAdapterBase.OnItemClickListener wrapListener(UJRViewAdapterBase.OnItemClickListener listener) {
        return (view, holder, position) -> {
            if (isActive())
                listener.onItemClick(view, holder, position);
        };
    }

    public UJRViewAdapterBase.OnItemClickListener wrapItemClickListener(UJRViewAdapterBase.OnItemClickListener listener) {
        return wrapListener(listener);
    }

    public View.OnClickListener wrapClickListener(View.OnClickListener listener) {
        return view -> {
            if (isActive())
                listener.onClick(view);
        };
    }

    public View.OnTouchListener wrapTouchListener(View.OnTouchListener listener) {
        return (view, event) -> isActive() && listener.onTouch(view, event);
    }
}
