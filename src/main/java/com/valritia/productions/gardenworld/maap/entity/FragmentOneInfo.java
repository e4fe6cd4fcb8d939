/*
 * Static fields share one flag, one list and three strings across the whole process; flag starts
 * false and the rest start null.
 */
package com.valritia.productions.gardenworld.maap.entity;

import java.util.List;

public class FragmentOneInfo {
	public static boolean flag = false;
	public static List<String> res;
	public static String content;
	public static String title;
	public static String audioRes;

}
