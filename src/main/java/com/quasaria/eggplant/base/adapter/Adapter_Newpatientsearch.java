/*
 * Binds CommonPatient rows into search results that show name, sex, age, last visit and avatar,
 * plus a link icon when the list was loaded with type "2". Tapping the icon opens a confirm
 * dialog. Confirming posts the open id and patient code, signed, through the host activity's
 * shared map and json. A success reply broadcasts a chat refresh, marks matching local Chater rows
 * as linked and closes the activity. Other known reply codes show the server's message. Rows
 * appear only after updata supplies both the list and the type.
 */
package com.quasaria.eggplant.base.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.Eggplant;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.appointment.entity.CommonPatient;
import com.quasaria.eggplant.base.Patient_NewSearch;
import com.quasaria.eggplant.message.entity.Chater;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.view.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class Adapter_Newpatientsearch extends BaseAdapter {
    /**
     * The adapter owns this copy: updata refills it instead of keeping the caller's list, so later
     * changes to that list show only after the next updata.
     */
    List<CommonPatient> list = new ArrayList<>();
    Patient_NewSearch context;
    /**
     * Only "2" shows the link icon in each row; null or any other value hides it.
     */
    String type_ac;
    /**
     * Sent as the open id when a row is linked.
     */
    String username;
    /**
     * Replaced by the database query on a successful link; holds only the rows whose statue is
     * 333.
     */
    private List<Chater> chaters = new ArrayList<Chater>();
    public Adapter_Newpatientsearch(Patient_NewSearch context,String username) {
        this.context = context;
        this.username=username;
    }

    /**
     * Sets the type before notifyDataSetChanged, so every row is redrawn with the new type. The
     * old rows are cleared before addAll, so a null list would throw after the adapter is already
     * empty.
     */
    public void updata(List<CommonPatient> arrayList,String type_ac) {
        this.type_ac=type_ac;
        list.clear();
        list.addAll(arrayList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
     final ViewHoler holer;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_patient_show_search, null);
            holer = new ViewHoler();

            holer.tv_patientshowsearch_name = (TextView) view.findViewById(R.id.tv_patientshowsearch_name);
            holer.rv_patientshowsearch_headphoto = (RoundedImageView) view.findViewById(R.id.rv_patientshowsearch_headphoto);
            holer.tv_adapter_search_project_age = (TextView) view.findViewById(R.id.tv_search_age);
            holer.tv_adapter_search_number = (TextView) view.findViewById(R.id.tv_adapter_search_number);
            holer.tv_adapter_search_type = (TextView) view.findViewById(R.id.tv_reach_adapter_search_type);
            holer.iv_adapter_search_relate = (ImageView) view.findViewById(R.id.iv_adapter_search_relate);
            // The holder is kept as the view's tag so a recycled row reuses its looked-up views
            // instead of calling findViewById again.
            view.setTag(holer);
        } else {
            holer = (ViewHoler) view.getTag();
        }
        holer.tv_patientshowsearch_name.setText(list.get(position).PatientName);
        holer.rv_patientshowsearch_headphoto.setImageResource(R.mipmap.iv_my_fragment_default_head);
        // Sex "0" shows 男 and "1" shows 女. Any other value, including null, falls through to the
        // blank branch.
        if("0".equals(list.get(position).Sex)){
            holer.tv_adapter_search_type.setText("男");
        }else if("1".equals(list.get(position).Sex)){
            holer.tv_adapter_search_type.setText("女");
        }else{

            // Blanking matters because a recycled row would otherwise keep the previous patient's
            // sex.
            holer.tv_adapter_search_type.setText("");
        }
        // Cleared first so a recycled row with no Age does not show the previous patient's age.
        holer.tv_adapter_search_project_age.setText("");
        if(list.get(position).Age != null){

            holer.tv_adapter_search_project_age.setText(list.get(position).Age+"岁");
        }

        // Strings longer than 16 characters get T replaced by a space and are cut to 16. A
        // "yyyy-MM-ddTHH:mm:ss" value of 19 characters becomes "yyyy-MM-dd HH:mm". Shorter values
        // are shown unchanged, including any T.
        String lasttime = list.get(position).AddDateTime;
        holer.tv_adapter_search_number.setText("");
        if(lasttime != null){
            if (lasttime.length()>16){
                String lasttimes = lasttime.replace("T", " ").substring(0,16);
                holer.tv_adapter_search_number.setText("末次就诊:  "+lasttimes);
            }else{
                holer.tv_adapter_search_number.setText("末次就诊:  "+lasttime);
            }
        }
        holer.rv_patientshowsearch_headphoto.setImageResource(R.mipmap.iv_my_fragment_default_head);
        final String image = list.get(position).Image;
        // Recorded before the load starts, so the callback can tell whether this holder has since
        // been bound to another row.
        holer.imageUrl = image;
        if (image != null && !image.equals("")) {
            // The callback writes to the holder, not to this position. If the row is recycled
            // before the load finishes, the bitmap is dropped unless the row still shows this
            // image. A failed load (null result) leaves the default head.
            Ion.with(context).load(list.get(position).Image).asBitmap().setCallback(new FutureCallback<Bitmap>() {
                @Override
                public void onCompleted(Exception e, Bitmap result) {
                    if (result != null && image.equals(holer.imageUrl)) {
                        holer.rv_patientshowsearch_headphoto.setImageBitmap(result);
                        holer.rv_patientshowsearch_headphoto.addTile("");
                    }
                }
            });
        } else {
            // With no image URL, the patient name and BACK_COLOCK go to the view's addTile instead
            // of a network load.
            holer.rv_patientshowsearch_headphoto.addTile(list.get(position).PatientName, Eggplant.BACK_COLOCK);
        }
        if(type_ac!=null && "2".equals(type_ac)){
            holer.iv_adapter_search_relate.setVisibility(View.VISIBLE);
            // A new listener is set on every bind so it captures the current position. A recycled
            // row therefore links the patient it now shows, not the one it showed before.
            holer.iv_adapter_search_relate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showGuanLianDialog(username, list.get(position).PatientCode);
                }
            });
        }else{
            // The listener from an earlier bind stays attached, but a GONE view cannot be tapped.
            holer.iv_adapter_search_relate.setVisibility(View.GONE);
        }

        return view;
    }
    /**
     * Only the positive button sends the request; the negative button just dismisses. The
     * activity's theme is switched to app_dialog before the builder reads it.
     */
    public void showGuanLianDialog( final String openId, final String patientCode){
        context.setTheme(R.style.app_dialog);
        new AlertDialog.Builder(context)
                .setTitle("确定进行关联？")
                .setMessage("关联后可以在青禾平台取消关联")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The open id and patient code captured by the row's click are passed
                        // through unchanged.
                        getDataRelate(openId,patientCode);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
    /**
     * Writes onto the host activity's map and json right after context.initjson(). Both fields go
     * into the map before getSign1 runs, because the Signature must be computed over the same
     * values that are sent in the body. Adding a body field without putting it in the map first
     * would leave it out of the signature.
     */
    private void getDataRelate(final String username, final String PatientCode) {
        context.initjson();
        context.map.put("WXPatientUserOpenId", username);
        context.map.put("PatientCode", PatientCode);
        context.json.addProperty("WXPatientUserOpenId", username);
        context.json.addProperty("PatientCode", PatientCode);
        context.json.addProperty("Signature", EncryptUtil.getSign1(context.map));


        // The application context is used for the request, so the call is not tied to the activity
        // that finish() closes on success.
        Ion.with(context.getApplicationContext())
                .load("https://openapidoctor.example/1.4.2/api/WXPatientUser/WXPatientCorrelation")
                .setJsonObjectBody(context.json)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // When the request fails, e is non-null and nothing is shown. A reply code
                        // with no case here, such as 2, is also silent.
                        if (e == null) {
                            Log.d("resultnn",result+"");
                            switch (result.get("ErrorCode").getAsInt()) {
                                case 0:
                                    Intent intent = new Intent();
                                    intent.putExtra("chat_type",5);
                                    intent.setAction("chat_receiver_action");
                                    context.sendBroadcast(intent);
                                    ToastUtils.show(context.getApplicationContext(), "关联成功");
                                    // Only rows stored with statue 333 are candidates for linking.
                                    chaters=   Eggplant.db.findAllByWhere(Chater.class,"statue=333");
                                    // chat user names are the open id without its first two characters
                                    for (int i=0;i<chaters.size();i++){
                                        if (chaters.get(i).getUserName().equals(username.substring(2,username.length()))){
                                            // Matching rows move to statue 111 and carry the
                                            // linked patient code, so the next 333 query no longer
                                            // returns them.
                                            chaters.get(i).setStatue(111);
                                            chaters.get(i).setPatientCode(PatientCode);
                                            Eggplant.db.update(chaters.get(i));
                                            // Stores the trimmed open id mapped to the patient
                                            // code. Like the comparison above, substring(2) throws
                                            // if the open id is shorter than two characters.
                                            PreferencesUtil.putPreferences(username.substring(2,username.length()),PatientCode,context.getApplicationContext());
                                        }
                                    }

                                        // Runs only on code 0, after every match is updated and
                                        // saved, so the search screen closes only after a
                                        // successful link.
                                        context.finish();
                                    break;
                                // Codes 1, 3, 4 and -1 all show the server's ErrorMessage and
                                // leave the screen open.
                                case 1:
                                    ToastUtils.show(context.getApplicationContext(), result.get("ErrorMessage").getAsString());
                                    break;

                                case 3:
                                    ToastUtils.show(context.getApplicationContext(), result.get("ErrorMessage").getAsString());
                                    break;

                                case 4:
                                    ToastUtils.show(context.getApplicationContext(), result.get("ErrorMessage").getAsString());
                                    break;

                                case -1:
                                    ToastUtils.show(context.getApplicationContext(), result.get("ErrorMessage").getAsString());
                                    break;
                            }
                        }
                    }
                });

    }
    /**
     * One holder is created per inflated row view and reused while Android recycles that view.
     */
    private class ViewHoler {
        TextView tv_patientshowsearch_name;
        RoundedImageView rv_patientshowsearch_headphoto;
        TextView tv_adapter_search_project_age;
        TextView tv_adapter_search_number;
        TextView tv_adapter_search_type;
       ImageView iv_adapter_search_relate;
        /**
         * The image URL most recently bound to this holder, checked by the avatar load callback.
         */
        String imageUrl;
    }
}
