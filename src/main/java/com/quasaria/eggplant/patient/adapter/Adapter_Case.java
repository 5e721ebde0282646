/*
 * Fills the shared four-column record row for a patient's cases: visit date, first visit or
 * revisit from CaseType, doctor and case code.
 */
package com.quasaria.eggplant.patient.adapter;

import android.content.Context;

import com.quasaria.eggplant.patient.entity.CommonCasList;

/**
 * 患者病历列表
 */
public class Adapter_Case extends Adapter_Record {

	public Adapter_Case(Context context) {
		super(context);
	}

	@Override
	String[] texts(CommonCasList item) {
		// A CaseType other than "0" or "1" shows an empty type column.
		return new String[] { date(item.VisitingTime), "0".equals(item.CaseType) ? "初诊" : "1".equals(item.CaseType) ? "复诊" : "",
				text(item.DoctorName), text(item.CaseCode) };
	}
}
