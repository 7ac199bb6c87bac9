/*
 * Callback that receives the view when a toggle turns on, turns off or becomes disabled.
 */
package com.welreren.prison.view;

import android.view.View;

public interface ToggleListener {

	public void toggleOn(View view);

	public void toggleOff(View view);

	public void toggleDisable(View view);
}
