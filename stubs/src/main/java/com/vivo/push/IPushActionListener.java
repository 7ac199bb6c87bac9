/*
 * Stand-in for the vivo push SDK: com.vivo.push.IPushActionListener, the result of a push action
 * (state 0 = success).
 */
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
