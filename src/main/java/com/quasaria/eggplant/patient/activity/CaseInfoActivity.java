/*
 * Opens the PatientDetailsActivity case page from a link: the CaseCode query parameter of the
 * "url" extra becomes the DETAIL_PATIENT extra before the parent's onCreate reads it.
 */
package com.quasaria.eggplant.patient.activity;

import android.net.Uri;
import android.os.Bundle;

/**
 * 病历详情：与 PatientDetailsActivity 是同一个页面，只是由 "url"（…/Patient/GetPatientCase?CaseCode=…）
 * 传入病历编号
 */
public class CaseInfoActivity extends PatientDetailsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String url = getIntent().getStringExtra("url");
        // A missing url leaves DETAIL_PATIENT null.
        getIntent().putExtra(DETAIL_PATIENT, url == null ? null : Uri.parse(url).getQueryParameter("CaseCode"));
        super.onCreate(savedInstanceState);
    }
}
