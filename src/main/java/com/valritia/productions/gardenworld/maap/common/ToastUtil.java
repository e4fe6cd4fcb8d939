package com.valritia.productions.gardenworld.maap.common;

import com.valritia.productions.gardenworld.maap.utils.CommonTools;

/** The toasts of CommonTools, under the name the common classes use. */
public class ToastUtil extends CommonTools {
}
