/*
 * Shows another doctor's profile and lets the signed-in doctor message, add, delete, accept or
 * refuse that doctor as a friend. onCreate reads the friend's work code and a friend-state flag
 * from the Intent, then initWidget starts a token check whose callback runs getData. The profile
 * response fills the header and chooses which action buttons show; only after that is a two-page
 * ViewPager attached. Tab taps, page swipes and onResume all go through setTextBackground, so the
 * tab colors follow selece_current. The add, delete, accept and refuse buttons each pass the same
 * token check before posting a signed JSON request, and each of the three API responses is
 * switched on ErrorCode, with code 2 clearing the stored login and returning to LoginActivity.
 */
package com.quasaria.eggplant.messageinfo.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.Eggplant;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.login.activity.LoginActivity;
import com.quasaria.eggplant.login.activity.entity.Register;
import com.quasaria.eggplant.message.activity.ChatActivity;
import com.quasaria.eggplant.message.entity.Chater;
import com.quasaria.eggplant.messageinfo.fragment.MessageDoctorBasicFragment;
import com.quasaria.eggplant.messageinfo.fragment.MessageDoctorCaseFragment;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.UpdataTokenUtil;
import com.quasaria.eggplant.view.RoundedImageView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 医生个人信息
 *
 */
public class MessageDoctorActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private ImageView iv_back_left;
    private RoundedImageView riv_message_doctor_photo;
    private ImageView iv_message_doctor_v;
    private TextView tv_message_doctor_name;
    private ImageView iv_message_doctor_sex;
    private TextView tv_message_doctor_info;
    private TextView tv_meassage_doctor_title;
    private LinearLayout ll_message_doctor_send_delete;
    private TextView tv_message_doctor_send_message;
    private TextView tv_message_doctor_background;
    private TextView tv_meassage_case_Background;
    private ImageView iv_doctor_background;
    private ViewPager vp_message_doctor;
    private MessageDoctorBasicFragment messageDoctorBasicFragment;
    private MessageDoctorCaseFragment messageDoctorCaseFragment;
    private String doctor_details_info;
    /**
     * Tab titles; only its size is read here, so the two entries added in initWidget give the
     * adapter its two pages.
     */
    private List<String> list = new ArrayList<>();
    private TabPageIndicatorAdapter adapter;
    /**
     * Intent extra key for the friend's work code; the value lands in workcode and is sent in each
     * request and used to build the chat id.
     */
    public static final String WORKCODE = "workcode";
    private String workcode;
    /**
     * 头部更多 删除好友
     */
    private TextView tv_message_doctor_delete;
    /**
     * 扫描结果key
     */
    public static final String SCANER_RESULT = "result";

    //选中颜色
    public static final int NEW_SELETOR_BACKGROUND = Color.parseColor("#58207d");
    //未选中颜色
    public static final int NEW_NOT_SELECTOR_BACKGROUND = Color.parseColor("#FFFFFF");
    /**
     * Grey text color for the unselected tab, while NEW_NOT_SELECTOR_BACKGROUND colors that tab's
     * underline.
     */
    public static final int NEW_NOT_SGREY_BACKGROUND = Color.parseColor("#929292");
    /**
     * 加好友
     */
    private TextView tv_message_doctor_addfriends;
    private LinearLayout ll_message_doctor_through_resufe;
    private TextView tv_message_doctor_through;
    private TextView tv_message_doctor_send_resufe;
    /**
     * Index of the highlighted tab, 0 for the profile and 1 for the records, kept so onResume can
     * repaint the same tab.
     */
    private int selece_current = 0;
    /**
     * Starts as an empty Register and is replaced by the parsed profile in getData; send_message
     * and the profile fragment read whatever instance is here at the time they run.
     */
    private Register register = new Register();
    /**
     * Intent extra key for the friend state; getData handles "1", "2" and "0" and treats any other
     * value, null included, by the server's IsFriend field.
     */
    public static final String FRIENDS_STATE = "state";
    private String state = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_doctor);
        MobclickAgent.updateOnlineConfig(getApplicationContext());
        PushAgent mPushAgent = PushAgent.getInstance(getApplicationContext());
        mPushAgent.onAppStart();
        // Both extras are read before initWidget, because initWidget starts the token check whose
        // callback reads workcode and state.
        workcode = getIntent().getStringExtra(WORKCODE);
        state = getIntent().getStringExtra(FRIENDS_STATE);
        initHeader();
        initWidget();
        setWidgetState();

    }

    @Override
    public void initHeader() {

    }

    @Override
    public void initWidget() {
        //返回
        iv_back_left = (ImageView) findViewById(R.id.iv_back_left);
        //医生头像
        riv_message_doctor_photo = (RoundedImageView) findViewById(R.id.riv_message_doctor_photo);
        iv_message_doctor_v = (ImageView) findViewById(R.id.iv_message_doctor_v);
        tv_message_doctor_name = (TextView) findViewById(R.id.tv_message_doctor_name);
        iv_message_doctor_sex = (ImageView) findViewById(R.id.iv_message_doctor_sex);
        tv_message_doctor_info = (TextView) findViewById(R.id.tv_message_doctor_info);
        tv_meassage_doctor_title = (TextView) findViewById(R.id.tv_meassage_doctor_title);

        ll_message_doctor_send_delete = (LinearLayout) findViewById(R.id.ll_message_doctor_send_delete);
        //发送消息
        tv_message_doctor_send_message = (TextView) findViewById(R.id.tv_message_doctor_send_message);


        tv_message_doctor_background = (TextView) findViewById(R.id.tv_message_doctor_background);
        tv_meassage_case_Background = (TextView) findViewById(R.id.tv_meassage_case_Background);
        iv_doctor_background = (ImageView) findViewById(R.id.iv_doctor_background);


        vp_message_doctor = (ViewPager) findViewById(R.id.vp_message_doctor);
        tv_message_doctor_addfriends = (TextView) findViewById(R.id.tv_message_doctor_addfriends);
        tv_message_doctor_delete = (TextView) findViewById(R.id.tv_message_doctor_delete);
        ll_message_doctor_through_resufe = (LinearLayout) findViewById(R.id.ll_message_doctor_through_resufe);
        tv_message_doctor_through = (TextView) findViewById(R.id.tv_message_doctor_through);
        tv_message_doctor_send_resufe = (TextView) findViewById(R.id.tv_message_doctor_send_resufe);
        // Two titles give two pages; getItem returns the case fragment for any position other than
        // 0, so another title would add another case page.
        list.add("医生资料");
        list.add("我的病历");


        // getData is not called directly: it runs from the UpdataToken callback handed to
        // IsTokenEfficacy, so the profile request waits on the token check; the callback returns
        // the token it was given unchanged.
        UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
        updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {

            @Override
            public String UpdataToken(String accesstoken) {
                getData();
                return accesstoken;
            }
        });
        updataTokenUtil.IsTokenEfficacy(MessageDoctorActivity.this);
    }

    @Override
    public void setWidgetState() {
        // Each view is registered with this activity as its listener, and each id must also have a
        // case in onClick below to do anything.
        vp_message_doctor.setOnPageChangeListener(this);
        tv_message_doctor_info.setOnClickListener(this);
        tv_meassage_doctor_title.setOnClickListener(this);
        tv_message_doctor_addfriends.setOnClickListener(this);
        tv_message_doctor_send_message.setOnClickListener(this);

        tv_message_doctor_delete.setOnClickListener(this);
        iv_back_left.setOnClickListener(this);
        tv_message_doctor_through.setOnClickListener(this);
        tv_message_doctor_send_resufe.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Tab taps set selece_current, repaint and move the pager; onPageSelected repeats the same
        // work when the page actually changes.
        switch (v.getId()) {
            case R.id.iv_back_left:
                main();
                break;
            case R.id.tv_message_doctor_info:
                selece_current = 0;
                setTextBackground(0);
                vp_message_doctor.setCurrentItem(0);
                break;
            case R.id.tv_meassage_doctor_title:
                selece_current = 1;
                setTextBackground(1);
                vp_message_doctor.setCurrentItem(1);
                break;
            case R.id.tv_message_doctor_delete:
                // Each server action builds a fresh UpdataTokenUtil and sends its request from
                // that callback, as initWidget does for the profile; delete passes type 1 to
                // addOrDelFriends.
                UpdataTokenUtil deleteTokenUtil = new UpdataTokenUtil();
                deleteTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {

                    @Override
                    public String UpdataToken(String accesstoken) {
                        addOrDelFriends("/DoctorFriends/DelDoctorFriend", 1);
                        return accesstoken;
                    }
                });
                deleteTokenUtil.IsTokenEfficacy(MessageDoctorActivity.this);
                break;
            case R.id.tv_message_doctor_send_message:
                send_message();
                break;
            // Adding a friend passes type 0, which makes addOrDelFriends send the work code under
            // FriendWorkerCode instead of FriendCode.
            case R.id.tv_message_doctor_addfriends:
                UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
                updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {

                    @Override
                    public String UpdataToken(String accesstoken) {
                        addOrDelFriends("/DoctorFriends/AddValidation", 0);
                        return accesstoken;
                    }
                });
                updataTokenUtil.IsTokenEfficacy(MessageDoctorActivity.this);
                break;
            // Accept and refuse share the ValidateFriend endpoint and differ only in the Validate
            // value, 1 to accept and 0 to refuse.
            case R.id.tv_message_doctor_through:
                UpdataTokenUtil dTokenUtil = new UpdataTokenUtil();
                dTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
                    @Override
                    public String UpdataToken(String accesstoken) {
                        Isthrough("/DoctorFriends/ValidateFriend", 1);
                        return accesstoken;
                    }
                });
                dTokenUtil.IsTokenEfficacy(MessageDoctorActivity.this);
                break;
            case R.id.tv_message_doctor_send_resufe:
                UpdataTokenUtil TokenUtil = new UpdataTokenUtil();
                TokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
                    @Override
                    public String UpdataToken(String accesstoken) {
                        Isthrough("/DoctorFriends/ValidateFriend", 0);
                        return accesstoken;
                    }
                });
                TokenUtil.IsTokenEfficacy(MessageDoctorActivity.this);
                break;

        }
    }

    /**
     * Loads the friend's profile. The signature is computed over map, so each field added to json
     * here, other than Signature, is put in map under the same name and value.
     */
    private void getData() {
        initjson();
        map.put("FriendCode", workcode);
        json.addProperty("FriendCode", workcode);
        json.addProperty("Signature", EncryptUtil.getSign1(map));
        Ion.with(this).load("https://api.clinic-doctor.example/1.4.2/api/DoctorFriends/GetDoctorFriend").setJsonObjectBody(json).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // A network or parse failure only closes the dialog; the header keeps its layout
                // defaults and the pager has no pages.
                if (e != null) {
                    DialogUtil.closeProgressDialog();
                    return;
                }
                // Dispatch on the server's ErrorCode: -1 closes this screen, 0 fills it, 1, 3 and
                // 4 toast the server message, and 2 logs out; other codes match no case.
                int code = result.get("ErrorCode").getAsInt();
                switch (code) {
                    case -1://失败
                        DialogUtil.closeProgressDialog();
                        MessageDoctorActivity.this.finish();
                        ToastUtils.show(MessageDoctorActivity.this, result.get("ErrorMessage").getAsString());
                        break;
                    case 0://成功
                        DialogUtil.closeProgressDialog();
                        Gson gson = new Gson();
                        //传入json对象和对象类型,将返回json转换
                        Type type = new TypeToken<Register>() {
                        }.getType();
                        // Gson maps the whole response object onto Register, so the profile fields
                        // are read from the top level next to ErrorCode.
                        register = gson.fromJson(result, type);
                        // Each image load is skipped for a null or empty URL, and a failed
                        // download leaves the current image because only a non-null bitmap is
                        // applied.
                        if (register.BackgroundImage != null && !"".equals(register.BackgroundImage)) {
                            Context context = MessageDoctorActivity.this;
                            if (context != null) {
                                Ion.with(context)
                                        .load(register.BackgroundImage)
                                        .asBitmap()
                                        .setCallback(new FutureCallback<Bitmap>() {
                                            @Override
                                            public void onCompleted(Exception e, Bitmap result) {

                                                if (result != null) {
                                                    iv_doctor_background.setImageBitmap(result);

                                                }

                                            }

                                        });
                            }
                        }
                        if (register.Image != null && !"".equals(register.Image)) {
                            Context context = MessageDoctorActivity.this;
                            if (context != null) {
                                Ion.with(context)
                                        .load(register.Image)
                                        .asBitmap()
                                        .setCallback(new FutureCallback<Bitmap>() {
                                            @Override
                                            public void onCompleted(Exception e, Bitmap result) {

                                                if (result != null) {
                                                    riv_message_doctor_photo.setImageBitmap(result);
                                                    riv_message_doctor_photo.addTile("");
                                                }
                                            }
                                        });
                            }
                        } else {
                            // With no photo URL, the doctor's name and Eggplant.BACK_COLOCK go to
                            // addTile instead of a bitmap.
                            riv_message_doctor_photo.addTile(register.DoctorFriendName, Eggplant.BACK_COLOCK);
                        }
                        // Only the string "1" shows the badge; any other value, null included,
                        // hides it.
                        if ("1".equals(register.AuthenticationState)) {
                            iv_message_doctor_v.setVisibility(View.VISIBLE);
                        } else {
                            iv_message_doctor_v.setVisibility(View.GONE);
                        }
                        tv_message_doctor_name.setText(register.DoctorFriendName);
                        // Sex 0 and 1 each pick an icon; any other value leaves the layout's icon
                        // as it is.
                        if (register.Sex == 0) {
                            iv_message_doctor_sex.setImageResource(R.mipmap.sex_man);
                        } else if (1 == register.Sex) {
                            iv_message_doctor_sex.setImageResource(R.mipmap.sex_woman);
                        }
                        // Button rows by state: "1" shows send/delete, "2" shows accept/refuse,
                        // "0" shows add-friend, and any other state falls back to
                        // register.IsFriend. Example: state null, IsFriend "false", workcode "A"
                        // and stored DoctorCode "B" leave only the add-friend button visible.
                        if ("1".equals(state)) {
                            ll_message_doctor_send_delete.setVisibility(View.VISIBLE);
                            tv_message_doctor_addfriends.setVisibility(View.GONE);
                            ll_message_doctor_through_resufe.setVisibility(View.GONE);
                        } else if ("2".equals(state)) {
                            ll_message_doctor_through_resufe.setVisibility(View.VISIBLE);
                            ll_message_doctor_send_delete.setVisibility(View.GONE);
                            tv_message_doctor_addfriends.setVisibility(View.GONE);
                        } else if ("0".equals(state)) {
                            // When workcode equals the signed-in doctor's stored DoctorCode the
                            // profile is the user's own, so no row is switched and the layout's
                            // default visibility stands.
                            if (!workcode.equals(PreferencesUtil.getPreferences("DoctorCode", "", getApplicationContext()))) {
                                ll_message_doctor_send_delete.setVisibility(View.GONE);
                                tv_message_doctor_addfriends.setVisibility(View.VISIBLE);
                                ll_message_doctor_through_resufe.setVisibility(View.GONE);
                            }
                        } else {
                            if ("true".equals(register.IsFriend)) {
                                ll_message_doctor_send_delete.setVisibility(View.VISIBLE);
                                tv_message_doctor_addfriends.setVisibility(View.GONE);
                                ll_message_doctor_through_resufe.setVisibility(View.GONE);
                            } else {
                                if (!workcode.equals(PreferencesUtil.getPreferences("DoctorCode", "", getApplicationContext()))) {
                                    ll_message_doctor_send_delete.setVisibility(View.GONE);
                                    tv_message_doctor_addfriends.setVisibility(View.VISIBLE);
                                    ll_message_doctor_through_resufe.setVisibility(View.GONE);
                                }
                            }
                        }
                        // The adapter is attached only after a successful load, so the profile
                        // page is built from the parsed register; until then the pager shows
                        // nothing.
                        adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
                        vp_message_doctor.setAdapter(adapter);
                        break;
                    case 1:
                        DialogUtil.closeProgressDialog();
                        ToastUtils.show(MessageDoctorActivity.this, result.get("ErrorMessage").getAsString());
                        break;
                    // Code 2 means the account is signed in elsewhere: the five stored login
                    // values are blanked, LoginActivity starts and this screen finishes.
                    case 2:
                        DialogUtil.closeProgressDialog();
                        ToastUtils.show(MessageDoctorActivity.this, "该账号已在别处登录");
                        Intent intent = new Intent(MessageDoctorActivity.this, LoginActivity.class);
                        PreferencesUtil.putPreferences("user_uid", "", MessageDoctorActivity.this);
                        PreferencesUtil.putPreferences("user_token", "", MessageDoctorActivity.this);
                        PreferencesUtil.putPreferences("user_hoscode", "", MessageDoctorActivity.this);
                        PreferencesUtil.putPreferences("DoctorCode", "", MessageDoctorActivity.this);
                        PreferencesUtil.putPreferences("DoctorName", "", MessageDoctorActivity.this);
                        startActivity(intent);
                        finish();
                        break;
                    case 3:
                        DialogUtil.closeProgressDialog();
                        ToastUtils.show(MessageDoctorActivity.this, result.get("ErrorMessage").getAsString());
                        break;
                    case 4:
                        DialogUtil.closeProgressDialog();
                        ToastUtils.show(MessageDoctorActivity.this, result.get("ErrorMessage").getAsString());
                        break;
                }
            }
        });
    }

    /**
     * Builds both pages from activity state: position 0 gets register as a Serializable under
     * "doctor_info", and every other position gets workcode under "friends_code".
     */
    class TabPageIndicatorAdapter extends FragmentPagerAdapter {

        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Two pages, from the two titles added in initWidget.
            return list.size();
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                messageDoctorBasicFragment = new MessageDoctorBasicFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("doctor_info", register);
                messageDoctorBasicFragment.setArguments(bundle);
                return messageDoctorBasicFragment;
            } else {
                messageDoctorCaseFragment = new MessageDoctorCaseFragment();
                Bundle bundle = new Bundle();
                bundle.putString("friends_code", workcode);
                messageDoctorCaseFragment.setArguments(bundle);
                return messageDoctorCaseFragment;
            }

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // getItem runs before the superclass call, so the fragment fields are rebuilt each
            // time a page is instantiated; the superclass still returns the fragment already
            // attached for that position when there is one.
            getItem(position);
            return super.instantiateItem(container, position);
        }
    }

    /**
     * Formats the current local time with the pattern yyyy-MM-dd HH:mm:ss; the SimpleDateFormat is
     * created per call, so no instance is shared between calls.
     */
    public String setTime() {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String dateString = formatter.format(currentTime);
        return dateString;
    }

    /**
     * Answers a pending friend request. type is sent as Validate, as a number in json and as its
     * decimal string in map for the signature, and it also picks the toast.
     */
    private void Isthrough(String url, final int type) {
        showProgressDialog(this);
        initjson();
        map.put("Validate", type + "");
        map.put("FriendWorkerCode", workcode);
        json.addProperty("Validate", type);
        json.addProperty("FriendWorkerCode", workcode);
        json.addProperty("Signature", EncryptUtil.getSign1(map));
        // Same signed-request pattern as getData, but a progress dialog is shown first and each
        // branch below closes it.
        Ion.with(this).load("https://api.clinic-doctor.example/1.4.2/api" + url).setJsonObjectBody(json).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (e != null) {
                    closeProgressDialog();
                    return;
                }
                int code = result.get("ErrorCode").getAsInt();
                switch (code) {
                    case -1://失败
                        closeProgressDialog();
                        MessageDoctorActivity.this.finish();
                        ToastUtils.show(MessageDoctorActivity.this, result.get("ErrorMessage").getAsString());
                        break;
                    case 0://成功
                        closeProgressDialog();
                        // Accepting also broadcasts action course_receiver_action with
                        // message_statue 222 so registered receivers can react; both answers then
                        // finish via main().
                        if (type == 1)//确定  1
                        {
                            ToastUtils.show(MessageDoctorActivity.this, "对方已同意加为好友");
                            Intent intent1 = new Intent();
                            intent1.putExtra("message_statue", 222);
                            intent1.setAction("course_receiver_action");
                            sendBroadcast(intent1);

                        } else//拒绝   0
                            ToastUtils.show(MessageDoctorActivity.this, "对方拒绝加为好友");
                        main();
                        break;
                    case 1:
                        closeProgressDialog();
                        ToastUtils.show(MessageDoctorActivity.this, result.get("ErrorMessage").getAsString());
                        break;
                    case 2:
                        DialogUtil.closeProgressDialog();
                        ToastUtils.show(MessageDoctorActivity.this, "该账号已在别处登录");
                        Intent intent = new Intent(MessageDoctorActivity.this, LoginActivity.class);
                        PreferencesUtil.putPreferences("user_uid", "", MessageDoctorActivity.this);
                        PreferencesUtil.putPreferences("user_token", "", MessageDoctorActivity.this);
                        PreferencesUtil.putPreferences("user_hoscode", "", MessageDoctorActivity.this);
                        PreferencesUtil.putPreferences("DoctorCode", "", MessageDoctorActivity.this);
                        PreferencesUtil.putPreferences("DoctorName", "", MessageDoctorActivity.this);
                        startActivity(intent);
                        finish();
                        break;
                    case 3:
                        closeProgressDialog();
                        ToastUtils.show(MessageDoctorActivity.this, result.get("ErrorMessage").getAsString());
                        break;
                    case 4:
                        closeProgressDialog();
                        ToastUtils.show(MessageDoctorActivity.this, result.get("ErrorMessage").getAsString());
                        break;
                    // Codes with no case of their own only close the dialog.
                    default:
                        closeProgressDialog();
                        break;
                }
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(MessageDoctorActivity.this);
        // Repaints the tab colors for the remembered index on each resume.
        setTextBackground(selece_current);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(MessageDoctorActivity.this);
    }

    /**
     * Colors the selected tab's text and underline with NEW_SELETOR_BACKGROUND, and gives the
     * other tab grey text and a NEW_NOT_SELECTOR_BACKGROUND underline; positions other than 0 and
     * 1 change nothing.
     */
    public void setTextBackground(int position) {
        switch (position) {
            case 0:
                tv_message_doctor_info.setTextColor(NEW_SELETOR_BACKGROUND);
                tv_message_doctor_background.setBackgroundColor(NEW_SELETOR_BACKGROUND);
                tv_meassage_doctor_title.setTextColor(NEW_NOT_SGREY_BACKGROUND);
                tv_meassage_case_Background.setBackgroundColor(NEW_NOT_SELECTOR_BACKGROUND);
                break;
            case 1:
                tv_message_doctor_info.setTextColor(NEW_NOT_SGREY_BACKGROUND);
                tv_message_doctor_background.setBackgroundColor(NEW_NOT_SELECTOR_BACKGROUND);
                tv_meassage_doctor_title.setTextColor(NEW_SELETOR_BACKGROUND);
                tv_meassage_case_Background.setBackgroundColor(NEW_SELETOR_BACKGROUND);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps selece_current in step with swipes, so onResume restores the right highlight.
        selece_current = position;
        setTextBackground(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * type 1 deletes the friend and type 0 sends a friend request. The key for workcode depends on
     * type, FriendCode for delete and FriendWorkerCode for add, and map must use the same key as
     * json so the signature matches.
     */
    private void addOrDelFriends(String url, final int type) {
        showProgressDialog(this);
        initjson();
        if (type == 1)
            map.put("FriendCode", workcode);
        else
            map.put("FriendWorkerCode", workcode);
        if (type == 1)
            json.addProperty("FriendCode", workcode);
        else
            json.addProperty("FriendWorkerCode", workcode);
        json.addProperty("Signature", EncryptUtil.getSign1(map));
        Ion.with(this).load("https://api.clinic-doctor.example/1.4.2/api" + url).setJsonObjectBody(json).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (e != null) {
                    closeProgressDialog();
                    return;
                }
                int code = result.get("ErrorCode").getAsInt();
                switch (code) {
                    case -1://失败
                        closeProgressDialog();
                        ToastUtils.show(MessageDoctorActivity.this, result.get("ErrorMessage").getAsString());
                        break;
                    case 0://成功
                        closeProgressDialog();
                        // On delete, local chat rows for this friend are removed, each row's
                        // PatientCode first saved in preferences under the friend's user name;
                        // then the "d_" chat id is blacklisted in the background.
                        if (type == 1) {
                            ToastUtils.show(MessageDoctorActivity.this, "删除好友中，请稍后...");
                            List<Chater> chaterall = Eggplant.db.findAll(Chater.class);
                            for (int i = 0; i < chaterall.size(); i++) {
                                // Rows match when getUserName() equals the bare workcode, while
                                // the chat and blacklist ids carry the "d_" prefix.
                                if (chaterall.get(i).getUserName().equals(workcode)) {
                                    PreferencesUtil.putPreferences(chaterall.get(i).getUserName(), chaterall.get(i).PatientCode, getApplicationContext());
                                    Eggplant.db.delete(chaterall.get(i));
                                }
                            }
                            addUserToBlacklist("d_" + workcode);
                        } else {
                            ToastUtils.show(MessageDoctorActivity.this, "好友验证中，请稍后...");
                        }
                        // A successful add or delete both finish this screen.
                        main();
                        break;
                    case 1:
                        closeProgressDialog();
                        ToastUtils.show(MessageDoctorActivity.this, result.get("ErrorMessage").getAsString());
                        break;
                    case 2:
                        DialogUtil.closeProgressDialog();
                        ToastUtils.show(MessageDoctorActivity.this, "该账号已在别处登录");
                        Intent intent = new Intent(MessageDoctorActivity.this, LoginActivity.class);
                        PreferencesUtil.putPreferences("user_uid", "", MessageDoctorActivity.this);
                        PreferencesUtil.putPreferences("user_token", "", MessageDoctorActivity.this);
                        PreferencesUtil.putPreferences("user_hoscode", "", MessageDoctorActivity.this);
                        PreferencesUtil.putPreferences("DoctorCode", "", MessageDoctorActivity.this);
                        PreferencesUtil.putPreferences("DoctorName", "", MessageDoctorActivity.this);
                        startActivity(intent);
                        finish();
                        break;
                    case 3:
                        closeProgressDialog();
                        ToastUtils.show(MessageDoctorActivity.this, result.get("ErrorMessage").getAsString());
                        break;
                    case 4:
                        closeProgressDialog();
                        ToastUtils.show(MessageDoctorActivity.this, result.get("ErrorMessage").getAsString());
                        break;
                    default:
                        closeProgressDialog();
                        break;
                }
            }
        });
    }

    /**
     * 直接发送消息
     */
    private void send_message() {
        Log.d("workcode", workcode);
        Intent intent = new Intent(MessageDoctorActivity.this, ChatActivity.class);
        // Chat ids for doctors are the work code with a "d_" prefix, the same id that a delete
        // blacklists.
        intent.putExtra("userId", "d_" + workcode);
        intent.putExtra("chat_talk_head_image", 1);
        // The name comes from whatever register holds, so before a successful load it is the empty
        // Register's value; this screen finishes after the chat starts.
        intent.putExtra("chat_true_name", register.DoctorFriendName);
        startActivity(intent);
        finish();
    }

    /**
     * 添加好友到黑名单
     */
    private void addUserToBlacklist(final String username) {
        final ProgressDialog pd = new ProgressDialog(this);
        // The blacklist call runs on a new thread, and a failure is only printed, so the delete
        // flow neither waits for it nor reports it.
        new Thread(new Runnable() {
            public void run() {
                try {
                    EMContactManager.getInstance().addUserToBlackList(username, false);
                } catch (EaseMobException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity here and still passes the event to super, which
        // handles back as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            main();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Single exit used by the back arrow, the back key and successful actions; it only finishes
     * the activity.
     */
    private void main() {
        this.finish();
    }
}
