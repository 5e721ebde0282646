/*
 * Lets the user pick phone contacts and send them to the server as new patients. onCreate reads
 * the device's phone rows and keeps those with a mobile-looking number and a name for which
 * PhoneNumber.contectAll returns false. It builds pinyin-sorted SortModel rows, shown by
 * SortAdapter with a letter sidebar, and each tap on a row flips its selection state. The "导入"
 * header button gathers the ticked rows into caontacts. postSaveData then turns them into a signed
 * JSON request, and the returned ErrorCode decides whether to open MainActivity, show a message or
 * return to login. contactmap links each name to its number and is where the number is read back
 * from at import.
 */
package com.quasaria.eggplant.patient.contact;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.login.activity.LoginActivity;
import com.quasaria.eggplant.main.activity.MainActivity;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PhoneNumber;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class ContactActivity extends BaseActivity {

    /**
     * Replaced in initViews by the result of filledData; the unselect value on each item is the
     * selection state that the import button reads.
     */
    private List<SortModel> SourceDateList = new ArrayList<SortModel>();
    private TextView dialog,tv_contact_title_remind;
    private SortAdapter adapter;
    private ClearEditText mClearEditText;
    /**
     * Contacts chosen for one import; cleared at the start of each press of the import button.
     */
    private List<PatientList> caontacts = new ArrayList<PatientList>();
    private ImageView iv_contact_false,iv_phone_false;
    private FrameLayout fl_contact_name;
    private SideBar sideBar;
    private ListView sortListView;
    /**
     * Name to number. A second phone row with the same name overwrites the number while the key
     * keeps its first place in iteration order, so such a contact imports with the last number
     * read.
     */
    private Map<String, String> contactmap = new LinkedHashMap<>();
    /**
     * Column order here must match the PHONES_*_INDEX constants below, which the cursor reads by
     * position.
     */
    private static final String[] PHONES_PROJECTION = new String[]{
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Photo.PHOTO_ID,
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID};
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    private static final int PHONES_DISPLAY_NAME_INDEX = 0;
    private static final int PHONES_NUMBER_INDEX = 1;
    private static final int PHONES_PHOTO_ID_INDEX = 2;
    private static final int PHONES_CONTACT_ID_INDEX = 3;
    /**
     * Filled alongside contactmap for every kept phone row, so a name with several numbers appears
     * here more than once.
     */
    private ArrayList<String> mContactsName = new ArrayList<>();
    private ArrayList<String> mContactsNumber = new ArrayList<>();




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initWidget must run before getPhoneContacts, which may hide or show those
        // views, and initViews needs the names that getPhoneContacts collects. The listeners set
        // in setWidgetState read adapter only when fired.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        initHeader();
        initWidget();
        setWidgetState();
        try {
            getPhoneContacts();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        initViews();
    }

    @Override
    public void initHeader() {
        inittHeaderWidget();
        setTitle(getString(R.string.patient_contact_title));
        addIMGLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                main();
            }
        });
        addBtnRightTextListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check at the last index runs after every row has been seen, so a press posts
                // once or shows the "choose contacts" toast once; with an empty list neither
                // happens.
                caontacts.clear();
                for (int i = 0; i < SourceDateList.size(); i++) {
                    //判断选中
                    if (SourceDateList.get(i).getUnselect() == 1) {
                        SortModel paient = SourceDateList.get(i);
                        paient.setStaute("1");
                        PatientList pl = new PatientList();
                        pl.setPatientname(paient.getName());
                        // The number comes from contactmap by name, not from the row itself,
                        // through SortAdapter.getValueByKey.
                        pl.setTel(SortAdapter.getValueByKey(contactmap, paient.getName()));
                        // caontacts is cleared before each import, so each press sends the
                        // ticked contacts once.
                        caontacts.add(pl);
                    }
                    if (i == SourceDateList.size() - 1) {
                        if (caontacts.size() > 0) {
                            postSaveData();
                        } else {
                            ToastUtils.show(getApplicationContext(), "请选择联系人");
                        }
                    }
                }
            }
        }, "导入");
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void initWidget() {
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sortListView = (ListView) findViewById(R.id.country_lvcountry);
        iv_phone_false = (ImageView) findViewById(R.id.iv_phone_false);
        iv_contact_false = (ImageView) findViewById(R.id.iv_contact_false);
        fl_contact_name = (FrameLayout) findViewById(R.id.fl_contact_name);
        tv_contact_title_remind = (TextView) findViewById(R.id.tv_contact_title_remind);
        sideBar.setTextView(dialog);
    }

    @Override
    public void setWidgetState() {
//设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position);
                }

            }
        });

        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {


                // A tap swaps unselect between 0 and 1, and the whole list is handed back to the
                // adapter to redraw; 2 marks a rejected name and only shows a toast.
                switch (SourceDateList.get(position).getUnselect()) {
                    case 0:
                        SourceDateList.get(position).setUnselect(1);
                        adapter.updateListView(SourceDateList);
                        break;
                    case 1:
                        SourceDateList.get(position).setUnselect(0);
                        adapter.updateListView(SourceDateList);
                        break;
                    case 2:
                        ToastUtils.show(getApplicationContext(), "姓名不合法");
                        break;
                }
            }
        });
    }

    private void getPhoneContacts() throws UnsupportedEncodingException {
        ContentResolver resolver = getContentResolver();
        // Each result row is one phone number, so a contact with two numbers yields two rows here.
        Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);
        // A null cursor shows the phone-access image and hides the sidebar and list; nothing is
        // added, so initViews then shows the no-contacts state too.
        if (phoneCursor == null) {
            //判断是否为空
            iv_phone_false.setVisibility(View.VISIBLE);
            sideBar.setVisibility(View.GONE);
            sortListView.setVisibility(View.GONE);
        } else if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                //得到手机号码
                String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                // Empty numbers and numbers failing isMobileNO are dropped before the name is
                // read.
                if (TextUtils.isEmpty(phoneNumber) || !isMobileNO(phoneNumber)) {
                    continue;
                }
                String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX).toString().trim();
                Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);
                // Only names for which PhoneNumber.contectAll returns false go into the map and
                // both lists.
                boolean is = PhoneNumber.contectAll(contactName);
                if (is == false) {
                    contactmap.put(contactName, phoneNumber);
                    mContactsName.add(contactName);
                    mContactsNumber.add(phoneNumber);
                }
            }
            phoneCursor.close();
        }
    }

    public boolean isMobileNO(String mobiles) {
        // Accepts 11 digits starting 13x, 14x, 15x (other than 154) or 16x to 19x. A "+86"
        // prefix, spaces or dashes fail the match.
        Pattern p = java.util.regex.Pattern.compile("^((13[0-9])|(15[^4,\\D])|(1[46-9][0-9]))\\d{8}$");
        // matches() needs the whole string to fit, so an 11-digit number can pass while the same
        // digits with a twelfth appended fail.
        java.util.regex.Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    private void initViews() {
        int size = mContactsName.size();
        // The names go through filledData next, which also creates characterParser and
        // pinyinComparator; the sort below and filterData rely on both being set.
        String[] arr = mContactsName.toArray(new String[size]);
        //汉字转换成拼音
        SourceDateList = filledData(arr);

        // 根据a-z进行排序源数据
        Collections.sort(SourceDateList, pinyinComparator);
        for (int i = 0; i < SourceDateList.size(); i++) {
            if (SourceDateList.get(i).getName().length() >= 21 && SourceDateList.get(i).getName().length() <= 3) {
                SourceDateList.get(i).setUnselect(2);
                Log.d("SourceDateList", SourceDateList.get(i).getName());
            }
        }
        // The adapter exists only when there is at least one contact; otherwise the empty-state
        // image replaces the name list and the title hint.
        if (SourceDateList.size() > 0) {
            adapter = new SortAdapter(this, SourceDateList, contactmap);
            sortListView.setAdapter(adapter);
        } else {
            iv_contact_false.setVisibility(View.VISIBLE);//无联系人
            fl_contact_name.setVisibility(View.GONE);
            tv_contact_title_remind.setVisibility(View.GONE);
        }

        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);

        mClearEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so each keystroke rescans SourceDateList.
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    private List<SortModel> filledData(String[] date) {
        List<SortModel> mSortList = new ArrayList<SortModel>();
        //实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();

        for (int i = 0; i < date.length; i++) {
            SortModel sortModel = new SortModel();
            sortModel.setName(date[i]);
            //汉字转换成拼音
            String pinyin = characterParser.getSelling(date[i]);
            // The group letter is the upper-cased first char of the pinyin; if it is A to Z that
            // letter is used, otherwise the row groups under "#".
            String sortString = pinyin.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }

            mSortList.add(sortModel);
        }
        return mSortList;

    }

    /**
     * 根据输入框中的值来过滤数据并排序
     */
    private void filterData(String filterStr) {
        List<SortModel> filterDateList = new ArrayList<SortModel>();

        // An empty filter uses SourceDateList itself; otherwise a row is kept if its name contains
        // the text or its pinyin starts with it.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = SourceDateList;
        } else {
            filterDateList.clear();
            for (SortModel sortModel : SourceDateList) {
                String name = sortModel.getName();
                if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
    }

    private void main() {
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity here, and the event still goes on to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                main();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Copies each selected contact into a ContactPatient, puts that list into json as a JSON array
     * under "PatientList", and signs the request with a flat string built from the same names and
     * numbers.
     */
    private void postSaveData() {
        showProgressDialog(this);
        final List<ContactPatient> cp = new ArrayList<>();
        ContactPatient Con;
        for (int j = 0; j < caontacts.size(); j++) {
            Con = new ContactPatient();
            Con.setPatientName(caontacts.get(j).getPatientName());
            Con.setTel(caontacts.get(j).getTel());
            cp.add(Con);
        }
        Gson gs = new Gson();
        // Gson writes the list to a string and JsonParser reads it back as a tree, so it can be
        // added to json as an array.
        String PatientList1 = gs.toJson(cp);
        JsonParser jsonParser = new JsonParser();
        JsonElement jsonElement = jsonParser.parse(PatientList1);

        // initjson runs before map and json are written below.
        initjson();
        String contactlist = "";
        for (int i = 0;i < cp.size();i ++){
            // Example: contacts A with tel 1 and B with tel 2 give
            // "PatientNameATel1PatientNameBTel2", with no separator between entries.
            contactlist += "PatientName"+ cp.get(i).getPatientName() + "Tel" +cp.get(i).getTel();
        }
        map.put("PatientList",contactlist);
        json.add("PatientList", jsonElement);
        // The signature is taken after PatientList is put into map, so it covers the contact
        // string.
        json.addProperty("Signature", EncryptUtil.getSign1(map));
        Ion.with(this)
                .load("https://openapi.example/1.4.2/api/Patient/CreatePatientList")
                .setJsonObjectBody(json)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // A failed request only closes the dialog; no message is shown.
                        if (e != null) {
                            closeProgressDialog();
                        } else {
                            // ErrorCode must be present; codes outside 0 to 4 only close the
                            // progress dialog.
                            int code = result.get("ErrorCode").getAsInt();
                            switch (code) {
                                case 0:
                                    closeProgressDialog();
                                    ToastUtils.show(ContactActivity.this, "成功导入 " + cp.size() + " 个联系人");
                                    Intent intent = new Intent(ContactActivity.this, MainActivity.class);
                                    // The extra is passed as the string "2", not an int.
                                    intent.putExtra("main_current", 2 + "");
                                    startActivity(intent);
                                    finish();
                                    break;
                                case -1:
                                    closeProgressDialog();
                                    ToastUtils.show(ContactActivity.this, result.get("ErrorMessage").getAsString());
                                    break;
                                case 1:
                                    closeProgressDialog();
                                    ToastUtils.show(ContactActivity.this, "数据加载失败");
                                    break;
                                case 2:
                                    closeProgressDialog();
                                    ToastUtils.show(ContactActivity.this, "该账号已在别处登录");
                                    Intent loginintent = new Intent(ContactActivity.this, LoginActivity.class);
                                    // An account signed in elsewhere clears the stored session
                                    // values before the login screen opens.
                                    PreferencesUtil.putPreferences("user_uid", "",ContactActivity.this);
                                    PreferencesUtil.putPreferences("user_token", "",ContactActivity.this);
                                    PreferencesUtil.putPreferences("user_hoscode", "",ContactActivity.this);
                                    PreferencesUtil.putPreferences("DoctorCode", "",ContactActivity.this);
                                    PreferencesUtil.putPreferences("DoctorName", "",ContactActivity.this);
                                    startActivity(loginintent);
                                    finish();
                                    break;
                                case 3:
                                    closeProgressDialog();
                                    ToastUtils.show(ContactActivity.this, result.get("ErrorMessage").getAsString());
                                    break;
                                case 4:
                                    closeProgressDialog();
                                    ToastUtils.show(ContactActivity.this, result.get("ErrorMessage").getAsString());
                                    break;
                                default:
                                    closeProgressDialog();
                                    break;
                            }
                        }
                    }
                });
    }
}
