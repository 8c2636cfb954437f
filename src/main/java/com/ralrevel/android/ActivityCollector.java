/*
 * Singleton registry of activities, kept in an ArrayList in the order they were added. It offers
 * bulk finishing by exact class and lookup of the newest entry.
 */
package com.ralrevel.android;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The live activities, oldest first: activities add themselves in onCreate and remove themselves
 * in onDestroy.
 */
public class ActivityCollector {

    private static final ActivityCollector INSTANCE = new ActivityCollector();
    /**
     * Duplicates are kept: adding the same activity twice stores it twice, and removeActivity
     * drops only the first copy.
     */
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityCollector getInstance() {
        return INSTANCE;
    }

    public void addActivity(Context activity) {
        // A context that is not an Activity throws ClassCastException here.
        activities.add((Activity) activity);
    }

    public void removeActivity(Context activity) {
        // Removing an activity that is not in the list does nothing.
        activities.remove(activity);
    }

    /** Finishes every live activity of the given class. */
    public void finishActivity(Class<?> cls) {
        // Loops over a copy, so a removeActivity during the loop cannot disturb the iteration. The
        // class must match exactly, so subclasses of cls are not finished.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass() == cls) {
                activity.finish();
            }
        }
    }

    /** Finishes every live activity not of the given class. */
    public void finishOthers(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass() != cls) {
                activity.finish();
            }
        }
    }

    /** The newest live activity, or null when none lives. */
    public Activity getCurrentActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public List<Activity> getActivities() {
        // Returns the live list itself, so changes made by callers alter the registry.
        return activities;
    }

    public void finishAll() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }
}
