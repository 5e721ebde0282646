/*
 * Shows one shared case in detail with its comment list, and lets the user post a comment, share
 * the case and toggle a favorite. On create it reads the case id, list position, favorite state
 * and head image from the intent and binds the list and a header view inflated into it. It then
 * runs a token check whose listener loads the case through getDataHead, which fills the header and
 * the first comment page. Pull-to-refresh and load-more call getData with PageIndex, and a
 * successful post through getDataCommon reloads page 1. Each request puts the same keys into the
 * inherited map and json, signs map with EncryptUtil.getSign1 and posts json with Ion, then
 * branches on ErrorCode, where 0 takes the success path.
 */
package com.quasaria.eggplant.cottoms.fragment.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.Eggplant;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.cottoms.fragment.adapter.Adapter_Common;
import com.quasaria.eggplant.cottoms.fragment.adapter.GridAdapter_Head;
import com.quasaria.eggplant.cottoms.fragment.entity.CottomList;
import com.quasaria.eggplant.cottoms.fragment.entity.CottomTtile;
import com.quasaria.eggplant.cottoms.fragment.entity.CottomType;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.NoScrollView;
import com.quasaria.eggplant.util.ShareSdkUtil;
import com.quasaria.eggplant.util.SimpleDataExample;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.UpdataTokenUtil;
import com.quasaria.eggplant.util.XListView;
import com.quasaria.eggplant.view.RoundedImageView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Besides being an activity, it implements the list's refresh and load-more callbacks, which
 * XListView calls once setXListViewListener has registered this instance.
 */
public class SendCommonActivity extends BaseActivity implements
		XListView.IXListViewListener {
	/**
	 * The comment list; the case header is added to it as a header view, so its item count
	 * includes non-comment rows.
	 */
	private XListView lv_fragment_common;// 上拉控件
	// 数据加载的页数
	private int PageIndex = 1;

	private EditText edt_send_message;
	private ImageView iv_edt_message;
	private ImageView iv_colloct_message;// 收藏
	private TextView tv_send_message;// 发送
	private Adapter_Common adapter_common;
	private TextView tv_adapter_common_head_count;
	private TextView tv_common_title_head_user_name_head;// 头部昵称
	private TextView tv_common_title_head_time_head;// 头部时间
	private TextView tv_common_title_head_host_name_head;// 头部医院
	private TextView tv_common_title_head_title;// 头部title
	private TextView tv_common_title_head_type;// 头部分类
	private TextView tv_adapter_common_head_sex_age;
	private TextView tv_adapter_common_head_describle;
	private TextView tv_adapter_common_head_title;// 评论title
	private LinearLayout lv_imageview;// 头部图片
	private LinearLayout ll_common_title_head_photo;
	private LinearLayout ll_common_title_context;
	private GridAdapter_Head grid_adapter;
	private NoScrollView gid_adapter_costtoms_head;
	private TextView tv_common_title_head_parting_line;
	private TextView tv_common_title_line_two;
	private RoundedImageView iv_common_title_head__photo_head;

	/**
	 * Iscoloct holds the favorite state as the string "0" (not collected) or "1" (collected).
	 * SetStatue, SetStatueSuccess and getDataColoct all parse it with Integer.valueOf, so it has
	 * to hold a decimal integer when they run.
	 */
	private String url1;

	private String imagehead;

	private String Iscoloct;
	/**
	 * Intent extra keys that the caller uses to pass the case id, the favorite state, the head
	 * image url and the row to scroll to.
	 */
	public static final String SEND_COMMON_ID = "send_common_id";
	public static final String SEND_COMMON_COLOCT = "send_common_coloct";
	public static final String SEND_HEADIMAGE = "send_headimage";
	public static final String SEND_CURRENT_POSITION = "send_current_position";
	/**
	 * A list row index kept as a string; when it is non-empty, it is parsed and passed to
	 * setSelection after a load.
	 */
	private String send_current_position;

	public String send_common_id;// 上一层传过来的id

	// 评论的数据
	List<CottomTtile> commentList = new ArrayList<CottomTtile>();
	/**
	 * Cleared on refresh and after a comment is posted successfully.
	 */
	List<CottomTtile> commentListall = new ArrayList<CottomTtile>();

	/**
	 * Starts as an empty object and is replaced by the loaded case in getDataHead. Until then
	 * Description is null, so the share button returns without sharing.
	 */
	CottomTtile headtype = new CottomTtile();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_common);
		MobclickAgent.updateOnlineConfig(getApplicationContext());
		PushAgent.getInstance(getApplicationContext()).onAppStart();

		// The extras are read before the views are built, because the header loading and the share
		// action depend on them.
		send_common_id = getIntent().getStringExtra(SEND_COMMON_ID);
		send_current_position = getIntent().getStringExtra(
				SEND_CURRENT_POSITION);
		Iscoloct = getIntent().getStringExtra(SEND_COMMON_COLOCT);// 接收过来的状态
		imagehead = getIntent().getStringExtra(SEND_HEADIMAGE);
		// The views must be bound before the load starts, since getDataHead's callback writes
		// straight into the header widgets.
		initHeader();
		initWidget();
		setWidgetState();
		// 加载数据
		UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
		// The load runs from the listener, which is registered before IsTokenEfficacy is called.
		// The same pattern is used for every request in this class.
		updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
			@Override
			public String UpdataToken(String token) {
				getDataHead();
				return token;
			}
		});
		updataTokenUtil.IsTokenEfficacy(SendCommonActivity.this);
	}

	@Override
	public void initHeader() {
		inittHeaderWidget();
		// The left image closes the screen, and the right image shares the loaded case.
		setTitle(getString(R.string.mian_detail));

		addIMGLeftListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		addIMGRightBitmapListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Before getDataHead succeeds, Description is null, so tapping share does nothing.
				if (headtype.Description == null) {
					return;
				}
				// A description longer than 100 characters is cut to its first 100 characters
				// before HTML is stripped. For example, 250 characters of HTML become 100
				// characters of source, then plain text. The share text also gets a link built
				// from CaseShareId, while the share url itself uses Id.
				if (headtype.Description.length() > 100) {
					ShareSdkUtil
							.share(getApplicationContext(),
									headtype.Title,
									"http://app.casehub.example/Share/" + headtype.Id,
									Html.fromHtml(
											headtype.Description.substring(0,
													100)).toString()
											+ "http://app.casehub.example/Share/"
											+ headtype.CaseShareId,
									getString(R.string.app_name));

				} else {
					ShareSdkUtil.share(
							getApplicationContext(),
							headtype.Title,
							"http://app.casehub.example/Share/" + headtype.Id,
							Html.fromHtml(headtype.Description).toString()
									+ "http://app.casehub.example/Share/"
									+ headtype.CaseShareId,
							getString(R.string.app_name));

				}
			}

		}, R.mipmap.share_black_detail);
	}

	@Override
	public void initWidget() {

		lv_fragment_common = (XListView) findViewById(R.id.lv_fragment_common);

		edt_send_message = (EditText) findViewById(R.id.edt_send_message);
		iv_edt_message = (ImageView) findViewById(R.id.iv_edt_message);
		iv_colloct_message = (ImageView) findViewById(R.id.iv_colloct_message);
		tv_send_message = (TextView) findViewById(R.id.tv_send_message);

		// The header layout is inflated without a parent, because addHeaderView below attaches it
		// to the list.
		View viewhead = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.activity_common_title_head, null);

		iv_common_title_head__photo_head = (RoundedImageView) viewhead
				.findViewById(R.id.iv_common_title_head__photo_head);
		tv_common_title_head_user_name_head = (TextView) viewhead
				.findViewById(R.id.tv_common_title_head_user_name_head);
		tv_common_title_head_time_head = (TextView) viewhead
				.findViewById(R.id.tv_common_title_head_time_head);
		tv_common_title_head_host_name_head = (TextView) viewhead
				.findViewById(R.id.tv_common_title_head_host_name_head);
		tv_common_title_head_title = (TextView) viewhead
				.findViewById(R.id.tv_common_title_head_title);
		tv_common_title_head_type = (TextView) viewhead
				.findViewById(R.id.tv_common_title_head_type);
		tv_adapter_common_head_count = (TextView) viewhead
				.findViewById(R.id.tv_adapter_common_head_count);
		tv_adapter_common_head_sex_age = (TextView) viewhead
				.findViewById(R.id.tv_adapter_common_head_sex_age);// 头部性别年龄
		tv_adapter_common_head_describle = (TextView) viewhead
				.findViewById(R.id.tv_adapter_common_head_describle);// 头部描述信息
		ll_common_title_head_photo = (LinearLayout) viewhead
				.findViewById(R.id.ll_common_title_head_photo);
		ll_common_title_context = (LinearLayout) viewhead
				.findViewById(R.id.ll_common_title_context);
		tv_common_title_head_parting_line = (TextView) viewhead
				.findViewById(R.id.tv_common_title_head_parting_line);
		tv_common_title_line_two = (TextView) viewhead
				.findViewById(R.id.tv_common_title_line_two);

		// The header is added before setAdapter, so it is in place when the list is first drawn.
		lv_fragment_common.addHeaderView(viewhead);

		// The comment adapter is given the list and the count label, so it can refer to them
		// directly.
		adapter_common = new Adapter_Common(this, lv_fragment_common,
				tv_adapter_common_head_count);// 评论
		lv_fragment_common.setAdapter(adapter_common);

		tv_adapter_common_head_title = (TextView) viewhead
				.findViewById(R.id.tv_adapter_common_head_title);// 头部评论title

		gid_adapter_costtoms_head = (NoScrollView) viewhead
				.findViewById(R.id.gid_adapter_costtoms_head);

		// This grid shows the case's attachment images, which getDataHead fills through
		// grid_adapter.addrest.
		grid_adapter = new GridAdapter_Head(SendCommonActivity.this);
		gid_adapter_costtoms_head.setAdapter(grid_adapter);
	}

	@Override
	public void setWidgetState() {
		// The watcher only records the latest text, and the click handlers below route through
		// onClick.
		edt_send_message.addTextChangedListener(mTextWatcher);
		iv_edt_message.setOnClickListener(this);
		iv_colloct_message.setOnClickListener(this);
		tv_send_message.setOnClickListener(this);

		// 设置XListView的属性
		lv_fragment_common.setPullLoadEnable(true);
		// Pulling down triggers onRefresh and pulling up triggers onLoadMore, both on this
		// activity.
		lv_fragment_common.setPullRefreshEnable(true);
		lv_fragment_common.setXListViewListener(this);// 监听事件
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The edit icon makes the input focusable, moves focus to it and opens the soft keyboard.
		// Focus has to be set before showSoftInput, which acts on the focused view.
		case R.id.iv_edt_message:
			edt_send_message.setFocusable(true);
			edt_send_message.setFocusableInTouchMode(true);
			edt_send_message.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) edt_send_message
					.getContext()
					.getSystemService(INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(edt_send_message, 0);
			break;
		// The favorite icon is registered for clicks, but this case takes no action.
		case R.id.iv_colloct_message:
			break;
		// Sending runs a token check first; its listener calls getDataCommon, which validates the
		// text.
		case R.id.tv_send_message:

			// 加载数据
			UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
			updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
				@Override
				public String UpdataToken(String token) {
					getDataCommon();
					return token;
				}
			});
			updataTokenUtil.IsTokenEfficacy(SendCommonActivity.this);
			break;
		default:
			break;
		}
	}

	/**
	 * 加载评论列表（上拉加载 下拉刷新）
	 */

	public void getData() {
		showProgressDialog(SendCommonActivity.this);
		// initjson prepares the inherited map and json. The same three keys go into both, so the
		// Signature computed from map matches the body fields sent in json.
		initjson();
		map.put("PageIndex", "" + PageIndex);
		map.put("PageSize", "20");
		map.put("Id", send_common_id);
		json.addProperty("PageIndex", PageIndex + "");
		json.addProperty("PageSize", 20 + "");
		json.addProperty("Id", send_common_id);
		json.addProperty("Signature", EncryptUtil.getSign1(map));
		Ion.with(getApplicationContext())
				.load("https://openapi.casehub.example/1.4.2/api/CaseShare/GetCommentList")
				.setJsonObjectBody(json).asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject rusult) {
						// On a network failure the page number is stepped back, so the next
						// load-more asks for the same page again. For example, if loading page 3
						// fails, PageIndex returns to 2, and the next pull increments it to 3.
						// Page 1 is never decremented.
						if (e != null) {
							closeProgressDialog();
							if (PageIndex > 1) {
								PageIndex--;
							}
							// The same two calls run on the failure path and after every parsed
							// response, using the same key and the list view.
							SimpleDataExample.setFormat(
									"/Patient/GetPatientList_1_10",
									SendCommonActivity.this);
							SimpleDataExample.getFormat(
									"/Patient/GetPatientList_1_10",
									SendCommonActivity.this,
									lv_fragment_common);
						} else {
							// The response must carry an integer ErrorCode, because each branch
							// below is chosen from it.
							int code = rusult.get("ErrorCode").getAsInt();
							switch (code) {
							case 0:
								closeProgressDialog();

								// The response is deserialized into CottomType, and only its
								// commentList is used here.
								Gson gson = new Gson();
								Type type = new TypeToken<CottomType>() {
								}.getType();

								CottomType register = gson.fromJson(rusult,
										type);

								commentList = register.commentList;// 评论的数据

								// Page 1 goes through addrest, and later pages go through
								// addrest1, so a refresh and a load-more treat the adapter
								// differently.
								if (PageIndex == 1) {
									adapter_common.addrest(commentList);
								} else {
									adapter_common.addrest1(commentList);
								}

								// The label shows the list's row count minus 3. For example, 23
								// rows show 评论(20).
								tv_adapter_common_head_count.setText("评论("
										+ (lv_fragment_common.getCount() - 3)
										+ ")");
								// After each successful page load, the list scrolls back to the
								// row index passed in by the caller.
								if (send_current_position != null
										&& !"".equals(send_current_position)) {
									lv_fragment_common.setSelection(Integer
											.valueOf(send_current_position));
								}

								break;
							case 1:
								closeProgressDialog();
								ToastUtils.show(getApplicationContext(),
										rusult.get("ErrorMessage")
												.getAsString());
								break;
							// Code 2 closes the progress dialog without showing a message. Codes
							// 1, 3, -1 and 4 show the server's ErrorMessage.
							case 2:
								closeProgressDialog();
								break;
							case 3:
								closeProgressDialog();
								ToastUtils.show(getApplicationContext(),
										rusult.get("ErrorMessage")
												.getAsString());
								break;
							case -1:
								closeProgressDialog();
								ToastUtils.show(getApplicationContext(),
										rusult.get("ErrorMessage")
												.getAsString());
								break;
							case 4:
								closeProgressDialog();
								ToastUtils.show(getApplicationContext(),
										rusult.get("ErrorMessage")
												.getAsString());
								break;

							}
							// Any non-zero code undoes a load-more increment, in the same way as a
							// network failure.
							if (code != 0 && PageIndex > 1) {
								PageIndex--;
							}
							SimpleDataExample.setFormat(
									"/Patient/GetPatientList_1_10",
									SendCommonActivity.this);
							SimpleDataExample.getFormat(
									"/Patient/GetPatientList_1_10",
									SendCommonActivity.this,
									lv_fragment_common);
						}

					}

				});
	}

	@Override
	public void onRefresh() {
		// A refresh starts again from page 1, and a load-more advances one page before fetching. A
		// failed fetch then steps PageIndex back inside getData.
		commentListall.clear();
		PageIndex = 1;

		// 加载数据
		UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
		updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
			@Override
			public String UpdataToken(String token) {
				getData();
				return token;
			}
		});
		updataTokenUtil.IsTokenEfficacy(SendCommonActivity.this);
	}

	@Override
	public void onLoadMore() {
		PageIndex++;

		// 加载数据
		UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
		updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
			@Override
			public String UpdataToken(String token) {
				getData();
				return token;
			}
		});
		updataTokenUtil.IsTokenEfficacy(SendCommonActivity.this);
	}

	/**
	 * 发送评论
	 */
	public void getDataCommon() {
		// PageIndex is reset before sending, so the reload after a successful post fetches page 1
		// through addrest.
		PageIndex = 1;
		String comment = edt_send_message.getText().toString().trim();
		// The text is trimmed first, so input made only of whitespace counts as empty, and no
		// request is sent.
		if (comment == null || comment.equals("")) {
			ToastUtils.show(getApplicationContext(), "评论内容不能为空");
		} else {
			showProgressDialog(SendCommonActivity.this);
			initjson();
			map.put("Id", send_common_id);
			map.put("Comment", comment);

			json.addProperty("Id", send_common_id);
			json.addProperty("Comment", comment);
			json.addProperty("Signature", EncryptUtil.getSign1(map));
			Ion.with(getApplicationContext())
					.load("https://openapi.casehub.example/1.4.2/api/CaseShare/CreateComment")
					.setJsonObjectBody(json)
					.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
						@Override
						public void onCompleted(Exception e, JsonObject rusult) {
							if (e != null) {
								closeProgressDialog();

							} else {
								int code = rusult.get("ErrorCode").getAsInt();
								// The input box is cleared whenever the server answers, whatever
								// the code. On a network exception the typed text is kept.
								edt_send_message.setText("");
								switch (code) {
								case 0:
									closeProgressDialog();
									// After a successful post the comments are reloaded from page
									// 1 through another token check and getData.
									commentListall.clear();
									// 加载数据
									UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
									updataTokenUtil
											.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
												@Override
												public String UpdataToken(
														String token) {
													getData();
													return token;
												}
											});
									updataTokenUtil
											.IsTokenEfficacy(SendCommonActivity.this);
									break;
								case 1:
									closeProgressDialog();
									ToastUtils.show(getApplicationContext(),
											rusult.get("ErrorMessage")
													.getAsString());
									break;
								case 2:
									closeProgressDialog();
									break;
								case 3:
									closeProgressDialog();
									ToastUtils.show(getApplicationContext(),
											rusult.get("ErrorMessage")
													.getAsString());
									break;
								case -1:
									closeProgressDialog();
									ToastUtils.show(getApplicationContext(),
											rusult.get("ErrorMessage")
													.getAsString());
									break;
								case 4:
									closeProgressDialog();
									ToastUtils.show(getApplicationContext(),
											rusult.get("ErrorMessage")
													.getAsString());
									break;

								}
							}

						}

					});
		}
	}

	/**
	 * Id is the case id, url is the endpoint path added to the api base, and Iscoloct1 is the
	 * favorite state before the call. On success the icon and Iscoloct flip from that previous
	 * state: "0" becomes collected and "1", and any other value becomes not collected and "0".
	 */
	public void getDataColoct(String Id, String url, final String Iscoloct1) {
		showProgressDialog(SendCommonActivity.this);
		initjson();
		map.put("Id", Id);

		json.addProperty("Id", Id);
		json.addProperty("Signature", EncryptUtil.getSign1(map));
		Ion.with(getApplicationContext())
				.load("https://openapi.casehub.example/1.4.2/api" + url)
				.setJsonObjectBody(json)
				.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject rusult) {
						if (e != null) {
							closeProgressDialog();

						} else {
							int code = rusult.get("ErrorCode").getAsInt();
							switch (code) {
							case 0:
								closeProgressDialog();
								// Iscoloct1 is parsed here, so it must be a decimal integer
								// string.
								int isCollect = Integer.valueOf(Iscoloct1);
								if (isCollect == 0) {
									setTwoImage(R.mipmap.collect_pressed_after);// 收藏成功
									ToastUtils.show(getApplicationContext(),
											"收藏成功");
									Iscoloct = "1";
								} else {
									setTwoImage(R.mipmap.collect_before);// 取消成功
									ToastUtils.show(getApplicationContext(),
											"取消成功");
									Iscoloct = "0";
								}
								break;
							case 1:
								closeProgressDialog();
								ToastUtils.show(getApplicationContext(),
										rusult.get("ErrorMessage")
												.getAsString());
								break;
							case 2:
								closeProgressDialog();
								break;
							case 3:
								closeProgressDialog();
								ToastUtils.show(getApplicationContext(),
										rusult.get("ErrorMessage")
												.getAsString());
								break;
							case -1:
								closeProgressDialog();
								ToastUtils.show(getApplicationContext(),
										rusult.get("ErrorMessage")
												.getAsString());
								break;
							case 4:
								closeProgressDialog();
								ToastUtils.show(getApplicationContext(),
										rusult.get("ErrorMessage")
												.getAsString());
								break;

							}
						}

					}

				});
	}

	// 设置图片
	public void SetStatue(ImageView imageView) {
		// Only the current state is shown: 0 gives the empty icon, and any other integer gives the
		// collected icon. The state itself is not changed.
		int IsFavorite = Integer.valueOf(Iscoloct);
		if (IsFavorite == 0) {
			imageView.setImageResource(R.mipmap.collect_before);
		} else {
			imageView.setImageResource(R.mipmap.collect_pressed_after);
		}

	}

	/**
	 * Toggles both the icon and Iscoloct locally, without a request. "0" becomes collected and
	 * "1", and anything else becomes "0".
	 */
	public void SetStatueSuccess(ImageView imageView) {
		int IsFavorite = Integer.valueOf(Iscoloct);
		if (IsFavorite == 0) {// 根据Iscoloct改变状态
			imageView.setImageResource(R.mipmap.collect_pressed_after);
			Iscoloct = "1";
		} else {
			imageView.setImageResource(R.mipmap.collect_before);
			Iscoloct = "0";
		}
	}

	// 全角转半角
	public String toDBC(String str) {
		// Converts full-width characters to half-width. The ideographic space 12288 becomes an
		// ASCII space, and characters from 65281 to 65374 are shifted down by 65248. For example,
		// full-width 'Ａ' (65313) becomes 'A' (65). Other characters pass through unchanged.
		char c[] = str.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// The continue skips the range check, which the space would not match anyway.
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			// The strict bounds cover exactly 65281 to 65374, which map to the printable ASCII
			// characters 33 to 126.
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

	/**
	 * 头部数据填充 全部显示到头布局
	 */
	public void getDataHead() {
		showProgressDialog(SendCommonActivity.this);
		initjson();
		map.put("PageIndex", "" + PageIndex);
		map.put("PageSize", "20");
		map.put("Id", send_common_id);

		json.addProperty("PageIndex", PageIndex + "");
		json.addProperty("PageSize", 20 + "");
		json.addProperty("Id", send_common_id);
		json.addProperty("Signature", EncryptUtil.getSign1(map));
		Ion.with(getApplicationContext())
				.load("https://openapi.casehub.example/1.4.2/api/CaseShare/GetCaseShare")
				.setJsonObjectBody(json)
				.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject rusult) {
						if (e != null) {
							closeProgressDialog();

						} else {
							Log.d("result000", rusult + "");
							int code = rusult.get("ErrorCode").getAsInt();
							switch (code) {
							case 0:
								closeProgressDialog();

								/**
								 * 设置json解析数据源
								 */
								Gson gson = new Gson();
								Type type = new TypeToken<CottomType>() {
								}.getType();

								CottomType register = gson.fromJson(rusult,
										type);

								// The same response carries both the case (caseShare) and its
								// first comment page (commentList). This is why the initial load
								// fills both the header and the list without calling getData.
								headtype = register.caseShare;// 头部数据

								List<CottomList> imagerest = headtype.AttachmentList;
								List<CottomType> type_context = headtype.DiseaseTypeList;
								commentList = register.commentList;// 评论的数据

								// The head image url and the favorite state from the server
								// replace the values passed in the intent.
								imagehead = headtype.AuthorHeadImageUrl;
								Iscoloct = headtype.IsFavorite;
								if (PageIndex == 1) {
									adapter_common.addrest(commentList);
								} else {
									adapter_common.addrest1(commentList);
								}
								
								// A non-empty url loads the image asynchronously and sets it only
								// if a bitmap arrives. Without a url, the avatar gets a tile built
								// from the author's name and a color constant.
								if (imagehead!=null&&!"".equals(imagehead)) { 
									Ion.with(getApplicationContext())
									.load(imagehead).asBitmap()
									.setCallback(new FutureCallback<Bitmap>() {
										@Override
										public void onCompleted(Exception e,
												Bitmap result) {
											if (result != null) {
												iv_common_title_head__photo_head
												.setImageBitmap(result);
												iv_common_title_head__photo_head
												.addTile("");
											}
										}
									});
								}else{
									iv_common_title_head__photo_head.addTile(headtype.AuthorName
											,Eggplant.BACK_COLOCK);
								}
								
								gid_adapter_costtoms_head.setVisibility(View.VISIBLE);
								tv_adapter_common_head_count
										.setVisibility(View.VISIBLE);
								tv_common_title_head_parting_line
										.setVisibility(View.VISIBLE);
								ll_common_title_head_photo
										.setVisibility(View.VISIBLE);
								ll_common_title_context
										.setVisibility(View.VISIBLE);
								tv_adapter_common_head_sex_age
										.setVisibility(View.VISIBLE);
								tv_adapter_common_head_count
										.setVisibility(View.VISIBLE);
								tv_common_title_line_two
										.setVisibility(View.VISIBLE);
								// The comment count is computed here after the adapter has been
								// filled, using the same minus-3 rule as getData.
								tv_adapter_common_head_count.setText("评论("
										+ (lv_fragment_common.getCount() - 3)
										+ ")");

								tv_common_title_head_user_name_head
										.setText(headtype.AuthorName);
								// The 'T' between date and time is replaced by a space, and the
								// first 16 characters are kept, which covers the date, hours and
								// minutes.
								String times = headtype.AddDateTime.replace(
										"T", " ");
								tv_common_title_head_time_head.setText(times
										.substring(0, 16));
								tv_common_title_head_host_name_head
										.setText(headtype.HospitalName);// 添加医院名称
								// The title is converted to half-width here, but the
								// comment-section title below is shown as received.
								tv_common_title_head_title.setText(toDBC(headtype.Title));
								String age = headtype.PatientAge;
								String sex = headtype.PatientGender;
								// The gender string "0" shows 男, and any other non-null value
								// shows 女.
								if (sex != null) {// 性別
									if (sex.equals("0")) {
										sex = "男";
									} else {
										sex = "女";
									}
								}

								// The patient label is hidden only when both age and gender are
								// null.
								if (age == null && sex == null) {
									tv_adapter_common_head_sex_age
											.setVisibility(View.GONE);
								} else {
									tv_adapter_common_head_sex_age
											.setText("患者 : " + sex + " " + age
													+ "岁");
								}

								// Disease names are joined, each followed by a space, so the
								// category line ends with a trailing space.
								String typecontext = "";
								for (int j = 0; j < type_context.size(); j++) {
									typecontext += type_context.get(j).DiseaseName
											+ " ";
								}

								tv_common_title_head_type.setText("分类："
										+ typecontext);
								tv_adapter_common_head_title.setText(headtype.Title);// 头部评论的title

								// The description view is made visible only when the case has a
								// description.
								final String Description = headtype.Description;
								if (Description != null) {
									tv_adapter_common_head_describle
											.setVisibility(View.VISIBLE);
									tv_adapter_common_head_describle
											.setText(Description);
								}
								// With no position passed in, a toast is shown and the callback
								// returns early. In that case setSelection and the attachment grid
								// fill below are skipped.
								if (send_current_position == null
										|| "".equals(send_current_position)) {
									ToastUtils.show(SendCommonActivity.this,
											"CaseId为空不能進行下一步操作");
									return;
								} else {
									lv_fragment_common.setSelection(Integer
											.valueOf(send_current_position));
								}
								// The attachment list is handed to the image grid after the list
								// has been scrolled.
								grid_adapter.addrest(imagerest);
								break;
							case 1:
								closeProgressDialog();
								ToastUtils.show(getApplicationContext(),
										rusult.get("ErrorMessage")
												.getAsString());
								break;
							case 2:
								closeProgressDialog();
								break;
							case 3:
								closeProgressDialog();
								ToastUtils.show(getApplicationContext(),
										rusult.get("ErrorMessage")
												.getAsString());
								break;
							case -1:
								closeProgressDialog();
								ToastUtils.show(getApplicationContext(),
										rusult.get("ErrorMessage")
												.getAsString());
								break;
							case 4:
								closeProgressDialog();
								ToastUtils.show(getApplicationContext(),
										rusult.get("ErrorMessage")
												.getAsString());
								break;

							}
						}

					}

				});
	}

	/**
	 * Only onTextChanged does anything: it keeps the latest text in temp. The other two callbacks
	 * are empty.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {

		private CharSequence temp;
		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Each onResume report is paired with the onPause report below, so the analytics session
		// matches the time this screen is in the foreground.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
