/*
 * Backs a list of tooth-position entries, each row showing a position label, an editable content
 * box with a character counter, and buttons to re-mark the position or delete the row. getView
 * inflates a fresh row on every call and keeps that row's widgets in adapter fields. The
 * TextWatcher made for a row must therefore be built after count_limited_text is assigned, because
 * it captures that counter at construction. Typing writes the trimmed text into the entity's
 * Content and the static sbContent, then a short worker thread posts a message to the handler,
 * which updates the counter on the handler's thread. Static fields such as EDIT_POSITION expose
 * the last touched row to other classes.
 */
package com.quasaria.eggplant.patient.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasaria.eggplant.R;
import com.quasaria.eggplant.patient.activity.MarkerToothActivity;
import com.quasaria.eggplant.patient.activity.PatientAddCheckActivity;
import com.quasaria.eggplant.patient.entity.ToothPositionEntity;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class PatientAddCheckAdapter extends BaseAdapter {

	public static String sbContent = "";

	/**
	 * Set by the content box's touch listener to the row last touched.
	 */
	public static int EDIT_POSITION = 0;
	
	public static ToothPositionEntity will_add_citiao_entity = null;
	
	public static int will_add_citiao_position = 0;
	
	private TextView patient_add_tooth_position;// 添加牙位部分
	private TextView count_limited_text;// 计算输入的长度
	private ImageView back_add_tooth_position;// 返回修改按钮
	private EditText patient_edit_tooth_content;// 编辑内容部分
	private Button patient_delete_tooth_position;// 删除的按钮
	private Button patient_add_touth_pos;// 添加的按钮
	private MyInterface myInterface;

	private LayoutInflater inflater;
	private List<ToothPositionEntity> list = new ArrayList<ToothPositionEntity>();// 接收字符串的数组
	private PatientAddCheckActivity context;
	private MyTextWatcher myTextWatcher;// 内容的输入框
	
	private RelativeLayout activity_delete_tooth_position_layout;

	/**
	 * Bound to the thread that built the adapter, so counter text is set there. Code 12 shows the
	 * full limit; code 11 shows the count from the "message" extra, defaulting to 0.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(final Message msg) {
			if (msg.what == 12) {
				((TextView) msg.obj).setText("1000/1000");
			}
			if (msg.what == 11) {
				int textCount = msg.getData().getInt("message", 0);
				Log.d("textLenght", "" + textCount);
				((TextView) msg.obj).setText(String.valueOf(textCount) + "/1000");
			}
			super.handleMessage(msg);
		}

	};

	public PatientAddCheckAdapter(PatientAddCheckActivity mainActivity,List<ToothPositionEntity> list) {
		this.list = list;
		inflater = LayoutInflater.from(mainActivity);
		this.context = mainActivity;
	};

	/**
	 * Changes the list object handed to the constructor rather than replacing it, so a caller
	 * still holding that object sees the new contents.
	 */
	public void refreshEditTextData(List<ToothPositionEntity> list){
		this.list.clear();
		this.list.addAll(list);
		this.notifyDataSetChanged();
	}
	

	private String setStrDataToEditText;

	private int setStrDataToEditTextID;

	/**
	 * The text stays stored and is applied whenever the matching row is rebuilt.
	 */
	public void setStrDataToEditText(String content, int setStrDataToEditTextID) {
		this.setStrDataToEditText = content;
		this.setStrDataToEditTextID = setStrDataToEditTextID;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// No convertView reuse, so each call builds new widgets and the widget fields always refer
		// to the row being bound.
		convertView = inflater.inflate(R.layout.activity_patient_add_tooth_item, null);
		activity_delete_tooth_position_layout = (RelativeLayout) convertView .findViewById(R.id.activity_delete_tooth_position_layout);// 删除布局部分
		patient_add_tooth_position = (TextView) convertView .findViewById(R.id.patient_add_tooth_position);// 添加牙位部分
		back_add_tooth_position = (ImageView) convertView .findViewById(R.id.back_add_tooth_position);// 添加牙位中的返回修改按钮
		patient_edit_tooth_content = (EditText) convertView .findViewById(R.id.patient_edit_tooth_content);// 编辑内容部分
		patient_delete_tooth_position = (Button) convertView.findViewById(R.id.patient_delete_tooth_position);// 删除的按钮
		count_limited_text = (TextView) convertView .findViewById(R.id.count_limited_text);

		back_add_tooth_position.setOnClickListener(new ButtonClickListener(position));
		patient_delete_tooth_position.setOnClickListener(new ButtonClickListener(position));

		// 监听EditText内容
		myTextWatcher = new MyTextWatcher(position);
		// Registered before the setText calls below, so those calls fire afterTextChanged and
		// write the text back into the entity.
		patient_edit_tooth_content.addTextChangedListener(myTextWatcher);
		
		patient_edit_tooth_content.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				EDIT_POSITION = position;
				// Returning false lets the box still get focus and the cursor.
				return false;
			}} );
		
		// When the DETAIL_CITIAO preference is true the content box is read-only.
		boolean flag = PreferencesUtil.getPreferences("DETAIL_CITIAO", false, this.context);
		if(flag){
			patient_edit_tooth_content.setClickable(false);
			patient_edit_tooth_content.setFocusable(false);
			patient_edit_tooth_content.setFocusableInTouchMode(false);
		}else{
			patient_edit_tooth_content.setClickable(true);
			patient_edit_tooth_content.setFocusable(true);
			patient_edit_tooth_content.setFocusableInTouchMode(true);
			
		}
		
		
		//第一项隐藏删除布局
		if(position == 0){
			activity_delete_tooth_position_layout.setVisibility(View.GONE);
		}
		
		if (setStrDataToEditText != null && setStrDataToEditTextID == position) {
			// Trace: this setText makes the watcher store the trimmed text in Content, and the
			// setText at the end then shows that stored Content.
			patient_edit_tooth_content.setText(setStrDataToEditText);
		}

		// Falls back to ToothPlace when TeethStyle is empty or null.
		if ("".equals(list.get(position).getTeethStyle()) || list.get(position).getTeethStyle() == null) {
			patient_add_tooth_position.setText(list.get(position).ToothPlace);//牙位
		} else {
			patient_add_tooth_position.setText(list.get(position).getTeethStyle());//牙位
		}
		
		patient_edit_tooth_content.setText(list.get(position).Content);

		return convertView;
	}

	// 计算一段中文有多少字符
	// 输入的文字限制
	public static  int calculatePlaces(String value) {

		int textcharcount = 0;
		char[] temp = value.toCharArray();
		for (int i = 0; i < temp.length; i++) {
			// 汉字
			if (temp[i] >= 0x0391 && temp[i] <= 0xFFE5) {
				textcharcount++;
			} else if (temp[i] >= 0x0000 && temp[i] <= 0x00FF) {
				textcharcount++;
			}

		}

		return textcharcount;

	}

	class ButtonClickListener implements View.OnClickListener {// 按钮的监听事件
		int pposition;

		public ButtonClickListener(int position) {
			this.pposition = position;
		}

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.patient_delete_tooth_position:
				// Later rows shift down; the redraw rebuilds listeners so they carry the new
				// positions.
				list.remove(pposition);
				notifyDataSetChanged();
				break;

			case R.id.back_add_tooth_position:

				Intent intent = new Intent(context, MarkerToothActivity.class);
				intent.putExtra("marker", list.get(pposition));

				Log.d("yaweishuliang", list.get(pposition).getToothPlace());
				intent.putExtra("position", pposition);
				// Passes the entity and its row index with request code 1 so the result can be
				// matched back to this row.
				context.startActivityForResult(intent, 1);

				break;
				
			case R.id.patient_edit_tooth_content:
				
				will_add_citiao_position = pposition;
				
				will_add_citiao_entity = list.get(pposition);
				
				
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 输入的文字限制
	 */
	private class MyTextWatcher implements TextWatcher {

		int possition;

		public MyTextWatcher(int possition) {
			this.possition = possition;

		}

		private int editStart;
		private int editEnd;
		// The counter of the row this watcher was created for.
		private final TextView counter = count_limited_text;

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The count is computed here but not used; the counter updates in afterTextChanged.
			calculatePlaces(s.toString());
		}

		public void afterTextChanged(Editable s) {
			// Both copies are trimmed, so leading and trailing spaces never reach Content.
			sbContent = s.toString().trim();
			list.get(possition).Content = s.toString().trim();

			final int textLenght = calculatePlaces(s.toString());

			// Only an exact count of 1000 takes this branch; any other count, e.g. 37, goes out as
			// code 11 and shows as 37/1000.
			if (textLenght == 1000) {
				ToastUtils.show(context, "输入的内容已到达上限");
				new Thread(new Runnable() {

					public void run() {
						Message message = Message.obtain();
						message.what = 12;
						message.obj = counter;
						handler.sendMessage(message);
					}
				}).start();
			} else {
				new Thread(new Runnable() {

					public void run() {
						Log.d("textLenght", "" + textLenght);
						Message message = Message.obtain();
						Bundle bundle = new Bundle();
						bundle.putInt("message", textLenght);
						message.setData(bundle);
						message.what = 11;
						message.obj = counter;
						handler.sendMessage(message);
					}
				}).start();
			}
		}
	}

	/**
	 * Calls the given callback right away, once, with the live list; the callback is not kept for
	 * later.
	 */
	public void setMyInterface(MyInterface myInterface) {
		// 回调用法
		myInterface.getAdapterEditData(list);
	}

	public interface MyInterface {
		public void getAdapterEditData(List<ToothPositionEntity> list);
	}
}
