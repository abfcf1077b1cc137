/*
 * Shows a date picker and a 24-hour time picker and, on the OK button, returns their joined values
 * as one text extra.
 */
package com.welririx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

/**
 * Picks a day and a time; answers them as "pickerTime", e.g. "2014-3-5 9:05".
 */
public class DatePickerActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_date_picker);
		final DatePicker datePicker = (DatePicker) findViewById(R.id.dp_picker_date);
		final TimePicker timePicker = (TimePicker) findViewById(R.id.tp_picker_time);
		// Hours come back 0 to 23 whatever the device's clock setting.
		timePicker.setIs24HourView(true);
		findViewById(R.id.btn_picker_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getMonth counts from 0, hence the +1. No part is zero-padded, so 5 March 2014 at
				// 09:05 becomes "2014-3-5 9:5".
				String pickerTime = datePicker.getYear() + "-" + (datePicker.getMonth() + 1) + "-"
						+ datePicker.getDayOfMonth() + " " + timePicker.getCurrentHour() + ":"
						+ timePicker.getCurrentMinute();
				setResult(RESULT_OK, new Intent().putExtra("pickerTime", pickerTime));
				finish();
			}
		});
	}
}
