package com.valritia.productions.gardenworld.maap.common.io;

/** Kind of a reply's content: a result, or an error whose MESSAGE is told to the user. */
public enum GenericIoDataType {
	JSON, EXCEPTION
}
