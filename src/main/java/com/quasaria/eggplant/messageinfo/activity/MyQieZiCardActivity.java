/*
 * Shows the signed-in doctor's card screen from cached preferences and a signed server request.
 * onCreate derives a QR image path from the doctor code. It shows the image decoded from that
 * path, or builds a QR code from a hospital URL, displays it and writes it there as PNG.
 * getPersonalData posts a signed JSON request and fills the name, title, hospital and department
 * views from the reply, or on code 2 clears login preferences and opens LoginActivity. The share
 * button passes the same image path to OnekeyShare, so shared images rely on the file written
 * earlier.
 */
package com.quasaria.eggplant.messageinfo.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.WriterException;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.Eggplant;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.login.activity.LoginActivity;
import com.quasaria.eggplant.login.activity.entity.Register;
import com.quasaria.eggplant.messageinfo.entity.MyCardInfo;
import com.quasaria.eggplant.messageinfo.erweimautil.encoding.EncodingHandler;
import com.quasaria.eggplant.util.Constant;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.SimpleDataExample;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.XListView;
import com.quasaria.eggplant.view.RoundedImageView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 我的茄子名片页面：显示医生信息和二维码，并支持分享
 */
public class MyQieZiCardActivity extends BaseActivity implements View.OnClickListener {

    private ImageView back_before_page, my_erweima_card;
    private LinearLayout share_my_qiezi_card, card_layout_name;
    private RoundedImageView my_header_photo_img;
    private TextView my_name, my_position, my_hospital_name, my_hospital_position;
    private TextView share_my_card_to_friendster, share_my_card_to_weixinfriends, save_erweima_to_mobile, cancle_share_my_card;
    private String codeRootPath = "";
    /**
     * Relative name "/<DoctorCode>.png" under Eggplant.getImgDir(), set in onCreate. The save,
     * load and layout-save methods all build their File from it, so it must be assigned before any
     * of them runs.
     */
    private String fileName = null;
    /**
     * Holds a freshly generated QR bitmap only until saveTwoCodeBitmapToMobile writes it and sets
     * it back to null; the dialog's save button tests it for null.
     */
    private Bitmap qrCodeBitmap = null;
    /**
     * Absolute path of the saved QR PNG, the same file saveTwoCodeBitmapToMobile writes, handed to
     * the share sheet as its image.
     */
    private String my_card_url = "";

    private LayoutInflater inflater;
    /**
     * Bottom sheet built by visibleDialog; each of its buttons cancels it and sets view to null.
     */
    private AlertDialog dialog = null;
    private View view;
    /**
     * Identifiers read from preferences in onCreate; they shape the QR URL, the file name and the
     * share link and title.
     */
    private String workerCodeTwoCode = "", workerNameTwoCode = "", hospitalCode = "", UserId = "";
    private Register register = new Register();
    /**
     * Stays null until the GetDoctorAuthentication reply arrives with ErrorCode 0.
     */
    private MyCardInfo myCardInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_qiezi_card);
        // Umeng analytics config refresh and push start-up, both keyed on the application context.
        MobclickAgent.updateOnlineConfig(getApplicationContext());
        PushAgent.getInstance(getApplicationContext()).onAppStart();
        // Runs before any QR work, because GenerateTwoCode and the display branch below both write
        // into my_erweima_card, which initWidget looks up.
        initWidget();
        // 读取本地缓存的医生信息
        workerCodeTwoCode = PreferencesUtil.getPreferences("DoctorCode", "", this);
        UserId = PreferencesUtil.getPreferences("share_my_code_to_my_friends_ID", "", this);
        hospitalCode = PreferencesUtil.getPreferences("share_my_code_to_my_friend_ID", "", this);
        workerNameTwoCode = PreferencesUtil.getPreferences("DoctorName", "", this);
        // For DoctorCode "D123", fileName becomes "/D123.png" and my_card_url becomes
        // "<imgDir>/D123.png".
        fileName = "/" + workerCodeTwoCode + ".png";
        my_card_url = Eggplant.getImgDir().getAbsolutePath() + fileName;
        Eggplant.getBaseDir();
        // Starts an asynchronous request and returns at once; the text views are filled later in
        // its callback.
        getPersonalData();
        // The cached file is decoded here and decoded again to display it. A new QR code is built
        // only when that decode yields null: storage unmounted, file absent, or undecodable.
        if (getTwoCodeBitmap() == null || "".equals(getTwoCodeBitmap())) {
            GenerateTwoCode("http://" + hospitalCode + ".m.clinicapp.example/WX_Worker/Item/" + UserId);
        } else {
            my_erweima_card.setImageBitmap(getTwoCodeBitmap());
        }
    }

    @Override
    public void initHeader() {

    }

    @Override
    public void initWidget() {
        // Kept for visibleDialog, which inflates the share sheet layout with it.
        inflater = LayoutInflater.from(this);
        // 返回按键，点击返回原页面，并且摧毁原页面
        back_before_page = (ImageView) findViewById(R.id.back_before_page);
        // 分享我的卡片
        share_my_qiezi_card = (LinearLayout) findViewById(R.id.share_my_qiezi_card);
        // 用户头像
        my_header_photo_img = (RoundedImageView) findViewById(R.id.my_header_photo_img);
        // 用户名
        my_name = (TextView) findViewById(R.id.my_name);
        // 医生的职位
        my_position = (TextView) findViewById(R.id.my_position);
        // 医院的名字
        my_hospital_name = (TextView) findViewById(R.id.my_hospital_name);
        // 医院的科室
        my_hospital_position = (TextView) findViewById(R.id.my_hospital_position);
        // 医生二维码
        my_erweima_card = (ImageView) findViewById(R.id.my_erweima_card);
        // listener

        back_before_page.setOnClickListener(this);
        share_my_qiezi_card.setOnClickListener(this);

        // 设置头像
        final String head_url = PreferencesUtil.getPreferences(Constant.USER_NAME_HEAD, "", getApplicationContext());

        Log.d("head_url", head_url);
            Ion.with(this)
                    .load(head_url)
                    .asBitmap()
                    .setCallback(new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, Bitmap result) {
                            // Ion delivers a null bitmap on failure, so the view keeps whatever
                            // image the layout gave it.
                            if (result != null) {
                                my_header_photo_img.setImageBitmap(result);
                            }
                        }
                    });

    }

    @Override
    public void setWidgetState() {

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onClick(View v) {
        // Handles only the two views registered in initWidget; other ids fall through with no
        // effect.
        switch (v.getId()) {
            case R.id.back_before_page:
                finish();
                break;
            case R.id.share_my_qiezi_card:
                // Shares with the doctor name as title and a link ending in the doctor code; the
                // text is under 100 characters, so share() passes it whole.
                share(workerNameTwoCode, "http://app.clinicapp.example/Share/" + workerCodeTwoCode, "我正在使用茄子医生，扫一扫下面的二维码就能加我为好友，和我交流了。", getString(R.string.app_name));
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking needs this onResume call paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void visibleDialog() {
        // The dialog is shown before its window content is replaced, then stretched to full width
        // and pinned to the bottom with a custom animation.
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        view = inflater.inflate(R.layout.qiezidoctor_share_click_downdialog, null);
        Window window = dialog.getWindow();
        window.setContentView(view);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        share_my_card_to_friendster = (TextView) view.findViewById(R.id.share_my_card_to_friendster);
        share_my_card_to_weixinfriends = (TextView) view.findViewById(R.id.share_my_card_to_weixinfriends);
        save_erweima_to_mobile = (TextView) view.findViewById(R.id.save_erweima_to_mobile);
        cancle_share_my_card = (TextView) view.findViewById(R.id.cancle_share_my_card);

        // The two sharing buttons only close the sheet.
        share_my_card_to_friendster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                view = null;
            }
        });
        share_my_card_to_weixinfriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                view = null;

            }
        });
        save_erweima_to_mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                view = null;

                // GenerateTwoCode saves and then clears qrCodeBitmap, so after a normal generation
                // this branch finds null and shows the "card already exists" toast. An IOException
                // from the write is only printed.
                try {
                    if (qrCodeBitmap != null) {
                        saveTwoCodeBitmapToMobile(qrCodeBitmap);
                    } else {
                        ToastUtils.show(MyQieZiCardActivity.this, "您的名片已经存在");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        cancle_share_my_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                view = null;
            }
        });
    }

    /**
     * 生成二维码
     */
    private Bitmap GenerateTwoCode(String twoCodeContent) {
        try {
            // Any non-empty text is encoded. Empty text clears qrCodeBitmap and shows a toast, so
            // nothing is displayed or written.
            if (!"".equals(twoCodeContent)) {
                // 350 is handed to EncodingHandler as the size argument.
                qrCodeBitmap = EncodingHandler.createQRCode(twoCodeContent, 350);
                my_erweima_card.setImageBitmap(qrCodeBitmap);
                //把二维码通过fileName路径存储于手机
                saveTwoCodeBitmapToMobile(qrCodeBitmap);
            } else {
                qrCodeBitmap = null;
                ToastUtils.show(MyQieZiCardActivity.this, "您的内容不不在！");
            }
        } catch (WriterException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // After a successful save this returns null; on unmounted storage it returns the new
        // bitmap. onCreate ignores the result.
        return qrCodeBitmap;
    }

    /**
     * save two code bitmap to mobile
     *
     * @param twoCodeBitmap twoCodeBitmap
     * @return boolean
     * @throws IOException
     */
    private boolean saveTwoCodeBitmapToMobile(Bitmap twoCodeBitmap) throws IOException {
        // Returns false and writes nothing unless external storage is mounted. IOExceptions from
        // file creation, flush or close propagate to the caller.
        boolean returnBoolean;
        String storestate = Environment.getExternalStorageState();// 获取SD卡的状态
        if (storestate.equals(Environment.MEDIA_MOUNTED)) {
            File foder = Eggplant.getImgDir();
            File myCaptureFile = new File(foder, fileName);
            // Creates the file if absent; FileOutputStream truncates an existing one, so an older
            // QR image at the same path is replaced.
            if (!myCaptureFile.exists()) {
                myCaptureFile.createNewFile();
            }
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
            if ("".equals(bos) || bos == null) {

            }
            // 以PNG格式、质量100%写入文件
            twoCodeBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
            bos.close();
            returnBoolean = true;
            // Clearing this is what makes the dialog's save button report the card as already
            // present.
            qrCodeBitmap = null;

        } else {
            returnBoolean = false;
        }
        return returnBoolean;
    }

    /**
     * 把生成的二维码图片同布局一并存储在手网机上
     */
    private boolean saveTwoCodeLayoutBitmapToMobile(Bitmap twoCodeBitmap) throws IOException {
        boolean returnBoolean;
        String storestate = Environment.getExternalStorageState();// 获取SD卡的状态
        if (storestate.equals(Environment.MEDIA_MOUNTED)) {
            File foder = Eggplant.getImgDir();
            // With fileName "/D123.png" the child path is "000/D123.png", a file named D123.png
            // inside a 000 folder under the image directory.
            File myCaptureFile = new File(foder, "000" + fileName);
            if (!myCaptureFile.exists()) {
                myCaptureFile.createNewFile();
            }
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
            if ("".equals(bos) || bos == null) {

            }
            // 以JPEG格式、质量100%写入文件
            twoCodeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
            returnBoolean = true;
        } else {
            returnBoolean = false;
        }
        return returnBoolean;
    }

    /**
     * 获取手机上的二维码
     */
    private Bitmap getTwoCodeBitmap() {
        //目标尺寸
        int ww = 350;
        // Target bound for the subsampling factor.
        int hh = 350;
        Bitmap twoCodeBitmap = null;
        File subForder = Eggplant.getImgDir();
        File myCaptureFile = new File(subForder, fileName);
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (myCaptureFile.exists()) {
                BitmapFactory.Options newOpts = new BitmapFactory.Options();
                //先只读取图片尺寸
                newOpts.inJustDecodeBounds = true;
                // A bounds-only decode fills outWidth and outHeight without allocating pixels.
                BitmapFactory.decodeFile(myCaptureFile.getPath(), newOpts);
                newOpts.inJustDecodeBounds = false;
                int w = newOpts.outWidth;
                int h = newOpts.outHeight;
                int be = 1;
                // Only the longer side is checked. For 1000x400, be = 1000/350 = 2. For 400x1000,
                // be = 2 from the height. A square image such as 700x700 matches neither branch
                // and decodes at full size.
                if (w > h && w > ww) {//如果宽大的话根据宽度固定大小缩放
                    be = newOpts.outWidth / ww;
                } else if (w < h && h > hh) {//如果高大的话根据高度固定大小缩放
                    be = newOpts.outHeight / hh;
                }
                // Keeps the factor at least 1 before it becomes inSampleSize.
                if (be <= 0) {
                    be = 1;
                }
                // BitmapFactory treats inSampleSize as a power-of-two reduction per side, so 2
                // halves both width and height.
                newOpts.inSampleSize = be;
                //设置让解码器以ARGB_8888格式。
                newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                //设置图片可以被回收，创建Bitmap用于存储Pixel的内存空间在系统内存不足时可以被回收  
                newOpts.inPurgeable = true;
                newOpts.inInputShareable = true;
                // Returns null if the file cannot be decoded, which sends onCreate into the
                // generate branch.
                twoCodeBitmap = BitmapFactory.decodeFile(myCaptureFile.getPath(), newOpts);

            }

        } else {
            twoCodeBitmap = null;

        }
        return twoCodeBitmap;
    }

    public void share(String Title, String titleurl, String Description, String app_names) {
        // The SDK is initialised on every share call, before the OnekeyShare instance is built.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setTitle(Title);
        // titleUrl是标题的网络链接，仅在人人网和QQ空间使用
        oks.setTitleUrl(titleurl);
        // text是分享文本，所有平台都需要这个字段
        if (Description != null && Description.length() > 100) {
            oks.setText(Description.substring(0, 100));
        } else if (Description != null && Description.length() <= 100) {
            oks.setText(Description);
        }
        // imagePath是本地的图片路径，除Linked-In以外的平台都支持此参数
        oks.setImagePath(my_card_url);

        // The comment receives the full Description, not the truncated text.
        oks.setComment(Description);
        oks.setSite(app_names);
        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl(titleurl);
        // Runs per chosen platform, after the common fields above, and edits only that platform's
        // parameters.
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                //根据QQ和微信平台，设置和替换不同的分享内容
                if ("QQ".equals(platform.getName())) {
                    // For QQ the text and title link are cleared.
                    paramsToShare.setText(null);
                    paramsToShare.setTitleUrl(null);
                    paramsToShare.setTitleUrl(null);
                }
                if ("Wechat".equals(platform.getName())) {
                    // WeChat and WeChat Moments get an image-only share, so the saved QR picture
                    // is what is sent.
                    paramsToShare.setShareType(Platform.SHARE_IMAGE);
                }
                if ("WechatMoments".equals(platform.getName())) {
                    paramsToShare.setShareType(Platform.SHARE_IMAGE);
                }
            }
        });

        // 启动分享GUI
        oks.show(this);
        // Success and error only show short toasts, and errors are also logged; a cancel does
        // nothing.
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

                ToastUtils.show(MyQieZiCardActivity.this, "成功");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                ToastUtils.show(MyQieZiCardActivity.this, "失败");
                Log.d("platform", platform + "==" + i + "==" + throwable);
            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });
    }

    private void getPersonalData() {
        // initjson prepares the inherited json body and map. The Signature is computed from map by
        // EncryptUtil.getSign1 and added to json before posting.
        initjson();
        json.addProperty("Signature", EncryptUtil.getSign1(map));
        // POSTs the signed JSON; the callback runs on completion with either an exception or the
        // parsed reply.
        Ion.with(this)
                .load("https://openapidoctor.clinicapp.example/1.4.2/api/WorkerCenter/GetDoctorAuthentication")
                .setJsonObjectBody(json)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // Transport or parse failure: close the progress dialog and run the
                        // SimpleDataExample setFormat/getFormat pair with a new XListView.
                        if (e != null) {
                            closeProgressDialog();
                            String fuckpathindex = "/Patient/GetPatientList_1_1";
                            SimpleDataExample.setFormat(fuckpathindex, MyQieZiCardActivity.this);
                            SimpleDataExample.getFormat(fuckpathindex, MyQieZiCardActivity.this, new XListView(MyQieZiCardActivity.this));
                        } else {
                            Log.d("111", "" + result);
                            // ErrorCode picks the branch. Codes -1, 1, 3 and 4 toast the server's
                            // ErrorMessage, and any other value falls through to the trailing
                            // calls.
                            int code = result.get("ErrorCode").getAsInt();
                            switch (code) {
                                case -1:
                                    closeProgressDialog();
                                    ToastUtils.show(MyQieZiCardActivity.this, result.get("ErrorMessage").getAsString());
                                    break;
                                case 0:
                                    // 获取名片信息成功
                                    closeProgressDialog();
                                    Gson gson = new Gson();
                                    Type type = new TypeToken<MyCardInfo>() {
                                    }.getType();
                                    // Maps the whole reply onto MyCardInfo; its four fields below
                                    // fill the name, title, hospital and department views.
                                    myCardInfo = gson.fromJson(result, type);
                                    Log.d("hhhhhh", myCardInfo.toString());

                                    my_name.setText(myCardInfo.DoctorName);
                                    my_position.setText(myCardInfo.DoctorTitle);
                                    my_hospital_name.setText(myCardInfo.HospitalName);
                                    my_hospital_position.setText(myCardInfo.DepartmentName);
                                    // Closes DialogUtil's progress dialog too, in addition to the
                                    // inherited closeProgressDialog.
                                    DialogUtil.closeProgressDialog();
                                    break;
                                case 1:
                                    closeProgressDialog();
                                    ToastUtils.show(MyQieZiCardActivity.this, result.get("ErrorMessage").getAsString());
                                    break;
                                case 2:
                                    // 该账号已在别处登录
                                    closeProgressDialog();
                                    ToastUtils.show(MyQieZiCardActivity.this, "该账号已在别处登录");
                                    // Code 2 blanks five stored login and doctor keys, opens
                                    // LoginActivity and finishes this screen.
                                    Intent intent = new Intent(MyQieZiCardActivity.this, LoginActivity.class);
                                    PreferencesUtil.putPreferences("user_uid", "", MyQieZiCardActivity.this);
                                    PreferencesUtil.putPreferences("user_token", "", MyQieZiCardActivity.this);
                                    PreferencesUtil.putPreferences("user_hoscode", "", MyQieZiCardActivity.this);
                                    PreferencesUtil.putPreferences("DoctorCode", "", MyQieZiCardActivity.this);
                                    PreferencesUtil.putPreferences("DoctorName", "", MyQieZiCardActivity.this);
                                    startActivity(intent);
                                    finish();
                                    break;
                                case 3:
                                    closeProgressDialog();
                                    ToastUtils.show(MyQieZiCardActivity.this, result.get("ErrorMessage").getAsString());
                                    break;
                                case 4:
                                    closeProgressDialog();
                                    ToastUtils.show(MyQieZiCardActivity.this, result.get("ErrorMessage").getAsString());
                                    break;
                            }

                            // Runs after every ErrorCode branch, including code 2 after finish()
                            // has been called.
                            String fuckpathindex = "/Patient/GetPatientList_1_1";
                            SimpleDataExample.setFormat(fuckpathindex, MyQieZiCardActivity.this);
                            SimpleDataExample.getFormat(fuckpathindex, MyQieZiCardActivity.this, new XListView(MyQieZiCardActivity.this));
                        }
                    }
                });
    }

}
