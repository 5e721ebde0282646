/*
 * Shows one page of lemma names in a list and passes a tapped name back to the hosting activity.
 * The creator must put a CiTiaoDetailTitle into the arguments under the key read in
 * onActivityCreated. That object's lemma list is copied into the private adapter, which builds one
 * text row per entry. A tap sends the lemma name to PatientAddCheckActivity or AddMains, or the
 * lemma id and name to ManagerMyCiTiaoActivity, chosen by the host's class name.
 */
package com.quasaria.eggplant.patient.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseFragment;
import com.quasaria.eggplant.patient.activity.AddMains;
import com.quasaria.eggplant.patient.activity.ManagerMyCiTiaoActivity;
import com.quasaria.eggplant.patient.activity.PatientAddCheckActivity;
import com.quasaria.eggplant.patient.entity.CiTiaoDetailList;
import com.quasaria.eggplant.patient.entity.CiTiaoDetailTitle;

import java.util.ArrayList;
import java.util.List;

public class DialogAddCitiaoFragment extends BaseFragment implements View.OnClickListener {

    private ListView citiao_detail_list;
    private CitiaoDetailAdapter adapter;
    private CiTiaoDetailTitle ciTiaoDetailTitle = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.citiao_categary_detail_layout, null);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArguments() must be non-null and hold the title under this key. It is read before
        // initWidget because the adapter load dereferences it.
        ciTiaoDetailTitle = (CiTiaoDetailTitle) getArguments().getSerializable("viewpager_page_position");

        initWidget();
    }

    @Override
    public void initHeader() {

    }

    @Override
    public void initWidget() {

        citiao_detail_list = (ListView) getView().findViewById(R.id.citiao_detail_list);

        adapter = new CitiaoDetailAdapter();

        citiao_detail_list.setAdapter(adapter);

        // The adapter is attached first and filled afterwards; loadCiTiaoData calls
        // notifyDataSetChanged, so the list redraws with the new rows.
        adapter.loadCiTiaoData(ciTiaoDetailTitle.getLemmaList());


    }

    @Override
    public void setWidgetState() {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Keeps its own copy of the lemma entries. A row's position is its index in list, so getItem,
     * getItemId and the click handler all use the same position.
     */
    private class CitiaoDetailAdapter extends BaseAdapter {

        private List<CiTiaoDetailList> list = new ArrayList<>();

        public CitiaoDetailAdapter() {

        }

        /**
         * Replaces the contents rather than appending: with 3 old entries and 5 new ones, getCount
         * goes from 3 to 5. A null argument makes addAll throw.
         */
        public void loadCiTiaoData(List<CiTiaoDetailList> list) {

            this.list.clear();
            this.list.addAll(list);

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {


            // A fresh row is inflated on every call and convertView is not reused, so each row's
            // listener captures its own final position.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.first_citiao_class_item,
                    null);
            TextView citiaoText = (TextView) view.findViewById(R.id.citiao_item_text);
            citiaoText.setText(list.get(position).getLemmaName());

            citiaoText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The host is identified by the text of its class name. Any host that is
                    // neither of the first two is cast to ManagerMyCiTiaoActivity, so the fragment
                    // must live in one of these three activities or the cast throws.
                    if (getActivity().getClass().toString().contains("com.quasaria.eggplant.patient.activity.PatientAddCheckActivity"))
                    {
                        PatientAddCheckActivity patientAddCheckActivity = (PatientAddCheckActivity) getActivity();
                        patientAddCheckActivity.setEditTextInputContent(list.get(position).getLemmaName());
                    }else if (getActivity().getClass().toString().contains("com.quasaria.eggplant.patient.activity.AddMains"))
                    {
                        AddMains addMains = (AddMains) getActivity();
                        addMains.setEditTextInputContent(list.get(position).getLemmaName());
                    }else
                    {
                        ManagerMyCiTiaoActivity managerCiTiao = (ManagerMyCiTiaoActivity) getActivity();
                        managerCiTiao.updateOrDeleteItem(list.get(position).getLemmaId(), list.get(position).getLemmaName());
                    }

                }
            });
            return view;
        }
    }
}
