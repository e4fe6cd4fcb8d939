package com.valritia.productions.gardenworld.maap.common;

/** What saving a row does with it. */
public enum StatusType {
	New, Modify, Delete
}
