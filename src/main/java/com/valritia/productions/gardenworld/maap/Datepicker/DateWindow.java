package com.valritia.productions.gardenworld.maap.Datepicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.PopupWindow;

import com.valritia.productions.gardenworld.maap.R;

/**
 * A popup with a date picker: OK hands the picked date (month 1-based) to IPickDate, Cancel
 * tells it the choice was dropped.
 */
public class DateWindow extends PopupWindow {

	public DateWindow(Context context, final IPickDate pickDate) {
		super(LayoutInflater.from(context).inflate(R.layout.datewindow, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		final DatePicker datePicker = getContentView().findViewById(R.id.datePicker);
		getContentView().findViewById(R.id.btnPickOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				pickDate.onPickDate(datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth());
			}
		});
		getContentView().findViewById(R.id.btnPickCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				pickDate.onCancelPickDate();
			}
		});
	}
}
