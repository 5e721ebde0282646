/*
 * Shows a search screen whose text box drives paged keyword searches against one of several server
 * endpoints, picked by the search type passed in the starting Intent. Each edit resets the results
 * and generation counter in the text watcher, then a token check calls back into getData, which
 * signs and posts a JSON body of page and keyword fields. Responses are parsed into CottomType and
 * appended to alllist, which the adapter is given whole each time. Pull-to-refresh and load-more
 * reuse the last keyword and endpoint, and tapping a row opens a news, video or case detail screen
 * and closes this one.
 */
package com.quasaria.eggplant.cottoms.fragment.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.cottoms.fragment.adapter.Adapter_Search;
import com.quasaria.eggplant.cottoms.fragment.entity.CottomTtile;
import com.quasaria.eggplant.cottoms.fragment.entity.CottomType;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.SimpleDataExample;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.UpdataTokenUtil;
import com.quasaria.eggplant.util.XListView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SearchActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, XListView.IXListViewListener {

    private EditText edt_acivity_search_search_ed;
    private ImageView iv_activity_search_close;
    private TextView tv_acivity_search_search;
    private XListView lv_acivity_search_search;
    List<String> list = new ArrayList<String>();
    List<String> imlist = new ArrayList<String>();
    /**
     * One-based page number sent with each request; pages are 20 items, load-more raises it first
     * and failed requests step it back.
     */
    private int PageIndex = 1;
    public static final String SEARCH_TYPE = "search_type";
    /**
     * 新建病例第一界面的搜索
     */
    public static final int SEARCH_NEW_HOME = 11;

    /**
     * 新建病例第二界面的搜索
     */
    public static final int SEARCH_CASE = 12;
    /**
     * 新建病例第二界面视频的的搜索
     */
    public static final int SEARCH_VIDEO = 13;
    /**
     * 新建病例第二界面新闻的的搜索
     */
    public static final int SEARCH_NEWS = 14;


    /**
     * 收藏病例界面的搜索
     */
    public static final int SEARCH_COLOCT_CASE = 15;

    /**
     * 收藏视频界面的搜索
     */
    public static final int SEARCH_COLOCT_VIDEO = 16;
    /**
     * 收藏新闻界面的搜索
     */
    public static final int SEARCH_COLOVT_NEWS = 17;

    /**
     * 搜索类型
     */
    private int search_type;
    /**
     * 适配器
     */
    private Adapter_Search adapter_search;
    private ImageView iv_search;
    private String url;
    /**
     * Each list receives the page just parsed for its search type, while alllist holds every page
     * of the current keyword and is what the adapter and the click handlers index into.
     */
    public List<CottomTtile> searchResult = new ArrayList<>();
    public List<CottomTtile> caseShareList = new ArrayList<>();
    public List<CottomTtile> NewsList = new ArrayList<>();
    public List<CottomTtile> VideoList = new ArrayList<>();
    public List<CottomTtile> alllist = new ArrayList<>();
    /**
     * Paging counts sent only by the home search; they start at "0" and are replaced by the values
     * in each successful home response.
     */
    public String newsAndVideoCount = "0";
    public String caseShareCount = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // A missing extra gives 0, which matches no search type, so typing then sends no request
        // and url stays unset.
        search_type = getIntent().getIntExtra(SEARCH_TYPE, 0);
        /**
         * 友盟自动更新初始化
         */
        MobclickAgent.updateOnlineConfig(getApplicationContext());
        /**
         * 推送
         */
        PushAgent.getInstance(getApplicationContext()).onAppStart();

        initHeader();
        initWidget();
        setWidgetState();
    }

    @Override
    public void initHeader() {

    }
    @Override
    public void initWidget() {
        edt_acivity_search_search_ed = (EditText) findViewById(R.id.edt_acivity_search_search_ed);
        tv_acivity_search_search = (TextView) findViewById(R.id.tv_acivity_search_search);
        lv_acivity_search_search = (XListView) findViewById(R.id.lv_acivity_search_search);
        iv_activity_search_close = (ImageView) findViewById(R.id.iv_activity_search_close);
        iv_search = (ImageView) findViewById(R.id.iv_search);
        adapter_search = new Adapter_Search(this);
        lv_acivity_search_search.setAdapter(adapter_search);
        // 设置进入界面就获取焦点
        edt_acivity_search_search_ed.setFocusableInTouchMode(true);
        lv_acivity_search_search.setPullLoadEnable(true);
        lv_acivity_search_search.setPullRefreshEnable(true);
        lv_acivity_search_search.setXListViewListener(this);
    }

    @Override
    public void setWidgetState() {
        edt_acivity_search_search_ed.addTextChangedListener(mTextWatcher);
        tv_acivity_search_search.setOnClickListener(this);
        iv_activity_search_close.setOnClickListener(this);
        lv_acivity_search_search.setOnItemClickListener(this);
        // The Timer runs its task off the main thread, so the keyboard call is posted to the edit
        // text's UI thread; the 200 ms delay gives the view time to be laid out before the soft
        // input is asked for.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                edt_acivity_search_search_ed.post(new Runnable() {
                    public void run() {
                        edt_acivity_search_search_ed.setFocusable(true);
                        edt_acivity_search_search_ed.setFocusableInTouchMode(true);
                        //调用系统输入法
                        InputMethodManager inputManager = (InputMethodManager) edt_acivity_search_search_ed
                                .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(edt_acivity_search_search_ed, 0);
                    }
                });
            }
        }, 200);
    }

    @Override
    public void onClick(View v) {
        // Clearing the text here also fires the text watcher, which empties the result list; the
        // search label closes the screen instead of searching.
        switch (v.getId()) {
            case R.id.iv_activity_search_close:
                edt_acivity_search_search_ed.setText("");
                break;
            case R.id.tv_acivity_search_search:
                finish();
                break;

            default:
                break;
        }
    }
    /**
     * Last keyword typed, reused by onRefresh and onLoadMore together with url.
     */
    String str;
    /**
     * Raised on every edit; each request remembers the value at send time and its callback drops
     * the response if the value has since changed.
     */
    private int searchGeneration;
    /**
     * Android calls beforeTextChanged, onTextChanged and afterTextChanged in that order for each
     * edit, so temp is always set before afterTextChanged reads it.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;
        private int editStart;
        private int editEnd;

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            temp = s;
            editStart = start;
            editEnd = before;
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // Every edit starts over: results are cleared, the page goes back to 1 and the
            // generation is raised so replies for the old keyword are ignored.
            iv_search.setVisibility(View.GONE);
            caseShareList.clear();
            // 新的关键字从第一页重新搜索
            alllist.clear();
            searchGeneration++;
            PageIndex = 1;
            // caseShareList was just cleared, so this hands the adapter an empty list and blanks
            // the screen until new results arrive.
            adapter_search.addrest(caseShareList);
        }

        public void afterTextChanged(Editable s) {
            // An empty string sends nothing, leaving the list blank after the user deletes all
            // text.
            str = temp.toString();
            UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
            // The request is sent from inside this listener, so it only goes out if and when
            // IsTokenEfficacy calls back; the endpoint is chosen by search_type, with the case and
            // collected-case types sharing one path.
            updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
                @Override
                public String UpdataToken(String token) {
                    if (!str.equals("")) {
                        switch (search_type) {
                            case SEARCH_NEW_HOME:
                                url = "/HomePage/MultipleSearch";
                                getData(temp.toString(), url);
                                break;
                            case SEARCH_CASE:
                                url = "/CaseShare/GetCaseShareList";
                                getData(temp.toString(), url);
                                break;
                            case SEARCH_VIDEO:
                                url = "/Video/GetVideoList";
                                getData(temp.toString(), url);
                                break;
                            case SEARCH_NEWS:
                                url = "/News/GetNewsList";
                                getData(temp.toString(), url);
                                break;
                            case SEARCH_COLOCT_CASE:
                                url = "/CaseShare/GetCaseShareList";
                                getData(temp.toString(), url);
                                break;
                            case SEARCH_COLOCT_VIDEO:
                                url = "/Video/GetFavoriteVideoList";
                                getData(temp.toString(), url);
                                break;
                            case SEARCH_COLOVT_NEWS:
                                url = "/News/GetFavoriteNewsList";
                                getData(temp.toString(), url);
                                break;
                            default:
                                break;
                        }
                    }
                    return token;
                }
            });
            updataTokenUtil.IsTokenEfficacy(SearchActivity.this);
        }
    };

    /**
     * initjson runs before any key is added; every field goes into both map and json, because map
     * feeds the signature and json is the body sent, so a key added to one only would break the
     * signature.
     */
    public void getData(String title, String url) {
        // Captured now so the callback can compare it with the current value; for example typing
        // "a" then "ab" sends requests tagged 1 and 2, and if the reply for "a" arrives last it
        // sees 1 != 2 and returns.
        final int generation = searchGeneration;
        initjson();
        map.put("PageIndex", "" + PageIndex);
        map.put("PageSize", "20");
        map.put("SearchKeyword", title);
        json.addProperty("PageIndex", "" + PageIndex);
        json.addProperty("PageSize", "20");
        json.addProperty("SearchKeyword", title);
        switch (search_type) {
            // Only the home search sends the running counts from its last reply, with the
            // previous-page counts fixed at zero; the video and collected-video or collected-news
            // types add no extra keys.
            case SEARCH_NEW_HOME:
                map.put("caseShareCount", caseShareCount);
                map.put("newsAndVideoCount", newsAndVideoCount);
                map.put("prevPageNewsAndVideoCount", "0");
                map.put("prevPageCaseShareCount", "0");
                json.addProperty("caseShareCount", caseShareCount);
                json.addProperty("newsAndVideoCount", newsAndVideoCount);
                json.addProperty("prevPageNewsAndVideoCount", 0);
                json.addProperty("prevPageCaseShareCount", 0);
                break;
            case SEARCH_CASE:
                map.put("PrivateOrPublic", "1");
                map.put("DiseaseCode", "");
                json.addProperty("PrivateOrPublic", "1");
                json.addProperty("DiseaseCode", "");
                break;
            case SEARCH_VIDEO:
                break;
            case SEARCH_NEWS:
                map.put("AllOrRecommended", "0");
                map.put("CategoryID", "");
                json.addProperty("AllOrRecommended", "0");
                json.addProperty("CategoryID", "");
                break;
            case SEARCH_COLOCT_CASE:
                map.put("PrivateOrPublic", "1");
                map.put("DiseaseCode", "");
                json.addProperty("PrivateOrPublic", "1");
                json.addProperty("DiseaseCode", "");
                break;
            case SEARCH_COLOCT_VIDEO:
                break;
            case SEARCH_COLOVT_NEWS:
                break;
        }
        // The signature is computed from map after all keys are in place, so any key added after
        // this line would be sent unsigned.
        json.addProperty("Signature", EncryptUtil.getSign1(map));
        Ion.with(getApplicationContext())
                .load("https://openapi.example/1.4.2/api" + url).setJsonObjectBody(json)
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {

            public void onCompleted(Exception e, JsonObject result) {
                if (generation != searchGeneration) {
                    return;
                }
                // Network or parse failure: if this was a load-more, the page is stepped back,
                // e.g. a failed page 3 leaves PageIndex at 2 so the next load-more asks for 3
                // again.
                if (e != null) {
                    if (PageIndex > 1) {
                        PageIndex--;
                    }
                    SimpleDataExample.setFormat("/Patient/GetPatientList_1_19", getApplicationContext());
                    SimpleDataExample.getFormat("/Patient/GetPatientList_1_19", getApplicationContext(), lv_acivity_search_search);
                } else {
                    // ErrorCode 0 means success; -1, 1, 3 and 4 show the server's ErrorMessage,
                    // and any other code shows nothing but still rolls the page back below.
                    int code = result.get("ErrorCode").getAsInt();
                    Log.d("search", result.toString());
                    switch (code) {

                        case 0: {
                            Gson gson = new Gson();
                            // The whole reply is parsed into CottomType, and which of its lists is
                            // read depends on search_type; the home search also keeps the returned
                            // counts for its next page.
                            Type type = new TypeToken<CottomType>() {
                            }.getType();
                            CottomType register = gson.fromJson(result, type);
                            switch (search_type) {
                                case SEARCH_NEW_HOME:
                                    newsAndVideoCount = register.newsAndVideoCount;
                                    caseShareCount = register.caseShareCount;
                                    searchResult = register.searchResult;
                                    // Pages accumulate: alllist keeps earlier pages and the
                                    // adapter is always given the full list, not just the new
                                    // page.
                                    alllist.addAll(searchResult);
                                    adapter_search.addrest(alllist);
                                    break;
                                case SEARCH_CASE:
                                    caseShareList = register.caseShareList;
                                    alllist.addAll(caseShareList);
                                    adapter_search.addrest(alllist);
                                    break;
                                case SEARCH_VIDEO:
                                    VideoList = register.VideoList;
                                    alllist.addAll(VideoList);
                                    adapter_search.addrest(alllist);
                                    break;
                                case SEARCH_NEWS:
                                    NewsList = register.NewsList;
                                    alllist.addAll(NewsList);
                                    adapter_search.addrest(alllist);
                                    break;
                                case SEARCH_COLOCT_CASE:
                                    caseShareList = register.caseShareList;
                                    alllist.addAll(caseShareList);
                                    adapter_search.addrest(alllist);
                                    break;
                                case SEARCH_COLOCT_VIDEO:
                                    VideoList = register.VideoList;
                                    alllist.addAll(VideoList);
                                    adapter_search.addrest(alllist);
                                    break;
                                case SEARCH_COLOVT_NEWS:
                                    NewsList = register.NewsList;
                                    alllist.addAll(NewsList);
                                    adapter_search.addrest(alllist);
                                    break;
                            }
                        }
                        break;
                        case -1:
                            ToastUtils.show(getApplicationContext(), result.get("ErrorMessage").getAsString());
                            break;
                        case 1:
                            ToastUtils.show(getApplicationContext(), result.get("ErrorMessage").getAsString());
                            break;
                        case 3:
                            ToastUtils.show(getApplicationContext(), result.get("ErrorMessage").getAsString());
                            break;
                        case 4:
                            ToastUtils.show(getApplicationContext(), result.get("ErrorMessage").getAsString());
                            break;
                    }
                    if (code != 0 && PageIndex > 1) {
                        PageIndex--;
                    }
                    // The same pair of calls runs after every finished request that is not stale,
                    // success or failure, with the list view as argument.
                    SimpleDataExample.setFormat("/Patient/GetPatientList_1_19", getApplicationContext());
                    SimpleDataExample.getFormat("/Patient/GetPatientList_1_19", getApplicationContext(), lv_acivity_search_search);
                }
            }

        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list's first data row arrives as position 1, so each case reads alllist at position
        // minus one; case types use Id, while video and news use ID plus their own VideoId or
        // NewsId.
        switch (search_type) {
            case SEARCH_NEW_HOME:
                Click(alllist.get(position - 1).Type, position - 1);
                break;
            case SEARCH_CASE:
                Common(position - 1, alllist.get(position - 1).Id);
                break;
            case SEARCH_VIDEO:
                CommonVideo(position - 1, alllist.get(position - 1).ID, alllist.get(position - 1).VideoId);
                break;
            case SEARCH_NEWS:
                CommonNews(position - 1, alllist.get(position - 1).ID, alllist.get(position - 1).NewsId);
                break;
            case SEARCH_COLOCT_CASE:
                Common(position - 1, alllist.get(position - 1).Id);
                break;
            case SEARCH_COLOCT_VIDEO:
                CommonVideo(position - 1, alllist.get(position - 1).ID, alllist.get(position - 1).VideoId);
                break;
            case SEARCH_COLOVT_NEWS:
                CommonNews(position - 1, alllist.get(position - 1).ID, alllist.get(position - 1).NewsId);
                break;
        }

    }


    /**
     * Home results mix kinds, so the row's Type picks the screen: 0 opens news, 1 opens video and
     * 2 opens a case, each passing TypeId or ID; any other value does nothing.
     */
    public void Click(int type, int position) {
        switch (type) {
            case 0:
                CommonNews(position, alllist.get(position).ID, alllist.get(position).TypeId);
                break;
            case 1:
                CommonVideo(position, alllist.get(position).ID, alllist.get(position).TypeId);
                break;
            case 2:
                Common(position, alllist.get(position).ID);
                break;
        }
    }

    /**
     * Opens the case screen with the given id and closes the search, so going back returns past
     * this screen.
     */
    public void Common(int position, String Id) {
        Intent intent = new Intent(getApplicationContext(),
                SendCommonActivity.class);
        intent.putExtra("send_common_id", Id);
        intent.putExtra("send_current_position", "1");
        intent.putExtra("send_current_position", "1");
        startActivity(intent);
        finish();
    }

    /**
     * Detail extras are filled from the same alllist row; a null Description is sent as an empty
     * string so the receiver always gets a value.
     */
    public void CommonNews(int position, String Id, String TypeId) {
        // 启动新闻详细界面
        Intent intent = new Intent(getApplicationContext(),
                NewsDetailActivity.class);
        intent.putExtra("news_id", Id);
        intent.putExtra("news_detail_id", TypeId);
        intent.putExtra("news_detail_title", alllist.get(position).Title);
        if (alllist.get(position).Description == null) {
            intent.putExtra("news_detail_deptionscri", "");
        } else {
            intent.putExtra("news_detail_deptionscri", alllist.get(position).Description);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Works like CommonNews but with the video extras keys and the video detail screen, and also
     * closes the search afterwards.
     */
    public void CommonVideo(int position, String Id, String TypeId) {
        // 启动视频详细界面
        Intent intent = new Intent(getApplicationContext(),
                VideoDetailActivity.class);
        intent.putExtra("video_id", Id);
        intent.putExtra("video_detail_id", TypeId);
        intent.putExtra("video_detail_title", alllist.get(position).Title);
        if (alllist.get(position).Description == null) {
            intent.putExtra("video_detail_deptionscri", "");
        } else {
            intent.putExtra("video_detail_deptionscri", alllist.get(position).Description);
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics expects onResume and onPause to be reported in pairs for each screen
        // session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Restarts the current keyword from page 1, clearing alllist first so the reply replaces
     * rather than appends; with no keyword it only runs the list view calls so the pull gesture
     * still completes.
     */
    @Override public void onRefresh() {
        PageIndex = 1;
        alllist.clear();
        if (!"".equals(str) && str != null) {
            getData(str, url);
        }else {
            SimpleDataExample.setFormat("/Patient/GetPatientList_1_19", getApplicationContext());
            SimpleDataExample.getFormat("/Patient/GetPatientList_1_19", getApplicationContext(), lv_acivity_search_search);
        }
    }

    @Override public void onLoadMore() {
        // The page is raised before the request, which is why the response handler steps it back
        // on failure; with no keyword the page stays raised and only the list view calls run.
        PageIndex++;
        if (!"".equals(str) && str != null) {
            getData(str, url);
        }else {
            SimpleDataExample.setFormat("/Patient/GetPatientList_1_19", getApplicationContext());
            SimpleDataExample.getFormat("/Patient/GetPatientList_1_19", getApplicationContext(), lv_acivity_search_search);
        }
    }
}
