/*
 * Lists editable category rows and deletes them on the server. getView binds each row's name and
 * attaches a DownClickListener to two views. Tapping the icon toggles a delete label, and tapping
 * the label opens a confirmation dialog. Once confirmed, DeleteItem posts a signed request built
 * in the activity's shared map and json, then updates the list according to the ErrorCode that
 * comes back. The adapter holds the list it is given rather than a copy, so removing a row after a
 * successful delete also changes the caller's list.
 */
package com.quasaria.eggplant.patient.model.activity.adatper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.login.activity.LoginActivity;
import com.quasaria.eggplant.patient.model.activity.activity.EditCategoryActivity;
import com.quasaria.eggplant.patient.model.activity.entity.PCaseModelTypeList;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class EditCategoryAdapter extends BaseAdapter {

    /**
     * Starts empty so getCount returns 0 before the first addrest call. After that it is the
     * caller's own list object.
     */
    private List<PCaseModelTypeList> PCaseModelTypeLists = new ArrayList<>();
    private EditCategoryActivity context;

    public EditCategoryAdapter(EditCategoryActivity context) {
        this.context = context;
    }

    /**
     * Swaps in the given list reference and asks the attached list view to redraw. DeleteItem
     * calls it again with the same list after removing a row.
     */
    public void addrest(List<PCaseModelTypeList> PCaseModelTypeLists) {

        this.PCaseModelTypeLists = PCaseModelTypeLists;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return PCaseModelTypeLists.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return PCaseModelTypeLists.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_edit_category_item, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_adapter_edit_category_delete = (ImageView) convertView.findViewById(R.id.iv_adapter_edit_category_delete);
            viewHolder.tv_adapter_edit_category_name = (TextView) convertView.findViewById(R.id.tv_adapter_edit_category_name);
            viewHolder.tv_adapter_edit_category_delete = (TextView) convertView.findViewById(R.id.tv_adapter_edit_category_delete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The row is looked up by position on every bind, so a recycled view always shows its
        // current row's name.
        viewHolder.tv_adapter_edit_category_name.setText(PCaseModelTypeLists.get(position).CaseModelTypeName);
        // New listeners are created on each bind instead of once at inflation, because a recycled
        // view must carry the position it now shows, not the one it was first built for.
        viewHolder.iv_adapter_edit_category_delete.setOnClickListener(new DownClickListener(viewHolder, position));
        viewHolder.tv_adapter_edit_category_delete.setOnClickListener(new DownClickListener(viewHolder, position));

        return convertView;
    }


    /**
     * A single listener class serves both the icon and the label and tells them apart by view id.
     * It keeps the holder and the position that were current when the row was bound.
     */
    private class DownClickListener implements View.OnClickListener {
        ViewHolder viewHoler;
        int position;

        public DownClickListener(ViewHolder viewHoler, int position) {
            super();
            this.viewHoler = viewHoler;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_adapter_edit_category_delete:
                    // Each tap flips the delete label between GONE and VISIBLE on this row's
                    // holder only, so it does not hide labels opened on other rows.
                    if (viewHoler.tv_adapter_edit_category_delete.getVisibility() == View.GONE) {
                        viewHoler.tv_adapter_edit_category_delete.setVisibility(View.VISIBLE);
                    } else {
                        viewHoler.tv_adapter_edit_category_delete.setVisibility(View.GONE);

                    }
                    break;
                case R.id.tv_adapter_edit_category_delete:
                    // Applies the app_dialog style to the activity before AlertDialog.Builder is
                    // created from it.
                    context.setTheme(R.style.app_dialog);
                    new AlertDialog.Builder(context)
                            .setTitle("提示").setMessage("确认删除该类别？")
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // A row whose nested CaseModelTypeList has one or more
                                            // entries is refused with a toast. A null or empty
                                            // nested list lets the delete go ahead.
                                            if (PCaseModelTypeLists.get(position).CaseModelTypeList != null && PCaseModelTypeLists.get(position).CaseModelTypeList.size() > 0) {
                                                ToastUtils.show(context, "分类含有子分类，请先删除子类别");
                                            } else {

                                                // Sends CaseModelTypeId when it is non-null and
                                                // non-empty, otherwise Id. For example,
                                                // CaseModelTypeId "" with Id "7" sends "7".
                                                if (!"".equals(PCaseModelTypeLists.get(position).CaseModelTypeId) && PCaseModelTypeLists.get(position).CaseModelTypeId != null)
                                                    DeleteItem(PCaseModelTypeLists.get(position).CaseModelTypeId, position);
                                                else
                                                    DeleteItem(PCaseModelTypeLists.get(position).Id, position);
                                            }
                                        }
                                    }).setNegativeButton("取消",
                                    null).show();
                    break;
            }

        }

    }

    /**
     * Id is the value sent to the server, and position picks the row to remove. The row object is
     * read now, while position still points to it.
     */
    private void DeleteItem(final String Id, final int position) {
        final PCaseModelTypeList item = PCaseModelTypeLists.get(position);
        // The activity's map and json are filled only after initjson runs. Id must go into map
        // before getSign1 is called, because the Signature is computed from map.
        context.initjson();
        context.map.put("Id", Id);
        context.json.addProperty("Id", Id);
        context.json.addProperty("Signature", EncryptUtil.getSign1(context.map));
        // Ion posts the json body asynchronously. onCompleted runs later with either an exception
        // or the parsed reply.
        Ion.with(context).load("https://api.example/1.4.2/api/CaseModel/DeleteCaseTemplateType")
                .setJsonObjectBody(context.json).asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // When the request itself fails, e is non-null and no toast or list change
                        // follows.
                        if (e == null) {
                            // Only ErrorCode values 0, 1, 2, 3, 4 and -1 have a case. Any other
                            // code matches none of them and is ignored.
                            switch (result.get("ErrorCode").getAsInt()) {
                                case 0:
                                    // 成功
                                    ToastUtils.show(context, "删除类别成功");
                                    // Removes the item captured when the request was sent, so a
                                    // list changed before the reply loses no other row.
                                    PCaseModelTypeLists.remove(item);
                                    // Passing the same list back through addrest makes the list
                                    // view redraw without the removed row.
                                    addrest(PCaseModelTypeLists);
                                    break;
                                case 1:
                                    // 数据加载失败
                                    ToastUtils.show(context, "数据加载失败");
                                    break;
                                case 2:
                                    // 账号已在别处登录，清除登录信息并返回登录页
                                    ToastUtils.show(context, "该账号已在别处登录");
                                    // Five stored preference values are blanked before
                                    // LoginActivity starts. finish() then closes the edit screen
                                    // so the user cannot navigate back to it.
                                    Intent intent = new Intent(context, LoginActivity.class);
                                    PreferencesUtil.putPreferences("user_uid", "", context);
                                    PreferencesUtil.putPreferences("user_token", "", context);
                                    PreferencesUtil.putPreferences("user_hoscode", "", context);
                                    PreferencesUtil.putPreferences("DoctorCode", "", context);
                                    PreferencesUtil.putPreferences("DoctorName", "", context);
                                    context.startActivity(intent);
                                    context.finish();
                                    break;
                                // For codes 3, 4 and -1, the reply's own ErrorMessage is shown as
                                // it is.
                                case 3:
                                    ToastUtils.show(context, result.get("ErrorMessage").getAsString());
                                    break;
                                case 4:
                                    ToastUtils.show(context, result.get("ErrorMessage").getAsString());
                                    break;
                                case -1:
                                    ToastUtils.show(context, result.get("ErrorMessage").getAsString());
                                    break;
                            }
                        }
                    }
                });
    }

    /**
     * Caches the three child views in the row's tag, so findViewById runs only when a row is first
     * inflated.
     */
    private class ViewHolder {

        TextView tv_adapter_edit_category_name;
        TextView tv_adapter_edit_category_delete;
        ImageView iv_adapter_edit_category_delete;

    }

}
