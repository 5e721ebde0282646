/*
 * Draws an on/off switch from a knob bitmap and light and dark background bitmaps, and lets the
 * user drag the knob. Touch handling writes state and currentX and then requests a redraw; onDraw
 * picks the background and the knob position from those two fields. On release, the half of the
 * track the knob lands in decides on or off, and the listener is told. setState sets the state
 * directly without telling the listener.
 */
package com.quasaria.eggplant.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quasaria.eggplant.R;

/**
 * 类型名称：ToggleView
 * 功能描述：开关控件(自定义控件)
 */
public class ToggleView extends View
{
    //开关状态(打开)
    public static final int TOGGLE_ON = 0;
    //开关状态(关闭)
    public static final int TOGGLE_OFF = 1;
    //开关状态(滑动中)
    public static final int TOGGLE_SLIDING = 2;
    //开关当前状态
    public int state;
    //当前X坐标
    private int currentX;
    //当前位置与起始位置的差
    private int diffX;

    /**
     * Decoded separately for each instance when it is constructed.
     */
    private Bitmap bitmap = BitmapFactory.decodeResource(ToggleView.this.getResources(), R.mipmap.btn_circle);
    private Bitmap greenBg = BitmapFactory.decodeResource(ToggleView.this.getResources(), R.mipmap.open_purple);
    private Bitmap darkBg = BitmapFactory.decodeResource(ToggleView.this.getResources(), R.mipmap.closed_dark);

    public ToggleView(Context context)
    {
        super(context);
    }

    public ToggleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ToggleView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Overrides the parent's size limits: the view is always exactly the size of greenBg.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //设置默认宽高
        setMeasuredDimension(greenBg.getWidth(), greenBg.getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int downX = 0;
        int downY = 0;
        switch (event.getAction())
        {
            //手指按下
            case MotionEvent.ACTION_DOWN:
                //按下的X坐标
              downX = (int) event.getX();
                //按下的Y坐标
              downY = (int) event.getY();
                //记录位置
                currentX = downX;
                break;
            //手指移动
            case MotionEvent.ACTION_MOVE :
                //移动的X坐标
                int moveX = (int) event.getX();
                //移动的Y坐标
                int moveY = (int) event.getY();
                //纵向偏移为主时交给父类处理
                if(Math.abs(moveX - downX)/2 < Math.abs(moveY - downY))
                {
                    // Moves whose horizontal distance is less than twice the vertical distance go
                    // to View's own handling and skip the redraw below.
                    return super.onTouchEvent(event);
                }
                // The sliding state makes onDraw follow currentX instead of a fixed end.
                state = TOGGLE_SLIDING;
                diffX = moveX - downX;
                currentX = moveX;
                break;
            //手指弹起
            case MotionEvent.ACTION_UP :
                //松手时X的坐标
                currentX = (int) event.getX();
                //松手时bitmap左上角的坐标
                int left = currentX - bitmap.getWidth()/2;
                // range is how far the knob's left edge can travel. Example: width 100 and knob 40
                // give range 60. A release at x = 55 gives left 35 > 30, so the switch is on; at x
                // = 50, left is 30, so it is off.
                int range = getMeasuredWidth() - bitmap.getWidth();
                //如果left<=范围的一半，开关为关闭状态
                if(left <= range/2)
                    state = TOGGLE_OFF;
                    //如果left>范围的一半，开关为打开状态
                else if(left > range/2)
                    state = TOGGLE_ON;

                // Called on every release, even when the state did not change.
                if(listener != null)
                    listener.chanage(state==TOGGLE_ON);
                break;
            default:
                break;
        }
        // Every handled event except the vertical hand-off redraws and returns true, so this view
        // keeps getting the gesture.
        invalidate();
        return  true;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // state starts at 0, which is TOGGLE_ON, so a view whose state was never set draws as on.
        switch (state)
        {
            //打开状态
            case TOGGLE_ON:
                //绘制底板（亮色）
                canvas.drawBitmap(greenBg, 0, 0, null);
                // The knob is drawn flush right when on and flush left when off.
                canvas.drawBitmap(bitmap, getMeasuredWidth() - bitmap.getWidth(), 0, null);
                break;
            //关闭状态
            case TOGGLE_OFF:
                //绘制底板（黑色）
                canvas.drawBitmap(darkBg, 0, 0, null);
                canvas.drawBitmap(bitmap, 0, 0, null);
                break;
            //滑动中
            case TOGGLE_SLIDING:
                //获取bitmap左上角的X坐标
                int left = currentX - bitmap.getWidth()/2;
                // The background switches at the same halfway point used on release, so the
                // preview matches the final state.
                int range = getMeasuredWidth() - bitmap.getWidth();
                //如果left<=范围的一半，则绘制关闭状态的底板
                if(left <= range/2)
                    //绘制底板（暗色）
                    canvas.drawBitmap(darkBg, 0, 0, null);
                //如果left>范围的一半，则绘制打开状态的底板
                else
                    //绘制底板（亮色）
                    canvas.drawBitmap(greenBg, 0, 0, null);
                // Clamps the knob to 0..range so it stays on the track.
                if(left < 0)
                    //绘制bitmap时，如果left的坐标小于绘制方向最小值，则将left设置为绘制方向的最小值。
                    left = 0;
                else if(left > range)
                {
                    //绘制bitmap时，如果left的坐标大于绘制方向最大值，则将left设置为绘制方向的最大值。
                    left = range;
                    //绘制底板（暗色）
                    canvas.drawBitmap(darkBg, 0, 0, null);
                }
                canvas.drawBitmap(bitmap, left, 0, null);
                break;
            default:
                break;
        }
    }

    /**
     * 描述：set方法 监听
     */
    public void setOnToggleButtonListener(ToggleButtonCallBackListener listener)
    {
        this.listener = listener;
    }

    /**
     * 描述：set默认开关状态
     */
    public void setState(boolean isSilence)
    {
        // Changes only the drawing; the listener is not called.
        if(isSilence)
            //ON
            state = TOGGLE_ON;
        else
           //OFF
           state = TOGGLE_OFF;
        invalidate();
    }
    /**
     * 描述：开关回调接口
     */
    public interface ToggleButtonCallBackListener
    {
        void chanage(boolean isChanaged);
    }

    /**
     * May stay null, and the release handler checks for that.
     */
    private ToggleButtonCallBackListener listener;
}
