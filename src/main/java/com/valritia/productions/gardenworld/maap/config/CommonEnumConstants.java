package com.valritia.productions.gardenworld.maap.config;

/** Shared enumerations of the configuration. */
public class CommonEnumConstants {

	/** The folder on the file server that an upload goes to. */
	public enum FileBaseUrlEnum {
		CIRLEEXCHANGE, IMMESSAGE
	}
}
