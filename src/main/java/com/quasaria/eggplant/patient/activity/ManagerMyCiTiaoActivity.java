/*
 * Lets the user browse, add, edit and delete lemma entries chosen by three levels: a main type,
 * one of its sub types and a group type, whose ids are kept in that order in httpParams. On create
 * it loads the types and group types from the server, picks the first of each and requests the
 * entry groups, which become tabs in a ViewPager fed by TabPageIndicatorAdapter, one
 * DialogAddCitiaoFragment per group. A sliding drop-down list backed by MySelectClassAdapter
 * changes the selection and reloads the groups. Adding and editing open AddLemmaActivity, deleting
 * goes straight to the server, and every server call here signs its parameters and handles the
 * same set of error codes.
 */
package com.quasaria.eggplant.patient.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.cottoms.fragment.Cottoms_Fragment;
import com.quasaria.eggplant.login.activity.LoginActivity;
import com.quasaria.eggplant.patient.entity.CiTiaoClass;
import com.quasaria.eggplant.patient.entity.CiTiaoClass2;
import com.quasaria.eggplant.patient.entity.CiTiaoDetailTitle;
import com.quasaria.eggplant.patient.entity.CiTiaoGroupType;
import com.quasaria.eggplant.patient.fragment.DialogAddCitiaoFragment;
import com.quasaria.eggplant.patient.model.activity.activity.AddLemmaActivity;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.SimpleDataExample;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.XListView;
import com.viewpagerindicator.TabPageIndicator;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ManagerMyCiTiaoActivity extends BaseActivity {
    private LinearLayout citiao_layout;
    private RelativeLayout add_citiao_selected_categray;
    private TextView main_class_title,second_like_Name;
    private LinearLayout detail_citiao,main_class_layout;
    private TabPageIndicator add_citiao_indicator;
    private ViewPager add_citiao_detail;
    private TabPageIndicatorAdapter adapter;
    /**
     * Groups from the latest list response; each becomes one tab. A response without groups still
     * replaces this field with that empty or null list, while the adapter keeps the previous tabs.
     */
    private List<CiTiaoDetailTitle>citiaoTitleList=new ArrayList<>();
    private AlertDialog dialog=null;
    private View view=null;
    private String GroupType="";
    /**
     * Id and name of the group whose tab is shown. They are set from each successful list response
     * (clamped to the current page) and on every page change, then sent to AddLemmaActivity when
     * adding or editing.
     */
    private String GroupId="";
    private String GroupName;

    /**
     * Main and sub type ids given through setDetailLayouData; together with GroupType and GroupId
     * they form the body of an entry added in onActivityResult.
     */
    private String MainTypeId ="";
    private String SubTypeId ="";
    public static final String LEMMA = "lemmaContent";
    private String Lemma="";
    public static final String GROUPTYPE = "group_type";
    public static final String GROUPID = "group_id";
    public static final String MAINTYPEID = "main_type_id";
    public static final String SUBTYPEID = "sub_type_id";

    private String LemmaId="";
    private LinearLayout class_select_list_layout;
    private ListView class_select_list_listview;
    private RelativeLayout parent_class_text_layout,child_class_text_layout,case_class_text_layout;
    private TextView parent_class_text, child_class_text,case_class_text;

    /*获取父亲类别和子类别的集合*/
    private List<CiTiaoClass> parentListOut=new ArrayList<>();
    /**
     * Holds only the sub type list of the parent last walked in getClassAndGroup; the per-parent
     * lists themselves are kept in childListOutList.
     */
    private List<CiTiaoClass2> childListOut=new ArrayList<>();

    /*每个父类别对应的子类别集合*/
    private List<List<CiTiaoClass2>> childListOutList=new ArrayList<>();
    /**
     * Group types from the server. Index 0 gives the default group type on first load and after a
     * main or sub type choice, and a group title at position i above 2 reads index i-2.
     */
    private List<CiTiaoGroupType> caseListOut=new ArrayList<>();
    /**
     * Current selection as request parameters: index 0 main type id, 1 sub type id, 2 group type.
     * It is only ever filled with all three at once (on first load or on a main type choice), so
     * outside those steps its size is 0 or 3, and the size checks elsewhere test whether a
     * selection exists yet.
     */
    private List<String> httpParams=new ArrayList<>();

    private String[] caseStr=null;
    /**
     * Group type titles from the case_title_name string array. Their order must fit the mapping in
     * the group choice, where positions 0 to 2 send group type 1 and later positions read
     * caseListOut.
     */
    private List<String>strList=new ArrayList<>();

    /**
     * Turned false after the first successful class load, so the default selection is made only
     * once.
     */
    private boolean isOpenActivityToOncreate=true;//判断是否是第一次打开Activity创建界面

    /**
     * Index of the chosen main type in childListOutList; it starts at 0, so the sub type row lists
     * the first parent's sub types before any main type is chosen.
     */
    private int positionListId;
    int height,width;
    /**
     * Stored by updateOrDeleteItem so that onActivityResult with request code 20 updates that
     * entry.
     */
    private String citiao_Position;//修改或删除词条的ID

    private MySelectClassAdapter selectAdapter=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_my_citiao_layout);

        // Titles are copied into a List because MySelectClassAdapter.refreshCaseList takes a List,
        // not an array.
        caseStr=getResources().getStringArray(R.array.case_title_name);
        for(int i=0;i<caseStr.length;i++){
            strList.add(caseStr[i]);
        }
        //初始化头部
        initHeader();
        //初始化控件
        initWidget();
        // Asynchronous: the default selection and the first list request are made in its callback,
        // not before setWidgetState runs.
        getClassAndGroup();
        setWidgetState();
        initStartDataShow();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the groups for the saved selection each time the screen comes back, such as
        // after AddLemmaActivity; until a class load has filled httpParams, nothing is requested.
        if(httpParams.size()==3)
            getCiTiaoDetailList(httpParams.get(2),httpParams.get(0),httpParams.get(1));
    }

    private void initStartDataShow() {

    }

    @Override
    public void initHeader() {
        inittHeaderWidget();
        setTitle("管理词条");
        addIMGLeftBitmaplistener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        }, R.mipmap.icon_back_black);
        addIMGRightBitmapListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Adding needs a full selection (three params) and a known group, either GroupId
               // from the shown tab or at least one loaded group to fall back on.
               if(httpParams.size()<3){
                   ToastUtils.show(ManagerMyCiTiaoActivity.this,"请选择添加位置");
               }else if((GroupId==null||GroupId.equals(""))&&(citiaoTitleList==null||citiaoTitleList.isEmpty())){
                   ToastUtils.show(ManagerMyCiTiaoActivity.this,"数据不存在!");
               }else {
                   //跳到添加词条界面
                   Intent intent=new Intent(ManagerMyCiTiaoActivity.this,AddLemmaActivity.class);
                   // The ids and the three labels of the current choice are passed so the add
                   // screen can show and send them; one_id is the main type and two_id the sub
                   // type.
                   intent.putExtra("three_name",case_class_text.getText().toString().trim());
                   intent.putExtra("one_id",httpParams.get(0));
                   intent.putExtra("two_id",httpParams.get(1));
                   // When no group list has been shown yet, GroupId and GroupName are still empty, so
                   // the first tab's group stands in for the current one; this needs
                   // citiaoTitleList to be non-empty.
                   if(GroupId==null||GroupId.equals("")){
                       intent.putExtra("group_id",citiaoTitleList.get(0).getGroupId());
                   }else{
                       intent.putExtra("group_id",GroupId);
                   }
                   if(GroupName==null||GroupName.equals("")){
                       intent.putExtra("four_name",citiaoTitleList.get(0).getGroupName());
                   }else{
                       intent.putExtra("four_name",GroupName);
                   }
                   intent.putExtra("one_name",parent_class_text.getText().toString().trim());
                   intent.putExtra("two_name",child_class_text.getText().toString().trim());
                   startActivity(intent);
               }
            }
        }, R.mipmap.patient_icon_add);
    }

    @Override
    public void initWidget() {
        citiao_layout=(LinearLayout)findViewById(R.id.citiao_layout);
        add_citiao_selected_categray=(RelativeLayout) findViewById(R.id.add_citiao_selected_categray);
        main_class_title=(TextView)findViewById(R.id.first_categray);
        second_like_Name =(TextView)findViewById(R.id.second_categray_name);
        detail_citiao=(LinearLayout)findViewById(R.id.detail_citiao);
        main_class_layout=(LinearLayout)findViewById(R.id.main_class_layout);
        add_citiao_indicator=(TabPageIndicator)findViewById(R.id.add_citiao_indicator);
        add_citiao_detail=(ViewPager)findViewById(R.id.add_citiao_detail);
        // The pager starts with no pages; tabs appear only after addCitiaoData receives a list
        // response.
        adapter=new TabPageIndicatorAdapter(getSupportFragmentManager());
        add_citiao_detail.setAdapter(adapter);
        add_citiao_indicator.setViewPager(add_citiao_detail,0);
        // This activity's onClick has no case for add_citiao_selected_categray, so its click falls
        // to the default branch and does nothing here.
        add_citiao_selected_categray.setOnClickListener(this);

        /*选择类型的布局相关集合*/
        class_select_list_layout=(LinearLayout)findViewById(R.id.class_select_list_layout);
        class_select_list_listview=(ListView)findViewById(R.id.class_select_list_listview);
        parent_class_text_layout=(RelativeLayout)findViewById(R.id.parent_class_text_layout);
        parent_class_text=(TextView)findViewById(R.id.parent_class_text);
        child_class_text_layout=(RelativeLayout)findViewById(R.id.child_class_text_layout);
        child_class_text=(TextView)findViewById(R.id.child_class_text);
        case_class_text_layout=(RelativeLayout)findViewById(R.id.case_class_text_layout);
        case_class_text=(TextView)findViewById(R.id.case_class_text);

        parent_class_text_layout.setOnClickListener(this);
        child_class_text_layout.setOnClickListener(this);
        case_class_text_layout.setOnClickListener(this);

        selectAdapter=new MySelectClassAdapter();
        class_select_list_listview.setAdapter(selectAdapter);


    }

    @Override
    public void setWidgetState() {
        add_citiao_indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps GroupId and GroupName on the shown tab so add and edit use that group.
                // notifyDataSetChanged then rebuilds every page, since getItemPosition returns
                // POSITION_NONE for these fragments.
                GroupId=adapter.citiaoList.get(i).getGroupId();
                GroupName=adapter.citiaoList.get(i).getGroupName();
                adapter.notifyDataSetChanged();

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        // Each selector row toggles the one shared drop-down and fills it with its own level. The
        // sub type row needs a loaded selection; the group row needs at least two params, which
        // with the 0-or-3 fill of httpParams means a full selection.
        switch (view.getId()){
            case R.id.parent_class_text_layout:
                // Opening hides the detail area at once; closing lets it come back only when the
                // hide animation ends.
                if(class_select_list_layout.getVisibility()==View.GONE) {
                    showLayoutAnimation(true);
                    detail_citiao.setVisibility(View.GONE);
                }else{
                    showLayoutAnimation(false);
                }

                // The list contents are refreshed on both opening and closing, so a closing tap
                // still swaps them.
                selectAdapter.refreshParentList(parentListOut);

                break;
            case R.id.child_class_text_layout:
                if(httpParams.size()!=0){
                    if(class_select_list_layout.getVisibility()==View.GONE){
                        showLayoutAnimation(true);
                        detail_citiao.setVisibility(View.GONE);
                    }else{
                        showLayoutAnimation(false);
                    }
                    // positionListId is the last chosen main type, 0 before any choice, so the
                    // drop-down lists that parent's sub types.
                    selectAdapter.refreshChildList(childListOutList.get(positionListId));
                }
                break;
            case R.id.case_class_text_layout:
                if(httpParams.size()!=1&&httpParams.size()!=0){
                    if(class_select_list_layout.getVisibility()==View.GONE){
                        showLayoutAnimation(true);
                        detail_citiao.setVisibility(View.GONE);
                    }else{
                        showLayoutAnimation(false);
                    }
                    selectAdapter.refreshCaseList(strList);
                }
                break;
            default:
                break;
        }
    }
    /**
     * Slides class_select_list_layout by its own height: showing moves it from one height above
     * into place, hiding moves it up by one height. The visibility change is made right after
     * startAnimation, not when the animation ends.
     */
    private void showLayoutAnimation(boolean isAnimationShow){
        TranslateAnimation mShowAction=new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,-1.0f,Animation.RELATIVE_TO_SELF,0.0f);
        mShowAction.setDuration(200);
        TranslateAnimation mHiddenAction=new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,-1.0f);
        mHiddenAction.setDuration(200);

        mHiddenAction.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // detail_citiao reappears only after the list has slid away, so the detail area
                // and the drop-down are not both shown during the hide.
                detail_citiao.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Replaces the 200 ms set above, so hiding takes 500 ms while showing takes 200 ms.
        mHiddenAction.setDuration(500);

        if(!isAnimationShow){
            class_select_list_layout.startAnimation(mHiddenAction);
            class_select_list_layout.setVisibility(View.GONE);
        }else{
            class_select_list_layout.startAnimation(mShowAction);
            class_select_list_layout.setVisibility(View.VISIBLE);
        }
    }

    /*点击删除、修改选择病例选项*/
    public void updateOrDeleteItem(String ciTiaoPosition,String citiaoContent){
        // The entry id is kept so that a later update through onActivityResult knows which entry
        // to change.
        citiao_Position=ciTiaoPosition;
        showUpdateOrDeleteDialog(ciTiaoPosition, citiaoContent);
    }
    private void showUpdateOrDeleteDialog(final String citiaoPosition, final String citiaoContent){

        // The dialog is shown first and its window then gets the custom layout, stretched to full
        // width at the bottom with the mystyle window animation.
        dialog=new AlertDialog.Builder(this).create();
        dialog.show();
        view= LayoutInflater.from(this).inflate(R.layout.citiao_delete_update_layout,null);
        Window window=dialog.getWindow();
        window.setContentView(view);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);

        final TextView edit_citiao=(TextView)view.findViewById(R.id.edit_citiao);
        TextView delete_citiao=(TextView)view.findViewById(R.id.delete_citiao);
        TextView cancle_options=(TextView)view.findViewById(R.id.cancle_options);

        edit_citiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                // Clears the activity's view field, not the clicked view; the click parameter
                // shadows it, hence the qualified name.
                ManagerMyCiTiaoActivity.this.view = null;
                // Edit opens AddLemmaActivity with the entry text and id plus the same selection
                // extras as adding. It uses startActivity, so the list is reloaded on return by
                // onResume; reading index 1 relies on httpParams being full once it is non-empty.
                if(httpParams.size()==0){
                    ToastUtils.show(ManagerMyCiTiaoActivity.this,"请选择添加位置");
                }else {
                    Intent intent = new Intent(ManagerMyCiTiaoActivity.this, AddLemmaActivity.class);
                    intent.putExtra("lemma_content", citiaoContent);
                    intent.putExtra("lemma_id", citiaoPosition);

                    intent.putExtra("one_id", httpParams.get(0));
                    intent.putExtra("two_id", httpParams.get(1));
                    intent.putExtra("three_name", case_class_text.getText().toString().trim());
                    intent.putExtra("one_name", parent_class_text.getText().toString().trim());
                    intent.putExtra("two_name", child_class_text.getText().toString().trim());
                    if (GroupId == null || GroupId.equals("")) {
                        intent.putExtra("group_id", citiaoTitleList.get(0).getGroupId());
                    } else {
                        intent.putExtra("group_id", GroupId);
                    }
                    if (GroupName == null || GroupName.equals("")) {
                        intent.putExtra("four_name", citiaoTitleList.get(0).getGroupName());
                    } else {
                        intent.putExtra("four_name", GroupName);
                    }
                    startActivity(intent);
                }
            }
        });
        delete_citiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                ManagerMyCiTiaoActivity.this.view = null;
                // Delete sends the request at once; the dialog has no further confirmation step.
                deleteCiTiao(citiaoPosition);
            }
        });
        cancle_options.setOnClickListener(new View.OnClickListener() {
                        @Override
            public void onClick(View view) {
                dialog.cancel();
                ManagerMyCiTiaoActivity.this.view=null;
            }
        });
    }

    /**
     * 显示词条详情布局，隐藏主类别布局
     */
    public void setHiddenOrVisible(){
        detail_citiao.setVisibility(View.VISIBLE);
        main_class_layout.setVisibility(View.GONE);
        add_citiao_indicator.setVisibility(View.VISIBLE);
    }

    /**
     * Records the ids for a later add and requests that pair's groups with group type "1", the
     * same value the first three group titles send.
     */
    public void setDetailLayouData(String childClassId,String parentClassId){
        MainTypeId=parentClassId;
        SubTypeId=childClassId;
        getCiTiaoDetailList("1",parentClassId,childClassId);
    }

    /**
     * 设置第一类别的标题
     * @param relationShipText
     */
    public  void setTheSecondClassText(String relationShipText){
        main_class_title.setText(relationShipText);
    }
    public  void  setTheSecondClassText(String mainTitle,String second_like){
        main_class_title.setText(mainTitle);
        second_like_Name.setText(second_like);
    }

    /**
     * 处理添加或修改词条界面返回的结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result only shows a toast; neither request code is acted on then.
        if (data==null){
            ToastUtils.show(this,"data为空!");
        }else{
            // The entry text is read with PlusCiTiaoActivity's key, not with this class's LEMMA
            // constant.
            Lemma = data.getStringExtra(PlusCiTiaoActivity.LEMMA);
            Log.d("Manager0",Lemma+"ccccc");
            // Request code 10 adds the text with the stored group and type fields; 20 updates the
            // entry last chosen through updateOrDeleteItem. Any other code does nothing.
            switch (requestCode){

                //添加词条
                case 10:
                Log.d("Manager1",Lemma+"aaaaa");
                addCiTiao(GroupType,GroupId,MainTypeId,SubTypeId ,Lemma);
                break;
                //修改词条
            case 20:
                Log.d("Manager2",Lemma+"bbbbb");

                updateCiTiao(citiao_Position,Lemma);
                break;
        }
    }
    }

    /**
     * 删除词条
     * @param citiaoID
     */
    private void deleteCiTiao(String citiaoID){
        // initjson, from BaseActivity, prepares the inherited map and json used below: map holds
        // what is signed and json is the body. Every parameter goes into both, and Signature is
        // added last because it is computed from map and would not cover entries put in
        // afterwards.
        initjson();
        map.put("Id",citiaoID);
        json.addProperty("Id",citiaoID);
        json.addProperty("Signature", EncryptUtil.getSign1(map));
        // The request runs asynchronously; Ion calls onCompleted with either an exception or the
        // parsed response object.
        Ion.with(this)
                .load("https://openapi.clinic.example/1.4.2/api/CaseModel/DeleteLemma")
                .setJsonObjectBody(json)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // A request or parse failure only closes the progress dialog and runs the
                        // SimpleDataExample calls; no message is shown to the user.
                        if(e!=null){
                            DialogUtil.closeProgressDialog();
                            SimpleDataExample.setFormat("/Patient/GetPatientList_1_1", ManagerMyCiTiaoActivity.this);
                            SimpleDataExample.getFormat("/Patient/GetPatientList_1_1", ManagerMyCiTiaoActivity.this,new XListView(ManagerMyCiTiaoActivity.this));
                        }else {
                            // ErrorCode picks the outcome: 0 is success, 2 means the account
                            // logged in elsewhere, and -1, 1, 3 and 4 show the server's
                            // ErrorMessage. Any other value does nothing in the switch.
                            int errorCode = result.get("ErrorCode").getAsInt();
                            switch (errorCode) {
                                case -1:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(ManagerMyCiTiaoActivity.this,result.get("ErrorMessage").getAsString());
                                    break;
                                case 0:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(ManagerMyCiTiaoActivity.this, "删除成功!");
                                    // A successful delete reloads the current selection's groups
                                    // so the removed entry leaves its tab; this reads all three
                                    // params, so httpParams must be full.
                                    getCiTiaoDetailList(httpParams.get(2), httpParams.get(0), httpParams.get(1));
                                    DialogUtil.closeProgressDialog();
                                    break;
                                case 1:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(ManagerMyCiTiaoActivity.this,result.get("ErrorMessage").getAsString());
                                    break;
                                case 2:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(ManagerMyCiTiaoActivity.this, "该账号已在别处登录");
                                    // Code 2 clears the stored login values, opens LoginActivity
                                    // and finishes this screen; every request here handles it the
                                    // same way.
                                    Intent intent1 = new Intent(ManagerMyCiTiaoActivity.this, LoginActivity.class);
                                    PreferencesUtil.putPreferences("user_uid", "", ManagerMyCiTiaoActivity.this);
                                    PreferencesUtil.putPreferences("user_token", "", ManagerMyCiTiaoActivity.this);
                                    PreferencesUtil.putPreferences("user_hoscode", "", ManagerMyCiTiaoActivity.this);
                                    PreferencesUtil.putPreferences("DoctorCode", "", ManagerMyCiTiaoActivity.this);
                                    PreferencesUtil.putPreferences("DoctorName", "", ManagerMyCiTiaoActivity.this);

                                    startActivity(intent1);
                                    finish();
                                    break;
                                case 3:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(ManagerMyCiTiaoActivity.this, result.get("ErrorMessage").getAsString());
                                    break;
                                case 4:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(ManagerMyCiTiaoActivity.this, result.get("ErrorMessage").getAsString());
                                    break;
                                default:
                                    break;
                            }
                            // Runs after every response that reached the switch, whatever the
                            // code, including after finish() for code 2.
                            SimpleDataExample.setFormat("/Patient/GetPatientList_1_1", ManagerMyCiTiaoActivity.this);
                            SimpleDataExample.getFormat("/Patient/GetPatientList_1_1", ManagerMyCiTiaoActivity.this, new XListView(ManagerMyCiTiaoActivity.this));
                        }
                    }

                });
    }

    /**
     * 修改病例词条
     */
    private void updateCiTiao(String citiaoID,String citiaoText){
        // Same request pattern as deleteCiTiao, with Id and Lemma both in the signed map and the
        // body; a successful edit reloads the list so the new text shows in its tab.
        initjson();
        map.put("Id", citiaoID);
        map.put("Lemma", citiaoText);
        json.addProperty("Id",citiaoID);
        json.addProperty("Lemma",citiaoText);
        json.addProperty("Signature", EncryptUtil.getSign1(map));
        Ion.with(this)
                .load("https://openapi.clinic.example/1.4.2/api/CaseModel/EditLemma")
                .setJsonObjectBody(json)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if(e!=null){
                            DialogUtil.closeProgressDialog();
                            SimpleDataExample.setFormat("/Patient/GetPatientList_1_1", ManagerMyCiTiaoActivity.this);
                            SimpleDataExample.getFormat("/Patient/GetPatientList_1_1", ManagerMyCiTiaoActivity.this,new XListView(ManagerMyCiTiaoActivity.this));
                        }else {
                            int errorCode = result.get("ErrorCode").getAsInt();
                            switch (errorCode) {
                                case -1:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(ManagerMyCiTiaoActivity.this,result.get("ErrorMessage").getAsString());
                                    break;
                                case 0:
                                    DialogUtil.closeProgressDialog();
                                    new Gson();
                                    ToastUtils.show(ManagerMyCiTiaoActivity.this, "修改成功!");
                                    // The reload uses the saved selection, so the tabs shown match
                                    // the selector labels after the edit.
                                    getCiTiaoDetailList(httpParams.get(2), httpParams.get(0), httpParams.get(1));
                                    DialogUtil.closeProgressDialog();
                                    break;
                                case 1:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(ManagerMyCiTiaoActivity.this, result.get("ErrorMessage").getAsString());
                                    break;
                                case 2:
                                    DialogUtil.closeProgressDialog();
                                    // Code 2 follows the same logout steps as in deleteCiTiao.
                                    ToastUtils.show(ManagerMyCiTiaoActivity.this, "该账号已在别处登录");
                                    Intent intent1 = new Intent(ManagerMyCiTiaoActivity.this, LoginActivity.class);
                                    PreferencesUtil.putPreferences("user_uid", "", ManagerMyCiTiaoActivity.this);
                                    PreferencesUtil.putPreferences("user_token", "", ManagerMyCiTiaoActivity.this);
                                    PreferencesUtil.putPreferences("user_hoscode", "", ManagerMyCiTiaoActivity.this);
                                    PreferencesUtil.putPreferences("DoctorCode", "", ManagerMyCiTiaoActivity.this);
                                    PreferencesUtil.putPreferences("DoctorName", "", ManagerMyCiTiaoActivity.this);

                                    startActivity(intent1);
                                    finish();
                                    break;
                                case 3:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(ManagerMyCiTiaoActivity.this, result.get("ErrorMessage").getAsString());
                                    break;
                                case 4:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(ManagerMyCiTiaoActivity.this, result.get("ErrorMessage").getAsString());
                                    break;
                                default:
                                    break;
                            }
                            SimpleDataExample.setFormat("/Patient/GetPatientList_1_1", ManagerMyCiTiaoActivity.this);
                            SimpleDataExample.getFormat("/Patient/GetPatientList_1_1", ManagerMyCiTiaoActivity.this, new XListView(ManagerMyCiTiaoActivity.this));
                        }
                    }
                });
    }

    /**
     * 添加病例词条
     */
    private void addCiTiao(String GroupType,String GroupId,String MainTypeId ,String SubTypeId ,String Lemma ){
        // Sends all five values, each put into map before the signature is computed. The
        // parameters shadow the fields of the same names; onActivityResult passes those fields in.
        // Unlike update and delete, success here does not reload the list.
        initjson();
        map.put("GroupType", GroupType);
        map.put("GroupId", GroupId);
        map.put("MainTypeId", MainTypeId);
        map.put("SubTypeId", SubTypeId);
        map.put("Lemma", Lemma);
        json.addProperty("GroupType", GroupType);
        json.addProperty("GroupId", GroupId);
        json.addProperty("MainTypeId", MainTypeId);
        json.addProperty("SubTypeId", SubTypeId);
        json.addProperty("Lemma", Lemma);
        json.addProperty("Signature", EncryptUtil.getSign1(map));

        Ion.with(this)
                .load("https://openapi.clinic.example/1.4.2/api/CaseModel/AddLemma")
                .setJsonObjectBody(json)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if(e!=null){
                            DialogUtil.closeProgressDialog();
                            SimpleDataExample.setFormat("/Patient/GetPatientList_1_1", ManagerMyCiTiaoActivity.this);
                            SimpleDataExample.getFormat("/Patient/GetPatientList_1_1", ManagerMyCiTiaoActivity.this,new XListView(ManagerMyCiTiaoActivity.this));
                        }else {
                            int errorCode = result.get("ErrorCode").getAsInt();
                            switch (errorCode) {
                                case -1:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(ManagerMyCiTiaoActivity.this,result.get("ErrorMessage").getAsString());
                                    break;
                                case 0:
                                    DialogUtil.closeProgressDialog();
                                    new Gson();
                                    ToastUtils.show(ManagerMyCiTiaoActivity.this, "修改成功!");
                                    DialogUtil.closeProgressDialog();
                                    break;
                                case 1:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(ManagerMyCiTiaoActivity.this, result.get("ErrorMessage").getAsString());
                                    break;
                                case 2:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(ManagerMyCiTiaoActivity.this, "该账号已在别处登录");
                                    Intent intent1 = new Intent(ManagerMyCiTiaoActivity.this, LoginActivity.class);
                                    PreferencesUtil.putPreferences("user_uid", "", ManagerMyCiTiaoActivity.this);
                                    PreferencesUtil.putPreferences("user_token", "", ManagerMyCiTiaoActivity.this);
                                    PreferencesUtil.putPreferences("user_hoscode", "", ManagerMyCiTiaoActivity.this);
                                    PreferencesUtil.putPreferences("DoctorCode", "", ManagerMyCiTiaoActivity.this);
                                    PreferencesUtil.putPreferences("DoctorName", "", ManagerMyCiTiaoActivity.this);

                                    startActivity(intent1);
                                    finish();
                                    break;
                                case 3:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(ManagerMyCiTiaoActivity.this, result.get("ErrorMessage").getAsString());
                                    break;
                                case 4:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(ManagerMyCiTiaoActivity.this, result.get("ErrorMessage").getAsString());
                                    break;
                                default:
                                    break;
                            }
                            SimpleDataExample.setFormat("/Patient/GetPatientList_1_1", ManagerMyCiTiaoActivity.this);
                            SimpleDataExample.getFormat("/Patient/GetPatientList_1_1", ManagerMyCiTiaoActivity.this, new XListView(ManagerMyCiTiaoActivity.this));
                        }
                    }
                });
    }

    /**
     * 获取所有的病例词条
     * @param titleType
     * @param firstClassID
     * @param secondClassID
     */
    private void getCiTiaoDetailList(final String titleType,String firstClassID , final String secondClassID ){
        // Asks for the groups of one group type, main type and sub type. Callers hold these in
        // httpParams as main, sub, group, so they pass get(2), get(0), get(1) to match this
        // parameter order.
        initjson();
        map.put("GroupType", titleType);
        map.put("MainTypeId", firstClassID);
        map.put("SubTypeId", secondClassID);
        json.addProperty("GroupType", titleType);
        json.addProperty("MainTypeId", firstClassID);
        json.addProperty("SubTypeId", secondClassID);
        json.addProperty("Signature", EncryptUtil.getSign1(map));
        Ion.with(this)
                .load("https://openapi.clinic.example/1.4.2/api/CaseModel/LemmaList")
                .setJsonObjectBody(json)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if(e!=null){
                            DialogUtil.closeProgressDialog();
                            SimpleDataExample.setFormat("/Patient/GetPatientList_1_1", ManagerMyCiTiaoActivity.this);
                            SimpleDataExample.getFormat("/Patient/GetPatientList_1_1", ManagerMyCiTiaoActivity.this,new XListView(ManagerMyCiTiaoActivity.this));
                        }else {
                            int errorCode = result.get("ErrorCode").getAsInt();
                            switch (errorCode) {
                                case -1:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(ManagerMyCiTiaoActivity.this,result.get("ErrorMessage").getAsString());
                                    break;
                                case 0:
                                    Gson gson = new Gson();
                                    Type type = new TypeToken<CiTiaoDetailTitle>() {
                                    }.getType();
                                    // The whole response object is parsed as a CiTiaoDetailTitle,
                                    // and its LemmaGroupList becomes the tab list.
                                    CiTiaoDetailTitle ciTiaoDetailTitle = gson.fromJson(result, type);
                                    citiaoTitleList = ciTiaoDetailTitle.LemmaGroupList;
                                    // With no groups the callback returns here, so the progress
                                    // dialog close and the SimpleDataExample calls after the
                                    // switch are skipped, and the previous tabs stay in the pager.
                                    if(citiaoTitleList == null || citiaoTitleList.size() == 0){
                                        ToastUtils.show(ManagerMyCiTiaoActivity.this,"数据不存在!");
                                      return ;
                                    }
                                    adapter.addCitiaoData(citiaoTitleList);
                                    // Keeps the group within range of the new list: if the pager
                                    // reports index 4 and 3 groups arrive, min(4, 2) gives 2, so
                                    // GroupId and GroupName come from the last group.
                                    int current=Math.min(add_citiao_detail.getCurrentItem(),citiaoTitleList.size()-1);
                                    GroupId=citiaoTitleList.get(current).getGroupId();
                                    GroupName=citiaoTitleList.get(current).getGroupName();
                                    DialogUtil.closeProgressDialog();
                                    break;
                                case 1:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(ManagerMyCiTiaoActivity.this,result.get("ErrorMessage").getAsString());
                                    break;
                                case 2:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(ManagerMyCiTiaoActivity.this, "该账号已在别处登录");
                                    Intent intent1 = new Intent(ManagerMyCiTiaoActivity.this, LoginActivity.class);
                                    PreferencesUtil.putPreferences("user_uid", "", ManagerMyCiTiaoActivity.this);
                                    PreferencesUtil.putPreferences("user_token", "", ManagerMyCiTiaoActivity.this);
                                    PreferencesUtil.putPreferences("user_hoscode", "", ManagerMyCiTiaoActivity.this);
                                    PreferencesUtil.putPreferences("DoctorCode", "", ManagerMyCiTiaoActivity.this);
                                    PreferencesUtil.putPreferences("DoctorName", "", ManagerMyCiTiaoActivity.this);
                                    startActivity(intent1);
                                    finish();
                                    break;
                                case 3:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(ManagerMyCiTiaoActivity.this, result.get("ErrorMessage").getAsString());
                                    break;
                                case 4:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(ManagerMyCiTiaoActivity.this, result.get("ErrorMessage").getAsString());
                                    break;
                                default:
                                    break;
                            }
                            SimpleDataExample.setFormat("/Patient/GetPatientList_1_1", ManagerMyCiTiaoActivity.this);
                            SimpleDataExample.getFormat("/Patient/GetPatientList_1_1", ManagerMyCiTiaoActivity.this, new XListView(ManagerMyCiTiaoActivity.this));
                        }
                    }
                });
    }

    /**
     * 获得详细分类列表
     */
    private void getClassAndGroup(){
        // The progress dialog shown here is closed in the failure branch and in every handled
        // error code; only an unknown code leaves it open.
        DialogUtil.showProgressDialog(this);

        initjson();
        // Only the signature goes into the body, computed over the map as initjson prepares it,
        // since this request has no parameters of its own.
        json.addProperty("Signature", EncryptUtil.getSign1(map));
        Ion.with(this)
                .load("https://openapi.clinic.example/1.4.2/api/CaseModel/LemmaTypesAndGroups")
                .setJsonObjectBody(json)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if(e!=null){
                            DialogUtil.closeProgressDialog();
                            SimpleDataExample.setFormat("/Patient/GetPatientList_1_1", ManagerMyCiTiaoActivity.this);
                            SimpleDataExample.getFormat("/Patient/GetPatientList_1_1", ManagerMyCiTiaoActivity.this,new XListView(ManagerMyCiTiaoActivity.this));
                        }else {
                            int errorCode = result.get("ErrorCode").getAsInt();
                            switch (errorCode) {
                                case -1:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(ManagerMyCiTiaoActivity.this,result.get("ErrorMessage").getAsString());
                                    break;
                                case 0:
                                    Gson gson = new Gson();
                                    final Type type = new TypeToken<CiTiaoClass>() {
                                    }.getType();
                                    CiTiaoClass ciClass = gson.fromJson(result, type);
                                    // MainLemmaTypeList holds the main types, each carrying its
                                    // own list of sub types.
                                    parentListOut =ciClass.MainLemmaTypeList;

                                    /*遍历出数据*/
                                    for(int i=0;i<parentListOut.size();i++){
                                        childListOut= parentListOut.get(i).getSubLemmaTypeList();
                                        childListOutList.add(childListOut);
                                    }
                                    caseListOut=ciClass.LemmaGroupTypeList;
                                    // On first load only, and only when there is a main type, a
                                    // sub type under the first one and a group type, the first of
                                    // each is chosen. If any of these lists is empty no selection
                                    // is made, httpParams stays empty, and the add button and the
                                    // lower selector rows stay blocked.
                                    if(isOpenActivityToOncreate){
                                        if(parentListOut.size()>0){
                                            String parentID= parentListOut.get(0).getId();
                                            if(parentListOut.get(0).getSubLemmaTypeList().size()>0){
                                                String childID=parentListOut.get(0).getSubLemmaTypeList().get(0).getId();
                                                if(caseListOut.size()>0){
                                                    String typeID=caseListOut.get(0).getGroupType();
                                                    parent_class_text.setText(parentListOut.get(0).getCaseModelTypeName());
                                                    child_class_text.setText(parentListOut.get(0).getSubLemmaTypeList().get(0).getCaseModelTypeName());
                                                    // The group label uses the first resource title, not
                                                    // a server name, matching the labels the group list
                                                    // itself shows.
                                                    case_class_text.setText(strList.get(0));

                                                    // httpParams is filled right after this call, in
                                                    // index order main, sub, group, so later reloads and
                                                    // onResume reuse the same selection.
                                                    getCiTiaoDetailList(typeID,parentID,childID);
                                                    httpParams.add(0,parentID);
                                                    httpParams.add(1,childID);
                                                    httpParams.add(2,typeID);

                                                }
                                            }

                                        }
                                    }
                                    isOpenActivityToOncreate=false;

                                    DialogUtil.closeProgressDialog();
                                    // The main layout is made visible only after a successful
                                    // class load.
                                    citiao_layout.setVisibility(View.VISIBLE);
                                    break;
                                case 1:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(ManagerMyCiTiaoActivity.this,result.get("ErrorMessage").getAsString());
                                    break;
                                case 2:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(ManagerMyCiTiaoActivity.this, "该账号已在别处登录");
                                    Intent intent1 = new Intent(ManagerMyCiTiaoActivity.this, LoginActivity.class);
                                    PreferencesUtil.putPreferences("user_uid", "", ManagerMyCiTiaoActivity.this);
                                    PreferencesUtil.putPreferences("user_token", "", ManagerMyCiTiaoActivity.this);
                                    PreferencesUtil.putPreferences("user_hoscode", "", ManagerMyCiTiaoActivity.this);
                                    PreferencesUtil.putPreferences("DoctorCode", "", ManagerMyCiTiaoActivity.this);
                                    PreferencesUtil.putPreferences("DoctorName", "", ManagerMyCiTiaoActivity.this);
                                    startActivity(intent1);
                                    finish();
                                    break;
                                case 3:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(ManagerMyCiTiaoActivity.this, result.get("ErrorMessage").getAsString());
                                    break;
                                case 4:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(ManagerMyCiTiaoActivity.this, result.get("ErrorMessage").getAsString());
                                    break;
                                default:
                                    break;
                            }
                            SimpleDataExample.setFormat("/Patient/GetPatientList_1_1", ManagerMyCiTiaoActivity.this);
                            SimpleDataExample.getFormat("/Patient/GetPatientList_1_1", ManagerMyCiTiaoActivity.this, new XListView(ManagerMyCiTiaoActivity.this));
                        }
                    }
                });
    }

    /**
     * 类别选择列表的Adapter
     */
    public class MySelectClassAdapter extends BaseAdapter{
        private List<CiTiaoClass>parentList=new ArrayList<>();
        private List<CiTiaoClass2>childList=new ArrayList<>();
        private List<String>caseList=new ArrayList<>();

        public void refreshParentList(List<CiTiaoClass>parentListOut){
            caseList.clear();
            childList.clear();
            parentList.clear();
            this.parentList.addAll(parentListOut);
            notifyDataSetChanged();
        }
        public void refreshChildList(List<CiTiaoClass2>childListOut){
            parentList.clear();
            caseList.clear();
            childList.clear();
            this.childList.addAll(childListOut);
            notifyDataSetChanged();
            Log.d("parentList2",""+childListOut.size());
        }

        public void refreshCaseList(List<String>caseList){
            childList.clear();
            parentList.clear();
            this.caseList.clear();
            this.caseList.addAll(caseList);
            notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            // Example: after refreshCaseList with five titles, parentList and childList are empty,
            // so 5 is returned.
            return parentList.size()!=0?parentList.size():childList.size()!=0?childList.size():caseList.size();
        }

        @Override
        public Object getItem(int i) {
            return parentList.size()!=0?parentList.get(i):childList.size()!=0?childList.get(i):caseList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call; the recycled view passed in is not reused.
            view=LayoutInflater.from(ManagerMyCiTiaoActivity.this).inflate(R.layout.managercitiao_clickbtn_push_layout,null);
            TextView textView=(TextView) view.findViewById(R.id.citiao_item_text);
            if(parentList.size()!=0 ){
                textView.setText(parentList.get(i).getCaseModelTypeName());
            }else if(childList.size()!=0 ){
                textView.setText(childList.get(i).getCaseModelTypeName());
            }else{
                textView.setText(caseList.get(i));
            }
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    class_select_list_layout.setVisibility(View.GONE);
                    detail_citiao.setVisibility(View.VISIBLE);
                    // A main type choice resets the whole selection: httpParams is rebuilt in
                    // index order with that parent's first sub type and the first group type, the
                    // labels follow, and the groups are reloaded. A parent with no sub types is
                    // refused with a toast and changes nothing.
                    if(parentList.size()!=0 ){
                        if(childListOutList!=null&& childListOutList.size()!=0&&childListOutList.get(i).size()!=0){
                            parent_class_text.setText(parentList.get(i).getCaseModelTypeName());
                            httpParams.clear();
                            httpParams.add(0,parentList.get(i).getId());
                            positionListId=i;
                            httpParams.add(1,childListOutList.get(positionListId).get(0).getId());
                            child_class_text.setText(childListOutList.get(positionListId).get(0).getCaseModelTypeName());
                            case_class_text.setText(strList.get(0));
                            httpParams.add(2,caseListOut.get(0).getGroupType());
                            getCiTiaoDetailList(httpParams.get(2), httpParams.get(0), httpParams.get(1));
                            Log.d("95897",httpParams.get(2)+"    "+httpParams.get(0)+"    "+httpParams.get(1));
                        }else{
                            ToastUtils.show(ManagerMyCiTiaoActivity.this,"子类别为空,请先添加");
                        }
                    }else if(childList.size()!=0 ){
                        // A sub type choice keeps the main type, replaces index 1, and resets the
                        // group to the first one, both in the label and in index 2, before
                        // reloading.
                        child_class_text.setText(childList.get(i).getCaseModelTypeName());
                        httpParams.set(1,childList.get(i).getId());
                        case_class_text.setText(strList.get(0));
                        httpParams.set(2,caseListOut.get(0).getGroupType());
                        getCiTiaoDetailList(httpParams.get(2),httpParams.get(0),httpParams.get(1));
                    }else{
                        case_class_text.setText(caseList.get(i));
                        // Titles 0 to 2 all map to group type 1; from title 3 on, title i maps to
                        // caseListOut index i-2, so title 3 reads index 1 and title 4 index 2.
                        // caseListOut must then hold at least i-1 entries.
                        if(i<=2){
                            httpParams.set(2,"1");
                        }else{
                            httpParams.set(2,caseListOut.get(i-2).getGroupType());
                        }
                        getCiTiaoDetailList(httpParams.get(2),httpParams.get(0),httpParams.get(1));
                    }
                }
            });
            return view;
        }
    }


    /**
     * One page per lemma group: page titles come from group names, and each page is a new
     * DialogAddCitiaoFragment holding its group object.
     */
    private class TabPageIndicatorAdapter extends FragmentStatePagerAdapter{
        FragmentManager fm;
        List<CiTiaoDetailTitle> citiaoList=new ArrayList<>();
        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);this.fm=fm;
        }
        /**
         * The groups are copied into the adapter's own list, so a later reassignment of
         * citiaoTitleList does not change the pages; both the pager and the indicator tabs are
         * then told to refresh.
         */
        public void addCitiaoData(List<CiTiaoDetailTitle>citiaoList){
            this.citiaoList.clear();
            this.citiaoList.addAll(citiaoList);
            notifyDataSetChanged();
            add_citiao_indicator.notifyDataSetChanged();

        }
        @Override
        public Fragment getItem(int position) {
            DialogAddCitiaoFragment mFragment= new DialogAddCitiaoFragment();
            Bundle bundle=new Bundle();
            // The group goes in as a Serializable argument, so the fragment receives it again when
            // the system recreates it from its arguments.
            bundle.putSerializable("viewpager_page_position",citiaoList.get(position));
            mFragment.setArguments(bundle);
            return mFragment;
        }
        @Override
        public int getCount() {
            return citiaoList.size();
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return citiaoList.get(position).getGroupName();
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            getItem(position);
            return super.instantiateItem(container, position);
        }
        // 缓存刷新关键方法
        @Override
        public int getItemPosition(Object object) {
            // Only fragments of the DialogAddCitiaoFragment class are dropped from the cache and rebuilt;
            // all other pages keep the default position rule.
            if(object.getClass().getName().equals(DialogAddCitiaoFragment.class.getName())){    //当返回值为POSITION_NONE时，ViewPager 就会清除当前的view缓存，重新调用instantiateItem
                return POSITION_NONE;
            }else{
                return super.getItemPosition(object);
            }
        }
    }
}
