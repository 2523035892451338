/*
 * Records statistics events through a session's key provider, and stores and uploads stat records.
 * Logging calls pass straight to `session.keyProvider`. `appendStat` and `sendStat` build a key
 * from the tag and hand it to `RecordStore` as the record value, with the content as its map key.
 * `RecordStore` keeps pending records as a JSON array of [key, value] pairs under one
 * `KeyValueStore` entry. `StatSender` uploads on a background thread and deletes each record its
 * checker accepts. `SeqCounter` keeps persisted counters that rise by one on each call.
 */
package app.stat;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import checker.StatChecker;

import checkers.DefaultStatChecker;
import checkers.FallbackStatChecker;

import session.StatSession;

import config.SdkConfig;

import common.KeyValueStore;
import common.StatLog;

import org.json.JSONArray;

public class StatFacade {

	/**
	 * A null session makes every logging method here do nothing.
	 */
	public static void logInfo(StatSession session, String tag, String event, String message) {
		if (session == null) {
			return;
		}
		session.keyProvider.info(tag, event, message);
	}

	/**
	 * Starts a background upload of up to four stored records and adds nothing new.
	 */
	public static synchronized void init(Context context) {
		StatSender.flushRecords(context);
	}

	public static synchronized void appendStat(Context context, StatSession session, String tag, String content) {
		if (context == null)
			return;
		if (session == null) {
			return;
		}
		try {
			// The built key is stored as the record value and `content` becomes its map key, so
			// stores with the same content replace each other.
			String key = session.keyProvider.buildKey(tag);
			RecordStore.appendRecord(context, key, content);
		} catch (Throwable t) {
			StatLog.error(t);
		}
	}

	public static void logDebug(StatSession session, String tag, String event) {
		if (session == null) {
			return;
		}
		session.keyProvider.debug(tag, event);
	}

	public static void logWarn(StatSession session, String tag, String event, String message) {
		if (session == null) {
			return;
		}
		session.keyProvider.warn(tag, event, message);
	}

	public static void logErrorWithCode(StatSession session, String tag, String event, Throwable t, String errorCode) {
		if (session == null) {
			return;
		}
		session.keyProvider.errorWithCode(tag, event, t, errorCode);
	}

	public static void logError(StatSession session, String tag, String event, Throwable t) {
		if (session == null) {
			return;
		}
		session.keyProvider.error(tag, event, t);
	}

	/**
	 * Uses the throwable's simple class name as the event, so an `IOException` is logged under
	 * "IOException". A null throwable is ignored.
	 */
	public static void logException(StatSession session, String tag, Throwable t) {
		if (session == null) {
			return;
		}
		if (t != null) {
			session.keyProvider.error(tag, t.getClass().getSimpleName(), t);
		}
	}

	public static synchronized void sendStat(Context context, StatSession session, String tag, String content) {
		if (context == null)
			return;
		if (session == null) {
			return;
		}
		// Passes the key provider, not the session, and `StatSender` builds the key itself.
		StatSender.sendStat(context, session.keyProvider, tag, content);
	}

	/**
	 * Every method here locks on `RecordStore.class`, so load, change and save run as one step and
	 * concurrent callers cannot lose each other's edits.
	 */
	public static final class RecordStore {
		public static final String RECORD_TAG = "RecordPref";
		public static final String RECORD_KEY = "alipay_cashier_statistic_record";

		public static synchronized String peekRecord(Context context) {
			StatLog.debug(RECORD_TAG, "stat peek");
			if (context == null) {
				return null;
			}
			// `loadRecords` never returns null, so no null check is needed.
			RecordList recordList = loadRecords(context);
			if (recordList.records.isEmpty()) {
				return null;
			}
			try {
				// Returns the value of the oldest entry, because `LinkedHashMap` iterates in
				// insertion order.
				for (Map.Entry<String, String> entry : recordList.records.entrySet()) {
					return entry.getValue();
				}
			} catch (Throwable t) {
				StatLog.error(t);
			}
			return null;
		}

		public static synchronized String appendRecord(Context context, String record, String seq) {
			StatLog.debug(RECORD_TAG, "stat append " + seq + " , " + record);
			if (context == null) {
				return null;
			}
			if (TextUtils.isEmpty(record)) {
				return null;
			}
			// A missing sequence gets a random UUID key, so such records never replace each other.
			String key = TextUtils.isEmpty(seq) ? UUID.randomUUID().toString() : seq;
			RecordList recordList = loadRecords(context);
			// too many pending records: drop them all
			if (recordList.records.size() > 20) {
				recordList.records.clear();
			}
			// With 20 stored records nothing is cleared and the map grows to 21. With 21 it is
			// cleared and holds only this one. A duplicate key replaces the value but keeps its
			// original place in the order.
			recordList.records.put(key, record);
			saveRecords(context, recordList);
			return key;
		}

		/**
		 * Removes every entry whose value equals `record` and returns how many were removed. An
		 * empty or null record removes nothing.
		 */
		public static synchronized int removeRecords(Context context, String record) {
			StatLog.debug(RECORD_TAG, "stat remove " + record);
			if (context == null) {
				return 0;
			}
			if (TextUtils.isEmpty(record)) {
				return 0;
			}
			RecordList recordList = loadRecords(context);
			if (recordList.records.isEmpty()) {
				return 0;
			}
			try {
				// Keys are collected first and removed afterwards, because removing while
				// iterating `entrySet` would throw `ConcurrentModificationException`.
				ArrayList<String> toBeRemovedEntries = new ArrayList<String>();
				for (Map.Entry<String, String> entry : recordList.records.entrySet()) {
					if (record.equals(entry.getValue())) {
						toBeRemovedEntries.add(entry.getKey());
					}
				}
				for (String k : toBeRemovedEntries) {
					recordList.records.remove(k);
				}
				saveRecords(context, recordList);
				return toBeRemovedEntries.size();
			} catch (Throwable t) {
				// On failure all records are discarded, and the size at that point is returned.
				StatLog.error(t);
				int size = recordList.records.size();
				saveRecords(context, new RecordList());
				return size;
			}
		}

		public static synchronized RecordList loadRecords(Context context) {
			try {
				// Missing, empty or unreadable storage all give an empty list.
				String recordStr = KeyValueStore.get(null, context, RECORD_KEY, null);
				return TextUtils.isEmpty(recordStr) ? new RecordList() : new RecordList(recordStr);
			} catch (Throwable t) {
				StatLog.error(t);
				return new RecordList();
			}
		}

		public static synchronized void saveRecords(Context context, RecordList recordList) {
			try {
				String recordStr = (null == recordList ? new RecordList() : recordList).toJson();
				KeyValueStore.put(null, context, RECORD_KEY, recordStr);
			} catch (Throwable t) {
				StatLog.error(t);
			}
		}

		public static final class RecordList {
			public final LinkedHashMap<String, String> records = new LinkedHashMap<String, String>();

			/**
			 * Each element must be a two-item array of key and value. A parse failure keeps the
			 * pairs read before it.
			 */
			public RecordList(String json) {
				try {
					JSONArray jsonArray = new JSONArray(json);
					for (int i = 0; i < jsonArray.length(); ++i) {
						JSONArray individualJsonArray = jsonArray.getJSONArray(i);
						records.put(individualJsonArray.getString(0), individualJsonArray.getString(1));
					}
				} catch (Throwable t) {
					StatLog.error(t);
				}
			}

			public RecordList() {
			}

			public String toJson() {
				try {
					JSONArray container = new JSONArray();
					for (Map.Entry<String, String> entry : records.entrySet()) {
						JSONArray individualJsonArray = new JSONArray();
						individualJsonArray.put(entry.getKey()).put(entry.getValue());
						container.put(individualJsonArray);
					}
					return container.toString();
				} catch (Throwable t) {
					StatLog.error(t);
					// On failure an empty array is written, which erases all stored records.
					return new JSONArray().toString();
				}
			}
		}
	}

	public static final class StatSender {
		public static synchronized void flushRecords(Context context) {
			sendRecords(context, null, null);
		}

		public static synchronized void sendRecords(final Context context, final String record, final String seq) {
			if (context == null) {
				return;
			}
			// The record is stored before the upload, so a failed upload leaves it queued for the
			// next flush.
			if (!TextUtils.isEmpty(record)) {
				RecordStore.appendRecord(context, record, seq);
			}

			// send the given record, then up to four stored ones, stopping at the first failure
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Returning here sends no stored records, because a failure on the new record
					// stops the whole run.
					if (!TextUtils.isEmpty(record)) {
						if (!trySend(context, record)) {
							return;
						}
					}
					for (int i = 0; i < 4; ++i) {
						// Peeking always returns the oldest entry, and a successful send deletes
						// it, so each pass reaches the next record.
						String individualRecord = RecordStore.peekRecord(context);
						if (TextUtils.isEmpty(individualRecord)) {
							break;
						}
						if (!trySend(context, individualRecord)) {
							break;
						}
					}
				}
			}).start();
		}

		public static boolean trySend(Context context, String record) {
			return sendRecord(context, record);
		}

		/**
		 * A non-null checker result counts as accepted, and every stored copy of the record is
		 * then deleted. A null result or an exception returns false and keeps it.
		 */
		public static synchronized boolean sendRecord(Context context, String record) {
			StatLog.debug("mspl", "stat sub " + record);

			StatChecker checker;
			// The checker is chosen again on every send, so a config change takes effect on the
			// next record.
			if (SdkConfig.getInstance().useDefaultChecker()) {
				checker = new DefaultStatChecker();
			} else {
				checker = new FallbackStatChecker();
			}

			try {
				if (null != checker.check(null, context, record)) {
					RecordStore.removeRecords(context, record);
					return true;
				}
			} catch (Throwable t) {
				StatLog.error(t);
			}
			return false;
		}

		public static synchronized void sendStat(Context context, StatKeyProvider session, String tag, String jsonString) {
			if (context == null) {
				return;
			}
			if (session == null) {
				return;
			}
			if (tag == null) {
				return;
			}
			// Here `jsonString` becomes the map key and the built key is the record that is sent.
			String statFullKey = session.buildKey(tag);
			sendRecords(context, statFullKey, jsonString);
		}
	}

	public static final class StatVersion {
		public static final String STATISTIC_KEY = "alipay_cashier_statistic_v";

		public static synchronized long nextStatSeq(Context context) {
			return SeqCounter.incrementCounter(context, STATISTIC_KEY);
		}

	}

	/**
	 * Uses a different storage key from `StatVersion`, so the two counters advance on their own.
	 */
	public static final class ApSeqVersion {
		public static final String SEQ_KEY = "alipay_cashier_ap_seq_v";

		public static synchronized long nextApSeq(Context context) {
			return SeqCounter.incrementCounter(context, SEQ_KEY);
		}
	}

	public static final class SeqCounter {

		/**
		 * A missing or unparseable stored value counts as 0, so the first call returns 1.
		 */
		public static synchronized long incrementCounter(Context context, String key) {
			long oldVersion = 0;
			try {
				String oldVersionStr = KeyValueStore.get(null, context, key, null);
				if (!TextUtils.isEmpty(oldVersionStr)) {
					oldVersion = Long.parseLong(oldVersionStr);
				}
			} catch (Throwable t) {
				oldVersion = 0;
			}

			long updatedVersion = oldVersion + 1;
			try {
				KeyValueStore.put(null, context, key, Long.toString(updatedVersion));
			} catch (Throwable t) {
			}
			return updatedVersion;
		}
	}
}
