/*
 * Shows a doctor's basic profile from a Register passed in the fragment arguments, and opens a
 * business-card dialog with a QR code when the card row is tapped. onActivityCreated reads the
 * Register, finds the views and screen size, wires the click, and then fills the text. Tapping the
 * card calls two_dimension_code, which builds a full-screen dialog. The dialog loads the avatar
 * asynchronously and encodes WorkerCode into a QR bitmap through GenerateTwoCode. register, width
 * and height are shared state set up before any click can arrive.
 */
package com.quasaria.eggplant.messageinfo.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseFragment;
import com.quasaria.eggplant.login.activity.entity.Register;
import com.quasaria.eggplant.messageinfo.erweimautil.encoding.EncodingHandler;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.view.RoundedImageView;

/**
 * 医生基本信息
 * 
 */
public class MessageDoctorBasicFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * 传递的数据
	 */
	public static final String DOCTOR_INFO = "doctor_info";
	private RelativeLayout rl_message_doctor_card;
	private TextView tv_message_doctor_hospital,tv_message_doctor_offices;
	private TextView tv_message_doctor_ranks,tv_message_doctor_signName,tv_message_doctor_beGoodAt;
	/**
	 * width and height are set in initWidget from the display metrics, and two_dimension_code
	 * later uses them as the dialog size.
	 */
	int width;
	int height;
	private Register register;

	private RoundedImageView view_header_photo_img;
	private TextView view_my_name ,view_my_ranks,view_my_hospital_name,view_my_hospital_office;
	private ImageView view_my_erweima_card;
	/**
	 * Holds the most recently generated QR bitmap. GenerateTwoCode returns this field, so a failed
	 * encode returns whatever it held before.
	 */
	private Bitmap qrCodeBitmap = null;

	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_message_doctor_basic,null);
		return view;
	}

	@Override
	public void onActivityCreated( @Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		 // The key matches DOCTOR_INFO. The arguments must carry a Register here, because setData
		 // and the dialog read its fields without checking register for null.
		 register = (Register) getArguments().getSerializable("doctor_info");
		// The order matters: views and screen size must exist before setWidgetState attaches the
		// listener and setData writes text.
		initWidget();
		setWidgetState();
		setData();
	}

	@Override
	public void initHeader() {

	}

	@Override
	public void initWidget() {
		/**
		 * 布局控件初始化
		 */
		rl_message_doctor_card = (RelativeLayout) getView().findViewById(R.id.rl_message_doctor_card);
		tv_message_doctor_hospital = (TextView) getView().findViewById(R.id.tv_message_doctor_hospital);
		tv_message_doctor_offices = (TextView) getView().findViewById(R.id.tv_message_doctor_offices);
		tv_message_doctor_ranks = (TextView) getView().findViewById(R.id.tv_message_doctor_ranks);
		tv_message_doctor_signName = (TextView) getView().findViewById(R.id.tv_message_doctor_signName);
		tv_message_doctor_beGoodAt = (TextView) getView().findViewById(R.id.tv_message_doctor_beGoodAt);
		/**
		 * 获取屏幕的宽高
		 */
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels; // 屏幕宽度（像素）
		height = metric.heightPixels; // 屏幕高度（像素）
	}

	@Override
	public void setWidgetState() {
		rl_message_doctor_card.setOnClickListener(this);
	}
	
	
	private void setData() {
		tv_message_doctor_hospital.setText(register.HospitalName);
		tv_message_doctor_offices.setText(register.DepartmentName);
		tv_message_doctor_ranks.setText(register.DoctorTitle);
		// A null signature and an empty signature both fall back to the placeholder text.
		if(register.DoctorSignature != null && !"".equals(register.DoctorSignature)){
			tv_message_doctor_signName.setText(register.DoctorSignature);
		} else {
			tv_message_doctor_signName.setText("这个人太懒，什么都没有留下...");
		}
		if(register.DictDetailName != null && !"".equals(register.DictDetailName)) {
			// Spaces become commas and the last character is dropped. For example, "a b " becomes
			// "a,b," and then "a,b". A one-character value ends up as an empty string.
			String inputStr = register.DictDetailName.replace(" ", ",");
			tv_message_doctor_beGoodAt.setText(inputStr.substring(0,inputStr.length()-1));
		} else {
			tv_message_doctor_beGoodAt.setText("该医生未添加擅长");
		}
	}
	
	/**
	 *名片 二维码展示
	 */
	public void two_dimension_code(){
		// A new dialog and view are inflated on every tap, so no state carries over between
		// openings.
		dialog = new Dialog(getActivity(), R.style.MyDialog);
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.view_erweima, null);
		view_header_photo_img = (com.quasaria.eggplant.view.RoundedImageView) v.findViewById(R.id.view_header_photo_img);
		view_my_name = (TextView) v.findViewById(R.id.view_my_name);
		view_my_ranks = (TextView) v.findViewById(R.id.view_my_ranks);
		view_my_hospital_name = (TextView) v.findViewById(R.id.view_my_hospital_name);
		view_my_hospital_office = (TextView) v.findViewById(R.id.view_my_hospital_office);
		view_my_erweima_card = (ImageView) v.findViewById(R.id.view_my_erweima_card);

		view_my_name.setText(register.DoctorFriendName);
		view_my_ranks.setText(register.DoctorTitle);
		view_my_hospital_name.setText(register.HospitalName);
		view_my_hospital_office.setText(register.DepartmentName);
		// The avatar is fetched only when Image is non-empty and the fragment still has an
		// activity. If the load fails, the callback gets a null bitmap and the image view keeps
		// its default.
		if(register.Image != null && !"".equals(register.Image)){
			Context zhis = getActivity();
			if(zhis != null)
				Ion.with(zhis)
				.load(register.Image)
				.asBitmap()
				.setCallback(new FutureCallback<Bitmap>() {
					@Override
					public void onCompleted(Exception e, Bitmap bitmap) {
						if (bitmap != null) {
							view_header_photo_img.setImageBitmap(bitmap);
						}
					}
				});
		}
		// The QR code encodes the doctor's WorkerCode.
		view_my_erweima_card.setImageBitmap(GenerateTwoCode(register.WorkerCode));

		 Window dialogWindow=dialog.getWindow();  
	        WindowManager.LayoutParams lp=dialogWindow.getAttributes();  
	        dialogWindow.setGravity(Gravity.CENTER);  
	        lp.x=0;  
	        lp.y=0;  
	        // The window takes the full screen size measured in initWidget. An alpha of 0.9 leaves
	        // it slightly see-through.
	        lp.width=width;  
	        lp.height=height;
	        
	        lp.alpha=0.9f;  
	        dialogWindow.setAttributes(lp);  
	        dialog.setContentView(v, new LinearLayout.LayoutParams(width, height));
	        dialog.setCanceledOnTouchOutside(true);
	        //点击边缘隐藏
	        
	        v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					dialog.cancel();
				}
			});
	        
	        dialog.show();
	        
	}
	
	/**
	 * 根据传来的内容生成二维码
	 */
	private Bitmap GenerateTwoCode(String str) {
		
		try {
			// An empty string clears the bitmap and shows a toast. A null string passes this test
			// and goes to createQRCode. If that call throws, the stack trace is printed and the
			// old qrCodeBitmap is returned.
			if(!"".equals(str)){
				qrCodeBitmap = EncodingHandler.createQRCode(str, 350);
				view_my_erweima_card.setImageBitmap(qrCodeBitmap);
			} else {
				qrCodeBitmap = null;
				ToastUtils.show(getActivity(), "您的内容不不在！");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return qrCodeBitmap;
	}

	@Override
	public void onClick(View v) {
		// Only the card row is handled; any other id does nothing.
		switch (v.getId()) {
		/**
		 * 点击事件  二维码展示
		 */
		case R.id.rl_message_doctor_card:
			two_dimension_code();
			break;

		default:
			break;
		}
	}
	
}
