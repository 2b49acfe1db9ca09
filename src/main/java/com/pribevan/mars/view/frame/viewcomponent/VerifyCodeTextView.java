/*
 * A single code cell. It inflates view_verifycode_item into itself and keeps that layout's text
 * view and underline. It exposes setters for the text, its size and the underline color, where
 * focus turns the line blue and no focus turns it dark grey. Every constructor runs initView, so
 * both child views exist before any setter is used.
 */
package com.pribevan.mars.view.frame.viewcomponent;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textview.MaterialTextView;
import com.pribevan.mars.core.common.utils.UjTools;

public class VerifyCodeTextView extends ConstraintLayout {

    private MaterialTextView textView;
    private View viewLine;

    public VerifyCodeTextView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * TextView.setTextSize(float) reads the value in scaled pixels.
     */
    public void setTextSize(float textSize) {
        textView.setTextSize(textSize);
    }

    public VerifyCodeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VerifyCodeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Passing this as the root attaches the inflated layout directly into this
        // ConstraintLayout. The layout and both ids are looked up by name through UjTools.
        inflate(context, UjTools.GetResourceId("layout", "view_verifycode_item"),this);
        textView = (MaterialTextView)findViewById(UjTools.GetResourceId("id", "vf_textView"));
        viewLine = findViewById(UjTools.GetResourceId("id","vf_viewLine"));
    }

    private void setViewLineColor(String color){
        // Color.parseColor takes #RRGGBB or #AARRGGBB and throws IllegalArgumentException on any
        // other form.
        viewLine.setBackgroundColor(Color.parseColor(color));
    }

    public void setLineWhite(){
        setViewLineColor("#FFFFFFFF");
    }

    public void setText(String text){
        textView.setText(text);
    }

    public String getTextToString(){
        return textView.getText().toString();
    }

    public void setFocus(boolean focus){
        //blue 03a9f5
        setViewLineColor(focus?"#03a9f5":"#FF424242");

    }

}
