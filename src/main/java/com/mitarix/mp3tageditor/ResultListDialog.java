/*
 * A dialog with OK, Cancel, Previous and Next buttons that sends every click through one onClick
 * switch and keeps a result index in resultId.
 */
package com.mitarix.mp3tageditor;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

public class ResultListDialog extends Dialog implements View.OnClickListener {

	public int resultId;

	@Override
	public void onClick(View v) {
		// OkButton and buttonOk share one handler, so either id has the same effect.
		switch (v.getId()) {
			case R.id.OkButton:
			case R.id.buttonOk:
				onClickOK();
				break;
			case R.id.buttonCancel:
				onClickCancel();
				break;
			case R.id.PreviousResultButton:
				onClickPrevious();
				break;
			case R.id.NextResultButton:
				onClickNext();
				break;
		}
	}

	private void onClickOK() {
		throw null;
	}

	/**
	 * Cancel only dismisses the dialog; resultId keeps its value.
	 */
	private void onClickCancel() {
		dismiss();
	}

	private void onClickPrevious() {

		// resultId is decremented before the comparison, so from 0 it becomes -1 and takes the
		// first branch.
		if (--resultId < 0) {
			throw null;
		} else {
			throw null;
		}
	}

	private void onClickNext() {
		throw null;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result_list_header);
		setTitle(R.string.dlg_showresult);
		findViewById(R.id.buttonCancel).setOnClickListener(this);
		findViewById(R.id.buttonOk).setOnClickListener(this);
		findViewById(R.id.PreviousResultButton).setOnClickListener(this);
		findViewById(R.id.NextResultButton).setOnClickListener(this);
		findViewById(R.id.OkButton).setOnClickListener(this);
		throw null;
	}

	protected ResultListDialog() {
		super(null);
	}

}
