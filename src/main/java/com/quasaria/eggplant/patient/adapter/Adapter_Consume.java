/*
 * Fills the shared record row for a patient's payments: date added, amount after "消费：￥", doctor
 * and cost code; a null price shows only the prefix.
 */
package com.quasaria.eggplant.patient.adapter;

import android.content.Context;

import com.quasaria.eggplant.patient.entity.CommonCasList;

/**
 * 患者消费列表
 */
public class Adapter_Consume extends Adapter_Record {

	public Adapter_Consume(Context context) {
		super(context);
	}

	@Override
	String[] texts(CommonCasList item) {
		return new String[] { date(item.AddDateTime), "消费：￥" + text(item.PayPrice), text(item.DoctorName), text(item.CostCode) };
	}
}
