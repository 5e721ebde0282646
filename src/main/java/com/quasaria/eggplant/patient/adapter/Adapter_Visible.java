/*
 * Supplies Adapter_Record with four texts for each patient follow-up row: interview date, status,
 * interviewer and content.
 */
package com.quasaria.eggplant.patient.adapter;

import android.content.Context;

import com.quasaria.eggplant.patient.entity.CommonCasList;

/**
 * 患者回访列表
 */
public class Adapter_Visible extends Adapter_Record {

	public Adapter_Visible(Context context) {
		super(context);
	}

	@Override
	String[] texts(CommonCasList item) {
		// Any IsReturn other than "0", null included, shows 已回访.
		return new String[] { date(item.InterviewDate), "0".equals(item.IsReturn) ? "待回访" : "已回访", text(item.InterviewUser),
				text(item.Content) };
	}
}
