package com.valritia.productions.gardenworld.maap.Datepicker;

/** Receives the date picked in a DateWindow; the month is 1-based. */
public interface IPickDate {

	void onPickDate(int year, int month, int day);

	void onCancelPickDate();
}
