/*
 * A SQLite cache stores computed odds so that a repeated board, discard and hand set need not be
 * simulated again. Each result is one row in cache, keyed by game type, board, discard and number
 * of hands, plus one hands row per hand that points to it through cache_id. Seeded rows for 2 to 9
 * players and both game types carry appVersion 0. Counting and eviction look only at rows with
 * appVersion above 0, so seeded rows are never evicted. The public AddToCache evicts the oldest
 * entries until fewer than 1000 remain and then inserts. GetCachedResult returns the first block
 * whose stored hands match every requested hand, and it discards an inexact block whose sample is
 * smaller than the caller now asks for.
 */
package com.lanneren.pokerodds;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class cardcache extends SQLiteOpenHelper {
	private static final String TAG = "cardcache", dbName = "cardcachedb";
	private static final int dbVersion = 3;
	/**
	 * defaultHandCounts is the sample size given to seeded rows; maxCachedHands caps the number of
	 * cache rows, not hands rows.
	 */
	private static final long defaultHandCounts = 200000, maxCachedHands = 1000;
	/**
	 * New entries are stamped with these values, and gameType also filters every lookup.
	 */
	private long appVersion = 0, gameType = 0;

	public cardcache(Context context, long appver, long gametype) {
		super(context, dbName, null, dbVersion);
		appVersion = appver;
		gameType = gametype;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		MyLog.i(TAG, "creating the db");
		// numHands lets a lookup match only blocks holding as many hands as it asks for.
		db.execSQL("CREATE TABLE cache (_id INTEGER PRIMARY KEY AUTOINCREMENT, appVersion INTEGER, gameType INTEGER, board INTEGER, discard INTEGER, sampleSize INTEGER, accurate INTEGER, numHands INTEGER)");
		db.execSQL("CREATE TABLE hands (_id INTEGER PRIMARY KEY AUTOINCREMENT, cache_id INTEGER, hand INTEGER, playersOuts INTEGER, wins INTEGER, losses INTEGER, ties INTEGER)");
		AddDefaultHands(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Version 2 or 3 wipes both tables and reseeds them; any other new version leaves the data
		// as it is.
		if (newVersion == 2) {
			db.execSQL("DELETE FROM cache");
			db.execSQL("DELETE FROM hands");
			AddDefaultHands(db);
		} else if (newVersion == 3) {
			db.execSQL("DELETE FROM cache");
			db.execSQL("DELETE FROM hands");
			AddDefaultHands(db);
		}
	}

	public void AddDefaultHands(SQLiteDatabase db) {
		double[] winp = new double[8];
		double[] tiep = new double[8];
		for (int type=0; type<2; type++) {
			// Win/tie rates for game type 0
			if (type == 0) {
				winp[0] = 0.4798; tiep[0] = 0.0404; // 2 players
				winp[1] = 0.3180; tiep[1] = 0.0335; // 3 players
				winp[2] = 0.2365; tiep[2] = 0.0299; // 4 players
				winp[3] = 0.1873; tiep[3] = 0.0282; // 5 players
				winp[4] = 0.1546; tiep[4] = 0.0270; // 6 players
				winp[5] = 0.1313; tiep[5] = 0.0256; // 7 players
				winp[6] = 0.1137; tiep[6] = 0.0254; // 8 players
				winp[7] = 0.1002; tiep[7] = 0.0246; // 9 players
			}
			else {
				// Win/tie rates for game type 1
				winp[0] = 0.49332; tiep[0] = 0.01336; // 2 players
				winp[1] = 0.32457; tiep[1] = 0.01765; // 3 players
				winp[2] = 0.24109; tiep[2] = 0.01986; // 4 players
				winp[3] = 0.18970; tiep[3] = 0.02116; // 5 players
				winp[4] = 0.15656; tiep[4] = 0.02086; // 6 players
				winp[5] = 0.13274; tiep[5] = 0.02106; // 7 players
				winp[6] = 0.11446; tiep[6] = 0.02216; // 8 players
				winp[7] = 0.10100; tiep[7] = 0.02146; // 9 players
			}
			// i is the player count, so winp[i-2] picks its rate; the loss count is whatever
			// remains, so wins, ties and losses always add up to 200000.
			for (int i=2; i<10; i++) {
				// Pre-cached hand counts
				long emptyHands[] = new long[i];
				odds o = new odds(i);
				for (int j=0; j<i; j++) {
					emptyHands[j]		 = 0;
					o.winCount[j]	 = (long) (winp[i-2]*defaultHandCounts);
					o.tieCount[j]	 = (long) (tiep[i-2]*defaultHandCounts);
					o.loseCount[j]	 = defaultHandCounts-o.winCount[j]-o.tieCount[j];
				}
				o.accurate = false;
				o.count = defaultHandCounts;
				// App version 0 exempts the row from eviction, and the open db is passed on
				// because getWritableDatabase cannot be called while the helper is still creating
				// or upgrading.
				AddToCache(emptyHands, emptyHands, 0, 0, o, 0, type, db);
			}
		}
	}

	public void AddToCache(long[] hands, long[] playersOuts, long board, long discard, odds result) {
		// Each pass counts again, and the loop ends once fewer than maxCachedHands non-seeded rows
		// remain.
		while (GetNumberOfCachedHands() >= maxCachedHands)
			DeleteOldestCachedHand();
		AddToCache(hands, playersOuts, board, discard, result, appVersion, gameType, null);
	}

	private void AddToCache(long[] hands, long[] playersOuts, long board, long discard, 
			odds result, long appVer, long gtype, SQLiteDatabase db) {
		if (db == null)
			db = getWritableDatabase();
		db.execSQL("INSERT INTO cache (appVersion, gameType, board, discard, sampleSize, accurate, numHands) VALUES("
				+ appVer + ", " + gtype + ", " + board + ", " + discard + ", "
				+ result.count + ", " + (result.accurate?1:0) + ", " +
				+ hands.length + ")");
		// Get the cache id
		long cache_id = 0;
		// last_insert_rowid returns the _id of the cache row just inserted on this connection,
		// which links the hands rows to it.
		Cursor c = db.rawQuery("select last_insert_rowid()", null);
		while (c.moveToNext()) {
			cache_id = c.getLong(0);
		}
		c.close();
		// Now store the hands
		for (int i=0; i<hands.length; i++) {
			db.execSQL("INSERT INTO hands (cache_id, hand, playersOuts, wins, losses, ties) VALUES("
					+ cache_id + ", " + hands[i] + ", " + playersOuts[i] + ", "
					+ result.winCount[i] + ", " + result.loseCount[i] + ", "
					+ result.tieCount[i] + ")");
		}
	}

	public odds GetCachedResult(long[] hands, long board, long discard, long minSampleSize) {
		odds result = new odds(hands.length);
		SQLiteDatabase db = getReadableDatabase();
		// 1. Get the cache id for this board/discard set
		String query = "SELECT cache._id, cache.appversion, cache.board, cache.discard, cache.sampleSize, cache.accurate " +
		"FROM cache " +
		"WHERE " +
		" cache.gameType=" + gameType + " AND " +
		"cache.board=" + board + " AND cache.discard=" + discard + " AND " +
		"cache.numHands=" + hands.length;
		Cursor c = db.rawQuery(query, null);
		int cache_id_col = c.getColumnIndex("_id");
		int sampleSize_col = c.getColumnIndex("sampleSize");
		int accurate_col = c.getColumnIndex("accurate");
		// Candidate blocks are tried in turn, and the break below stops at the first one whose
		// hands all match.
		while (c.moveToNext()) {
			// 2. Get the individual hand info
			Cursor h = db.rawQuery(
					"SELECT hands.hand, hands.playersOuts, hands.wins, hands.losses, hands.ties " +
					"FROM hands " +
					"WHERE hands.cache_id=" + c.getInt(cache_id_col), null);
			int hand_col = h.getColumnIndex("hand");
			int outs_col = h.getColumnIndex("playersOuts");
			int wins_col = h.getColumnIndex("wins");
			int losses_col = h.getColumnIndex("losses");
			int ties_col = h.getColumnIndex("ties");
			// 3. Make sure that each of the hands can be found in the cache
			boolean foundHand[] = new boolean[hands.length];
			boolean found = true;
			for (int i=0; i<hands.length; i++)
				foundHand[i] = false;
			// Each stored hand must claim a requested hand not yet claimed, so duplicate values
			// such as the seeded zeros each match a separate slot; a stored hand with no match
			// stops the scan and clears the partial result.
			while (h.moveToNext() && found) {
				found = false;
				for (int i=0; i<hands.length; i++)
					if (!foundHand[i] && h.getLong(hand_col) == hands[i]) {
						result.playersOuts[i] = h.getLong(outs_col);
						result.winCount[i] = h.getLong(wins_col);
						result.loseCount[i] = h.getLong(losses_col);
						result.tieCount[i] = h.getLong(ties_col);
						foundHand[i] = true;
						found = true;
						break;
					}
				if (!found) {
					// Only some of the hands were found, so be sure
					// to clear the cached result.
					result.Clear();
				}
			}
			h.close();
			if (!found) {
				// One of the hands wasn't found; search another cache block
				continue;
			}
			result.accurate = (c.getInt(accurate_col) == 1);
			// The sample size is the sum of the first hand's counts
			result.count = result.winCount[0] + result.loseCount[0] + result.tieCount[0];
			result.cached = true;
			// Accurate blocks are kept whatever the requested sample; an inexact, smaller one is
			// deleted and the cleared result makes the caller compute again.
			if (!result.accurate && c.getLong(sampleSize_col) < minSampleSize) {
				// The requested minimum sample size is higher than what was
				// originally computed.  Remove the cache entry and let the
				// result be computed again.
				db.execSQL("DELETE FROM cache WHERE _id=" + c.getInt(cache_id_col));
				db.execSQL("DELETE FROM hands WHERE cache_id=" + c.getInt(cache_id_col));
				result.Clear();
			}
			break;
		}
		c.close();
		db.close();

		return result;
	}
	private long GetNumberOfCachedHands() {
		long count = 0;
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery("SELECT COUNT(*) AS c FROM cache where appVersion > 0", null);
		while (c.moveToNext())
			count = c.getLong(0);
		c.close();
		db.close();
		return count;
	}

	/**
	 * AUTOINCREMENT ids only grow, so the lowest _id is the oldest entry.
	 */
	private void DeleteOldestCachedHand() {
		SQLiteDatabase db = getWritableDatabase();
		// Get the oldest cache id (or, the one with the lowest id)
		long cache_id = 0;
		Cursor c = db.rawQuery(
				"SELECT _id FROM cache where appVersion > 0 ORDER BY _id ASC LIMIT 1", null);
		while (c.moveToNext())
			cache_id = c.getLong(0);
		c.close();
		// Ids start at 1, so 0 means no non-seeded row was found and nothing is deleted.
		if (cache_id != 0) {
			db.execSQL("DELETE FROM cache WHERE _id=" + cache_id);
			db.execSQL("DELETE FROM hands WHERE cache_id=" + cache_id);
		}
		db.close();
	}
}
