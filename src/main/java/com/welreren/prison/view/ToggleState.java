package com.welreren.prison.view;

/**
 * Three toggle states, matching the three ToggleListener callbacks.
 */
public enum ToggleState {
	/** 控件不可用 */
	DISABLE,
	/** 开关关闭 */
	OFF,
	/** 开关打开 */
	ON
}
