package com.valritia.productions.gardenworld.maap.common;

import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;

/** Receives the outcome of a REST call, on the main thread. */
public abstract class LoadDatahandler {

	public abstract void onSuccess(PssGenericResponse data);

	public abstract void onFailure(String error, String message);
}
