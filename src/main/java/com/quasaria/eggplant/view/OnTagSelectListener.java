/*
 * Callback receiving a FlowTagLayout and a list of selected Integer values.
 */
package com.quasaria.eggplant.view;

import java.util.List;

/**
 * 类型名称;  标签选中事件(多选)
 */
public interface OnTagSelectListener {

    void onItemSelect(FlowTagLayout parent, List<Integer> selectedList);
}
