/*
 * Drawable resource names kept as plain string constants, so the compiler cannot check that a
 * value matches a real drawable.
 */
package com.fenranix.auth.utils.resource;

/**
 * 常量 R.drawable.xxx
 * 
 */
public class ResourceDrawable {

	// 使用者 account textarea
	public static final String TEXT_AREA_default = "textarea_defult";
	public static final String TEXT_AREA_FOCUSED = "textarea_focused";
	// 向下藍色icon
	public static final String BLUE_ICON_DOWN = "blueicon_down";
	// 向上藍色icon
	public static final String ICON_TOP = "icon_up";

}
