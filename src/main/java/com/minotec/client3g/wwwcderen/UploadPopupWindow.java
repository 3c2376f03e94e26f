/*
 * Shows a bottom popup with two action buttons that call a listener supplied by the caller, and a
 * third button that closes it. The constructor inflates the layout, wires the buttons, makes the
 * window full width, and closes it when a touch is released above the button panel.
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

public class UploadPopupWindow extends PopupWindow {
	 
    private String tag = getClass().getSimpleName();
    
    private Button upload_btn_1, upload_btn_2,upload_btn_3;
    private View mMenuView;
 
    public UploadPopupWindow(Activity context,View.OnClickListener itemsOnClick) {
        super(context);
 
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With no parent, the root's layout params are ignored, so the window size is set
        // explicitly below.
        mMenuView = inflater.inflate(R.layout.upload_img_dialog, null);
        upload_btn_1 = mMenuView.findViewById(R.id.upload_btn_1);
        upload_btn_2 = mMenuView.findViewById(R.id.upload_btn_2);
        upload_btn_3 = mMenuView.findViewById(R.id.upload_btn_3);
        
        //取消按钮
        upload_btn_3.setOnClickListener(new View.OnClickListener() {
 
            @Override
            public void onClick(View v) {
                //销毁弹出框
                dismiss();
            }
        });
        //设置按钮监听
        upload_btn_1.setOnClickListener(itemsOnClick);
        // Both action buttons share one listener, so the caller must tell them apart by view id.
        upload_btn_2.setOnClickListener(itemsOnClick);
        //设置弹出窗体的View
        this.setContentView(mMenuView);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体可点击
        this.setFocusable(true);
        //设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        //实例化一个ColorDrawable颜色为半透明
        //设置弹出窗体的背景
        this.setBackgroundDrawable(new ColorDrawable(0xB0000000));
        //mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
             
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Both values are measured from the top of mMenuView, so with a panel top of 300 a
                // release at y 120 lands in the translucent area and dismisses.
                int height = mMenuView.findViewById(R.id.upload_layout).getTop();
                int y=(int) event.getY();
                if(event.getAction()==MotionEvent.ACTION_UP){
                    if(y<height){
                        dismiss();
                    }
                }
                // Returning true consumes every touch on the root view, including touches inside
                // the panel.
                return true;
            }
        });
 
    }
 
}
