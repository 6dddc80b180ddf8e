/*
 * Each instance loads the whole stored list when constructed and writes the whole list back on
 * save. As a result, addHistoryRecord reads, edits and rewrites storage on every call. The stored
 * order is insertion order, with the newest last. The sorting getters work on copies and leave
 * that order unchanged.
 */
package com.renlalia.client;

import android.content.Context;
import android.content.SharedPreferences;

import com.renlalia.client.Languages.Language;
import com.renlalia.v2.TranslateActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Past translations, kept in the translator's preferences as a JSON array of encoded records.
 * A translation made again replaces the older record of the same text and languages.
 */
public class TranslateHistory {

	private static final String HISTORY = "history";

	private List<TranslateHistoryRecord> mRecords = new ArrayList<TranslateHistoryRecord>();

	public TranslateHistory(SharedPreferences prefs) {
		try {
			// A missing key is read as "[]", giving an empty history. If a JSONException occurs
			// partway through, loading stops but keeps the records added before the failing
			// element.
			JSONArray a = new JSONArray(prefs.getString(HISTORY, "[]"));
			for (int i = 0; i < a.length(); i++) {
				mRecords.add(TranslateHistoryRecord.decode(a.getString(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void addHistoryRecord(Context context, Language from, Language to, String input, String output) {
		SharedPreferences prefs = TranslateActivity.getPrefs(context);
		TranslateHistory h = new TranslateHistory(prefs);
		TranslateHistoryRecord r = new TranslateHistoryRecord(from, to, input, output, System.currentTimeMillis());
		// remove drops the first stored record equal to r under TranslateHistoryRecord.equals, and
		// add then appends r. A repeated translation therefore moves to the end instead of
		// appearing twice.
		h.mRecords.remove(r);
		h.mRecords.add(r);
		h.save(prefs);
	}

	/**
	 * Each call returns a new sorted copy; changing that list does not alter the stored history.
	 */
	public List<TranslateHistoryRecord> getHistoryRecordsMostRecentFirst() {
		return sorted(false);
	}

	/** Grouped by source and target language, most recent first within a pair. */
	public List<TranslateHistoryRecord> getHistoryRecordsByLanguages() {
		return sorted(true);
	}

	/**
	 * Empties this instance and stores an empty array, so later instances load no records.
	 */
	public void clear(Context context) {
		mRecords.clear();
		save(TranslateActivity.getPrefs(context));
	}

	private List<TranslateHistoryRecord> sorted(final boolean byLanguages) {
		List<TranslateHistoryRecord> l = new ArrayList<TranslateHistoryRecord>(mRecords);
		Collections.sort(l, new Comparator<TranslateHistoryRecord>() {
			public int compare(TranslateHistoryRecord a, TranslateHistoryRecord b) {
				// With byLanguages, the source language decides first, then the target language,
				// then time. Without it, only time decides.
				if (byLanguages && a.from != b.from) return a.from.compareTo(b.from);
				if (byLanguages && a.to != b.to) return a.to.compareTo(b.to);
				// Descending by when, e.g. when 2000 sorts before when 1000. Comparing the longs
				// directly avoids the overflow that subtracting and casting to int could cause.
				return a.when == b.when ? 0 : (a.when > b.when ? -1 : 1);
			}
		});
		return l;
	}

	private void save(SharedPreferences prefs) {
		JSONArray a = new JSONArray();
		for (TranslateHistoryRecord r : mRecords) {
			a.put(r.encode());
		}
		// commit writes synchronously before returning.
		prefs.edit().putString(HISTORY, a.toString()).commit();
	}
}
