/*
 * Feeds a list of case items in one of three modes, chosen by the type passed to adddrest. Modes 0
 * and 2 show each item's type name and content as read-only text. Mode 1 puts a category-selector
 * header row first and makes every later row an editable field. Each edit row's MyTextWatcher
 * writes the trimmed text back into the item and passes it to ModelActivity.getContent. Clicking
 * the header starts SelectTypeActivity for a result with request code 1.
 */
package com.quasaria.eggplant.patient.model.activity.adatper;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasaria.eggplant.Eggplant;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.patient.model.activity.activity.ModelActivity;
import com.quasaria.eggplant.patient.model.activity.activity.SelectTypeActivity;
import com.quasaria.eggplant.patient.model.activity.entity.CaseItemList;
import com.quasaria.eggplant.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class Adapter_Model extends BaseAdapter{
    /**
     * The adapter owns this list, and adddrest clears and refills it. The items are shared with
     * the caller, though, so setContent from a watcher also changes the caller's objects.
     */
    List<CaseItemList> caseDetailList=new ArrayList<>();
    ModelActivity context;
     /**
      * 0 and 2 are read-only modes and 1 is edit mode. Any other value makes getCount add one row,
      * while getView matches no case and returns the bare inflated layout.
      */
     int type;
    public Adapter_Model(ModelActivity context){
        this.context=context;
    }

    /**
     * type is set before notifyDataSetChanged so that the refresh counts and binds rows in the new
     * mode.
     */
    public void adddrest(List<CaseItemList> caseDetailList,int type){
        this.type=type;
        this.caseDetailList.clear();
        this.caseDetailList.addAll(caseDetailList);
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // In mode 1, three items give four rows: row 0 is the header and rows 1 to 3 show items 0
        // to 2.
        if (type==0){
            return caseDetailList.size();
        }else if (type==2){
            return caseDetailList.size();
        }
        // edit mode has an extra header row for the type selector
        return caseDetailList.size()+1;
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
        // The passed-in view is never reused, so each call inflates a fresh row. Each TextWatcher
        // added below therefore sits on a new EditText, and watchers from other positions never
        // fire on it.
        view = LayoutInflater.from(context).inflate(R.layout.adapter_model, null);
        TextView tv_adapter_model_name=((TextView)view.findViewById(R.id.tv_adapter_model_name));
        TextView tv_adapter_model_detail=((TextView)view.findViewById(R.id.tv_adapter_model_detail));
        EditText edt_adapter_model_detail=((EditText)view.findViewById(R.id.edt_adapter_model_detail));
        RelativeLayout rl_adapter_model=((RelativeLayout)view.findViewById(R.id.rl_adapter_model));
        LinearLayout ll_adaper_model_clearance=((LinearLayout)view.findViewById(R.id.ll_adaper_model_clearance));
        TextView tv_adapter_model_type=((TextView)view.findViewById(R.id.tv_adapter_model_type));
        switch (type){
            case 0:
                tv_adapter_model_name.setText(caseDetailList.get(position).getTypeName());
                tv_adapter_model_detail.setText(caseDetailList.get(position).getContent());
                tv_adapter_model_detail.setVisibility(View.VISIBLE);
                edt_adapter_model_detail.setVisibility(View.GONE);
                rl_adapter_model.setVisibility(View.GONE);
                ll_adaper_model_clearance.setVisibility(View.GONE);
                break;
            case 1:
                if (position==0){
                    edt_adapter_model_detail.setVisibility(View.GONE);
                    tv_adapter_model_detail.setVisibility(View.GONE);
                    edt_adapter_model_detail.setVisibility(View.GONE);
                    rl_adapter_model.setVisibility(View.VISIBLE);
                    ll_adaper_model_clearance.setVisibility(View.VISIBLE);
                    tv_adapter_model_name.setVisibility(View.GONE);
                    tv_adapter_model_type.setVisibility(View.VISIBLE);
                    String result= PreferencesUtil.getPreferences(Eggplant.CONTEXT,"",context);
                    Log.d("21result",result);
                    // The header text is only replaced when the stored preference is non-null and
                    // non-empty; otherwise the layout's own text stays.
                    if (result!=null&&!(result.equals(""))){
                        tv_adapter_model_type.setText(result);
                    }

                }else{
                    // Holds the position of the most recently bound edit row.
                    selectpositionn=position;
                    tv_adapter_model_name.setVisibility(View.VISIBLE);
                    tv_adapter_model_type.setVisibility(View.GONE);
                    rl_adapter_model.setVisibility(View.GONE);
                    ll_adaper_model_clearance.setVisibility(View.GONE);
                    edt_adapter_model_detail.setVisibility(View.VISIBLE);
                    tv_adapter_model_detail.setVisibility(View.GONE);
                    // Row positions are one ahead of list indexes because row 0 is the header.
                    tv_adapter_model_name.setText(caseDetailList.get(position-1).getTypeName());
                    // The watcher is attached before setText, so binding the row calls
                    // afterTextChanged once. That stores the trimmed content back into the item
                    // and reports it to the activity.
                    edt_adapter_model_detail.addTextChangedListener(new MyTextWatcher(position));
                    edt_adapter_model_detail.setText(caseDetailList.get(position-1).getContent());
                }
                // Set on every mode-1 row, but rl_adapter_model is GONE on every row except the
                // header, so only the header takes the click.
                rl_adapter_model.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, SelectTypeActivity.class);
                        context.startActivityForResult(intent, 1);
                    }
                });
                break;
            case 2:
                tv_adapter_model_name.setText(caseDetailList.get(position).getTypeName());
                tv_adapter_model_detail.setText(caseDetailList.get(position).getContent());
                tv_adapter_model_detail.setVisibility(View.VISIBLE);
                edt_adapter_model_detail.setVisibility(View.GONE);
                rl_adapter_model.setVisibility(View.GONE);
                ll_adaper_model_clearance.setVisibility(View.GONE);
                break;
        }
        return view;
    }
    int selectpositionn = 0;


    class ViewHolder {
        TextView tv_adapter_model_name;
        TextView tv_adapter_model_detail;
        EditText edt_adapter_model_detail;
        RelativeLayout rl_adapter_model;
        LinearLayout ll_adaper_model_clearance;
        TextView tv_adapter_model_type;
    }
    /**
     * Keeps the row position, which is the list index plus one. afterTextChanged trims the text,
     * stores it in item position-1 and calls context.getContent with that index. For example,
     * typing " abc " in row 2 stores "abc" in item 1.
     */
    class MyTextWatcher implements TextWatcher {
        private CharSequence temp;
        private int editStart;
        private int editEnd;
        private String str;
        int position;
        public MyTextWatcher(int position){
            this.position=position;
        }
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            temp = charSequence;
            editStart = i;
            editEnd = i1;
        }
        @Override
        public void afterTextChanged(Editable editable) {
            // temp is the full text that onTextChanged received just before this call. Trimming
            // means stored content never has leading or trailing spaces.
            str=temp.toString().trim();
            caseDetailList.get(position -1).setContent(str);
            context.getContent(str,position-1);
            Log.d("hh1", position  +"==");
        }
    }




    /**
     * Acts only on clicks from rl_adapter_model, starting SelectTypeActivity with request code 1;
     * any other view id does nothing.
     */
    class Mylistenenr implements View.OnClickListener {
        int position;
        ViewHolder viewHolder;
        public Mylistenenr(ViewHolder viewHolder,int position){
            this.viewHolder = viewHolder;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            Intent intent;
            switch (view.getId()){
                case R.id.rl_adapter_model:
                    intent = new Intent(context, SelectTypeActivity.class);
                    context.startActivityForResult(intent, 1);
                    break;
            }
        }
    }



}
