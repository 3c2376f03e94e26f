/*
 * Builds a full-width popup from the share layout. Both share buttons call the one listener the
 * caller passes in, so that listener has to tell them apart by the clicked view. The cancel button
 * and a touch released above the panel only dismiss the popup. Being focusable lets the popup take
 * touches and key events while it is shown.
 */
package com.minotec.client3g.wwwcderen;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

/**
 * Bottom popup with the WeChat friend and timeline buttons for the caller, and one that only
 * dismisses.
 */
public class PopupShareWindow extends PopupWindow {

    private Button share_btn1, share_btn2, btn_cancel;
    private View mMenuView;

    public PopupShareWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.wxshare_dialog, null);
        share_btn1 = mMenuView.findViewById(R.id.share_btn1);
        share_btn2 = mMenuView.findViewById(R.id.share_btn2);
        btn_cancel = mMenuView.findViewById(R.id.btn_cancel);

        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        share_btn1.setOnClickListener(itemsOnClick);
        share_btn2.setOnClickListener(itemsOnClick);
        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The height wraps the content, so the popup is only as tall as its layout.
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottom);
        this.setBackgroundDrawable(new ColorDrawable(0xB0000000));
        // A touch released above the panel closes the popup.
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getTop of pop_layout is its top edge inside mMenuView, the same frame as
                // event.getY. Example: with the panel at 600, a release at y=300 dismisses and one
                // at 700 does not.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                if (event.getAction() == MotionEvent.ACTION_UP && (int) event.getY() < height) {
                    dismiss();
                }
                // Returning true consumes every touch on the content view, whether or not it
                // dismisses.
                return true;
            }
        });
    }
}
