/*
 * Shows one patient's details as five swipeable tabs (personal, case history, consumption, images,
 * return visits), built from values the launching Intent passes under the PATIENT_PATIENT_* and
 * CASE_PATIENT_CODE keys. onCreate copies those extras into fields and fills the title list, and
 * only then builds the pager adapter, because the adapter's page count comes from that list. The
 * field selece_current holds the active tab index, and tab clicks, page swipes and onResume all
 * update the tab colours from it through setTextBackground. Two buttons leave the screen: one
 * opens an SMS to the patient's phone number, and one opens the new-appointment screen with the
 * patient's data.
 */
package com.quasaria.eggplant.patient.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quasaria.eggplant.R;
import com.quasaria.eggplant.appointment.activity.Add_New_Appoint;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.patient.fragment.CaseFragment;
import com.quasaria.eggplant.patient.fragment.ConsumeFragment;
import com.quasaria.eggplant.patient.fragment.ImageFragment;
import com.quasaria.eggplant.patient.fragment.PatientFragment;
import com.quasaria.eggplant.patient.fragment.ReturnvisitFragment;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

//患者详情
public class PatientDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    /**
     * Colour of the active tab's underline strip and its label text; setTextBackground gives it to
     * exactly one tab of the five.
     */
    public static final int NEW_SELETOR_BACKGROUND = Color.parseColor("#58207d");
    /**
     * Background of the underline strips of the four inactive tabs.
     */
    public static final int NEW_NOT_SELECTOR_BACKGROUND = Color.parseColor("#FFFFFF");
    /**
     * Label text colour of the inactive tabs.
     */
    public static final int NEW_NOT_SGREY_BACKGROUND = Color.parseColor("#929292");
    private TextView tv_new_appoint_my;
    private TextView tv_new_appoint_my_background;
    private TextView tv_new_appoint_case_history;
    private TextView tv_new_appoint_case_history_background_new;
    private TextView tv_new_appoint_consume;
    private TextView tv_new_appoint_consume_background;
    private TextView tv_new_appoint_image;
    private TextView tv_new_appoint_image_background;
    private TextView tv_new_appoint_callback;
    private TextView tv_new_appoint_callback_background;
    private Button btn_patient_detail_new_appoint, btn_patient_detail_send_message;
    /**
     * Its page order (0 to 4) must match the tab indices used in onClick, setTextBackground and
     * the adapter's getItem.
     */
    private ViewPager vp_patient_detail_photo;// 页卡内容
    /**
     * Tab titles; only the size is read, by the adapter's getCount, so adding or removing an entry
     * changes how many pages the pager shows.
     */
    private List<String> list = new ArrayList<String>();// Tab页面列表
    /**
     * Index of the highlighted tab, 0 to 4; it survives pause and resume so onResume can repaint
     * the same tab.
     */
    private int selece_current = 0;
    private CaseFragment caseFragment;
    private ConsumeFragment consumeFragment;
    private ReturnvisitFragment returnvisitFragment;
    private ImageFragment imageFragment;
    private TabPageIndicatorAdapter adapter;
    /**
     * Patient code from the Intent; every tab fragment receives it in its arguments.
     */
    private String PatientCode;// 病例代码
    /**
     * Like the other fragment fields, this is reassigned by getItem each time the adapter
     * instantiates the page.
     */
    private PatientFragment bufferFragment;
    private String patient_fragment_name;
    private String patient_fragment_number_phone;
    private String head_fragment_image;
    private String patient_fragment_data;
    private String patient_fragment_care;
    private String patient_fragment_project;
    private String Id;
    /**
     * Intent extra keys that a launching activity must use; onCreate reads each one with
     * getStringExtra, so a missing key leaves the matching field null.
     */
    public static final String CASE_PATIENT_CODE = "case_fragment_code";
    public static final String PATIENT_PATIENT_DATA = "patient_fragment_data";
    public static final String PATIENT_PATIENT_CARE = "patient_fragment_care";
    public static final String PATIENT_PATIENT_PROJECT = "patient_fragment_project";
    public static final String PATIENT_PATIENT_NUMBER_PHONE = "patient_fragment_number_phone";
    public static final String PATIENT_PATIENT_NAME = "patient_fragment_name";
    public static final String PATIENT_PATIENT_HEAD_IMAGE = "head_fragment_image";
    public static final String PATIENT_PATIENT_ID = "patient_fragment_id";

    /**
     * Reads all extras before the widgets are built, because the adapter's getItem reads those
     * fields when it creates the first pages.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_detail);
        // Umeng analytics and push set-up is done at creation; the paired session calls are in
        // onResume and onPause.
        MobclickAgent.updateOnlineConfig(getApplicationContext());
        PushAgent.getInstance(getApplicationContext()).onAppStart();
        PatientCode = getIntent().getStringExtra(CASE_PATIENT_CODE);
        patient_fragment_name = getIntent().getStringExtra(PATIENT_PATIENT_NAME);
        patient_fragment_number_phone = getIntent().getStringExtra(PATIENT_PATIENT_NUMBER_PHONE);
        head_fragment_image = getIntent().getStringExtra(PATIENT_PATIENT_HEAD_IMAGE);
        patient_fragment_data = getIntent().getStringExtra(PATIENT_PATIENT_DATA);
        patient_fragment_care = getIntent().getStringExtra(PATIENT_PATIENT_CARE);
        patient_fragment_project = getIntent().getStringExtra(PATIENT_PATIENT_PROJECT);
        Id = getIntent().getStringExtra(PATIENT_PATIENT_ID);
        // Five titles give five pages; this list must be filled before initWidget attaches the
        // adapter, or getCount would report zero.
        list.add("个人");
        list.add("病历");
        list.add("消费");
        list.add("图像");
        list.add("回访");
        initHeader();
        initWidget();
        setWidgetState();
    }

    @Override
    public void initHeader() {
        // Header set-up from the base class; it must run before setTitle and addIMGLeftListener,
        // which act on the header it prepares.
        inittHeaderWidget();
        setTitle("患者详情");
        addIMGLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header's left image closes this screen and returns to the previous one.
                PatientDetailActivity.this.finish();
            }
        });
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Repaints the tab strip from the saved index; on first start this shows tab 0 as active,
        // because setWidgetState sets only text colours and no strip backgrounds.
        setTextBackground(selece_current);
    }

    @Override
    public void initWidget() {
        tv_new_appoint_my = (TextView) findViewById(R.id.tv_new_appoint_my);
        tv_new_appoint_my_background = (TextView) findViewById(R.id.tv_new_appoint_my_background);
        tv_new_appoint_case_history = (TextView) findViewById(R.id.tv_new_appoint_case_history);
        tv_new_appoint_case_history_background_new = (TextView) findViewById(R.id.tv_new_appoint_case_history_background_new);
        tv_new_appoint_consume = (TextView) findViewById(R.id.tv_new_appoint_consume);
        tv_new_appoint_consume_background = (TextView) findViewById(R.id.tv_new_appoint_consume_background);
        tv_new_appoint_image = (TextView) findViewById(R.id.tv_new_appoint_image);
        tv_new_appoint_image_background = (TextView) findViewById(R.id.tv_new_appoint_image_background);
        tv_new_appoint_callback = (TextView) findViewById(R.id.tv_new_appoint_callback);
        tv_new_appoint_callback_background = (TextView) findViewById(R.id.tv_new_appoint_callback_background);
        btn_patient_detail_new_appoint = (Button) findViewById(R.id.btn_patient_detail_new_appoint);
        btn_patient_detail_send_message = (Button) findViewById(R.id.btn_patient_detail_send_message);
        vp_patient_detail_photo = (ViewPager) findViewById(R.id.vp_patient_detail_photo);

        // Uses the support fragment manager, so the tab fragments are support-library fragments
        // owned by this activity.
        adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
        vp_patient_detail_photo.setAdapter(adapter);
        // Registers this activity so swipes reach onPageSelected and keep the tab highlight in
        // step with the visible page.
        vp_patient_detail_photo.setOnPageChangeListener(this);
    }

    @Override
    public void setWidgetState() {
        // Click handling goes through this activity's onClick; passing this as a
        // View.OnClickListener compiles only because the base class is one.
        tv_new_appoint_my.setOnClickListener(this);
        tv_new_appoint_case_history.setOnClickListener(this);
        tv_new_appoint_consume.setOnClickListener(this);
        tv_new_appoint_image.setOnClickListener(this);
        tv_new_appoint_callback.setOnClickListener(this);
        btn_patient_detail_send_message.setOnClickListener(this);
        btn_patient_detail_new_appoint.setOnClickListener(this);

        // The first-tab highlight applies to the text only; the strip colours are first set when
        // onResume calls setTextBackground.
        tv_new_appoint_my.setTextColor(NEW_SELETOR_BACKGROUND);
        tv_new_appoint_case_history.setTextColor(NEW_NOT_SGREY_BACKGROUND);
        tv_new_appoint_consume.setTextColor(NEW_NOT_SGREY_BACKGROUND);
        tv_new_appoint_image.setTextColor(NEW_NOT_SGREY_BACKGROUND);
        tv_new_appoint_callback.setTextColor(NEW_NOT_SGREY_BACKGROUND);
    }

    @Override
    public void onClick(View v) {
        // Each tab id maps to a fixed page index: my 0, case history 1, consume 2, image 3,
        // callback 4.
        switch (v.getId()) {
            case R.id.tv_new_appoint_my:
                selece_current = 0;
                // Repaints before changing the page; if the pager then reports a new page,
                // onPageSelected repaints the same index again, which does no harm.
                setTextBackground(selece_current);
                vp_patient_detail_photo.setCurrentItem(selece_current);
                break;
            case R.id.tv_new_appoint_case_history:
                selece_current = 1;
                setTextBackground(selece_current);
                vp_patient_detail_photo.setCurrentItem(selece_current);
                break;
            case R.id.tv_new_appoint_consume:
                selece_current = 2;
                setTextBackground(selece_current);
                vp_patient_detail_photo.setCurrentItem(selece_current);
                break;
            case R.id.tv_new_appoint_image:
                selece_current = 3;
                setTextBackground(selece_current);
                vp_patient_detail_photo.setCurrentItem(selece_current);

                break;
            case R.id.tv_new_appoint_callback:
                selece_current = 4;
                setTextBackground(selece_current);
                vp_patient_detail_photo.setCurrentItem(selece_current);
                break;
            case R.id.btn_patient_detail_new_appoint:
                // The button actions read the fields filled in onCreate and do not depend on the
                // selected tab.
                NewAppoint();
                break;
            case R.id.btn_patient_detail_send_message:
                // Sends to the phone number that came with the Intent under
                // PATIENT_PATIENT_NUMBER_PHONE.
                Sendmessage(patient_fragment_number_phone);
                break;
            default:
                break;
        }

    }

    /**
     * Sets every strip and label for the given index: the chosen tab gets the active colour and
     * the other four get white strips and grey text. For example, position 2 colours only the
     * consume strip and label. Any index outside 0 to 4 leaves every view unchanged.
     */
    public void setTextBackground(int position) {
        switch (position) {
            case 0:
                tv_new_appoint_my_background.setBackgroundColor(NEW_SELETOR_BACKGROUND);
                tv_new_appoint_case_history_background_new.setBackgroundColor(NEW_NOT_SELECTOR_BACKGROUND);
                tv_new_appoint_consume_background.setBackgroundColor(NEW_NOT_SELECTOR_BACKGROUND);
                tv_new_appoint_image_background.setBackgroundColor(NEW_NOT_SELECTOR_BACKGROUND);
                tv_new_appoint_callback_background.setBackgroundColor(NEW_NOT_SELECTOR_BACKGROUND);
                tv_new_appoint_my.setTextColor(NEW_SELETOR_BACKGROUND);
                tv_new_appoint_case_history.setTextColor(NEW_NOT_SGREY_BACKGROUND);
                tv_new_appoint_consume.setTextColor(NEW_NOT_SGREY_BACKGROUND);
                tv_new_appoint_image.setTextColor(NEW_NOT_SGREY_BACKGROUND);
                tv_new_appoint_callback.setTextColor(NEW_NOT_SGREY_BACKGROUND);
                break;
            case 1:
                tv_new_appoint_my_background.setBackgroundColor(NEW_NOT_SELECTOR_BACKGROUND);
                tv_new_appoint_case_history_background_new.setBackgroundColor(NEW_SELETOR_BACKGROUND);
                tv_new_appoint_consume_background.setBackgroundColor(NEW_NOT_SELECTOR_BACKGROUND);
                tv_new_appoint_image_background.setBackgroundColor(NEW_NOT_SELECTOR_BACKGROUND);
                tv_new_appoint_callback_background.setBackgroundColor(NEW_NOT_SELECTOR_BACKGROUND);
                tv_new_appoint_my.setTextColor(NEW_NOT_SGREY_BACKGROUND);
                tv_new_appoint_case_history.setTextColor(NEW_SELETOR_BACKGROUND);
                tv_new_appoint_consume.setTextColor(NEW_NOT_SGREY_BACKGROUND);
                tv_new_appoint_image.setTextColor(NEW_NOT_SGREY_BACKGROUND);
                tv_new_appoint_callback.setTextColor(NEW_NOT_SGREY_BACKGROUND);
                break;
            case 2:
                tv_new_appoint_my_background.setBackgroundColor(NEW_NOT_SELECTOR_BACKGROUND);
                tv_new_appoint_case_history_background_new.setBackgroundColor(NEW_NOT_SELECTOR_BACKGROUND);
                tv_new_appoint_consume_background.setBackgroundColor(NEW_SELETOR_BACKGROUND);
                tv_new_appoint_image_background.setBackgroundColor(NEW_NOT_SELECTOR_BACKGROUND);
                tv_new_appoint_callback_background.setBackgroundColor(NEW_NOT_SELECTOR_BACKGROUND);
                tv_new_appoint_my.setTextColor(NEW_NOT_SGREY_BACKGROUND);
                tv_new_appoint_case_history.setTextColor(NEW_NOT_SGREY_BACKGROUND);
                tv_new_appoint_consume.setTextColor(NEW_SELETOR_BACKGROUND);
                tv_new_appoint_image.setTextColor(NEW_NOT_SGREY_BACKGROUND);
                tv_new_appoint_callback.setTextColor(NEW_NOT_SGREY_BACKGROUND);
                break;
            case 3:
                tv_new_appoint_my_background.setBackgroundColor(NEW_NOT_SELECTOR_BACKGROUND);
                tv_new_appoint_case_history_background_new.setBackgroundColor(NEW_NOT_SELECTOR_BACKGROUND);
                tv_new_appoint_consume_background.setBackgroundColor(NEW_NOT_SELECTOR_BACKGROUND);
                tv_new_appoint_image_background.setBackgroundColor(NEW_SELETOR_BACKGROUND);
                tv_new_appoint_callback_background.setBackgroundColor(NEW_NOT_SELECTOR_BACKGROUND);
                tv_new_appoint_my.setTextColor(NEW_NOT_SGREY_BACKGROUND);
                tv_new_appoint_case_history.setTextColor(NEW_NOT_SGREY_BACKGROUND);
                tv_new_appoint_consume.setTextColor(NEW_NOT_SGREY_BACKGROUND);
                tv_new_appoint_image.setTextColor(NEW_SELETOR_BACKGROUND);
                tv_new_appoint_callback.setTextColor(NEW_NOT_SGREY_BACKGROUND);
                break;
            case 4:
                tv_new_appoint_my_background.setBackgroundColor(NEW_NOT_SELECTOR_BACKGROUND);
                tv_new_appoint_case_history_background_new.setBackgroundColor(NEW_NOT_SELECTOR_BACKGROUND);
                tv_new_appoint_consume_background.setBackgroundColor(NEW_NOT_SELECTOR_BACKGROUND);
                tv_new_appoint_image_background.setBackgroundColor(NEW_NOT_SELECTOR_BACKGROUND);
                tv_new_appoint_callback_background.setBackgroundColor(NEW_SELETOR_BACKGROUND);
                tv_new_appoint_my.setTextColor(NEW_NOT_SGREY_BACKGROUND);
                tv_new_appoint_case_history.setTextColor(NEW_NOT_SGREY_BACKGROUND);
                tv_new_appoint_consume.setTextColor(NEW_NOT_SGREY_BACKGROUND);
                tv_new_appoint_image.setTextColor(NEW_NOT_SGREY_BACKGROUND);
                tv_new_appoint_callback.setTextColor(NEW_SELETOR_BACKGROUND);
                break;
            default:
                break;
        }

    }

    /**
     * Scroll progress is not used; only the final page selection matters.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the saved index in step with swipes, so onResume repaints the page the user
        // actually swiped to.
        selece_current = position;
        setTextBackground(selece_current);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    // 适配器
    class TabPageIndicatorAdapter extends FragmentPagerAdapter {
        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 receives the most data: the code, head image, name and phone number,
            // under "pat_fragment_*" keys rather than the activity's extra keys.
            if (position == 0) {
                bufferFragment = new PatientFragment();

                Bundle bundle = new Bundle();
                bundle.putString("patient_fragment_code", PatientCode);
                bundle.putString("pat_fragment_image", head_fragment_image);
                bundle.putString("pat_fragment_name", patient_fragment_name);
                bundle.putString("pat_fragment_number_phone", patient_fragment_number_phone);
                bufferFragment.setArguments(bundle);
                return bufferFragment;

            } else if (position == 1) {
                caseFragment = new CaseFragment();

                Bundle bundle1 = new Bundle();
                bundle1.putString("case_fragment_code", PatientCode);
                caseFragment.setArguments(bundle1);
                return caseFragment;

            } else if (position == 2) {
                // The consumption tab also receives the head image and name, under its own
                // "consume_fragment_*" keys.
                consumeFragment = new ConsumeFragment();

                Bundle bundle2 = new Bundle();
                bundle2.putString("case_fragment_code", PatientCode);
                bundle2.putString("consume_fragment_image_head", head_fragment_image);
                bundle2.putString("consume_fragment_name", patient_fragment_name);
                consumeFragment.setArguments(bundle2);
                return consumeFragment;

            } else if (position == 3) {
                imageFragment = new ImageFragment();
                Bundle bundl5 = new Bundle();
                // The string concatenation turns a null code into the text "null", while positions
                // 1 and 2 pass a null code through unchanged.
                bundl5.putString("case_fragment_code", "" + PatientCode);
                imageFragment.setArguments(bundl5);
                return imageFragment;

            }  else {
                returnvisitFragment = new ReturnvisitFragment();
                Bundle bundle4 = new Bundle();
                bundle4.putString("case_fragment_code", "" + PatientCode);
                returnvisitFragment.setArguments(bundle4);
                return returnvisitFragment;
            }
        }

        @Override
        public int getCount() {
            // Five with the titles added in onCreate; the pager never asks getItem for an index at
            // or beyond this.
            return list.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Creates a new fragment and updates the matching field on every instantiation. When
            // the fragment manager already holds a fragment for this position, super returns that
            // existing one, so the field can point to an instance that is not on screen.
            getItem(position);
            return super.instantiateItem(container, position);
        }
    }

    public void Sendmessage(String number) {
        Uri smsToUri = Uri.parse("smsto://" + number);
        Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
        startActivity(mIntent);
    }

    public void NewAppoint() {
        // Starts Add_New_Appoint and sends the patient's data under that screen's "add_*" extra
        // keys.
        Intent intent = new Intent(getApplicationContext(), Add_New_Appoint.class);
        // Sends the value read from PATIENT_PATIENT_ID under the key "add_docotor_id".
        intent.putExtra("add_docotor_id", Id);
        // A fixed string "1"; Add_New_Appoint reads its meaning from this extra.
        intent.putExtra("add_new_appoint_first", "1");
        intent.putExtra("add_new_appoint_name", patient_fragment_name);
        intent.putExtra("add_new_appoint_number", patient_fragment_number_phone);
        intent.putExtra("add_new_appoint_code", PatientCode);
        startActivity(intent);
    }

    protected void onPause() {
        super.onPause();
        // Ends the analytics session that onResume started, so each resume is paired with a pause.
        MobclickAgent.onPause(this);
    }

}
