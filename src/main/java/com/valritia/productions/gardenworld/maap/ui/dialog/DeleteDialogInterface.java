/*
 * One-method callback that hands its implementer a boxed, possibly null, Boolean outcome.
 */
package com.valritia.productions.gardenworld.maap.ui.dialog;

public interface DeleteDialogInterface {
	public void success(Boolean isSuccess);
}
