/*
 * Shows one tab of patients in a pull-to-refresh XListView and fetches them in pages of 20 from
 * the patient-list endpoint, using Ion with a signed JSON body. The tab (detail_fragment_current,
 * sent as SearchType) and the click mode (detail_fragment_type) come from the fragment arguments.
 * listall holds every row loaded across pages and is what the adapter shows. onResume first shows
 * the tab's list cached in Db and then reloads page 1 after an UpdataTokenUtil check. For tab 2,
 * rows are sorted by pinyin on a SortThread and handed back to the UI thread through the Handler.
 * A long click confirms and deletes a patient, then reloads page 1.
 */
package com.quasaria.eggplant.appointment.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.quasaria.eggplant.Eggplant;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.appointment.activity.Add_New_Appoint;
import com.quasaria.eggplant.appointment.adapter.Adapter_New_Appoint;
import com.quasaria.eggplant.appointment.entity.CommonPatient;
import com.quasaria.eggplant.appointment.entity.Patient;
import com.quasaria.eggplant.base.BaseFragment;
import com.quasaria.eggplant.login.activity.LoginActivity;
import com.quasaria.eggplant.patient.activity.PatientInfoActivity;
import com.quasaria.eggplant.patient.contact.CharacterParser;
import com.quasaria.eggplant.util.CnToSpell;
import com.quasaria.eggplant.util.Db;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.RrsultCode;
import com.quasaria.eggplant.util.SimpleDataExample;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.UpdataTokenUtil;
import com.quasaria.eggplant.util.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DetailFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener,XListView.IXListViewListener {

	/**
	 * Argument keys: the tab value sent as SearchType, and the mode that decides what a row click
	 * opens.
	 */
	public static final String DETAIL_FRAGMENT_CURRENT = "detail_fragment_current";
	public static final String DETAIL_FRAGMENT_TYPE="detail_fragment_type";
	public static final int APP_CURRENT=74;
	public static final int APP_TITLE=73;
	/**
	 * Starts as APP_CURRENT and is switched to APP_TITLE on each long click.
	 */
	public int staue=APP_CURRENT;
	
	private TextView tv_dialog_delete;
	private ImageView iv_fragment_detail_nocontext_false;
	View view; 
	DbThread dbThread;
	SortThread sortThread;
	XListView lv_fragment_detail;
	Adapter_New_Appoint adapter_new_appoint;
	private CharacterParser characterParser;
	/**
	 * The "0" defaults are replaced by the arguments in onCreateView. detail_fragment_current is
	 * parsed with Integer.valueOf in getData and onRefresh, so it must be a numeric string.
	 */
	private String detail_fragment_current="0";
	private String detail_fragment_type="0";
	/**
	 * Id of the patient picked by the last long click. DeleteItem sends this value, not the row at
	 * its position argument.
	 */
	private String Id;
	/**
	 * One-based page sent to the server. onLoadMore increments it, refresh, resume and delete
	 * reset it to 1, and a failed request steps it back.
	 */
	private int PageIndex=1;
	/**
	 * list is the last page received, and listall is the accumulated rows on screen. List
	 * positions are offset by one, so position 1 is listall index 0.
	 */
	List<CommonPatient> list=new ArrayList<CommonPatient>();
	List<CommonPatient> list1=new ArrayList<CommonPatient>();
	List<CommonPatient> list2=new ArrayList<CommonPatient>();
	List<CommonPatient> listall=new ArrayList<CommonPatient>();
	/**
	 * False while a SortThread is running. onRefresh on tab 2 skips fetching until the handler
	 * sets it back to true.
	 */
	boolean isload=true;
	private int width;
	private int height;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_detail, container, false);

		// A fragment created without arguments has a null getArguments() here and fails, so
		// arguments must be set before it is shown.
		detail_fragment_current=getArguments().getString(DETAIL_FRAGMENT_CURRENT);
		detail_fragment_type=getArguments().getString(DETAIL_FRAGMENT_TYPE);
		characterParser = CharacterParser.getInstance();

		lv_fragment_detail = (XListView) view
				.findViewById(R.id.lv_fragment_detail);
		iv_fragment_detail_nocontext_false= (ImageView) view.findViewById(R.id.iv_fragment_detail_nocontext_false);
		adapter_new_appoint = new Adapter_New_Appoint(getActivity());
		lv_fragment_detail.setAdapter(adapter_new_appoint);
		lv_fragment_detail.setOnItemClickListener(this);
		lv_fragment_detail.setOnItemLongClickListener(this);
		// Both pull gestures are routed to onRefresh and onLoadMore through the listener set
		// below.
		lv_fragment_detail.setPullLoadEnable(true);
		lv_fragment_detail.setPullRefreshEnable(true);
		lv_fragment_detail.setXListViewListener(this);
		// A recreated view starts empty, and onResume then fills it from the cache or the server.
		listall.clear();
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		DisplayMetrics dm= new DisplayMetrics();  
	    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm); 
	    width = dm.widthPixels;
	    height = dm.heightPixels;
	}
	
	@Override
	public void initHeader() {

	}

	@Override
	public void initWidget() {

	}

	@Override
	public void setWidgetState() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 and positions past the data are ignored. For example, with 3 rows only
		// positions 1 to 3 reach the code below.
		if(position<1||position>listall.size()){
			return;
		}
		if(checkNetOK()){
			// Type "1" opens patient info and "2" starts a new appointment prefilled with this
			// patient. Other numbers do nothing, and a missing, empty or "null" type acts like 1.
			// A non-numeric type makes Integer.valueOf throw.
			if(detail_fragment_type!=null&&!detail_fragment_type.equals("")&&!detail_fragment_type.equals("null")){
				switch (Integer.valueOf(detail_fragment_type)) {
				case 1:
			if(listall.size()>0){
				Intent intent = new Intent(getActivity(), PatientInfoActivity.class);
				intent.putExtra("case_fragment_code", listall.get(position-1).PatientCode);
				intent.putExtra("patient_fragment_name", listall.get(position-1).PatientName);
				intent.putExtra("head_fragment_image",listall.get(position-1).Image);
				intent.putExtra("patient_fragment_id", listall.get(position-1).Id);
				startActivity(intent);
			}		
		    break;
				case 2:
					// The patient's image is also stored under the "image" preference before the
					// appointment screen opens.
					PreferencesUtil.putPreferences("image", listall.get(position-1).Image, getActivity());
					Intent intent = new Intent(getActivity(), Add_New_Appoint.class);
					intent.putExtra("add_docotor_id", "");
					intent.putExtra("add_new_appoint_first", "1");
					intent.putExtra("add_new_appoint_name", listall.get(position-1).PatientName);
					intent.putExtra("add_new_appoint_number", listall.get(position-1).Tel);
					intent.putExtra("add_new_appoint_code", listall.get(position-1).PatientCode);
					intent.putExtra("add_new_appoint_header_img", listall.get(position-1).Image);
					startActivity(intent);
					break;
				default:
					break;
				}
		}else{
			Intent intent = new Intent(getActivity(), PatientInfoActivity.class);
			intent.putExtra("patient_fragment_id", listall.get(position-1).Id);
			intent.putExtra("case_fragment_code", listall.get(position-1).PatientCode);
			intent.putExtra("patient_fragment_name", listall.get(position-1).PatientName);
			intent.putExtra("head_fragment_image",listall.get(position-1).Image);
			startActivity(intent);
		   }
		}else{
			ToastUtils.show(getActivity(), "请检查网络");
		}
	}
	
	public void showDeleteDialog(final int position){
		// The dialog theme is applied to the host activity itself before the builder is made from
		// that activity.
		getActivity().setTheme(R.style.app_dialog);
		//创建对话框并设置点击事件
		new AlertDialog.Builder(getActivity())
				.setTitle("确定删除")
				.setMessage("删除后将不存在")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();		
								if(checkNetOK()){
									UpdataTokenUtil updataTokenUtil=new UpdataTokenUtil();
									updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
										
										@Override
										public String UpdataToken(String token) {
											DeleteItem(position);
											return token;
										}
									});
									updataTokenUtil.IsTokenEfficacy(getActivity());		
								}else{
									ToastUtils.show(getActivity(), "请检查网络");
								}
								
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
	
	/**
	 * Follows the same confirm path as showDeleteDialog, but uses the dialog_delete layout.
	 * Tapping its text view confirms, and tapping outside cancels.
	 */
	public void DeleteDialog(final int position){
		final Dialog deletedialog=new Dialog(getActivity(), R.style.popupDialog);
		deletedialog.setCanceledOnTouchOutside(true);
		deletedialog.setCancelable(true);
		//填充对话框的布局，inflate()参数：context上下文，resource填充的布局，root放置布局的父控件		
    	View dialogview=LayoutInflater.from(getActivity()).inflate(R.layout.dialog_delete, null);  
		tv_dialog_delete = (TextView) dialogview.findViewById(R.id.tv_dialog_delete);
		tv_dialog_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deletedialog.dismiss();
				if(checkNetOK()){
					UpdataTokenUtil updataTokenUtil=new UpdataTokenUtil();
					updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
						
						@Override
						public String UpdataToken(String token) {
							DeleteItem(position);
							return token;
						}
					});
					updataTokenUtil.IsTokenEfficacy(getActivity());		
				}else{
					ToastUtils.show(getActivity(), "请检查网络");
				}
			}
		});
		//将布局设置给Dialog
		deletedialog.setContentView(dialogview);		
		deletedialog.show();
	    
	}
	/**
	 * 删除
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Only type 1 or a missing type opens deletion; type 2 takes the press and does nothing.
		// Returning true consumes the long press, so onItemClick does not also fire.
		staue=APP_TITLE;
		if(detail_fragment_type!=null&&!detail_fragment_type.equals("")&&!detail_fragment_type.equals("null")){
			switch (Integer.valueOf(detail_fragment_type)) {
			case 1:
				Id=listall.get(position-1).Id;
				showDeleteDialog(position);
				break;
			default:
				break;
			}
		}else{
		  Id=listall.get(position-1).Id;
			showDeleteDialog(position);
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// When offline, the cached list for this tab is shown if one exists, even an empty one,
		// and no request is made.
		if(!checkNetOK()){
			List<CommonPatient> currentlist=(List<CommonPatient>) Db.get("patient_list"+"ß"+detail_fragment_current);
			if(currentlist!=null){
				listall.clear();
				listall.addAll(currentlist);
				adapter_new_appoint.addrest(listall,detail_fragment_current);
			}	
			return;
		}else {
			// When online, a non-empty cache is shown at once so the screen is not blank. The
			// token callback then reloads page 1, which replaces it.
			List<CommonPatient> currentlist=(List<CommonPatient>) Db.get("patient_list"+"ß"+detail_fragment_current);
			if(currentlist!=null&&currentlist.size()>0){
				listall.clear();
				listall.addAll(currentlist);
				adapter_new_appoint.addrest(listall,detail_fragment_current);
			}
			UpdataTokenUtil updataTokenUtil=new UpdataTokenUtil();
			updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {				
				@Override
				public String UpdataToken(String token) {
					PageIndex=1;
					getData();
					return token;
				}
			});
			updataTokenUtil.IsTokenEfficacy(getActivity());
		}
		
	}

	public void getData() {
		// The same fields go into map, which EncryptUtil.getSign1 turns into Signature, and into
		// the JSON body. Any new request field must be added to both. PageSize is a string in map
		// but a number in the body.
		initjson();
		map.put("SearchType", detail_fragment_current);
		map.put("PageIndex", PageIndex+"");
		map.put("PageSize", 20+"");
		map.put("SearchComon", "");
		json.addProperty("SearchType", detail_fragment_current);
		json.addProperty("PageIndex", PageIndex+"");
		json.addProperty("PageSize", 20);
		json.addProperty("SearchComon", "");
		json.addProperty("Signature", EncryptUtil.getSign1(map));
		Builders.Any.B builders=Ion.with(getActivity()).load("https://api.example/1.4.2/api/Patient/GetPatientList_1_1");
		builders.setJsonObjectBody(json);		
		com.koushikdutta.ion.future.ResponseFuture<JsonObject> f=builders.asJsonObject();
		  f.setCallback(new FutureCallback<JsonObject>() {
	    	@Override
	    	public void onCompleted(Exception e, JsonObject result) {
				// The response can arrive after the fragment has left its activity. In that case
				// nothing is touched.
				if (getActivity() == null) {
					return;// 页面已被移除
				}
				if (e != null) {
					DialogUtil.closeProgressDialog();
					// Undoes onLoadMore's increment so the next load-more retries the same page.
					// For example, a failed page 3 puts PageIndex back to 2.
					if(PageIndex>1){
						PageIndex=PageIndex-1;
					}
					// These SimpleDataExample calls, keyed by endpoint path plus tab and given the
					// list view, close every outcome of the request. onRefresh also uses them when
					// it skips a fetch.
					SimpleDataExample.setFormat("/Patient/GetPatientList_1_1"+detail_fragment_current, getActivity());
			        SimpleDataExample.getFormat("/Patient/GetPatientList_1_1"+detail_fragment_current, getActivity(),lv_fragment_detail);
				} else {
					// The response must carry ErrorCode, because it is read without a null check.
					int code = result.get("ErrorCode").getAsInt();
					Log.d("result",""+result);
					switch (code) {						
					case 0:
						DialogUtil.closeProgressDialog();
						Gson gson = new Gson();
						Type type = new TypeToken<Patient>() {
						}.getType();
						// Gson maps JSON keys onto Patient's field names, so patientList must
						// match the server's key.
						Patient register = gson.fromJson(result, type);
						list=register.patientList;
						// Page 1 replaces the rows and later pages append. For example, a page of
						// 20 followed by a page of 5 leaves 25 rows in listall.
						if(PageIndex==1){
							if(listall.size()>0){
								listall.clear();
							}						
					    }
						listall.addAll(list);
						// Tab 2 sorts a copy off the UI thread, and the handler updates the
						// adapter later. Other tabs cache only the raw first page and refresh the
						// adapter now.
						if(Integer.valueOf(detail_fragment_current)==2){
							sortThread=new SortThread(new ArrayList<CommonPatient>(listall));
							sortThread.start();
						}else{
							if(PageIndex==1){
								Db.put("patient_list"+"ß"+detail_fragment_current, list);
							}											
							adapter_new_appoint.addrest(listall,detail_fragment_current);
						}
						// The empty-state image shows only when page 1 comes back with no rows. An
						// empty later page keeps the earlier rows visible.
						if(PageIndex==1&&listall.size()==0){
							SetImage(1);
						}else{
							SetImage(2);
						}
						break;
					// Codes -1 to 4 are passed to RrsultCode.Getcode with the whole response.
					// Other codes are ignored.
					case -1:
					case 1:
					case 2:
					case 3:
					case 4:
						RrsultCode.Getcode(code, getActivity(),result);
						break;
					default:
						break;
					}
					SimpleDataExample.setFormat("/Patient/GetPatientList_1_1"+detail_fragment_current, getActivity());
			        SimpleDataExample.getFormat("/Patient/GetPatientList_1_1"+detail_fragment_current, getActivity(),lv_fragment_detail);
				}
	    	}
	    });

	}

	public void LoginActivity() {
		// Logs out by writing empty strings over the stored user id, token, hospital code and
		// doctor code and name, then opens login and finishes the host activity.
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		PreferencesUtil.putPreferences("user_uid", "", getActivity());
		PreferencesUtil.putPreferences("user_token", "", getActivity());
		PreferencesUtil.putPreferences("user_hoscode", "", getActivity());
		PreferencesUtil.putPreferences("DoctorCode", "", getActivity());
		PreferencesUtil.putPreferences("DoctorName", "", getActivity());
		startActivity(intent);
		getActivity().finish();
	}

	public void DeleteItem(final int position) {
		DialogUtil.showProgressDialog(getActivity());
		initjson();
		// Only the Id is sent and signed. position is used just to drop the row locally.
		map.put("Id", Id);
		json.addProperty("Id", Id);
		json.addProperty("Signature", EncryptUtil.getSign1(map));
		Builders.Any.B builders = Ion.with(getActivity()).load(
				"https://api.example/1.4.2/api/Patient/DelPatient");
		builders.setJsonObjectBody(json);
		com.koushikdutta.ion.future.ResponseFuture<JsonObject> f = builders.asJsonObject();
		f.setCallback(new FutureCallback<JsonObject>() {
			@Override
			public void onCompleted(Exception e, JsonObject result) {
				// On a request error only the progress dialog closes, and the list stays as it
				// was.
				if (e != null) {
					DialogUtil.closeProgressDialog();
				} else {
					Log.d("result", "" + result);
					int code = result.get("ErrorCode").getAsInt();
					switch (code) {
					case 0:
						DialogUtil.closeProgressDialog();
						ToastUtils.show(getActivity(), "删除成功");
						// Removes index position-1 to match the one-step offset, then resets to
						// page 1 and reloads through the token check so the list matches the
						// server.
						listall.remove(position-1);
						PageIndex=1;
						adapter_new_appoint.addrest(listall,detail_fragment_current);
						UpdataTokenUtil updataTokenUtil=new UpdataTokenUtil();
						updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {							
							@Override
							public String UpdataToken(String token) {
								getData();
								return token;
							}
						});
						updataTokenUtil.IsTokenEfficacy(getActivity());
						break;
					case -1:
					case 1:
					case 2:
					case 3:
					case 4:
						RrsultCode.Getcode(code, getActivity(),result);
						break;
					default:
						break;
					}
				}

			}
		});

	}
	@Override
	public void onRefresh() {
		// On tab 2 with a sort still running, no fetch is made and only the SimpleDataExample
		// calls run. Otherwise the rows are cleared and page 1 is requested.
		PageIndex=1;
		if(Integer.valueOf(detail_fragment_current)==2){
			if(isload){
				listall.clear();
				getData();
			}else{
				SimpleDataExample.setFormat("/Patient/GetPatientList_1_1"+detail_fragment_current, getActivity());
		        SimpleDataExample.getFormat("/Patient/GetPatientList_1_1"+detail_fragment_current, getActivity(),lv_fragment_detail);
			}
		}else{
			listall.clear();
			getData();
		}
	}
	@Override
	public void onLoadMore() {
		// getData moves PageIndex back if this page fails.
		PageIndex=PageIndex+1;
		getData();
	}
			
		private void SetImage(int type) {
			// Type 1 shows the empty-state image and type 2 hides it. getData uses only these two.
			switch (type) {
			case 1:
				iv_fragment_detail_nocontext_false.setVisibility(View.VISIBLE);
				break;
			case 2://正常显示
                iv_fragment_detail_nocontext_false.setVisibility(View.GONE);
				break;
			case 3:
				iv_fragment_detail_nocontext_false.setVisibility(View.VISIBLE);
				iv_fragment_detail_nocontext_false.setVisibility(View.GONE);
				break;
			default:
				break;
				
			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Only the reference is dropped. A thread that is already running is not stopped.
			dbThread=null;
		}
		  // 将患者逐个保存或更新到本地数据库
		  class DbThread extends java.lang.Thread {
				 List<CommonPatient> list;
				 String detail_fragment_current;
			 public DbThread(List<CommonPatient> list, String detail_fragment_current) {
				this.list = list;
				this.detail_fragment_current = detail_fragment_current;
			}
				@Override
				public void run() {
					super.run();
					// Rows are matched by Id alone. If two entries share an Id, the later one's
					// data ends up stored.
					for(int i=0;i<list.size();i++){
						CommonPatient commonPatient=Eggplant.db.findById(list.get(i).Id, CommonPatient.class);
						if(commonPatient!=null){
							CommonPatient commonPatient1=list.get(i);
							Eggplant.db.update(commonPatient1);
						}else{
							new CommonPatient();
							CommonPatient commonPatient1=list.get(i);
							Eggplant.db.save(commonPatient1);
						}
					}
				}
			}
		  class SortThread extends java.lang.Thread {
				 List<CommonPatient> sort;
			 /**
			  * Takes a copy of listall from getData, so the UI thread can keep using listall while
			  * this runs.
			  */
			 public SortThread(List<CommonPatient> sort ) {
				this.sort = sort;
			}		 
				public void run() {
					super.run();	
					//进行排序操作
					isload=false;						
					Map<String,CommonPatient> map=new Hashtable<String,CommonPatient>();
	        		for(int i=0;i<sort.size();i++){
	        			// Each name must give non-empty pinyin, or substring throws. An initial A
	        			// to Z becomes the row's Acronym, and anything else becomes "#".
	        			String pinyin=CnToSpell.getPingYin(sort.get(i).getPatientName());
	        			String sortString = pinyin.substring(0, 1).toUpperCase();  
	        			if (sortString.matches("[A-Z]")) {
	        				if(sort.size()>i){
								sort.get(i).setAcronym(sortString);	
							}if(sort.size()>i){
								// The index is appended so rows with the same pinyin do not
								// overwrite each other. For example, "wangfang" at indexes 3 and 7
								// becomes the keys "wangfang3" and "wangfang7".
								pinyin=pinyin+i;
								map.put(pinyin, sort.get(i));
							}
	        			} else {  
	        				if(sort.size()>i){
								sort.get(i).setAcronym("#");
							}if(sort.size()>i){
								pinyin=pinyin+i;
								map.put(pinyin, sort.get(i));
							}	
	        			} 
	        			// Each row is also tagged with this fragment's tab number.
	        			sort.get(i).setCurrentposition(Integer.valueOf(detail_fragment_current));
	        			}
	        			List<CommonPatient> sorted=new ArrayList<CommonPatient>();
						Map<String,CommonPatient> mapafter = EncryptUtil.sortMapByKeyObj(map); 
						if(mapafter!=null&&!mapafter.equals("")) {  					
						  Iterator<Map.Entry<String, CommonPatient>> iter = mapafter.entrySet().iterator();  
						  while (iter.hasNext()) {  
						   Map.Entry entry = (Map.Entry) iter.next();  
						   CommonPatient val = (CommonPatient) entry.getValue(); 
						   // The Acronym is derived again from each key's first letter, in the
						   // order returned by EncryptUtil.sortMapByKeyObj.
						   String key=(String) entry.getKey().toString().substring(0, 1).toUpperCase();
						   if(key.matches("[A-Z]")){
							   val.setAcronym(key);
				        		}else{
				        			val.setAcronym("#");
				        		}
	        				sorted.add(val);
						  }
						  // For tab 2 the cache holds the whole sorted list, not just page 1. Both
						  // branches send message 1, so isload is always restored.
						  Db.put("patient_list"+"ß"+detail_fragment_current, sorted);
						  Message msg=handler.obtainMessage();
	        				msg.what=1;
	        				msg.obj=sorted;
	        				handler.sendMessage(msg);	 						
						}else{
							Message msg=handler.obtainMessage();
	        				msg.what=1;
	        				msg.obj=sorted;
	        				handler.sendMessage(msg);	 						
						}	        	
				}
			}
		  /**
		   * Built without a Looper argument, so it uses the thread that constructs the fragment.
		   * Message 1 replaces listall with the sorted rows and re-enables refresh. Message 2
		   * shows the cached list again.
		   */
		  Handler handler=new Handler(){    
				  @Override
				  public void handleMessage(Message msg){    
				    super.handleMessage(msg); 
					switch (msg.what) {
					case 1:
						listall.clear();
						listall.addAll((List<CommonPatient>) msg.obj);
						isload=true;					
						adapter_new_appoint.addrest(listall,detail_fragment_current);		
						break;
					case 2:
						List<CommonPatient> currentlist=(List<CommonPatient>) Db.get("patient_list"+"ß"+detail_fragment_current);
						if(currentlist!=null){
							adapter_new_appoint.addrest(currentlist,detail_fragment_current);
						}
						break;
					}
										    
				  }    
				};
}
