/*
 * Collects one trimmed text entry and returns it to the activity that started this one. initWidget
 * reads an optional starting value and attaches a watcher that keeps Lemma equal to the trimmed
 * text of the edit box. The header's save button then returns Lemma as the result, or shows a
 * toast when it is empty. onCreate runs initWidget before initHeader.
 */
package com.quasaria.eggplant.patient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.util.ToastUtils;

public class PlusCiTiaoActivity extends BaseActivity {

	private EditText et_addmains_content;

	private MyTextWatcher watcher = null;

	/**
	 * Key under which the saved text goes into the result Bundle; callers read the result back
	 * with this same field.
	 */
	public static String LEMMA = "";

	private String Lemma = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plus_citiao_layout);
		initWidget();
		initHeader();
	}

	@Override
	public void initHeader() {
		inittHeaderWidget();
		setTitle("添加词条");
		addBtnLeftListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		addBtnRightTextListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Lemma is trimmed, so whitespace-only input such as "   " counts as empty and
				// only shows the toast.
				if (!Lemma.equals("")) {
					Intent intent = new Intent(PlusCiTiaoActivity.this,
							ManagerMyCiTiaoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString(LEMMA, Lemma);
					intent.putExtras(bundle);
					// Result code 1 carries the Bundle back to the caller; setResult does not
					// start the class named in the Intent.
					setResult(1, intent);
					finish();
				} else {
					ToastUtils.show(PlusCiTiaoActivity.this, "内容不能为空！");
				}
			}
		}, "保存");
	}

	@Override
	public void initWidget() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The launching Intent must carry extras; "lemmaContent" is optional and falls back to an
		// empty string.
		Lemma = bundle.getString("lemmaContent", "");
		watcher = new MyTextWatcher();
		et_addmains_content = (EditText) findViewById(R.id.et_addmains_content);
		// The watcher is attached before setText, so pre-filled text also passes through
		// afterTextChanged and is stored trimmed: " abc " becomes "abc".
		et_addmains_content.addTextChangedListener(watcher);
		if (!Lemma.equals("")) {
			et_addmains_content.setText(Lemma);
		}
	}

	@Override
	public void setWidgetState() {
	}

	@Override
	public void onClick(View v) {
	}

	private class MyTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			Lemma = s.toString().trim();
		}
	}
}
