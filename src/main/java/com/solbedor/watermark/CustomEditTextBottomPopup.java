/*
 * Bottom popup for editing a WatermarkBean's title and content, with both fields prefilled from
 * the bean. With add false the title row is hidden and only the content is edited; with add true
 * both fields show. Confirm passes the trimmed texts to the OnItemChange listener and closes,
 * while cancel just closes. The bean itself is not written here.
 */
package com.solbedor.watermark;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import com.lxj.xpopup.core.BottomPopupView;
import com.solbedor.watermark.item.WatermarkBean;

import java.util.Objects;

import me.bzcoder.mediapicker.R;

public class CustomEditTextBottomPopup extends BottomPopupView  {

    private AppCompatEditText et_title;
    private AppCompatEditText et_content;
    private WatermarkBean bean;
    private OnItemChange listener;
    /**
     * Chooses between editing both fields (true) and content only (false).
     */
    private  boolean add;

    public CustomEditTextBottomPopup(Context context, WatermarkBean bean, OnItemChange listener,boolean add) {
        super(context);
        this.bean=bean;
        this.listener=listener;
        this.add=add;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.custom_edittext_bottom_popup;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        et_title=findViewById(R.id.et_title);
        et_content=findViewById(R.id.et_content);
        if(!add){
            findViewById(R.id.ll_title).setVisibility(GONE);
        }
        et_title.setText(bean.getTitle());
        et_content.setText(bean.getContent());
    }

    @Override
    protected void onShow() {
        super.onShow();
        if(!add){
            // Focus and cursor-at-end for the content field run after a 500 ms delay rather than
            // immediately.
            et_content.postDelayed(new Runnable() {
                @Override
                public void run() {
                    et_content.requestFocus();
                    et_content.setSelection(bean.getContent().length());
                }
            },500);
        }else{
            et_title.setSelection(bean.getTitle().length());
        }
        // Click handlers are attached in onShow, so they are set again each time the popup is
        // shown.
        findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btn_confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
              // A trimmed title longer than 4 characters shows a toast and keeps the popup open
              // without calling the listener. A 5-character title is rejected, while 4 passes.
              if(Objects.requireNonNull(et_title.getText()).toString().trim().length()>4){
                  Toast.makeText(getContext(),"标题不能多于4个字，以免影响展示",Toast.LENGTH_LONG).show();
                  return;
              }
              listener.send(
                      Objects.requireNonNull(et_title.getText()).toString().trim(),
                      Objects.requireNonNull(et_content.getText()).toString().trim()
              );
               dismiss();
            }
        });
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
    }


}
