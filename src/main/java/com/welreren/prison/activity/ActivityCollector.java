/*
 * Holds a static list of the activities that are alive, which the base screens add themselves to
 * and remove themselves from.
 */
package com.welreren.prison.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the screens that are alive; BaseActivity adds itself on create and removes itself on
 * destroy.
 */
public class ActivityCollector {

    /**
     * Static, so it lives as long as the process. Removing an activity that is not in the list
     * does nothing, because List.remove just returns false.
     */
    private static List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }
}
