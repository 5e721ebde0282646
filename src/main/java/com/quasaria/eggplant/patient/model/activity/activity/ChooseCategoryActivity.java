/*
 * Lets the user pick a four-level category path and hands the chosen names and ids to
 * AddLemmaActivity. Tapping a row sets clickposition, and ModelDialog then shows a full-screen
 * popup list filled from the list for that level. Level one and level four are first fetched from
 * the server by getData, whose callback stores the result and opens the popup. Level two reuses
 * the sublist kept from the level-one choice, and level three is a fixed list of eight labels.
 * onItemClick writes the picked name and id back and reveals the next row, and the header save
 * button calls addcategory.
 */
package com.quasaria.eggplant.patient.model.activity.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.patient.model.activity.adatper.ChooseCategoryAdapter;
import com.quasaria.eggplant.patient.model.activity.entity.CaseLisr;
import com.quasaria.eggplant.patient.model.activity.entity.CaseModelTypeList;
import com.quasaria.eggplant.patient.model.activity.entity.LemmaGroup;
import com.quasaria.eggplant.patient.model.activity.entity.LemmaGroupType;
import com.quasaria.eggplant.patient.model.activity.entity.PCaseModelTypeList;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.RrsultCode;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ChooseCategoryActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private RelativeLayout rl_choose_category_one,rl_choose_category_two,rl_choose_category_three,rl_choose_category_four;
	private TextView tv_choose_category_onename,tv_choose_category_twoname,tv_choose_category_threename,tv_choose_category_fourname;
	private LinearLayout ll_activity_choose_category_twoline,ll_activity_choose_category_threeline,ll_activity_choose_category_fourline;
	boolean isfirst=true;
	private ListView lv_select_type_dialog_case_right;
    private ChooseCategoryAdapter	adapter_type_dialog;
    private View sex_layout;
    private PopupWindow menu;
    private LayoutInflater inflater;
    /**
     * Level (1 to 4) of the row tapped last; ModelDialog, popSet and onItemClick all branch on it,
     * and any value other than 1 to 3 is treated as level four.
     */
    int clickposition=1;
    public List<PCaseModelTypeList> PCaseModelTypeLis=new ArrayList<PCaseModelTypeList>();
    /**
     * Sublevels of the current level-one choice, filled by onItemClick and shown when row two
     * opens.
     */
    public List<CaseModelTypeList> caseModelTypeLists=new ArrayList<CaseModelTypeList>();
    public List<String> threeLists=new ArrayList<String>();
    public List<LemmaGroupType> LemmaGroupTypeList=new ArrayList<LemmaGroupType>();
    /**
     * Group list chosen for level four by ModelDialog, kept so onItemClick reads the GroupId from
     * the same list the popup shows.
     */
    public List<LemmaGroup> lemmaGroupTypes=new ArrayList<LemmaGroup>();
    private String groupId;
    private String one_id;
    private String two_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Analytics and push agents are started before the layout is set.
		MobclickAgent.updateOnlineConfig(getApplicationContext());
		PushAgent.getInstance(getApplicationContext()).onAppStart();
		setContentView(R.layout.activity_choose_category);
		initHeader();
		initWidget();
		setWidgetState();			
	}	
	@Override
	public void initHeader() {
		inittHeaderWidget();// 初始化头按钮
		setTitle(getString(R.string.choose_catgory_title));// 设置标题栏标题
		addIMGLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		addBtnRightTextListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addcategory();
			}
		},"保存");
	}
	int width, height;  
	@Override
	public void initWidget() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels; // 屏幕宽度（像素）
		height = metric.heightPixels; // 屏幕高度（像素）
		rl_choose_category_one=(RelativeLayout)findViewById(R.id.rl_choose_category_one);
		tv_choose_category_onename=(TextView)findViewById(R.id.tv_choose_category_onename);
		rl_choose_category_two=(RelativeLayout)findViewById(R.id.rl_choose_category_two);
		tv_choose_category_twoname=(TextView)findViewById(R.id.tv_choose_category_twoname);
		rl_choose_category_three=(RelativeLayout)findViewById(R.id.rl_choose_category_three);
		tv_choose_category_threename=(TextView)findViewById(R.id.tv_choose_category_threename);
		rl_choose_category_four=(RelativeLayout)findViewById(R.id.rl_choose_category_four);
		tv_choose_category_fourname=(TextView)findViewById(R.id.tv_choose_category_fourname);
		ll_activity_choose_category_twoline=(LinearLayout)findViewById(R.id.ll_activity_choose_category_twoline);
		ll_activity_choose_category_threeline=(LinearLayout)findViewById(R.id.ll_activity_choose_category_threeline);
		ll_activity_choose_category_fourline=(LinearLayout)findViewById(R.id.ll_activity_choose_category_fourline);

	}
	@Override
	public void setWidgetState() {	
		// The four rows share one click handler that is dispatched on the view id in onClick.
		rl_choose_category_one.setOnClickListener(this);
		rl_choose_category_two.setOnClickListener(this);
		rl_choose_category_three.setOnClickListener(this);
		rl_choose_category_four.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
	 switch (v.getId()) {
	 // Picking level one again invalidates everything below it: lower names, two_id and groupId
	 // are cleared and rows three and four are hidden, while one_id keeps its old value until a
	 // new item is picked.
	 case R.id.rl_choose_category_one:
		        clickposition=1;
				tv_choose_category_twoname.setText("");
				tv_choose_category_threename.setText("");
				tv_choose_category_fourname.setText("");
				two_id=null;
				groupId=null;
				rl_choose_category_three.setVisibility(View.GONE);
				ll_activity_choose_category_threeline.setVisibility(View.GONE);
				rl_choose_category_four.setVisibility(View.GONE);
				ll_activity_choose_category_fourline.setVisibility(View.GONE);
				// The popup opens only after the server reply arrives, from inside the getData
				// callback.
				getData( "/CaseModel/TemplateTypesList", clickposition);
		break;
	  case R.id.rl_choose_category_two:
		      clickposition=2;
		      tv_choose_category_threename.setText("");
		      rl_choose_category_four.setVisibility(View.GONE);
		      ll_activity_choose_category_fourline.setVisibility(View.GONE);
		      ModelDialog();
		
		break;
	case R.id.rl_choose_category_three:
		  // The list is cleared first, so repeated taps do not append the eight labels again.
		  threeLists.clear();
		  threeLists.add("主诉");
		  threeLists.add("现病史");
		  threeLists.add("既往史");
		  threeLists.add("检查");
		  threeLists.add("x光检查");
		  threeLists.add("诊断");
		  threeLists.add("治疗计划");
		  threeLists.add("治疗");
		clickposition=3;
		tv_choose_category_fourname.setText("");
		// groupId is cleared because the level-four group list depends on the label picked here.
		groupId=null;
		ModelDialog();
		break;
	case R.id.rl_choose_category_four:
		clickposition=4;
		// Level four always reloads the groups from the server; ModelDialog then picks a group
		// list by the level-three label.
		getData( "/CaseModel/LemmaTypesAndGroups", clickposition);

		break;

	default:
		break;
	 }
	}
	/**
	 * Posts the signed json body to the endpoint and, on ErrorCode 0, parses the reply as a
	 * CaseLisr; is_lemma 1 keeps PCaseModelTypeList and any other value keeps LemmaGroupTypeList.
	 */
	private void getData (String url,final int is_lemma ){
		showProgressDialog(this);
		initjson();
		// The signature is computed from map by EncryptUtil and added to json before the request
		// is sent.
		json.addProperty("Signature", EncryptUtil.getSign1(map));
    Ion.with(this)
	.load("https://api.clinic.example/1.4.2/api"+url)
    .setJsonObjectBody(json)
	.asJsonObject()
    .setCallback(new FutureCallback<JsonObject>() {
		@Override
		public void onCompleted(Exception e, JsonObject result) {
		  // On a request failure only the progress dialog is closed and no popup is shown.
		  if (e!=null) {
			closeProgressDialog();
			
		  }else {
			  closeProgressDialog();
			  int code=result.get("ErrorCode").getAsInt();
				switch (code) {
				case 0:
					Gson gson=new Gson();
					Type type=new TypeToken<CaseLisr>(){}.getType();
					CaseLisr	caseLisr =gson.fromJson(result, type);
					
					if (is_lemma==1) {
						PCaseModelTypeLis=	caseLisr.PCaseModelTypeList;
					}else {
						LemmaGroupTypeList=caseLisr.LemmaGroupTypeList;
					}
					// The popup that opens depends on clickposition at the moment the reply
					// arrives, not on is_lemma.
					ModelDialog();

					break;
				// Codes -1 to 4 are handed to RrsultCode.Getcode; any other nonzero code is
				// ignored.
				case -1:
				case 1:
				case 2:
				case 3:
				case 4:
					RrsultCode.Getcode(code, ChooseCategoryActivity.this, result );
					break;

				default:
					break;
				}
		
		  }
	  }
	});

	
	
	}
	/**
	 * Each call inflates a new layout, adapter and PopupWindow, so the list always reflects the
	 * current field values.
	 */
	public void ModelDialog() {
        inflater = (LayoutInflater) ChooseCategoryActivity.this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sex_layout = inflater.inflate(R.layout.select_type_dialog_case, null);
        lv_select_type_dialog_case_right=(ListView)sex_layout.findViewById(R.id.lv_select_type_dialog_case_right);
        adapter_type_dialog=new ChooseCategoryAdapter(this);
        lv_select_type_dialog_case_right.setAdapter(adapter_type_dialog);
        // Each addrest variant receives the list for the level along with the level number.
        if (clickposition==1) {
        	adapter_type_dialog.addrest(PCaseModelTypeLis, 1);	
        }else if (clickposition==2) {	
        	adapter_type_dialog.addrest1(caseModelTypeLists, 2);	
		}else if (clickposition==3) {
			adapter_type_dialog.addrest2(threeLists, 3);	
		}else {
			// The level-three label selects the group list by position in LemmaGroupTypeList: the
			// first three labels map to index 0 and the next four to indexes 1 to 4. Any other
			// text, which covers the eighth label and an empty label, maps to index 5; for
			// example, picking the fifth label ("x光检查") loads index 2.
			String name=tv_choose_category_threename.getText().toString().trim();
			if (name.equals("主诉")||name.equals("现病史")||name.equals("既往史")) {
				lemmaGroupTypes=LemmaGroupTypeList.get(0).LemmaGroupList;
				adapter_type_dialog.addrest3(LemmaGroupTypeList.get(0).LemmaGroupList, 4);	
			}else if (name.equals("检查")) {
				lemmaGroupTypes=LemmaGroupTypeList.get(1).LemmaGroupList;
				adapter_type_dialog.addrest3(LemmaGroupTypeList.get(1).LemmaGroupList, 4);	
			}else if (name.equals("x光检查")) {
				lemmaGroupTypes=LemmaGroupTypeList.get(2).LemmaGroupList;
				adapter_type_dialog.addrest3(LemmaGroupTypeList.get(2).LemmaGroupList, 4);	
			}else if (name.equals("诊断")) {
				lemmaGroupTypes=LemmaGroupTypeList.get(3).LemmaGroupList;
				adapter_type_dialog.addrest3(LemmaGroupTypeList.get(3).LemmaGroupList, 4);	
			}else if (name.equals("治疗计划")) {
				lemmaGroupTypes=LemmaGroupTypeList.get(4).LemmaGroupList;
				adapter_type_dialog.addrest3(LemmaGroupTypeList.get(4).LemmaGroupList, 4);	
			}else {
				lemmaGroupTypes=LemmaGroupTypeList.get(5).LemmaGroupList;
				adapter_type_dialog.addrest3(LemmaGroupTypeList.get(5).LemmaGroupList, 4);	
			}
		}
        // Item taps are routed to this activity's onItemClick.
        lv_select_type_dialog_case_right.setOnItemClickListener(this);
        // The wrap-content size given here is overridden to match-parent in popSet.
        menu = new PopupWindow(sex_layout, LayoutParams.WRAP_CONTENT,
        		LayoutParams.WRAP_CONTENT);
        popSet();
	}
	/**
	 * 弹出菜单的设置
	 */
	private void popSet() {
		// Being focusable makes the popup take touch and key input so that it can be dismissed.
		menu.setFocusable(true); // focusable为true时，点击其他按钮，menu菜单就会消失
		menu.setOutsideTouchable(false);
		menu.setBackgroundDrawable(new BitmapDrawable());
		menu.setWidth(LayoutParams.MATCH_PARENT);
		menu.setHeight(LayoutParams.MATCH_PARENT);
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		// This second background replaces the BitmapDrawable set above, giving a translucent dark
		// overlay behind the list.
		menu.setBackgroundDrawable(dw);
		// 弹出菜单的初始位置
		 if (clickposition==1) {
			 // The popup drops down from the row that was tapped, offset by one pixel on each
			 // axis.
			 menu.showAsDropDown(rl_choose_category_one, 1, 1);
		}else if (clickposition==2) {
			 menu.showAsDropDown(rl_choose_category_two, 1, 1);
		}else if (clickposition==3) {
			 menu.showAsDropDown(rl_choose_category_three, 1, 1);
		}else {
			menu.showAsDropDown(rl_choose_category_four, 1, 1); 
		}
	}

    /**
     * Passes the four shown names plus groupId, one_id and two_id to AddLemmaActivity, then closes
     * this screen; ids that were cleared or never chosen are passed as null.
     */
    private void addcategory(){
    	Intent intent=new Intent(this, AddLemmaActivity.class);
    	intent.putExtra("one_name", tv_choose_category_onename.getText().toString().trim());
    	intent.putExtra("two_name", tv_choose_category_twoname.getText().toString().trim());
    	intent.putExtra("three_name", tv_choose_category_threename.getText().toString().trim());
    	intent.putExtra("four_name", tv_choose_category_fourname.getText().toString().trim());
    	intent.putExtra("group_id", groupId);
    	intent.putExtra("one_id", one_id);
    	intent.putExtra("two_id", two_id);
    	startActivity(intent);
    	finish();
    }
    @Override
    protected void onResume() {
    	super.onResume();
    	// Pairs with onPause so the analytics agent can track the time spent on this screen.
    	MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    }
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		 // menu holds the popup opened last, so dismissing it closes the one the user tapped in.
		 if (menu!=null) {
			 menu.dismiss();
		}
		
	 // position indexes the same list that ModelDialog handed to the adapter for this level.
	 if (clickposition==1) {
		 tv_choose_category_onename.setText(PCaseModelTypeLis.get(position).CaseModelTypeName);
		 one_id=PCaseModelTypeLis.get(position).CaseModelTypeId;
		 // The sublist of the level-one choice becomes the data for row two, which is made visible
		 // here.
		 caseModelTypeLists=PCaseModelTypeLis.get(position).CaseModelTypeList;
		 rl_choose_category_two.setVisibility(View.VISIBLE);
	}else if (clickposition==2) {
		 tv_choose_category_twoname.setText(caseModelTypeLists.get(position).CaseModelTypeName);
		 two_id=caseModelTypeLists.get(position).CaseModelTypeId;
		 rl_choose_category_three.setVisibility(View.VISIBLE);
		 ll_activity_choose_category_twoline.setVisibility(View.VISIBLE);
	}else if (clickposition==3) {
		 tv_choose_category_threename.setText(threeLists.get(position));
		 ll_activity_choose_category_threeline.setVisibility(View.VISIBLE);
		 rl_choose_category_four.setVisibility(View.VISIBLE);
	}else {
		tv_choose_category_fourname.setText(lemmaGroupTypes.get(position).GroupName);
		ll_activity_choose_category_fourline.setVisibility(View.VISIBLE);
		// groupId is read from lemmaGroupTypes, the list ModelDialog chose from the level-three
		// label.
		groupId=lemmaGroupTypes.get(position).GroupId;
	}
		
	}



}
