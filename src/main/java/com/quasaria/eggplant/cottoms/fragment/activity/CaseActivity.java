/*
 * Shows a header titled by a numeric type from the launching intent and hosts one HomeFfragment
 * configured with that same type. onCreate reads the type first, because initHeader picks the
 * title from it and initWidget passes it to the fragment. The fragment is added only when none is
 * already registered under the tag "first". Search opens SearchActivity with a caller-chosen type.
 */
package com.quasaria.eggplant.cottoms.fragment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.base.fragment.HomeFfragment;

public class CaseActivity extends BaseActivity {
    private int case_type;
    protected FragmentManager fragmentmanager; // Fragment管理
    protected FragmentTransaction fragmenttransaction;
    /**
     * Intent extra key, equal to the literal onCreate reads, so launchers can use this constant.
     */
    public static final String CASE_TYPE="case_type";
    private String title;
    HomeFfragment homeFfragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case);
        // A missing extra defaults to 1, which selects the first title case.
        case_type = getIntent().getIntExtra("case_type", 1);
        initHeader();
        initWidget();
        setWidgetState();
    }
    @Override
    public void onClick(View v) {
    }
    @Override
    public void initHeader() {
        inittHeaderWidget();
        // Values outside 1 to 3 match no case, so the header title stays unset.
        switch (case_type){
            case 1:
                setTitle1(getString(R.string.care_button));
                case_type=1;
                break;
            case 2:
                setTitle1(getString(R.string.mian_news));
                case_type=2;
                break;
            case 3:
                setTitle1(getString(R.string.mian_video));
                case_type=3;
                break;
        }
        // Tapping the left header image closes this activity.
        addIMGLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Passes i to SearchActivity under the key "search_type".
     */
    public void Search(int i){
        Intent intent=new Intent(getApplicationContext(),SearchActivity.class);
        intent.putExtra("search_type",i);
        startActivity(intent);
    }
    @Override
    public void initWidget() {
        fragmentmanager = getSupportFragmentManager();
        fragmenttransaction = fragmentmanager.beginTransaction();
        // After recreation the fragment manager restores the fragment tagged "first", and
        // returning here avoids adding a second copy over it.
        homeFfragment = (HomeFfragment) fragmentmanager.findFragmentByTag("first");
        if (homeFfragment != null) {
            return;
        }
        homeFfragment=new HomeFfragment();
        Bundle bundle=new Bundle();
        // The fragment gets the same type as the header, so with type 2 both see 2.
        bundle.putInt("home_fragment_type",case_type);
        homeFfragment.setArguments(bundle);
        fragmenttransaction.add(R.id.fl_case_frag, homeFfragment,"first").commit();
    }
    @Override
    public void setWidgetState() {

    }
}
