/*
 * Shows an adult tooth chart in a ToothView sized to the screen and pre-marks the tooth positions
 * passed in through the fragment arguments. onCreateView builds the view first, and then
 * onActivityCreated reads the ToothPositionEntity, turns its comma-separated place string into
 * Circle objects and registers a listener. That listener keeps the view's latest selection in
 * select1.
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

//成人
public class AdultFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Holds whatever list the ToothView last reported through its NextMonth callback. It stays
     * empty until the first report.
     */
    public List<Circle> select1 = new ArrayList<>();
    int width,height;
    public static final String ADULT = "adult";
    ToothView view;
    ToothPositionEntity toothPositionEntity;
    String str="";
    /**
     * Circles built from the stored tooth places, one per comma-separated entry, which are handed
     * to the view as its initial data.
     */
    public List<Circle>  selectafter=new ArrayList<>();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels;  // 屏幕宽度（像素）
        height = metric.heightPixels;  // 屏幕高度（像素）
        // The view is as wide as the screen and 100 pixels shorter than it. For example, a
        // 1080×1920 screen gives a 1080×1820 view. The last argument is 1 here and 2 in
        // ChildrenFragment.
        view=new ToothView(getActivity(),width,height-100,1);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
         // The fragment must be created with arguments holding a ToothPositionEntity under ADULT.
         // Otherwise the cast or the later getToothPlace() call fails.
         toothPositionEntity= (ToothPositionEntity) getArguments().getSerializable(ADULT);
        initWidget();
        // initWidget runs before the listener is set, so loading the stored positions does not go
        // through the selection callback.
        setWidgetState();
    }
    @Override
    public void initHeader() {

    }

    @Override
    public void initWidget() {
        // Guards on getToothPlace(), the value that is split below; an empty one is skipped.
        if (toothPositionEntity.getToothPlace() !=null && toothPositionEntity.getToothPlace().length() > 0) {
            String[] adulttooth = toothPositionEntity.getToothPlace().split(",");
            Log.d("adulttooth", adulttooth.length + "==" + toothPositionEntity.getToothPlace());
            for (int i = 0; i < adulttooth.length; i++) {
                Circle circle = new Circle();
                circle.setTitle(adulttooth[i]);
                selectafter.add(circle);
                // setData is called once, after the last circle is added. For example, "11,12,13"
                // gives three circles, and the view gets the list when i is 2.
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
                Log.d("1选中的长度", "" + select.size());
            }
        });

    }

    @Override
    public void onClick(View v) {

    }
}
