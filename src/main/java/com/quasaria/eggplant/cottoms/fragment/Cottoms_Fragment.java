/*
 * Shows a paged list of case-share entries for one code passed in the fragment arguments, fetched
 * from a remote API when the network is up and rebuilt from the local database when it is not.
 * onResume, pull-to-refresh and load-more each reset or advance PageIndex, then ask
 * UpdataTokenUtil to check the token, and its callback runs getData. getData posts a signed JSON
 * request through Ion. On success, page 1 goes to the adapter's addrest and is cached by a
 * DbThread, while later pages go to addrest1. PageIndex is shared by all these paths and is
 * stepped back after a failed later page, so the next load-more asks for the same page again.
 */
package com.quasaria.eggplant.cottoms.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.Eggplant;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseFragment;
import com.quasaria.eggplant.cottoms.fragment.activity.CaseActivity;
import com.quasaria.eggplant.cottoms.fragment.adapter.Adapter_Cottoms;
import com.quasaria.eggplant.cottoms.fragment.entity.CaseList;
import com.quasaria.eggplant.cottoms.fragment.entity.CottomList;
import com.quasaria.eggplant.cottoms.fragment.entity.CottomTtile;
import com.quasaria.eggplant.cottoms.fragment.entity.CottomType;
import com.quasaria.eggplant.login.activity.LoginActivity;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.SimpleDataExample;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.UpdataTokenUtil;
import com.quasaria.eggplant.util.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class Cottoms_Fragment extends BaseFragment implements XListView.IXListViewListener{

	/**
	 * Made visible only when page 1 comes back successfully with no entries, and hidden on every
	 * other successful response.
	 */
	private ImageView iv_fragment_cottoms_nocontext_false;
	private XListView lv_fragment_cottoms;
	private Adapter_Cottoms adapter_cottoms;
	
	/**
	 * Read from the arguments with a default of 0; getData sends AllOrRecommended "2" for position
	 * 0 and "0" for any other value.
	 */
	private int cottoms_positon;
	private String current_id;
	public static final String  CUTTOMS_CODE="cottoms_code";
	public static final String  CUTTOMS_POSITION="cottoms_positon";
	public static final String  CURRENT_ID="current_id";
	/**
	 * Sent as DiseaseCode and stored as caseTypeid on cached cases, which is the key the offline
	 * path filters on.
	 */
	public  String cottoms_code;
	
	/**
	 * Holds the most recent page: replaced by the parsed server list on success, or rebuilt from
	 * the database when offline.
	 */
	public List<CottomTtile> caseShareList=new ArrayList<CottomTtile>();
	public List<CottomTtile> caseShareListall=new ArrayList<CottomTtile>();

	/**
	 * Screen size in pixels, measured once in onActivityCreated and handed to the adapter.
	 */
	private int width, height;
	/**
	 * One-based page number sent to the server; reset to 1 on resume and refresh, and raised by
	 * one on load-more.
	 */
	private int PageIndex=1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_cottoms, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		cottoms_code=getArguments().getString(CUTTOMS_CODE);

		cottoms_positon=getArguments().getInt(CUTTOMS_POSITION, 0);
		current_id=getArguments().getString(CURRENT_ID);
		// A missing code becomes an empty string, so requests send "" as DiseaseCode and offline
		// filtering compares stored caseTypeid values against "".
		if(cottoms_code==null){
			cottoms_code="";
		}
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels;
		height = metric.heightPixels;
		iv_fragment_cottoms_nocontext_false = (ImageView) getView().findViewById(R.id.iv_fragment_cottoms_nocontext_false);
		lv_fragment_cottoms=(XListView) getView().findViewById(R.id.lv_fragment_cottoms);
		// The cast requires the host activity to be a CaseActivity; any other host throws
		// ClassCastException here.
		adapter_cottoms=new Adapter_Cottoms((CaseActivity) getActivity(),width,height);
		lv_fragment_cottoms.setAdapter(adapter_cottoms);
		lv_fragment_cottoms.setPullLoadEnable(true);
		// Enabling both gestures routes them to onRefresh and onLoadMore, because this fragment is
		// registered as the listener on the next line.
		lv_fragment_cottoms.setPullRefreshEnable(true);
		lv_fragment_cottoms.setXListViewListener(this);
		setWidgetState();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Every resume starts again from page 1, so returning to the screen reloads the first
		// page.
		caseShareListall.clear();//重新加载list
		PageIndex=1;
		if(!checkNetOK()){
			// All cached cases and attachments are read and then filtered in memory by the code
			// and by case Id.
			List<CaseList> cottomTtileslistall =Eggplant.db.findAll(CaseList.class);
			List<CottomList> AttachmentList =Eggplant.db.findAll(CottomList.class);
			caseShareList.clear();
			for (int i = 0; i < cottomTtileslistall.size(); i++) {
				// Only cases whose stored caseTypeid equals this fragment's code are shown,
				// matching what DbThread writes.
				if(cottomTtileslistall.get(i).caseTypeid.equals(cottoms_code)){
					CottomTtile cottomTtile= new CottomTtile();
					cottomTtile.setId(cottomTtileslistall.get(i).Id);
					cottomTtile.setHospitalCode(cottomTtileslistall.get(i).HospitalCode);
					cottomTtile.setHospitalName(cottomTtileslistall.get(i).HospitalName);
					cottomTtile.setTitle(cottomTtileslistall.get(i).Title);
					cottomTtile.setDescription(cottomTtileslistall.get(i).Description);
					cottomTtile.setOpennessDegree(cottomTtileslistall.get(i).OpennessDegree);
					cottomTtile.setAuthorCode(cottomTtileslistall.get(i).AuthorCode);
					cottomTtile.setAuthorName(cottomTtileslistall.get(i).AuthorName);
					cottomTtile.setAuthorHeadImageUrl(cottomTtileslistall.get(i).AuthorHeadImageUrl);
					cottomTtile.setAddDateTime(cottomTtileslistall.get(i).AddDateTime);
					cottomTtile.setFriendlyDateTime(cottomTtileslistall.get(i).FriendlyDateTime);
					cottomTtile.setCommentCount(cottomTtileslistall.get(i).CommentCount);
					cottomTtile.setFavoriteCount(cottomTtileslistall.get(i).FavoriteCount);
					cottomTtile.setIsFavorite(cottomTtileslistall.get(i).IsFavorite);
					cottomTtile.setIsFavorite(cottomTtileslistall.get(i).IsFavorite);
					cottomTtile.setIsFavorite(cottomTtileslistall.get(i).IsFavorite);
					List<CottomList> AttachmentListitem=new ArrayList<CottomList>();
					boolean issize=false;
					for (int j = 0; j < AttachmentList.size(); j++) {
						if(j == 0){
							AttachmentListitem.clear();
						}
						// An attachment belongs to a case when its caseTypeid equals the case's
						// Id, which DbThread sets when it saves a new attachment.
						if(AttachmentList.get(j).caseTypeid.equals(cottomTtileslistall.get(i).Id)){
							AttachmentListitem.add(AttachmentList.get(j));
							cottomTtile.setAttachmentList(AttachmentListitem);
							issize=true;
						}
					}
					// Ensures every rebuilt entry carries a non-null attachment list, left empty
					// when no stored attachment matched.
					if(!issize){
						AttachmentListitem.clear();
						cottomTtile.setAttachmentList(AttachmentListitem);
					}
					caseShareList.add(cottomTtile);
				}
			}
			adapter_cottoms.addrest(caseShareList,cottoms_positon);
		}else{
			//每次请求一下令牌
			UpdataTokenUtil updataTokenUtil=new UpdataTokenUtil();
			// getData runs only from this callback, so no request is sent unless UpdataTokenUtil
			// invokes the listener.
			updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
				@Override
				public String UpdataToken(String token) {
					getData();
					return token;
				}
			});
			updataTokenUtil.IsTokenEfficacy(getActivity());
		}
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
	public void onRefresh() {
		// Same reset as onResume: page 1 is requested again and the result replaces the list
		// through addrest.
		caseShareListall.clear();//重新加载list
		PageIndex=1;
		//每次请求一下令牌
		UpdataTokenUtil updataTokenUtil=new UpdataTokenUtil();
		updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
			@Override
			public String UpdataToken(String token) {
				getData();
				return token;
			}
		});
		updataTokenUtil.IsTokenEfficacy(getActivity());
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request; getData steps it back by one if that request
		// fails.
		PageIndex=PageIndex+1;
		//每次请求一下令牌
		UpdataTokenUtil updataTokenUtil=new UpdataTokenUtil();
		updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
			@Override
			public String UpdataToken(String token) {
				getData();
				return token;
			}
		});
		updataTokenUtil.IsTokenEfficacy(getActivity());
	}

	public void getData() {

		// The same parameters go into map, which feeds the signature, and into json, the request
		// body; keep the two in step when adding a parameter, because the signature is computed
		// from map alone.
		initjson();
		map.put("PageIndex", PageIndex+"");
		map.put("PageSize", "20");
		map.put("SearchKeyword", "");
		map.put("PrivateOrPublic", "1");
		map.put("DiseaseCode",cottoms_code);
		// Position 0 asks for AllOrRecommended "2" and every other position asks for "0";
		// CategoryID is empty either way.
		switch(cottoms_positon){
			case 0:
				map.put("AllOrRecommended", "2");
				map.put("CategoryID", "");
				break;
			default:
				map.put("AllOrRecommended", "0");
				map.put("CategoryID", "");
				break;
		}

		json.addProperty("PageIndex", PageIndex+"");
		json.addProperty("PageSize", "20");
		json.addProperty("SearchKeyword", "");
		json.addProperty("PrivateOrPublic", "1");
		json.addProperty("DiseaseCode", cottoms_code);
		switch(cottoms_positon){
			case 0:
				json.addProperty("AllOrRecommended", "2");
				json.addProperty("CategoryID", "");
				break;
			default:
				json.addProperty("AllOrRecommended", "0");
				json.addProperty("CategoryID", "");
				break;
		}
		// The signature is added after all other properties, computed over the map built above.
		json.addProperty("Signature", EncryptUtil.getSign1(map));
		Ion.with(getActivity())//获取病例分享列表
				.load("https://openapidoctor.example/1.4.2/api/CaseShare/GetCaseShareList")
				.setJsonObjectBody(json)
				.asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						// On a transport error the page is stepped back when above 1. For example,
						// a failed page 3 leaves PageIndex at 2, and the next load-more requests
						// page 3 again. The SimpleDataExample calls then run and the method
						// returns early.
						if(e != null){
							closeProgressDialog();
							if(PageIndex>1){
								PageIndex--;
							}
							SimpleDataExample.setFormat("/Patient/GetPatientList_1_1" +cottoms_code, getActivity());
							SimpleDataExample.getFormat("/Patient/GetPatientList_1_1" +cottoms_code, getActivity(), lv_fragment_cottoms);
							return;
						}
						// ErrorCode selects the branch: 0 means success, 2 forces a new login, and
						// -1, 1, 3 and 4 show the server's ErrorMessage.
						int code=result.get("ErrorCode").getAsInt();
						switch (code) {
						case -1:
							closeProgressDialog();
							ToastUtils.show(getActivity(), result.get("ErrorMessage").getAsString());

							break;
						case 0://成功
							closeProgressDialog();
							Gson gson=new Gson();  
							Type type = new TypeToken<CottomType>(){}.getType(); 
							// Gson maps the whole response into CottomType, and only its
							// caseShareList is used.
							CottomType register = gson.fromJson(result, type);	
							caseShareList=register.caseShareList;
							if(PageIndex == 1 && caseShareList.size() == 0) {
								iv_fragment_cottoms_nocontext_false.setVisibility(View.VISIBLE);
							}else{
								iv_fragment_cottoms_nocontext_false.setVisibility(View.GONE);
							}
						    // Only page 1 is cached, on a background DbThread, so the offline view
						    // holds at most the first page last fetched for this code; later pages
						    // are only appended through addrest1.
						    if(PageIndex==1){
								DbThread dbThread=new DbThread(caseShareList,PageIndex);
								dbThread.start();
						    	adapter_cottoms.addrest(caseShareList,cottoms_positon);
								
						    }else{
						    	adapter_cottoms.addrest1(caseShareList,cottoms_positon);
						    }
							break;
						case 1:
							closeProgressDialog();
							ToastUtils.show(getActivity(), result.get("ErrorMessage").getAsString());

							break;
						case 2:
							closeProgressDialog();
							// The message reads "this account is logged in elsewhere". The stored
							// login values are blanked, LoginActivity is opened and the host
							// activity is finished.
							ToastUtils.show(getActivity(), "该账号已在别处登录");
							Intent intent = new Intent(getActivity(), LoginActivity.class);
							PreferencesUtil.putPreferences("user_uid", "", getActivity());
							PreferencesUtil.putPreferences("user_token", "", getActivity());
							PreferencesUtil.putPreferences("user_hoscode", "", getActivity());
							PreferencesUtil.putPreferences("DoctorCode", "", getActivity());
							PreferencesUtil.putPreferences("DoctorName", "", getActivity());
							startActivity(intent);
							getActivity().finish();
							break;
						case 3:
							closeProgressDialog();
							ToastUtils.show(getActivity(), result.get("ErrorMessage").getAsString());
							break;
						case 4:
							closeProgressDialog();
							ToastUtils.show(getActivity(), result.get("ErrorMessage").getAsString());
							break;
						// Unlisted codes show nothing and leave the progress dialog open.
						default:
							break;
						}
						// Any non-zero code, including unlisted ones, rolls the page back the same
						// way a transport error does.
						if(code!=0&&PageIndex>1){
							PageIndex--;
						}
						// Reached for every parsed response, success or error, with a key built
						// from the fixed prefix plus the code.
						SimpleDataExample.setFormat("/Patient/GetPatientList_1_1" +cottoms_code, getActivity());
						SimpleDataExample.getFormat("/Patient/GetPatientList_1_1" +cottoms_code, getActivity(), lv_fragment_cottoms);
					}

				});


	}
	/**
	 * Writes one page of server entries into the database off the UI thread. Cases and attachments
	 * are each looked up by Id, then updated when found or saved when new. This lets the offline
	 * path in onResume rebuild the list later.
	 */
	class DbThread extends Thread{

		List<CottomTtile> caseShareList;
		int PageIndex;

		public DbThread(List<CottomTtile> caseShareList, int PageIndex){
			this.caseShareList=caseShareList;
			this.PageIndex=PageIndex;
		}
		
		@Override
		public void run() {
			super.run();
			for (int i = 0; i < caseShareList.size(); i++) {
				// Cases are looked up by their Id turned into a string, so an entry already cached
				// under the same Id is updated rather than duplicated.
				CaseList cottomTtile=Eggplant.db.findById(caseShareList.get(i).Id+"", CaseList.class);
				if(cottomTtile!=null){

					cottomTtile.setId(caseShareList.get(i).Id);
					cottomTtile.setHospitalCode(caseShareList.get(i).HospitalCode);
					cottomTtile.setHospitalName(caseShareList.get(i).HospitalName);
					cottomTtile.setTitle(caseShareList.get(i).Title);
					cottomTtile.setDescription(caseShareList.get(i).Description);
					cottomTtile.setOpennessDegree(caseShareList.get(i).OpennessDegree);
					cottomTtile.setAuthorCode(caseShareList.get(i).AuthorCode);
					cottomTtile.setAuthorName(caseShareList.get(i).AuthorName);
					cottomTtile.setAuthorHeadImageUrl(caseShareList.get(i).AuthorHeadImageUrl);
					cottomTtile.setAddDateTime(caseShareList.get(i).AddDateTime);
					cottomTtile.setFriendlyDateTime(caseShareList.get(i).FriendlyDateTime);
					cottomTtile.setCommentCount(caseShareList.get(i).CommentCount);
					cottomTtile.setFavoriteCount(caseShareList.get(i).FavoriteCount);
					cottomTtile.setIsFavorite(caseShareList.get(i).IsFavorite);
					cottomTtile.setIsFavorite(caseShareList.get(i).IsFavorite);
					cottomTtile.setIsFavorite(caseShareList.get(i).IsFavorite);
					// cottoms_code is read from the fragment when the thread runs and tags the
					// case, so the offline filter can find it under this code.
					cottomTtile.setCaseTypeid(cottoms_code);
					Eggplant.db.update(cottomTtile);
				}else {
					CaseList cottomTtile1=new CaseList();
					cottomTtile1.setId(caseShareList.get(i).Id);
					cottomTtile1.setHospitalCode(caseShareList.get(i).HospitalCode);
					cottomTtile1.setHospitalName(caseShareList.get(i).HospitalName);
					cottomTtile1.setTitle(caseShareList.get(i).Title);
					cottomTtile1.setDescription(caseShareList.get(i).Description);
					cottomTtile1.setOpennessDegree(caseShareList.get(i).OpennessDegree);
					cottomTtile1.setAuthorCode(caseShareList.get(i).AuthorCode);
					cottomTtile1.setAuthorName(caseShareList.get(i).AuthorName);
					cottomTtile1.setAuthorHeadImageUrl(caseShareList.get(i).AuthorHeadImageUrl);
					cottomTtile1.setAddDateTime(caseShareList.get(i).AddDateTime);
					cottomTtile1.setFriendlyDateTime(caseShareList.get(i).FriendlyDateTime);
					cottomTtile1.setCommentCount(caseShareList.get(i).CommentCount);
					cottomTtile1.setFavoriteCount(caseShareList.get(i).FavoriteCount);
					cottomTtile1.setIsFavorite(caseShareList.get(i).IsFavorite);
					cottomTtile1.setIsFavorite(caseShareList.get(i).IsFavorite);
					cottomTtile1.setIsFavorite(caseShareList.get(i).IsFavorite);
					cottomTtile1.setCaseTypeid(cottoms_code);
					Eggplant.db.save(cottomTtile1);
				}
				List<CottomList> AttachmentList=caseShareList.get(i).AttachmentList;
				for (int j = 0; j < AttachmentList.size(); j++) {
					CottomList attachment=Eggplant.db.findById(AttachmentList.get(j).Id, CottomList.class);
					if(attachment!=null){

						CottomList attachment1 = AttachmentList.get(j);
						Eggplant.db.update(attachment1);
					}else {
						CottomList attachment1=new CottomList();
						attachment1=AttachmentList.get(j);
						// A newly saved attachment is tagged with its case's Id, which is what the
						// offline path matches when attaching files to cases.
						attachment1.setCaseTypeid(caseShareList.get(i).Id);
						Eggplant.db.save(attachment1);
					}
				}
			}
		}
		
	}
}
