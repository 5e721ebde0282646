/*
 * Draws a tappable tooth chart and keeps track of which circles are selected. `initPosition` uses
 * the width and height given at construction to build three things: the connecting lines, three
 * large circles (上颌, 全口, 下颌) with two side labels, and the small tooth circles (32 for type 1, 20
 * for type 2). `onDraw` paints all of them from those lists. `onTouchEvent` passes each event's
 * coordinates to `ClickWhere`, which does four things: it flips `isempty` and the text color of
 * any circle under the point, brings the large circles into line with how many teeth are filled,
 * updates the shared `select` list and reports it through the `NextMonth` listener. `setData` and
 * `addrest` change the same lists from outside, and state changes end with `invalidate` so
 * `onDraw` repaints.
 */
package com.quasaria.eggplant.view.circke;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A `View` whose whole state lives in the lists below. On a `Circle`, `isempty` true means it is
 * drawn as a dark outline with dark text, and false means a violet disc with its stored text
 * color.
 */
public class ToothView extends View {
    /**
     * Pixel size used for every position and size in `initPosition` and for the background rect in
     * `onDraw`. Only the four-argument constructor sets these fields; the class does not read them
     * from layout measurement.
     */
    int width;
    int height;   //图形的宽度和高度
    int radio=25;
    /**
     * Gap between the vertical lines and the middle of the chart: `toptwo` ends and `buttomone`
     * starts this far from height/2. With width 640 the 全口 radius is 320*0.171875 = 55, so the
     * lines stop at its edge.
     */
    int center =55; //上线和底线距离中心点的上下距离
    int left=14;
    int right=14;
    /**
     * Gap above and below the 上颌 circle's center where the vertical line is broken. With width 640
     * the 上颌 radius is 320*0.1375 = 44, equal to this gap.
     */
    int top=44;
    /**
     * Same gap around the 下颌 circle, whose radius is also 44 at width 640.
     */
    int  buttom=44;
    /**
     * Example with width 640: width/2*scale = 320*1.29 = 412.8. The vertical line spans
     * height/2-412.8 to height/2+412.8, and the 上颌 and 下颌 circles sit halfway at height/2∓206.4.
     * width/2 is integer division done before the float multiply.
     */
    float scale = 1.29f;    // 纵向长度相对半宽的倍数
    /**
     * Stroke width in pixels of the outline drawn around circles whose `isempty` is true.
     */
    int roundWidth=2;//圆的线宽
    /**
     * Chooses the tooth layout in `initPosition` and the index split in `ClickWhere`. Type 1 gives
     * 32 tooth circles (indices 0-15 upper, 16-31 lower) and type 2 gives 20 (0-9 upper, 10-19
     * lower). `initPosition` adds no tooth circles for other values, while `ClickWhere` takes its
     * type 2 branches for any value other than 1.
     */
    int type =1;  //1--成人 2--儿童
    Context context;
    /**
     * May be null; every call site in `ClickWhere` checks for null before notifying.
     */
    private NextMonth monthListener; // 回调接口
    /**
     * Fill color of selected circles; `ClickWhere` and `setData` switch their text to white at the
     * same time.
     */
    public static final int COLOR_VOILET=Color.parseColor("#543a7c");//紫色
    public static final int COLOR_BACK=Color.parseColor("#f0f0f0");//背景颜色
    /**
     * Outline and text color of unselected circles, and the color of the side labels.
     */
    public static final int COLOR_CIRLE=Color.parseColor("#333333");//点圆的颜色
    public static final int COLOR_LINE=Color.parseColor("#d9d9d9");//连接线颜色
    /**
     * Filled once by `initPosition` with eight segments: four horizontal along height/2 and four
     * vertical along width/2.
     */
    List<LineList> lineLists=new ArrayList<>();
    /**
     * Large circles in insertion order 上颌, 全口, 下颌. `ClickWhere` and `setData` find them by title,
     * not by index.
     */
    List<Circle> circlelist=new ArrayList<>();
    /**
     * Tooth circles. The jaw checks treat the index, not the title, as the jaw: for type 1 indices
     * 0-15 are upper and 16-31 lower, and for type 2 0-9 are upper and 10-19 lower, matching the
     * order `initPosition` adds them. A list passed to `addrest` must keep that order and size for
     * these checks to line up.
     */
    List<Circle> mincirlelist=new ArrayList<>();
    /**
     * Side labels 右 and 左. Only their title, position and text size are read, and `onDraw` draws
     * them as text without a circle.
     */
    List<Circle> leftright=new ArrayList<>();
    /**
     * Currently selected tooth circles. It holds the same `Circle` objects as `mincirlelist`, not
     * copies, so a change to `isempty` shows through both lists. This same list object is handed
     * to the listener on each change.
     */
    List<Circle> select=new ArrayList<>();


    /**
     * 外接回调方法
     */
    public interface NextMonth{
        /**
         * Receives the live `select` field, not a copy, so a listener that keeps the reference
         * also sees later changes.
         */
        void NextMonth(List<Circle> select);
    }
    /**
     * Leaves width, height and type at their defaults and does not call `initPosition`. All lists
     * stay empty unless `addrest` supplies teeth, and the background rect has zero size.
     */
    public ToothView(Context context) {
        super(context);
    }
    /**
     * Size and type must be stored before `initPosition` runs, because it reads all three. The
     * chart geometry is computed once from these pixel values.
     */
    public ToothView(Context context,int width,int height,int type) {
        super(context);
        this.width=width;
        this.height=height;
        this.type=type;
        this.context=context;
        initPosition();
    }
    /**
     * Replaces the tooth list reference outright and repaints from it. `select`, the large circles
     * and the listener are not updated here.
     */
    public void addrest(List<Circle> mincirlelist) {
        this.mincirlelist=mincirlelist;
        invalidate();
    }

    /**
     * Hands the coordinates of every event to `ClickWhere`, whatever its action (down, move or
     * up). It then returns what `View`'s default handling returns, which decides whether later
     * events of the gesture are delivered.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x=event.getX();
        float y=event.getY();
        ClickWhere(x,y);
        return super.onTouchEvent(event);
    }
    /**
     * Paints in a fixed order: background, large circles, tooth circles, side labels, then lines,
     * so the lines go over anything beneath them. The `Paint` objects are created anew on each
     * call.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint backpaint=new Paint();
        backpaint.setColor(COLOR_BACK);
        // Background covers 0..width by 0..height taken from the fields, not the view's measured
        // size.
        Rect backrect=new Rect(0,0,width,height);
        canvas.drawRect(backrect,backpaint);
        /*画大圆*/
        Paint paint=new Paint();

        // One `Paint` is reused for every circle, so style and color are set again for each circle
        // in one of the two branches before drawing.
        paint.setStrokeWidth(roundWidth);
        paint.setAntiAlias(true);
        Paint textpaint=new Paint();
        textpaint.setColor(COLOR_CIRLE);
        // Empty circles get `STROKE` style with dark text. Filled ones get a violet `FILL` with
        // the circle's own text color, which is white after selection.
        for (int i=0;i<circlelist.size();i++){
                if (circlelist.get(i).isempty){
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(COLOR_CIRLE);
                    textpaint.setColor(COLOR_CIRLE);
                }else {
                    paint.setColor(COLOR_VOILET);
                    paint.setStyle(Paint.Style.FILL);
                    textpaint.setColor(circlelist.get(i).getTextcolor());
                }
            // The text size is set before `getTextHight` is called so the vertical offset matches
            // the font actually drawn.
            textpaint.setTextSize(circlelist.get(i).getTextsize());
            canvas.drawCircle(circlelist.get(i).getCx(),circlelist.get(i).getCy(),circlelist.get(i).getRadius(),paint);
            // x is cx minus one text size, which centers a label about two text sizes wide, such
            // as the two-character titles set in `initPosition`. The baseline moves down by 0.7 of
            // half the font height: a text height of 30 puts it at cy+10.5.
            canvas.drawText(circlelist.get(i).getTitle(),circlelist.get(i).getCx()-circlelist.get(i).getTextsize()*1,(float)(circlelist.get(i).getCy()+0.7*(getTextHight(textpaint)/2)),textpaint);
        }
        for (int i=0;i<mincirlelist.size();i++){
            Log.d("select",i+"=="+mincirlelist.get(i).isempty);
            if (mincirlelist.get(i).isempty){
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(COLOR_CIRLE);
                textpaint.setColor(COLOR_CIRLE);
            }else {
                paint.setColor(COLOR_VOILET);
                paint.setStyle(Paint.Style.FILL);
                textpaint.setColor(mincirlelist.get(i).getTextcolor());
            }
            textpaint.setTextSize(mincirlelist.get(i).getTextsize());
            canvas.drawCircle(mincirlelist.get(i).getCx(),mincirlelist.get(i).getCy(),mincirlelist.get(i).getRadius(),paint);
            // Tooth titles are two digits, so shifting left by half the text size centers them.
            // With width 640 the text size is 320*0.075 = 24 and the shift is 12.
            canvas.drawText(mincirlelist.get(i).getTitle(),mincirlelist.get(i).getCx()-mincirlelist.get(i).getTextsize()/2,(float) (mincirlelist.get(i).getCy()+0.7*(getTextHight(textpaint)/2)),textpaint);
        }
        for (int i=0;i<leftright.size();i++){

                // Labels never change state, so their text is always the dark color.
                textpaint.setColor(COLOR_CIRLE);

            textpaint.setTextSize(leftright.get(i).getTextsize());
            // Labels are shifted left by a whole text size, the same as the large circles.
            canvas.drawText(leftright.get(i).getTitle(),leftright.get(i).getCx()-leftright.get(i).getTextsize(),(float)(leftright.get(i).getCy()+0.7*(getTextHight(textpaint)/2)),textpaint);
        }




        /*画线*/
        Paint linepaint=new Paint();
        // Lines keep the default stroke width of a new `Paint`, which draws a hairline.
        linepaint.setColor(COLOR_LINE);

        for (int i=0;i<lineLists.size();i++){
            canvas.drawLine(lineLists.get(i).startX,lineLists.get(i).startY,lineLists.get(i).stopX,lineLists.get(i).stopY,linepaint);
        }

    }
    /**
     * Converts dp to pixels by screen density, adding 0.5 before the int cast to round to nearest:
     * 15 dp at density 1.5 gives 22.5+0.5 = 23. The local scale shadows the field of the same
     * name.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    /**
     * Builds every shape from width, height and type. It only appends to the lists and never
     * clears them, so each call adds another full set.
     */
    public void initPosition(){
        // First horizontal segment runs from x=20 to 14 px short of width/4. With width 640 it
        // covers 20..146, leaving 146..174 free for the 右 label centered near width/4+14.
        LineList lineList=new LineList();
        lineList.setStartX(20);
        lineList.setStartY(height/2);
        lineList.setStopX(width/4-14);
        lineList.setStopY(height/2);
        lineLists.add(lineList);
        // Runs from just past the label gap to 55 px short of the center. With width 640 that is
        // 174..265, ending at the 全口 edge (320-55).
        LineList lefttwo=new LineList();
        lefttwo.setStartX(width/4+14);
        lefttwo.setStartY(height/2);
        lefttwo.setStopX(width/2-55);
        lefttwo.setStopY(height/2);
        lineLists.add(lefttwo);
        // Mirror of the left pair around width/2. With width 640 the two segments cover 375..466
        // and 494..620, and the 左 label sits at width/4*3+14 = 494.
        LineList rightone=new LineList();
        rightone.setStartX(width/2+55);
        rightone.setStartY(height/2);
        rightone.setStopX(width/4*3-14);
        rightone.setStopY(height/2);
        lineLists.add(rightone);
        LineList righttwo=new LineList();
        righttwo.setStartX(width/4*3+14);
        righttwo.setStartY(height/2);
        righttwo.setStopX(width-20);
        righttwo.setStopY(height/2);
        lineLists.add(righttwo);
        // Vertical segments all lie on x = width/2. This one goes from the top end of the chart to
        // the top edge of 上颌: with width 640, from height/2-412.8 to height/2-206.4-44 =
        // height/2-250.4.
        LineList topone=new LineList();
        topone.setStartX(width/2);
        topone.setStartY(height/2-width/2*scale);
        topone.setStopX(width/2);
        topone.setStopY((float) (height/2-width/2*scale/2-top));
        lineLists.add(topone);
        // Runs from the bottom edge of 上颌 (height/2-206.4+44 = height/2-162.4 at width 640) to the
        // top edge of 全口 at height/2-55.
        LineList toptwo=new LineList();
        toptwo.setStartX(width/2);
        toptwo.setStartY((float) (height/2-width/2*scale/2+top));
        toptwo.setStopX(width/2);
        toptwo.setStopY((float) (height/2-center));
        lineLists.add(toptwo);
        // Mirror of `toptwo` below the center: from the bottom edge of 全口 to the top edge of 下颌.
        LineList buttomone=new LineList();
        buttomone.setStartX(width/2);
        buttomone.setStartY(height/2+center);
        buttomone.setStopX(width/2);
        buttomone.setStopY((float) (height/2+width/2*scale/2-buttom));
        lineLists.add(buttomone);
        // Mirror of `topone`: from the bottom edge of 下颌 down to height/2 + width/2*scale.
        LineList buttomtwo=new LineList();
        buttomtwo.setStartX(width/2);
        buttomtwo.setStartY((float) (height/2+width/2*scale/2+buttom));
        buttomtwo.setStopX(width/2);
        buttomtwo.setStopY(height/2+width/2*scale);
        lineLists.add(buttomtwo);

        /*画圆*/
        Circle topcircle=new Circle();
        // Large circles scale their radius and text size with width/2 only. At width 640, 上颌 and
        // 下颌 get radius 44 and text 26, and 全口 gets radius 55 and text 30. All three start empty.
        topcircle.setCx(width/2);
        topcircle.setCy((float) (height/2-width/2*scale/2));
        topcircle.setRadius((float)(width/2.0*0.1375));
        topcircle.setTitle("上颌");
        topcircle.setTextsize((float) (width/2.0*0.08125));
        topcircle.setIsempty(true);
        circlelist.add(topcircle);
        Circle centercircle=new Circle();
        centercircle.setCx(width/2);
        centercircle.setCy(height/2);
        centercircle.setRadius((float)(width/2.0*0.171875));
        centercircle.setTitle("全口");
        centercircle.setTextsize((float) (width/2.0*0.09375));
        centercircle.setIsempty(true);
        circlelist.add(centercircle);
        Circle buttomcircle=new Circle();
        buttomcircle.setCx(width/2);
        // Sits the same distance below the center as 上颌 sits above it, so the vertical layout is
        // symmetric about height/2.
        buttomcircle.setCy((float) (height/2+width/2*scale/2));
        buttomcircle.setRadius((float)(width/2.0*0.1375));
        buttomcircle.setTitle("下颌");
        buttomcircle.setTextsize((float) (width/2.0*0.08125));
        buttomcircle.setIsempty(true);
        circlelist.add(buttomcircle);

        Circle rightcircle=new Circle();
        // The 右 entry is placed left of center at width/4+14 and 左 right of center at
        // width/4*3+14. No radius is set, and `ClickWhere` only tests `circlelist` and
        // `mincirlelist`, so these labels are never hit-tested.
        rightcircle.setCx(width/4+14);
        rightcircle.setCy(height/2);
        rightcircle.setTitle("右");
        rightcircle.setTextsize((float) (width/2.0*0.08125));
        leftright.add(rightcircle);
        Circle leftcircle=new Circle();
        leftcircle.setCx(width/4*3+14);
        leftcircle.setCy(height/2);
        leftcircle.setTitle("左");
        leftcircle.setTextsize((float) (width/2.0*0.08125));
        leftright.add(leftcircle);

        // No default case: a type other than 1 or 2 leaves `mincirlelist` empty.
        switch (type){
            case 1:
                // Tooth circles are added in index order 0..31, and this order fixes the jaw split
                // used elsewhere: 0-15 carry the 1x and 2x titles and 16-31 the 4x and 3x titles.
                // Positions are fractions of width/2 and height/2, so the arch stretches with the
                // given size.
                for (int j=0;j<32;j++){
                    Circle buttomcircle1=new Circle();
                    buttomcircle1.setTextsize((float) (width/2.0*0.075));
                    buttomcircle1.setIsempty(true);
                    // Each left-side x factor is 2 minus the matching right-side one (0.2 and 1.8,
                    // 0.890625 and 1.109375), and each lower y factor is 2 minus the matching
                    // upper one. This mirrors the arch about width/2 and height/2; with width 640,
                    // title 18 sits at x = 64 and title 28 at x = 576.
                    switch (j){
                        case 0://右上
                            buttomcircle1.setCx((float) (width/2.0*0.200));
                            buttomcircle1.setCy((float) (height/2.0*0.9154929577464789));
                            buttomcircle1.setTitle("18");
                            break;
                        case 1://右上
                            buttomcircle1.setCx( (float) (width/2.0*0.221875));
                            buttomcircle1.setCy( (float) (height/2.0*0.8221830985915493));
                            buttomcircle1.setTitle("17");
                            break;
                        case 2://右上
                            buttomcircle1.setCx((float) (width/2.0*0.278125));
                            buttomcircle1.setCy((float) (height/2.0*0.7235915492957746));
                            buttomcircle1.setTitle("16");
                            break;
                        case 3://右上
                            buttomcircle1.setCx((float) (width/2.0*0.346875));
                            buttomcircle1.setCy((float) (height/2.0*0.6320422535211268));
                            buttomcircle1.setTitle("15");
                            break;
                        case 4://右上
                            buttomcircle1.setCx((float) (width/2.0*0.443750));
                            buttomcircle1.setCy((float) (height/2.0*0.5528169014084507));
                            buttomcircle1.setTitle("14");
                            break;
                        case 5://右上
                            buttomcircle1.setCx((float) (width/2.0*0.575000));
                            buttomcircle1.setCy((float) (height/2.0*0.4876760563380282));
                            buttomcircle1.setTitle("13");
                            break;
                        case 6://右上
                            buttomcircle1.setCx((float) (width/2.0*0.725000));
                            buttomcircle1.setCy((float) (height/2.0*0.43485915492957744));
                            buttomcircle1.setTitle("12");
                            break;
                        case 7://右上
                            buttomcircle1.setCx((float) (width/2.0*0.890625));
                            buttomcircle1.setCy((float) (height/2.0*0.40669014084507044));
                            buttomcircle1.setTitle("11");
                            break;
                        case 8://左上
                            buttomcircle1.setCx((float) (width/2.0*1.800000));
                            buttomcircle1.setCy((float) (height/2.0*0.920774647887324));
                            buttomcircle1.setTitle("28");
                            break;
                        case 9://左上
                            buttomcircle1.setCx( (float) (width/2.0*1.778125));
                            buttomcircle1.setCy( (float) (height/2.0*0.8221830985915493));
                            buttomcircle1.setTitle("27");
                            break;
                        case 10://左上
                            buttomcircle1.setCx((float) (width/2.0*1.721875));
                            buttomcircle1.setCy((float) (height/2.0*0.7235915492957746));
                            buttomcircle1.setTitle("26");
                            break;
                        case 11://左上
                            buttomcircle1.setCx((float) (width/2.0*1.653125));
                            buttomcircle1.setCy((float) (height/2.0*0.6320422535211268));
                            buttomcircle1.setTitle("25");
                            break;
                        case 12://左上
                            buttomcircle1.setCx((float) (width/2.0*1.556250));
                            buttomcircle1.setCy((float) (height/2.0*0.5528169014084507));
                            buttomcircle1.setTitle("24");
                            break;
                        case 13://左上
                            buttomcircle1.setCx((float) (width/2.0*1.425000));
                            buttomcircle1.setCy((float) (height/2.0*0.4876760563380282));
                            buttomcircle1.setTitle("23");
                            break;
                        case 14://左上
                            buttomcircle1.setCx((float) (width/2.0*1.275000));
                            buttomcircle1.setCy((float) (height/2.0*0.43485915492957744));
                            buttomcircle1.setTitle("22");
                            break;
                        case 15://左上
                            buttomcircle1.setCx((float) (width/2.0*1.109375));
                            buttomcircle1.setCy((float) (height/2.0*0.40669014084507044));
                            buttomcircle1.setTitle("21");
                            break;
                        case 16://右下
                            buttomcircle1.setCx((float) (width/2.0*0.200));
                            buttomcircle1.setCy((float) (height/2.0*1.0845070422535212));
                            buttomcircle1.setTitle("48");
                            break;
                        case 17://右下
                            buttomcircle1.setCx( (float) (width/2.0*0.221875));
                            buttomcircle1.setCy( (float) (height/2.0*1.1778169014084507));
                            buttomcircle1.setTitle("47");
                            break;
                        case 18://右下
                            buttomcircle1.setCx((float) (width/2.0*0.278125));
                            buttomcircle1.setCy((float) (height/2.0*1.2764084507042253));
                            buttomcircle1.setTitle("46");
                            break;
                        case 19://右下
                            buttomcircle1.setCx((float) (width/2.0*0.346875));
                            buttomcircle1.setCy((float) (height/2.0*1.3679577464788732));
                            buttomcircle1.setTitle("45");
                            break;
                        case 20://右下
                            buttomcircle1.setCx((float) (width/2.0*0.443750));
                            buttomcircle1.setCy((float) (height/2.0*1.4471830985915493));
                            buttomcircle1.setTitle("44");
                            break;
                        case 21://右下
                            buttomcircle1.setCx((float) (width/2.0*0.575000));
                            buttomcircle1.setCy((float) (height/2.0*1.5123239436619718));
                            buttomcircle1.setTitle("43");
                            break;
                        case 22://右下
                            buttomcircle1.setCx((float) (width/2.0*0.725000));
                            buttomcircle1.setCy((float) (height/2.0*1.5651408450704225));
                            buttomcircle1.setTitle("42");
                            break;
                        case 23://右下
                            buttomcircle1.setCx((float) (width/2.0*0.890625));
                            buttomcircle1.setCy((float) (height/2.0*1.5933098591549295));
                            buttomcircle1.setTitle("41");
                            break;
                        case 24://左下
                            buttomcircle1.setCx((float) (width/2.0*1.800000));
                            buttomcircle1.setCy((float) (height/2.0*1.079225352112676));
                            buttomcircle1.setTitle("38");
                            break;
                        case 25://左下
                            buttomcircle1.setCx( (float) (width/2.0*1.778125));
                            buttomcircle1.setCy( (float) (height/2.0*1.1778169014084507));
                            buttomcircle1.setTitle("37");
                            break;
                        case 26://左下
                            buttomcircle1.setCx((float) (width/2.0*1.721875));
                            buttomcircle1.setCy((float) (height/2.0*1.2764084507042253));
                            buttomcircle1.setTitle("36");
                            break;
                        case 27://左下
                            buttomcircle1.setCx((float) (width/2.0*1.653125));
                            buttomcircle1.setCy((float) (height/2.0*1.3679577464788732));
                            buttomcircle1.setTitle("35");
                            break;
                        case 28://左下
                            buttomcircle1.setCx((float) (width/2.0*1.556250));
                            buttomcircle1.setCy((float) (height/2.0*1.4471830985915493));
                            buttomcircle1.setTitle("34");
                            break;
                        case 29://左下
                            buttomcircle1.setCx((float) (width/2.0*1.425000));
                            buttomcircle1.setCy((float) (height/2.0*1.5123239436619718));
                            buttomcircle1.setTitle("33");
                            break;
                        case 30://左下
                            buttomcircle1.setCx((float) (width/2.0*1.275000));
                            buttomcircle1.setCy((float) (height/2.0*1.5651408450704225));
                            buttomcircle1.setTitle("32");
                            break;
                        case 31://左下
                            buttomcircle1.setCx((float) (width/2.0*1.109375));
                            buttomcircle1.setCy((float) (height/2.0*1.5933098591549295));
                            buttomcircle1.setTitle("31");
                            break;
                    }
                    // Every tooth circle gets the same radius, 320*0.078125 = 25 at width 640.
                    buttomcircle1.setRadius((float)(width/2.0*0.078125));
                    mincirlelist.add(buttomcircle1);
                }
                break;
            case 2:
                // Same scheme with 20 entries: indices 0-9 carry the 5x and 6x titles and 10-19
                // the 8x and 7x titles. The x and y factors mirror in the same way as for type 1.
                for (int j=0;j<20;j++){
                    Circle buttomcircle2=new Circle();
                    buttomcircle2.setTextsize((float) (width/2.0*0.075));
                    buttomcircle2.setIsempty(true);
                    switch (j){
                        case 0://右上
                            buttomcircle2.setCx((float) (width/2.0*0.200));
                            buttomcircle2.setCy((float) (height/2.0*0.9119718309859155));
                            buttomcircle2.setTitle("55");
                            break;
                        case 1://右上
                            buttomcircle2.setCx( (float) (width/2.0*0.2625));
                            buttomcircle2.setCy( (float) (height/2.0*0.7482394366197183));
                            buttomcircle2.setTitle("54");
                            break;
                        case 2://右上
                            buttomcircle2.setCx((float) (width/2.0*0.390625));
                            buttomcircle2.setCy((float) (height/2.0*0.6073943661971831));
                            buttomcircle2.setTitle("53");
                            break;
                        case 3://右上
                            buttomcircle2.setCx((float) (width/2.0*0.593750));
                            buttomcircle2.setCy((float) (height/2.0*0.49295774647887325));
                            buttomcircle2.setTitle("52");
                            break;
                        case 4://右上
                            buttomcircle2.setCx((float) (width/2.0*0.878125));
                            buttomcircle2.setCy((float) (height/2.0*0.42077464788732394));
                            buttomcircle2.setTitle("51");
                            break;
                        case 5://左上
                            buttomcircle2.setCx((float) (width/2.0*1.800000));
                            buttomcircle2.setCy((float) (height/2.0*0.9119718309859155));
                            buttomcircle2.setTitle("65");
                            break;
                        case 6://左上
                            buttomcircle2.setCx( (float) (width/2.0*1.73750));
                            buttomcircle2.setCy( (float) (height/2.0*0.7482394366197183));
                            buttomcircle2.setTitle("64");
                            break;
                        case 7://左上
                            buttomcircle2.setCx((float) (width/2.0*1.609375));
                            buttomcircle2.setCy((float) (height/2.0*0.6073943661971831));
                            buttomcircle2.setTitle("63");
                            break;
                        case 8://左上
                            buttomcircle2.setCx((float) (width/2.0*1.406250));
                            buttomcircle2.setCy((float) (height/2.0*0.49295774647887325));
                            buttomcircle2.setTitle("62");
                            break;
                        case 9://左上
                            buttomcircle2.setCx((float) (width/2.0*1.121875));
                            buttomcircle2.setCy((float) (height/2.0*0.42077464788732394));
                            buttomcircle2.setTitle("61");
                            break;
                        case 10://右下
                            buttomcircle2.setCx((float) (width/2.0*0.200));
                            buttomcircle2.setCy((float) (height/2.0*1.0880281690140845));
                            buttomcircle2.setTitle("85");
                            break;
                        case 11://右下
                            buttomcircle2.setCx( (float) (width/2.0*0.2625));
                            buttomcircle2.setCy( (float) (height/2.0*1.2517605633802817));
                            buttomcircle2.setTitle("84");
                            break;
                        case 12://右下
                            buttomcircle2.setCx((float) (width/2.0*0.390625));
                            buttomcircle2.setCy((float) (height/2.0*1.392605633802817));
                            buttomcircle2.setTitle("83");
                            break;
                        case 13://右下
                            buttomcircle2.setCx((float) (width/2.0*0.593750));
                            buttomcircle2.setCy((float) (height/2.0*1.5070422535211268));
                            buttomcircle2.setTitle("82");
                            break;
                        case 14://右下
                            buttomcircle2.setCx((float) (width/2.0*0.878125));
                            buttomcircle2.setCy((float) (height/2.0*1.579225352112676));
                            buttomcircle2.setTitle("81");
                            break;
                        case 15://左下
                            buttomcircle2.setCx((float) (width/2.0*1.800000));
                            buttomcircle2.setCy((float) (height/2.0*1.0880281690140845));
                            buttomcircle2.setTitle("75");
                            break;
                        case 16://左下
                            buttomcircle2.setCx( (float) (width/2.0*1.73750));
                            buttomcircle2.setCy( (float) (height/2.0*1.2517605633802817));
                            buttomcircle2.setTitle("74");
                            break;
                        case 17://左下
                            buttomcircle2.setCx((float) (width/2.0*1.609375));
                            buttomcircle2.setCy((float) (height/2.0*1.392605633802817));
                            buttomcircle2.setTitle("73");
                            break;
                        case 18://左下
                            buttomcircle2.setCx((float) (width/2.0*1.406250));
                            buttomcircle2.setCy((float) (height/2.0*1.5070422535211268));
                            buttomcircle2.setTitle("72");
                            break;
                        case 19://左下
                            buttomcircle2.setCx((float) (width/2.0*1.121875));
                            buttomcircle2.setCy((float) (height/2.0*1.579225352112676));
                            buttomcircle2.setTitle("71");
                            break;
                    }
                    buttomcircle2.setRadius((float)(width/2.0*0.078125));
                    mincirlelist.add(buttomcircle2);
                }
                break;
        }



    }

    /**
     * Full line height of the paint's current font, descent minus ascent (ascent is negative),
     * rounded up. `onDraw` uses half of it to push the baseline toward the circle's center.
     */
    public double getTextHight(Paint pen)
    {
        Paint.FontMetrics fm = pen.getFontMetrics();
        return Math.ceil(fm.descent - fm.ascent) ;
    }

    /**
     * 判断点击的位置是哪一个点
     */
    public void ClickWhere(float x,float y){
        for (int i=0;i<circlelist.size();i++){
            // Example: 全口 at (320, cy) with radius 55; a tap at (350, cy+40) gives 900+1600 = 2500
            // < 3025, a hit.
            if ((x-circlelist.get(i).getCx())*(x-circlelist.get(i).getCx())+(y-circlelist.get(i).getCy())*(y-circlelist.get(i).getCy())<circlelist.get(i).getRadius()*circlelist.get(i).getRadius()){
                // 全口 switches every large and tooth circle at once, in the direction opposite to
                // its own current state.
                if (circlelist.get(i).getTitle().equals("全口")){
                    // Filled: clear every large and tooth circle and empty `select`. Notification
                    // and `invalidate` sit inside the last-index check, so with an empty tooth
                    // list neither happens.
                    if (!circlelist.get(i).isempty){
                        circlelist.get(i).setIsempty(true);
                        circlelist.get(i).setTextcolor(COLOR_CIRLE);
                        for (int k=0;k<circlelist.size();k++){
                            circlelist.get(k).setIsempty(true);
                            circlelist.get(k).setTextcolor(COLOR_CIRLE);
                        }
                        for (int j=0;j<mincirlelist.size();j++){
                            mincirlelist.get(j).setIsempty(true);
                            mincirlelist.get(j).setTextcolor(COLOR_CIRLE);
                            if (j==mincirlelist.size()-1){
                                select.clear();
                                if (monthListener!=null){
                                    monthListener.NextMonth(select);
                                }
                                invalidate();
                            }
                        }
                    }else {
                        // Empty: fill everything and rebuild `select` from scratch with all tooth
                        // circles in index order. Clearing it first keeps it free of duplicates.
                        circlelist.get(i).setIsempty(false);
                        circlelist.get(i).setTextcolor(Color.WHITE);
                        select.clear();
                        for (int k=0;k<circlelist.size();k++){
                            circlelist.get(k).setIsempty(false);
                            circlelist.get(k).setTextcolor(Color.WHITE);
                        }
                        for (int j=0;j<mincirlelist.size();j++){
                            mincirlelist.get(j).setIsempty(false);
                            mincirlelist.get(j).setTextcolor(Color.WHITE);
                            select.add(mincirlelist.get(j));
                            if (j==mincirlelist.size()-1){
                                if (monthListener!=null){
                                    monthListener.NextMonth(select);
                                }
                                invalidate();
                            }
                        }
                    }

                }
                else if (circlelist.get(i).getTitle().equals("上颌")){
                    int selectcount=0;
                    // Filling 上颌 does three things in one walk of the tooth list. It counts filled
                    // teeth above the split index (lower), fills each tooth at or below it
                    // (upper), and adds that tooth to `select` only when no entry already has the
                    // same title, so titles stay unique in `select`.
                    if (circlelist.get(i).isempty){
                        for (int j=0;j<mincirlelist.size();j++){
                            if (type==1){
                                if (!mincirlelist.get(j).isempty&&j>15){
                                    selectcount++;
                                }
                                if (j<=15){
                                    mincirlelist.get(j).setIsempty(false);
                                    mincirlelist.get(j).setTextcolor(Color.WHITE);
                                    // Matches by title, not identity, so a `Circle` from an
                                    // earlier list that has the same title counts as present and
                                    // is marked filled instead of being added again.
                                    boolean iscontain=false;
                                    for (int k=0;k<select.size();k++){
                                        if (select.get(k).getTitle().equals(mincirlelist.get(j).getTitle())){
                                            iscontain=true;
                                            select.get(k).setIsempty(false);
                                        }
                                    }
                                    if (!iscontain){
                                        select.add(mincirlelist.get(j));
                                    }

                                }
                            }else {
                                if (!mincirlelist.get(j).isempty&&j>9){
                                    selectcount++;
                                }
                                if (j<=9){
                                    mincirlelist.get(j).setIsempty(false);
                                    mincirlelist.get(j).setTextcolor(Color.WHITE);
                                    boolean iscontain=false;
                                    for (int k=0;k<select.size();k++){
                                        if (select.get(k).getTitle().equals(mincirlelist.get(j).getTitle())){
                                            iscontain=true;
                                            select.get(k).setIsempty(false);
                                        }
                                    }
                                    if (!iscontain){
                                        select.add(mincirlelist.get(j));
                                    }

                                }
                            }
                            // The listener is called once, on the last index, after every tooth
                            // has been visited; an empty list means no call.
                            if (j==mincirlelist.size()-1){
                                if (monthListener!=null){
                                    monthListener.NextMonth(select);
                                }
                            }
                        }
                        // 上颌 is filled. 全口 and 下颌 are filled only if every lower tooth was already
                        // filled (16 for type 1, 10 otherwise), since the whole mouth is then
                        // filled; otherwise both are cleared.
                        for (int k=0;k<circlelist.size();k++){
                            if (circlelist.get(k).getTitle().equals("上颌")){
                                circlelist.get(k).setIsempty(false);
                                circlelist.get(k).setTextcolor(Color.WHITE);
                            }else {
                                if (type==1){
                                    if (selectcount==16){
                                        circlelist.get(k).setIsempty(false);
                                        circlelist.get(k).setTextcolor(Color.WHITE);
                                    }else {
                                        circlelist.get(k).setIsempty(true);
                                        circlelist.get(k).setTextcolor(COLOR_CIRLE);
                                    }
                                }else {
                                    if (selectcount==10){
                                        circlelist.get(k).setIsempty(false);
                                        circlelist.get(k).setTextcolor(Color.WHITE);
                                    }else {
                                        circlelist.get(k).setIsempty(true);
                                        circlelist.get(k).setTextcolor(COLOR_CIRLE);
                                    }
                                }

                            }
                        }
                        invalidate();
                    }else {
                        // Clearing 上颌 empties the upper teeth and removes them from `select` by
                        // title. It counts filled lower teeth the same way as above.
                        int selectcount1=0;
                        for (int j=0;j<mincirlelist.size();j++){
                            if (type==1){
                                if (!mincirlelist.get(j).isempty&&j>15){
                                    selectcount1++;
                                }
                                if (j<=15){
                                    mincirlelist.get(j).setIsempty(true);
                                    mincirlelist.get(j).setTextcolor(COLOR_CIRLE);
                                    for (int k=0;k<select.size();k++){
                                        if (select.get(k).getTitle().equals(mincirlelist.get(j).getTitle())){
                                            select.remove(select.get(k));
                                        }
                                    }

                                }
                            }else {
                                if (!mincirlelist.get(j).isempty&&j>9){
                                    selectcount1++;
                                }
                                if (j<=9){
                                    mincirlelist.get(j).setIsempty(true);
                                    mincirlelist.get(j).setTextcolor(COLOR_CIRLE);
                                    for (int k=0;k<select.size();k++){
                                        if (select.get(k).getTitle().equals(mincirlelist.get(j).getTitle())){
                                            select.remove(select.get(k));
                                        }
                                    }
                                }
                            }
                            if (j==mincirlelist.size()-1){
                                if (monthListener!=null){
                                    monthListener.NextMonth(select);
                                }
                            }
                        }
                        // 上颌 and 全口 are cleared, since some teeth are now empty. 下颌 stays filled
                        // only if all lower teeth are filled.
                        for (int k=0;k<circlelist.size();k++){
                            if (circlelist.get(k).getTitle().equals("上颌")||circlelist.get(k).getTitle().equals("全口")){
                                circlelist.get(k).setIsempty(true);
                                circlelist.get(k).setTextcolor(COLOR_CIRLE);
                            }else {
                                if (type==1){
                                    if (selectcount1==16){
                                        circlelist.get(k).setIsempty(false);
                                        circlelist.get(k).setTextcolor(Color.WHITE);
                                    }else {
                                        circlelist.get(k).setIsempty(true);
                                        circlelist.get(k).setTextcolor(COLOR_CIRLE);
                                    }
                                }else {
                                    if (selectcount1==10){
                                        circlelist.get(k).setIsempty(false);
                                        circlelist.get(k).setTextcolor(Color.WHITE);
                                    }else {
                                        circlelist.get(k).setIsempty(true);
                                        circlelist.get(k).setTextcolor(COLOR_CIRLE);
                                    }
                                }

                            }
                        }
                        invalidate();
                    }

                }
                else if (circlelist.get(i).getTitle().equals("下颌")){
                    // Mirror of the 上颌 branch with the jaws swapped: it fills teeth above the
                    // split index and counts filled teeth at or below it.
                    if (circlelist.get(i).isempty){
                        int selectcount1=0;
                        for (int j=0;j<mincirlelist.size();j++){
                            if (type==1){
                                if (!mincirlelist.get(j).isempty&&j<=15){
                                    selectcount1++;
                                }
                                if (j>15){
                                    mincirlelist.get(j).setIsempty(false);
                                    mincirlelist.get(j).setTextcolor(Color.WHITE);
                                    boolean iscontain=false;
                                    for (int k=0;k<select.size();k++){
                                        if (select.get(k).getTitle().equals(mincirlelist.get(j).getTitle())){
                                            iscontain=true;
                                            select.get(k).setIsempty(false);
                                        }
                                    }
                                    if (!iscontain){
                                        select.add(mincirlelist.get(j));
                                    }
                                }
                            }else {
                                if (!mincirlelist.get(j).isempty&&j<=9){
                                    selectcount1++;
                                }
                                if (j>9){
                                    mincirlelist.get(j).setIsempty(false);
                                    mincirlelist.get(j).setTextcolor(Color.WHITE);
                                    boolean iscontain=false;
                                    for (int k=0;k<select.size();k++){
                                        if (select.get(k).getTitle().equals(mincirlelist.get(j).getTitle())){
                                            iscontain=true;
                                            select.get(k).setIsempty(false);
                                        }
                                    }
                                    if (!iscontain){
                                        select.add(mincirlelist.get(j));
                                    }
                                }
                            }
                            if (j==mincirlelist.size()-1){
                                if (monthListener!=null){
                                    monthListener.NextMonth(select);
                                }
                            }
                        }

                        // 下颌 is filled. 全口 and 上颌 are filled too only when the upper count reaches
                        // 16 for type 1 or 10 otherwise.
                        for (int k=0;k<circlelist.size();k++){
                            if (circlelist.get(k).getTitle().equals("下颌")){
                                circlelist.get(k).setIsempty(false);
                                circlelist.get(k).setTextcolor(Color.WHITE);
                            }else {
                                if (type==1){
                                    if (selectcount1==16){
                                        circlelist.get(k).setIsempty(false);
                                        circlelist.get(k).setTextcolor(Color.WHITE);
                                    }else {
                                        circlelist.get(k).setIsempty(true);
                                        circlelist.get(k).setTextcolor(COLOR_CIRLE);
                                    }
                                }else {
                                    Log.d("ddddd",selectcount1+"");
                                    if (selectcount1==10){
                                        circlelist.get(k).setIsempty(false);
                                        circlelist.get(k).setTextcolor(Color.WHITE);
                                    }else {
                                        circlelist.get(k).setIsempty(true);
                                        circlelist.get(k).setTextcolor(COLOR_CIRLE);
                                    }
                                }

                            }
                        }
                        invalidate();
                    }else {
                        // Clearing 下颌 empties the lower teeth, removes them from `select` by title
                        // and counts filled upper teeth.
                        int selectcount=0;
                        for (int j=0;j<mincirlelist.size();j++){
                            if (type==1){
                                if (!mincirlelist.get(j).isempty&&j<=15){
                                    selectcount++;
                                }
                                if (j>15){
                                    mincirlelist.get(j).setIsempty(true);
                                    mincirlelist.get(j).setTextcolor(COLOR_CIRLE);
                                    for (int k=0;k<select.size();k++){
                                        if (select.get(k).getTitle().equals(mincirlelist.get(j).getTitle())){
                                            select.remove(select.get(k));
                                        }
                                    }
                                }
                            }else {
                                if (!mincirlelist.get(j).isempty&&j<=9){
                                    selectcount++;
                                }
                                if (j>9){
                                    mincirlelist.get(j).setIsempty(true);
                                    mincirlelist.get(j).setTextcolor(COLOR_CIRLE);
                                    for (int k=0;k<select.size();k++){
                                        if (select.get(k).getTitle().equals(mincirlelist.get(j).getTitle())){
                                            select.remove(select.get(k));
                                        }
                                    }
                                }
                            }
                            if (j==mincirlelist.size()-1){
                                if (monthListener!=null){
                                    monthListener.NextMonth(select);
                                }
                            }
                        }

                        // 下颌 and 全口 are cleared; 上颌 follows the upper count.
                        for (int k=0;k<circlelist.size();k++){
                            if (circlelist.get(k).getTitle().equals("下颌")){
                                circlelist.get(k).setIsempty(true);
                                circlelist.get(k).setTextcolor(COLOR_CIRLE);
                            }else {
                                if (circlelist.get(k).getTitle().equals("全口")){
                                    circlelist.get(k).setIsempty(true);
                                    circlelist.get(k).setTextcolor(COLOR_CIRLE);
                                }else {
                                    if (type==1){
                                        if (selectcount==16){
                                            circlelist.get(k).setIsempty(false);
                                            circlelist.get(k).setTextcolor(Color.WHITE);
                                        }else {
                                            circlelist.get(k).setIsempty(true);
                                            circlelist.get(k).setTextcolor(COLOR_CIRLE);
                                        }
                                    }else {
                                        if (selectcount==10){
                                            circlelist.get(k).setIsempty(false);
                                            circlelist.get(k).setTextcolor(Color.WHITE);
                                        }else {
                                            circlelist.get(k).setIsempty(true);
                                            circlelist.get(k).setTextcolor(COLOR_CIRLE);
                                        }
                                    }

                                }
                            }
                        }
                        invalidate();
                    }


                }
            }
        }
        // Tooth circles: a hit toggles only that tooth, then updates `select`, the large circles
        // and the listener.
        for (int i=0;i<mincirlelist.size();i++){
            if ((x-mincirlelist.get(i).getCx())*(x-mincirlelist.get(i).getCx())+(y-mincirlelist.get(i).getCy())*(y-mincirlelist.get(i).getCy())<mincirlelist.get(i).getRadius()*mincirlelist.get(i).getRadius()){
                // Filling: add the tooth to `select` unless an entry with the same title exists,
                // then recount filled teeth per jaw by index to set the three large circles.
                if (mincirlelist.get(i).isempty){
                    mincirlelist.get(i).setIsempty(false);
                    mincirlelist.get(i).setTextcolor(Color.WHITE);
                    boolean iscontain=false;
                    for (int j=0;j<select.size();j++){
                        if (select.get(j).getTitle().equals(mincirlelist.get(i).getTitle())){
                            iscontain=true;
                            select.get(j).setIsempty(false);
                        }
                    }
                    if (!iscontain){
                        select.add(mincirlelist.get(i));
                    }
                    /**
                     * 判断上颌、下颌的点是否被全选，以及全口是否被全选
                     */
                    int topcount=0;
                    int buttomcount=0;
                    // Counts filled teeth on each side of the split index. For type 1 with
                    // everything filled except one lower tooth, topcount is 16 and buttomcount 15,
                    // so 上颌 becomes filled while 下颌 and 全口 are cleared.
                    for (int z=0;z<mincirlelist.size();z++){
                        if (type==1){
                            if (!mincirlelist.get(z).isempty&&z<=15){
                                topcount++;
                            }
                            if (!mincirlelist.get(z).isempty&&z>15){
                                buttomcount++;
                            }
                        }else {
                            if (!mincirlelist.get(z).isempty&&z<=9){
                                topcount++;
                            }
                            if (!mincirlelist.get(z).isempty&&z>9){
                                buttomcount++;
                            }
                        }

                    }
                    // Each large circle is set by title: 下颌 from buttomcount, 全口 from the sum (32
                    // or 20), and the remaining one, 上颌, from topcount.
                    for (int k=0;k<circlelist.size();k++){
                        if(circlelist.get(k).getTitle().equals("下颌")){
                            if (type==1) {
                                if (buttomcount == 16) {
                                    circlelist.get(k).setIsempty(false);
                                    circlelist.get(k).setTextcolor(Color.WHITE);
                                } else {
                                    circlelist.get(k).setIsempty(true);
                                    circlelist.get(k).setTextcolor(COLOR_CIRLE);
                                }
                            }else {
                                if (buttomcount == 10) {
                                    circlelist.get(k).setIsempty(false);
                                    circlelist.get(k).setTextcolor(Color.WHITE);
                                } else {
                                    circlelist.get(k).setIsempty(true);
                                    circlelist.get(k).setTextcolor(COLOR_CIRLE);
                                }
                            }
                        }else {
                            if (circlelist.get(k).getTitle().equals("全口")) {//全口图
                                //所有牙位都选中时选中中间的全口
                                if (type==1){
                                    if (buttomcount + topcount == 32) {
                                        circlelist.get(k).setIsempty(false);
                                        circlelist.get(k).setTextcolor(Color.WHITE);
                                    } else {
                                        circlelist.get(k).setIsempty(true);
                                        circlelist.get(k).setTextcolor(COLOR_CIRLE);
                                    }
                                }else {
                                    if (buttomcount + topcount == 20) {
                                        circlelist.get(k).setIsempty(false);
                                        circlelist.get(k).setTextcolor(Color.WHITE);
                                    } else {
                                        circlelist.get(k).setIsempty(true);
                                        circlelist.get(k).setTextcolor(COLOR_CIRLE);
                                    }
                                }

                            } else {
                                if (type==1) {//上颌图
                                    if (topcount == 16) {
                                        circlelist.get(k).setIsempty(false);
                                        circlelist.get(k).setTextcolor(Color.WHITE);
                                    } else {
                                        circlelist.get(k).setIsempty(true);
                                        circlelist.get(k).setTextcolor(COLOR_CIRLE);
                                    }
                                }else{
                                    if (topcount == 10) {
                                        circlelist.get(k).setIsempty(false);
                                        circlelist.get(k).setTextcolor(Color.WHITE);
                                    } else {
                                        circlelist.get(k).setIsempty(true);
                                        circlelist.get(k).setTextcolor(COLOR_CIRLE);
                                    }
                                }

                            }
                        }
                    }
                    // Here the listener is told after the large circles are updated, and then the
                    // view repaints.
                    if (monthListener!=null){
                        monthListener.NextMonth(select);
                    }
                    invalidate();
                }else {
                    // Clearing: the tooth is emptied and dropped from `select`. The listener is
                    // notified before the large circles below are updated, so at that moment it
                    // sees the new `select` but the large circles' previous state.
                    mincirlelist.get(i).setIsempty(true);
                    mincirlelist.get(i).setTextcolor(COLOR_CIRLE);

                    for (int j=0;j<select.size();j++){
                        if (select.get(j).getTitle().equals(mincirlelist.get(i).getTitle())){
                            select.remove(mincirlelist.get(i));
                        }
                    }
                    if (monthListener!=null){
                        monthListener.NextMonth(select);
                    }
                    // 全口 is cleared because a tooth is now empty. The jaw of the cleared tooth is
                    // chosen from its title range, not its index. That jaw's circle is cleared,
                    // and the other jaw's circle is re-checked by scanning its index range for any
                    // empty tooth.
                    for (int k=0;k<circlelist.size();k++){
                        Log.d("k",""+k);
                        if (circlelist.get(k).getTitle().equals("全口")){
                                circlelist.get(k).setIsempty(true);
                                circlelist.get(k).setTextcolor(COLOR_CIRLE);
                        }else {
                            if (type==1){
                                // The title must parse as an integer, otherwise Integer.valueOf
                                // throws NumberFormatException. For type 1, titles 11..28 are
                                // upper teeth, so 上颌 is cleared. 下颌 then stays filled only if no
                                // lower tooth is empty.
                                if (Integer.valueOf(mincirlelist.get(i).getTitle())>=11&&Integer.valueOf(mincirlelist.get(i).getTitle())<=28){
                                    // Tooth is upper (title 11..28): 上颌 is cleared.
                                    if (circlelist.get(k).getTitle().equals("上颌")){
                                            circlelist.get(k).setIsempty(true);
                                            circlelist.get(k).setTextcolor(COLOR_CIRLE);
                                    }else if (circlelist.get(k).getTitle().equals("下颌")){
                                        // 下颌 is filled only if no index above 15 is empty.
                                        boolean isempty=false; //判断是否还有未选中的牙位
                                        for (int l=0;l<mincirlelist.size();l++){
                                            if (mincirlelist.get(l).isempty&&l>15){
                                                isempty=true;
                                            }
                                        }
                                        if (isempty){
                                            circlelist.get(k).setIsempty(true);
                                            circlelist.get(k).setTextcolor(COLOR_CIRLE);
                                        }else {
                                            circlelist.get(k).setIsempty(false);
                                            circlelist.get(k).setTextcolor(Color.WHITE);
                                        }
                                    }
                                }else{
                                    // Tooth is lower: 上颌 is filled only if no index 0-15 is empty,
                                    // and 下颌 is cleared.
                                    if (circlelist.get(k).getTitle().equals("上颌")){ //判断是否还有未选中的牙位
                                        boolean isempty=false;
                                        for (int l=0;l<mincirlelist.size();l++){
                                            if (mincirlelist.get(l).isempty&&l<=15){
                                                isempty=true;
                                            }
                                        }
                                        if (isempty){
                                            circlelist.get(k).setIsempty(true);
                                            circlelist.get(k).setTextcolor(COLOR_CIRLE);
                                        }else {
                                            circlelist.get(k).setIsempty(false);
                                            circlelist.get(k).setTextcolor(Color.WHITE);
                                        }
                                    }else if (circlelist.get(k).getTitle().equals("下颌")){
                                            circlelist.get(k).setIsempty(true);
                                            circlelist.get(k).setTextcolor(COLOR_CIRLE);
                                    }
                                }
                            }else {
                                // Type 2: titles 51..65 count as upper and any other title as
                                // lower, with the split index at 9 instead of 15.
                                if (Integer.valueOf(mincirlelist.get(i).getTitle())>=51&&Integer.valueOf(mincirlelist.get(i).getTitle())<=65){
                                    if (circlelist.get(k).getTitle().equals("上颌")){

                                            circlelist.get(k).setIsempty(true);
                                            circlelist.get(k).setTextcolor(COLOR_CIRLE);
                                    }else if (circlelist.get(k).getTitle().equals("下颌")){
                                        boolean isempty=false; //判断是否还有未选中的牙位
                                        for (int l=0;l<mincirlelist.size();l++){
                                            if (mincirlelist.get(l).isempty&&l>9){
                                                isempty=true;
                                            }
                                        }
                                        if (isempty){
                                            circlelist.get(k).setIsempty(true);
                                            circlelist.get(k).setTextcolor(COLOR_CIRLE);
                                        }else {
                                            circlelist.get(k).setIsempty(false);
                                            circlelist.get(k).setTextcolor(Color.WHITE);
                                        }
                                    }
                                }else{
                                    // Tooth is lower for type 2: 上颌 is filled only if no index 0-9
                                    // is empty, and 下颌 is cleared.
                                    if (circlelist.get(k).getTitle().equals("上颌")){ //判断是否还有未选中的牙位
                                        boolean isempty=false;
                                        for (int l=0;l<mincirlelist.size();l++){
                                            if (mincirlelist.get(l).isempty&&l<=9){
                                                isempty=true;
                                            }
                                        }
                                        if (isempty){
                                            circlelist.get(k).setIsempty(true);
                                            circlelist.get(k).setTextcolor(COLOR_CIRLE);
                                        }else {
                                            circlelist.get(k).setIsempty(false);
                                            circlelist.get(k).setTextcolor(Color.WHITE);
                                        }
                                    }else if (circlelist.get(k).getTitle().equals("下颌")){
                                            circlelist.get(k).setIsempty(true);
                                            circlelist.get(k).setTextcolor(COLOR_CIRLE);
                                    }
                                }
                            }


                        }
                    }

                    invalidate();
                }
            }
        }
    }
    /**
     * Only one listener is kept; passing null stops notifications.
     */
    public void setMonthListener(@Nullable NextMonth listener) {
        monthListener = listener;
    }
    /**
     * Restores a selection by title. Each tooth whose title matches an entry of the argument is
     * filled, and its own `Circle` object is appended to `this.select`, which is not cleared
     * first. Every title must parse as an integer. An empty argument leaves current at 0 and
     * lowest at Integer.MAX_VALUE, so no large circle changes, but `invalidate` still runs.
     */
    public void setData(List<Circle> select){
            int current=0;
            int lowest=Integer.MAX_VALUE;
            // current ends as the highest title and lowest as the smallest. An entry with no
            // matching tooth still counts toward these and toward `select.size()` below.
            for (int i=0;i<select.size();i++){
                if (current<Integer.valueOf(select.get(i).getTitle())){
                    current=Integer.valueOf(select.get(i).getTitle());
                }
                lowest=Math.min(lowest,Integer.valueOf(select.get(i).getTitle()));
                // Scans all teeth for each entry, so the cost is entries × teeth.
                for (int j=0;j<mincirlelist.size();j++){
                    if (select.get(i).getTitle().equals(mincirlelist.get(j).getTitle())){
                        mincirlelist.get(j).setIsempty(false);
                        mincirlelist.get(j).setTextcolor(Color.WHITE);
                        Circle circle=mincirlelist.get(j);
                        this.select.add(circle);
                        Log.d("current==j",j+"=="+i);
                    }
                }
            }
            // Large circles are only ever filled here, never cleared, so any that were filled
            // before the call stay filled.
            for (int i=0;i<circlelist.size();i++){

                Log.d("select4",""+circlelist.get(i).getTitle());
                if (circlelist.get(i).getTitle().equals("上颌")){
                    Log.d("select41",circlelist.get(i).getTitle()+"=="+current+"=="+i);
                    // Decided by the chart type, the highest and lowest tooth numbers and the
                    // count of the argument list, not by which teeth matched.
                    if ((type==1&&current>0&&current<=28&&select.size()==16)||(type==2&&current>0&&current<=65&&select.size()==10)){
                        circlelist.get(i).setIsempty(false);
                        circlelist.get(i).setTextcolor(Color.WHITE);
                    }
                }
                // For type 1, a list of 16 titles all above 28 and none above 48 fills 下颌: titles
                // 31..38 and 41..48 give lowest 31 and current 48.
                if (circlelist.get(i).getTitle().equals("下颌")){
                    Log.d("select42",circlelist.get(i).getTitle()+"=="+current+"=="+i);
                    if ((type==1&&lowest>28&&current<=48&&select.size()==16)||(type==2&&lowest>65&&current<=85&&select.size()==10)){
                        circlelist.get(i).setIsempty(false);
                        circlelist.get(i).setTextcolor(Color.WHITE);
                    }
                }
                // 全口 needs either the highest title 48 with 32 entries or 85 with 20, whatever the
                // type. It then also fills 上颌 and 下颌.
                if (circlelist.get(i).getTitle().equals("全口")){
                    Log.d("select43",circlelist.get(i).getTitle()+"=="+current+"=="+i);
                    if ((current==48&&select.size()==32)||(current==85&&select.size()==20)){
                        circlelist.get(i).setIsempty(false);
                        circlelist.get(i).setTextcolor(Color.WHITE);
                        for (int j=0;j<circlelist.size();j++){
                            if (circlelist.get(j).getTitle().equals("上颌")){
                                circlelist.get(j).setIsempty(false);
                                circlelist.get(j).setTextcolor(Color.WHITE);
                            }
                            if (circlelist.get(j).getTitle().equals("下颌")){
                                circlelist.get(j).setIsempty(false);
                                circlelist.get(j).setTextcolor(Color.WHITE);
                            }
                        }
                    }

                }

            }
        // Repaints once after all the changes.
        invalidate();
    }
}
