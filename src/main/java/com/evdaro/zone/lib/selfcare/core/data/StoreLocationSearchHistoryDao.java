package com.evdaro.zone.lib.selfcare.core.data;

import android.app.SearchManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores search terms in search_history, one row per distinct term, with the save time in
 * milliseconds.
 */
public class StoreLocationSearchHistoryDao {

	/**
	 * {fieldName}, {term}, {time} and {limit} are filled in by tokenize before these run.
	 */
	protected static final String TABLE_EXISTS_SQL = "SELECT DISTINCT tbl_name FROM sqlite_master WHERE tbl_name = 'search_history';";
	protected static final String TERM_EXISTS_SQL = "SELECT _id FROM search_history WHERE {fieldName} = '{term}';";
	protected static final String INSERT_TERM_SQL = "INSERT INTO search_history({fieldName}, time) VALUES ('{term}', '{time}');";
	protected static final String SELECT_TERM_SQL = "SELECT * FROM search_history WHERE {fieldName} LIKE '{term}%' ORDER BY time LIMIT {limit};";

	protected static final String TABLE_NAME = "search_history";
	/**
	 * The term column is named by fieldName, so it follows SUGGEST_COLUMN_TEXT_1.
	 */
	protected static final String CREATE_TABLE_SQL = "CREATE TABLE search_history(_id INTEGER PRIMARY KEY AUTOINCREMENT, {fieldName} VARCHAR(255) NOT NULL, time BIGINT NOT NULL);";

	protected SQLiteDatabase database;
	protected List<String> results;
	protected String fieldName = SearchManager.SUGGEST_COLUMN_TEXT_1;

	
	/**
	 * Creates the table on first use of a fresh database.
	 */
	public StoreLocationSearchHistoryDao(SQLiteDatabase database) {
		this.database = database;
		boolean tableExists = tableExists();
		if(!tableExists){
			createTable();
		}
	}

	/** Checks if the table/schema exist
	 */
	protected boolean tableExists(){

		boolean result = false;
		Cursor c = database.rawQuery(TABLE_EXISTS_SQL, null);
		if (c != null && c.getCount() > 0) {
			result = true;
		}
		if (c != null) {
			c.close();
		}
		return result;
	}

	/** Create initial table/schema
	 */
	protected void createTable() {

		String createSQL = CREATE_TABLE_SQL.replace("{fieldName}", fieldName);
		database.execSQL(createSQL);
	}


	/**
	 * Matches terms that start with query, ordered by time ascending, up to limit rows. Returns
	 * null instead of an empty cursor, and a returned cursor is already on its first row.
	 */
	public Cursor query(String query, int limit) {
		
		// Generate and run query
		String sql = tokenize(SELECT_TERM_SQL, query, limit);
		Cursor result = database.rawQuery(sql, null);
		
		// Ensure cursor is not an empty resultset
		if(result == null || !result.moveToFirst()){
			result = null;
		}
		
		return result;
	}
	
	
	/**
	 * query is a selection clause whose ? marks are filled from selectionArgs. Only the term
	 * column is returned, and null replaces an empty result.
	 */
	public Cursor query(String query, String[] selectionArgs){
		
		// Attempt to perform query
		Cursor c = database.query(TABLE_NAME,
				new String[]{fieldName},
				query,
				selectionArgs,
				null,
				null,
				null);
		
		// Ensure cursor is not an empty result
		if(c == null || !c.moveToFirst()){
			c = null;
		}
		
		return c;
	}
	

	/** Inserts the term only if it is not stored yet.
	 * @param result
	 * @return true if the term was inserted
	 */
	public boolean save(String result) {
		boolean inserted;
		if (termExists(result)) {
			inserted = false;
		} else {
			insert(result);
			inserted = true;
		}

		return inserted;
	}


	/**
	 * Returns the five most recently saved rows, newest first. An empty result is returned as is,
	 * not as null.
	 */
	public Cursor findAll() {
		String query = SELECT_ALL_SQL.replace("{table}", TABLE_NAME);
		Cursor result = database.rawQuery(query, null);
		return result;
	}

	private static final String SELECT_ALL_SQL = "SELECT * FROM {table} ORDER BY time DESC LIMIT 5;";


	public void insert(String term) {
		String query = tokenize(INSERT_TERM_SQL, term, System.currentTimeMillis());
		database.execSQL(query);
	}

	
	/**
	 * The shared results list is reused, so a later call clears the list an earlier call returned.
	 * Returns null when nothing matches.
	 */
	public List<String> find(String query, int limit) {
		List<String> result = null;
		
		// Generate query string
		String searchQuery = tokenize(SELECT_TERM_SQL, query, limit);
		
		// Execute query
		Cursor c = database.rawQuery(searchQuery, null);
		
		// Convert cursor into resultset
		if (c != null && c.moveToFirst()) {
			
			if(results == null){
				results = new ArrayList<String>();
			} else {
				results.clear();
			}

			do {
				String s = c.getString(c.getColumnIndex(fieldName));
				results.add(s);
			} while (c.moveToNext());

			result = results;
			
		}
		
		if (c != null) {
			c.close();
		}
		
		return result;
	}


	/** Helper function that checks if a term is already stored
	 * @param result
	 * @return
	 */
	public boolean termExists(String result) {
		String query = TERM_EXISTS_SQL;
		query = tokenize(query, result);
		Cursor c = database.rawQuery(query, null);
		boolean exists = c.getCount() >= 1;
		c.close();
		return exists;
	}

	/** Helper function that replaces tokenized SQL with elements from parameters 
	 * @param query
	 * @param result
	 * @return
	 */
	protected String tokenize(String query, String result) {
		// Single quotes are doubled so the term stays inside its SQL string literal. For example,
		// O'Hare becomes O''Hare.
		return query.replace("{fieldName}", fieldName).replace("{term}", result.replace("'", "''"));
	}

	/** Helper function that replaces tokenized SQL with elements from parameters 
	 * @param query
	 * @param result
	 * @param time
	 * @return
	 */
	protected String tokenize(String query, String result, Long time) {
		return query.replace("{fieldName}", fieldName).replace("{term}", result.replace("'", "''")).replace("{time}", Long.toString(time));
	}

	/** Helper function that replaces tokenized SQL with elements from parameters 
	 * @param query
	 * @param result
	 * @param limit
	 * @return
	 */
	protected String tokenize(String query, String result, int limit) {
		String qry = query.replace("{fieldName}", fieldName).replace("{term}", result.replace("'", "''")).replace("{limit}", Integer.toString(limit));
		Log.d("SelfCare", qry);
		return qry;
	}

	/** Destroy all resources
	 */
	public void releaseDatabase() {
		if (database != null && database.isOpen()) {
			database.close();
		}
		database = null;
	}


}
