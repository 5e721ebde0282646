/*
 * Shows a calendar of booked days together with the bookings for one chosen day, fetched from a
 * booking web API and mirrored into the local `Eggplant.db` so the screen still works without a
 * network. Lifecycle callbacks and calendar listeners all feed one path: they run a token check
 * with `UpdataTokenUtil`, whose callback calls `getData`, whose response fills the adapter, marks
 * booked days on `mCalendarView` and starts a `DbThread` that writes the same data to the
 * database. When `checkNetOK()` fails, `onResume` and date selection read the cached `CurrentData`
 * and `CommonCasList` rows instead. The requested date is shared through `currentdata`, `pushInfo`
 * and `titlePublicDate`, and results accumulate in `listall`.
 */
package com.quasaria.eggplant.base.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.Eggplant;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.appointment.activity.Add_New_Appoint;
import com.quasaria.eggplant.appointment.activity.SelectePatient;
import com.quasaria.eggplant.appointment.adapter.Appoint_Adapter;
import com.quasaria.eggplant.appointment.entity.CurrentData;
import com.quasaria.eggplant.base.BaseFragment;
import com.quasaria.eggplant.main.activity.MainActivity;
import com.quasaria.eggplant.patient.entity.CaseCommonCase;
import com.quasaria.eggplant.patient.entity.CommonCasList;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.RrsultCode;
import com.quasaria.eggplant.util.SimpleDataExample;
import com.quasaria.eggplant.util.UpdataTokenUtil;
import com.quasaria.eggplant.util.XListView;
import com.wefika.calendar.CollapseCalendarView;
import com.wefika.calendar.manager.CalendarManager;
import com.wefika.calendar.manager.ProgressManager;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * Description : 预约一览     ～.～
 */
public class Appointment_fragment extends BaseFragment implements GestureDetector.OnGestureListener {


    private ListView lv_fragment_appoint_calder;
    /**
     * Argument key read in `onCreate`; the value "push_true" makes the first requested date
     * tomorrow instead of today.
     */
    public static final String PUSH_APPOINT_MESSAGE = "pushTag";   //推送消息的TAG
    public static final String APPF_HIGHT = "appf_hight";  //当前的高
    public static final String APPF_WIDTH = "appf_width";  //当前的宽
    /**
     * Values of `staue`: `APP_TITLE` is set when the user picks a date or the week view reports a
     * change, and `APP_CURRENT` is restored on each online `onResume`.
     */
    public static final int APP_TITLE = 73; //当前点击的标题
    public static final int APP_CURRENT = 74;  //当前页面的状态

    private CollapseCalendarView mCalendarView;
    private ProgressManager mProgressManager;

    private GestureDetector mGestureDetector;

    private LocalDate clickTodayDate;

    Appoint_Adapter adapter;

    public int staue = APP_CURRENT;   //页面的状态 app_current为默认

    private ImageView iv_fragment_appoient_false;  //当前无预约
    /**
     * Static, so it is shared by every instance; once non-empty it makes `onResume` request this
     * date instead of `currentdata`.
     */
    public static String pushInfo = "";  //推送的时间

    float downx = 0;  //或得滑动的X坐标
    float downy = 0;   //或得滑动的Y坐标

    /**
     * Sent as "PageIndex"; when it is 1, `getData` clears `listall` before appending the new page.
     */
    private int PageIndex = 1;
    private String IsGetDate = "true";
    private String IsGetList = "true";

    /**
     * Date in yyyy-MM-dd form requested on resume and when the fragment is shown again; each
     * online date selection overwrites it.
     */
    private String currentdata; //接收推送传来的时间
    private String pushTag;

    private CalendarManager manager;

    private LinearLayout layout;

    private ImageView patient_add_case;

    /**
     * `list` holds the last page from the server, `listall` accumulates pages and feeds the
     * adapter, and `BookDate` holds the booked days marked on the calendar.
     */
    List<CommonCasList> list = new ArrayList<>();
    List<CommonCasList> listall = new ArrayList<>();
    List<String> BookDate = new ArrayList<>();
    private boolean click = true;
    private int width, height;

    /**
     * Passed to `showChinaDay` and then inverted, so the next call would get the opposite value.
     */
    private boolean show = true;
    private int perhith = 0;
    float minline = 300;

    /**
     * Last date selected while online; it stays empty until then, and the title click falls back
     * to today while it is empty.
     */
    private String titlePublicDate = "";

    /**
     * Tracks month versus week view for the title toggle, starting true to match the MONTH manager
     * built in `onActivityCreated`.
     */
    private boolean isMonthCalendarStatu = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Date date = new Date();
        //取值TAG判断是否是推送消息。
        pushTag = getArguments().getString(PUSH_APPOINT_MESSAGE);
        // The argument must be set; a fragment created without `PUSH_APPOINT_MESSAGE` gets a null
        // here and `equals` throws.
        if (pushTag.equals("push_true")) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH");//小写的mm表示的是分钟
            SimpleDateFormat sdff = new SimpleDateFormat("yyyy-MM-dd");
            // The hour is kept so 24 can be added to it, e.g. hour "15" becomes "39".
            String pushTime = sdf.format(date);

            int lenght = pushTime.lastIndexOf(" ");


            //按空格截取开始
            String oringinTime = pushTime.substring(0, pushTime.lastIndexOf(" "));

            //截取到需要的时间
            String pushLinshiTime = String.valueOf(Integer.valueOf(pushTime.substring(lenght + 1, pushTime.length())) + 24);

            StringBuilder sb = new StringBuilder(oringinTime);
            sb.append(" ");
            if (Integer.valueOf(pushLinshiTime) <= 9) {
                sb.append("0");
            }
            sb.append(pushLinshiTime);
            String currentdataa = sb.toString();

            Date datea = null;
            try {
                // `SimpleDataFormat` parsing is lenient by default, so hour 39 rolls over to 15:00
                // of the next day, and `sdff` then keeps only that next day's date.
                datea = sdf.parse(currentdataa);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            currentdata = sdff.format(datea);
        } else {
            // Without a push, the first request is for today.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            currentdata = sdf.format(date);
        }

        Log.d("currentdata", "" + currentdata);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Screen size in pixels is stored in `width` and `height` before the layout is inflated.
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels;     // 屏幕宽度（像素）
        height = metric.heightPixels;   // 屏幕高度（像素）
        return inflater.inflate(R.layout.fragment_appointment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //初始化
        listall.clear();
        list.clear();

        // `pushInfo` is rebuilt from today's year, month and day; because it is then non-empty,
        // `onResume` fetches it rather than `currentdata`.
        if ("" != Eggplant.PUSH_TITLE) {
            String[] daycurrent = (LocalDate.now() + "").split("-");
            int day = (1 + Integer.valueOf(daycurrent[2]));
            pushInfo = daycurrent[0] + "-" + daycurrent[1] + "-" + daycurrent[2];
            // Both branches open a MONTH view centred on today with a range of 52 years either
            // side.
            manager = new CalendarManager(LocalDate.parse(pushInfo), CalendarManager.State.MONTH, LocalDate.parse(pushInfo).plusYears(-52), LocalDate.parse(pushInfo).plusYears(52));
        } else {
            manager = new CalendarManager(LocalDate.now(), CalendarManager.State.MONTH, LocalDate.now().plusYears(-52), LocalDate.now().plusYears(52));

        }

        iv_fragment_appoient_false = (ImageView) getView().findViewById(R.id.iv_fragment_appoient_false);
        mCalendarView = (CollapseCalendarView) getView().findViewById(R.id.calendar);
        patient_add_case = (ImageView) getView().findViewById(R.id.tv_current_mouth);
        lv_fragment_appoint_calder = (ListView) getView().findViewById(R.id.lv_fragment_appoint_calder);
        adapter = new Appoint_Adapter((MainActivity) getActivity());
        lv_fragment_appoint_calder.setAdapter(adapter);

        final TextView tvTitle = (TextView) getView().findViewById(R.id.title);

        final TextView todayTitle = (TextView) getView().findViewById(R.id.click_today);


        // The add button opens patient selection with "new_app_current" set to "2", the same
        // intent `GoToAppointment` sends.
        patient_add_case.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SelectePatient.class);
                intent.putExtra("new_app_current", "2");
                startActivity(intent);
            }
        });


        //设置calendar 的初始化的状态
        mCalendarView.init(manager);


        // The active month prints as year-month-day, so index 0 is the year and index 1 the month
        // for the title.
        String[] title1 = manager.getActiveMonth().toString().split("-");
        tvTitle.setText(title1[0] + "年" + title1[1] + "月");


        //日历按钮的点击事件
        todayTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The condition reads the field `manager` passed to `init` above; the locals below
                // shadow it only inside each branch and never replace the field.
                if (manager.getState() == CalendarManager.State.MONTH) {
                    // "Today" keeps the current mode: month view gets a 100-year range either side
                    // and week view 52.
                    CalendarManager manager = new CalendarManager(LocalDate.now(), CalendarManager.State.MONTH, LocalDate.now().plusYears(-100), LocalDate.now().plusYears(100));
                    mCalendarView.init(manager);
                    String[] title2 = manager.getActiveMonth().toString().split("-");
                    tvTitle.setText(title2[0] + "年" + title2[1] + "月");
                } else {
                    CalendarManager manager = new CalendarManager(LocalDate.now(), CalendarManager.State.WEEK, LocalDate.now().plusYears(-52), LocalDate.now().plusYears(52));
                    mCalendarView.init(manager);
                    String[] title1 = manager.getActiveMonth().toString().split("-");
                    tvTitle.setText(title1[0] + "年" + title1[1] + "月");
                }
            }
        });


        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between week and month view, anchored on the last selected date or,
                // before any selection, on today.
                if ("" != titlePublicDate) {
                    if (isMonthCalendarStatu) {
                        CalendarManager manager = new CalendarManager(LocalDate.parse(titlePublicDate), CalendarManager.State.WEEK, LocalDate.now().plusYears(-100), LocalDate.now().plusYears(100));
                        mCalendarView.init(manager);
                        isMonthCalendarStatu = false;
                    } else {
                        Log.d("展开", "周历变为日历");
                        CalendarManager manager = new CalendarManager(LocalDate.parse(titlePublicDate), CalendarManager.State.MONTH, LocalDate.now().plusYears(-52), LocalDate.now().plusYears(52));
                        mCalendarView.init(manager);
                        isMonthCalendarStatu = true;
                    }
                } else {
                    clickTodayDate = LocalDate.now();
                    if (isMonthCalendarStatu) {
                        CalendarManager manager = new CalendarManager(clickTodayDate, CalendarManager.State.WEEK, LocalDate.now().plusYears(-100), LocalDate.now().plusYears(100));
                        mCalendarView.init(manager);
                        isMonthCalendarStatu = false;
                    } else {
                        CalendarManager manager = new CalendarManager(clickTodayDate, CalendarManager.State.MONTH, LocalDate.now().plusYears(-52), LocalDate.now().plusYears(52));
                        mCalendarView.init(manager);
                        isMonthCalendarStatu = true;
                    }
                }
            }
        });


        // 选中日期的监听
        mCalendarView.setListener(new CollapseCalendarView.OnDateSelect() {
            @Override
            public void onDateSelected(LocalDate date) {


                //第一个判断是否有网络
                if (!checkNetOK()) {
                    // Offline, the cached bookings are filtered on `cliddata`, which `DbThread`
                    // stamped with the requested date, compared with the date's yyyy-MM-dd text.
                    List<CommonCasList> commonCasLists = Eggplant.db.findAll(CommonCasList.class);
                    List<CommonCasList> commonCasListitme = new ArrayList<>();
                    for (int i = 0; i < commonCasLists.size(); i++) {
                        if (commonCasLists.get(i).cliddata.equals("" + date)) {
                            commonCasListitme.add(commonCasLists.get(i));
                        }
                        // The adapter is updated only when the last cached row has been checked,
                        // so an empty cache leaves the list as it was.
                        if (i == commonCasLists.size() - 1) {
                            adapter.addrest(commonCasListitme);
                        }
                    }
                } else {
                    // Online, the title follows the chosen month and state is reset so the new
                    // date starts on page 1 with empty lists.
                    String titile3 = date.toString();
                    titlePublicDate = titile3;
                    String[] title3 = titile3.split("-");
                    tvTitle.setText(title3[0] + "年" + title3[1] + "月");
                    staue = APP_TITLE;
                    PageIndex = 1;
                    currentdata = date + "";
                    mCalendarView.setCurrentData(date + "");
                    listall.clear();
                    list.clear();
                    // Hides the no-appointment image until the response decides whether to show
                    // it.
                    SetImage(3);
                    UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
                    // `getData` runs only from the token callback, so the request is sent after
                    // `IsTokenEfficacy` has checked the token.
                    updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
                        @Override
                        public String UpdataToken(String NewToke) {
                            getData(date + "");
                            return NewToke;
                        }
                    });
                    //判断token
                    updataTokenUtil.IsTokenEfficacy(getActivity());
                }


            }
        });


        // Paging the calendar clears the accumulated rows and booked-day marks, then fetches for
        // the date string the calendar passes.
        mCalendarView.setMonthListener(new CollapseCalendarView.NextMonth() {
            @Override
            public void NextMonth(final String data) {
                listall.clear();
                BookDate.clear();
                UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
                updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
                    @Override
                    public String UpdataToken(String NewToke) {
                        getData(data);
                        return NewToke;
                    }
                });
                //判断token
                updataTokenUtil.IsTokenEfficacy(getActivity());
            }
        });

        // Week changes only switch the state flag and fetch nothing.
        mCalendarView.setWeekListener(new CollapseCalendarView.WeekMonth() {
            @Override
            public void WeekMonth(String data) {
                staue = APP_TITLE;
            }
        });


        mCalendarView.showChinaDay(show);
        show = !show;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment again re-requests `currentdata` directly, without the token check
        // used on the other paths.
        if (!hidden) {
            getData(currentdata);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //第一个判断是否有网络
        if (!checkNetOK()) {
            List<CurrentData> currentDataList = Eggplant.db.findAll(CurrentData.class);
            BookDate.clear();
            for (int i = 0; i < currentDataList.size(); i++) {
                BookDate.add(currentDataList.get(i).getPatientdata());
                if (i == currentDataList.size() - 1) {
                    mCalendarView.setData(BookDate);
                }
            }

        } else {
            // Online, state and lists are reset and the fetch waits for the token check.
            staue = APP_CURRENT;
            listall.clear();
            list.clear();
            UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
            updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
                @Override
                public String UpdataToken(String NewToke) {
                    // A non-empty `pushInfo` takes priority over `currentdata`.
                    if ("" != pushInfo) {
                        getData(pushInfo);
                    } else {
                        getData(currentdata);
                    }
                    return NewToke;
                }
            });
            //判断token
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

    /**
     * Opens patient selection with the same "new_app_current" extra as the add button.
     */
    public void GoToAppointment() {


        Intent intent = new Intent(getActivity(), SelectePatient.class);
        intent.putExtra("new_app_current", "2");
        startActivity(intent);
    }

    public void AddNewAppoint() {
        Intent intent = new Intent(getActivity(), Add_New_Appoint.class);
        startActivity(intent);
    }


    /**
     * @param data 初始化数据
     */
    public void getData(final String data) {

        // `map` and `json` are inherited; `map` carries the same four values as the body so
        // "Signature" can be computed over them before it is added.
        initjson();
        map.put("PageIndex", PageIndex + "");
        map.put("Date", data);
        map.put("IsGetDate", IsGetDate);  //详情
        map.put("IsGetList", IsGetList);  //集合
        json.addProperty("PageIndex", PageIndex + "");
        json.addProperty("Date", data);
        json.addProperty("IsGetDate", IsGetDate);
        json.addProperty("IsGetList", IsGetList);
        // The signature covers only the map entries and is added to the body last, so it is not
        // part of its own input.
        json.addProperty("Signature", EncryptUtil.getSign1(map));
        Ion.with(getActivity())
                .load("https://openapidoctor.example/1.4.2/api/Booking/GetPatientBookingList")
                .setJsonObjectBody(json)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                        // On a transport failure the progress dialog is closed and the
                        // `SimpleDataExample` calls run; the list and calendar keep their
                        // contents.
                        if (e != null) {
                            closeProgressDialog();
                            SimpleDataExample.setFormat("/Patient/GetPatientList_1_10", getActivity());
                            SimpleDataExample.getFormat("/Patient/GetPatientList_1_10", getActivity(), new XListView(getActivity()));
                        } else {
                            // `ErrorCode` decides the branch; 0 means the body can be read as
                            // `CaseCommonCase`.
                            int code = result.get("ErrorCode").getAsInt();
                            Log.d("dataresult", result + "");
                            switch (code) {
                                case 0:

                                    Gson gson = new Gson();
                                    Type type = new TypeToken<CaseCommonCase>() {
                                    }.getType();
                                    CaseCommonCase register = gson.fromJson(result, type);

                                    // The field lists are replaced by the response's own lists,
                                    // and `DbThread` receives these same references.
                                    BookDate = register.BookDate;
                                    list = register.bookingList;
                                    mCalendarView.setData(BookDate);
                                    // An empty page shows the no-appointment image (state 2);
                                    // otherwise it is hidden (state 3).
                                    if (list.size() == 0) {
                                        SetImage(2);
                                    } else {
                                        SetImage(3);
                                    }

                                    // Page 1 starts a fresh accumulation, so later pages would
                                    // append to `listall`.
                                    if (PageIndex == 1) {
                                        listall.clear();
                                    }
                                    DbThread dbThread = new DbThread(list, BookDate, data);
                                    dbThread.start();

                                    listall.addAll(list);
                                    adapter.addrest(listall);
                                    break;
                                // Codes 1, 2 and -1 fall through to the 3 and 4 case, so all five
                                // go to `RrsultCode.Getcode`; other codes do nothing.
                                case 1:
                                case 2:
                                case -1:

                                case 3:
                                case 4:
                                    RrsultCode.Getcode(code, getActivity(), result);
                                    break;
                            }
                            // Runs after every response that reached the server, whatever its
                            // code.
                            SimpleDataExample.setFormat("/Patient/GetPatientList_1_10", getActivity());
                            SimpleDataExample.getFormat("/Patient/GetPatientList_1_10", getActivity(), new XListView(getActivity()));
                        }

                    }
                });
    }


    //判断当前界面的状态
    private void SetImage(int state) {
        // State 1 shows the image with the load-failure picture, state 2 shows it with its current
        // picture, and state 3 hides it; other values change nothing.
        switch (state) {
            case 1:
                iv_fragment_appoient_false.setVisibility(View.VISIBLE);
                iv_fragment_appoient_false.setImageResource(R.mipmap.loda_false);
                break;
            case 2:
                iv_fragment_appoient_false.setVisibility(View.VISIBLE);
                break;
            case 3:
                iv_fragment_appoient_false.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * None of the gesture callbacks consume their events; each returns false or does nothing.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Background writer that caches one response: each booking and each booked day is saved or
     * updated, stamped with the date that was requested.
     */
    class DbThread extends Thread {
        List<CommonCasList> list;
        List<String> BookDate;
        String clickdata;

        public DbThread(List<CommonCasList> list, List<String> BookDate, String clickdata) {
            this.list = list;
            this.BookDate = BookDate;
            this.clickdata = clickdata;
        }

        @Override
        public void run() {
            // Any exception from the database ends the remaining writes without being reported.
            super.run();
            try {
                for (int i = 0; i < list.size(); i++) {
                    // Upsert by Id. An existing row is overwritten with the server copy. Either row
                    // is stamped with the date that was requested.
                    CommonCasList cottomTtile = Eggplant.db.findById(list.get(i).Id + "", CommonCasList.class);  //判断Id是否存在若存在则更新
                    if (cottomTtile != null) {
                        CommonCasList cottomTtile1 = list.get(i);
                        cottomTtile1.setCliddata(clickdata);
                        Eggplant.db.update(cottomTtile1);
                    } else {
                        cottomTtile = new CommonCasList();
                        cottomTtile = list.get(i);
                        cottomTtile.setCliddata(clickdata);
                        Eggplant.db.save(cottomTtile);
                    }
                }
                // Booked days are keyed by the date string itself, so the same day from different
                // requests updates one row and its stamp moves to the latest request.
                for (int k = 0; k < BookDate.size(); k++) {
                    CurrentData cottomTtile = Eggplant.db.findById(BookDate.get(k) + "", CurrentData.class);
                    if (cottomTtile != null) {
                        cottomTtile.setCliddata(clickdata);
                        cottomTtile.setId(BookDate.get(k));
                        cottomTtile.setPatientdata(BookDate.get(k));
                        Eggplant.db.update(cottomTtile);
                    } else {
                        cottomTtile = new CurrentData();
                        cottomTtile.setCliddata(clickdata);
                        cottomTtile.setId(BookDate.get(k));
                        cottomTtile.setPatientdata(BookDate.get(k));
                        Eggplant.db.save(cottomTtile);
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
