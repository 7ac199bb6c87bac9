package com.welreren.prison.view;

import android.view.View;

/**
 * Makes a view a two-state switch: each click flips OFF and ON, shows the state as selected, and
 * calls the listener with the same view. A DISABLE view only reports toggleDisable.
 */
public class ToggleView implements View.OnClickListener {

    private View view;
    private ToggleState state;
    private ToggleListener listener;

    public ToggleView(View view, ToggleState initState, ToggleListener listener) {
        this.view = view;
        this.state = initState;
        this.listener = listener;
        view.setOnClickListener(this);
        view.setSelected(initState == ToggleState.ON);
    }

    @Override
    public void onClick(View v) {
        if (state == ToggleState.DISABLE) {
            listener.toggleDisable(view);
            return;
        }
        state = state == ToggleState.ON ? ToggleState.OFF : ToggleState.ON;
        view.setSelected(state == ToggleState.ON);
        if (state == ToggleState.ON) {
            listener.toggleOn(view);
        } else {
            listener.toggleOff(view);
        }
    }
}
