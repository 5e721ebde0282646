/*
 * A countdown that turns a TextView into a verification-code resend button. While it runs, the
 * button cannot be clicked and shows the seconds left. When it finishes, the button is clickable
 * again and shows resend text. The caller must call start() after constructing it.
 */
package com.quasaria.eggplant.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.quasaria.eggplant.R;

/**
* 验证码倒计时
*/
@SuppressLint("NewApi")
public class TimerUtil extends CountDownTimer
{
    private TextView btn;
    private Activity mActivity;
    
    
    public TimerUtil(Activity activity, long millisInFuture, long countDownInterval, TextView btn)
    {
        super(millisInFuture, countDownInterval);
        this.mActivity = activity;
        this.btn = btn;
    }
    
    @Override
    public void onTick(long millisUntilFinished)
    {
        btn.setClickable(false);
        // Integer division rounds down, so 59999 ms left shows 59.
        btn.setText("重获验证码("+millisUntilFinished / 1000+")");
        btn.setTextColor(mActivity.getResources().getColor(R.color.send_code_color));
      
        Spannable span = new SpannableString(btn.getText().toString());  
		//设置指定位置文字的颜色 
		span.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.send_code_color)), 0, 0, Spannable.SPAN_INCLUSIVE_EXCLUSIVE); 
		//重新赋值给TextView
		btn.setText(span); 
    }
    
    @Override
    public void onFinish()
    {
        btn.setText("重新获取验证码");
        btn.setClickable(true);
        btn.setTextColor(mActivity.getResources().getColor(R.color.send_code_color));
       
    }
    
    /**
     * Resets the passed view, not the stored one, to the first-request text and leaves the
     * countdown untouched.
     */
    public void onFinish1(TextView btn)
    {
    	 btn.setText("获取验证码");
         btn.setClickable(true);
         btn.setTextColor(mActivity.getResources().getColor(R.color.send_code_color));
         
    }
    
}
