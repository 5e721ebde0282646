/*
 * Click callback receiving a FlowTagLayout, the clicked view and an int.
 */
package com.quasaria.eggplant.view;

import android.view.View;

/**
 * 类型名称;OnTagClickListener 标签点击事件
 */ 
public interface OnTagClickListener {

    void onItemClick(FlowTagLayout parent, View view, int i);
}
