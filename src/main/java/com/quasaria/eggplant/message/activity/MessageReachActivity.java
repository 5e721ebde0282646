/*
 * Filters locally stored chat contacts by name as the user types in a search box, and lists the
 * matches. A TextWatcher captures the text in onTextChanged and, after each change, runs getData.
 * getData reads Chater rows from the app database and keeps those whose name contains the text.
 * The header's back icon and the back key both finish the screen.
 */
package com.quasaria.eggplant.message.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.quasaria.eggplant.Eggplant;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.message.entity.Chater;
import com.quasaria.eggplant.messageinfo.adapter.MessageSearchAdapter;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

public class MessageReachActivity extends BaseActivity {
    private ListView lv_message_doctor_name;
    /** 搜素框 */
    private EditText edt_message_search;
    private String searchText;
    private MessageSearchAdapter messageSearchAdapter;
    private List<Chater> chaters = new ArrayList<Chater>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_reach);
        // Reports the app start to the push agent before the UI is built.
        PushAgent.getInstance(getApplicationContext()).onAppStart();
        initHeader();
        initWidget();
        setWidgetState();
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    @Override
    public void initHeader() {
        inittHeaderWidget();
        setTitle(getString(R.string.Message_reach_title));

        addIMGLeftListener(new View.OnClickListener() {

            public void onClick(View v) {
                main();
            }
        });

    }

    @Override
    public void initWidget() {
        lv_message_doctor_name = (ListView) findViewById(R.id.lv_message_doctor_name);
        edt_message_search = (EditText) findViewById(R.id.edt_message_search);
        messageSearchAdapter= new MessageSearchAdapter(MessageReachActivity.this);
        lv_message_doctor_name.setAdapter(messageSearchAdapter);
    }

    @Override
    public void setWidgetState() {
        edt_message_search.addTextChangedListener(mTextWatcher);
    }

    /**
     * Runs a search after every edit. temp is set in onTextChanged, which the framework calls
     * before afterTextChanged, so it holds the full current text.
     */
    TextWatcher mTextWatcher = new TextWatcher() {

        private int editStart;
        private int editEnd;
        private CharSequence temp;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {



        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

            temp = s;
            editStart = start;
            editEnd = before;
        }

        @Override
        public void afterTextChanged(Editable s) {

            searchText = temp.toString();

            // Empty text skips the search, so the list keeps the last results instead of clearing.
            if (searchText.equals("")) {
            } else {
                getData(searchText);
            }
        }

    };

    @Override
    public void onClick(View v) {

    }

    /**
     * The "is_patient_doctor" preference picks the pool: "1" searches rows with statue=222 by
     * truename, and any other value searches rows with statue=111 by UserName. Matching is a
     * case-sensitive substring test, and the matches are handed to the adapter through addrest.
     */
    private void getData( String s) {
        String state = PreferencesUtil.getPreferences("is_patient_doctor", "", MessageReachActivity.this);

        if ("1".equals(state)) {
            List<Chater> doctors = Eggplant.db.findAllByWhere(Chater.class, "statue=222");
            List<Chater> chaterlist=new ArrayList<Chater>();
            for (int i = 0; i < doctors.size(); i++) {
                if (doctors.get(i).truename.contains(s)){
                    chaterlist.add(doctors.get(i));
                }
            }
            messageSearchAdapter.addrest(chaterlist);
        } else {
            List<Chater> paient = Eggplant.db.findAllByWhere(Chater.class, "statue=111");
            List<Chater> patientlist=new ArrayList<Chater>();
            for (int i = 0; i < paient.size(); i++) {
                if (paient.get(i).UserName.contains(s)){
                    patientlist.add(paient.get(i));
                }
            }
            messageSearchAdapter.addrest(patientlist);
        }

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key finishes the screen through main(), then the event still goes on to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            main();
        }
        return super.onKeyDown(keyCode, event);
    }
    private void main() {

        finish();
    }

}
