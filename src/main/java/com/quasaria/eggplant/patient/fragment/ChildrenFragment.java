/*
 * Shows a child tooth chart in a ToothView sized to the screen and pre-marks the tooth positions
 * given in the arguments under CHILDREN. The view is built in onCreateView, and then
 * onActivityCreated splits the entity's comma-separated place string into Circle objects for it.
 * After that it registers a listener that stores the view's latest selection in select1.
 */
package com.quasaria.eggplant.patient.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quasaria.eggplant.base.BaseFragment;
import com.quasaria.eggplant.patient.entity.ToothPositionEntity;
import com.quasaria.eggplant.view.circke.Circle;
import com.quasaria.eggplant.view.circke.ToothView;

import java.util.ArrayList;
import java.util.List;

//儿童
public class ChildrenFragment extends BaseFragment {
    /**
     * Replaced by each list the ToothView reports through NextMonth. It is empty until the first
     * report.
     */
    public List<Circle> select1 = new ArrayList<>();
    int width,height;
    public static final String CHILDREN = "children";

    ToothView view;
    ToothPositionEntity toothPositionEntity;
    String str="";
    public List<Circle>  selectafter=new ArrayList<>();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels;  // 屏幕宽度（像素）
        height = metric.heightPixels;  // 屏幕高度（像素）
        // The view matches the screen width and is 100 pixels shorter than the screen. The last
        // argument is 2 here, where AdultFragment passes 1.
        view=new ToothView(getActivity(),width,height-100,2);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
         // Arguments must hold a ToothPositionEntity under CHILDREN, or initWidget fails on the
         // null entity.
         toothPositionEntity= (ToothPositionEntity) getArguments().getSerializable(CHILDREN);
        initWidget();
        setWidgetState();
    }
    @Override
    public void initHeader() {

    }

    @Override
    public void initWidget() {
        // Checks the tooth place itself before splitting it; an empty one is skipped.
        if (toothPositionEntity.getToothPlace() != null && toothPositionEntity.getToothPlace().length() > 0) {
            String[] adulttooth = toothPositionEntity.getToothPlace().split(",");

            for (int i = 0; i < adulttooth.length; i++) {
                Circle circle = new Circle();
                circle.setTitle(adulttooth[i]);
                selectafter.add(circle);
                // The view gets the list once, after the final circle is added. For example,
                // "51,52" gives two circles and the call happens at i equals 1.
                if (i == adulttooth.length - 1) {
                    view.setData(selectafter);
                }
            }
        }
    }

    @Override
    public void setWidgetState() {
        view.setMonthListener(new ToothView.NextMonth() {
            @Override
            public void NextMonth(List<Circle> select) {

                select1 = select;

                Log.d("2选中的长度", "" + select1.size());
            }
        });
    }
}
