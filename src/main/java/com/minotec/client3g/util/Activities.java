/*
 * Keeps a single process-wide instance that collects activities handed to it in a list, in the
 * order they were added.
 */
package com.minotec.client3g.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class Activities {

	private static final Activities instance = new Activities();

	private final List<Activity> activities = new ArrayList<Activity>();

	public static Activities getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}
}
