/*
 * Collects DatabaseHelper instances so that one close call closes each of them in the order they
 * were added.
 */
package com.evdaro.psdg.android.commons;

import java.util.ArrayList;

public class DatabaseHelperAggregator {
	private ArrayList<DatabaseHelper> mHelpers = new ArrayList<DatabaseHelper>();

	public void addDatabaseHelper(DatabaseHelper dbh) {
		mHelpers.add(dbh);
	}

	public void close() {
		for (DatabaseHelper dbh : mHelpers) {
			dbh.close();
		}
	}
}
