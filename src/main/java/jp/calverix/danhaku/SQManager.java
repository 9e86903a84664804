/*
 * Keeps per-stage play records in one SQLite table keyed by stage name, storing best score, score
 * total, play count and highest term. Every name has '/' turned into '_' before use, so add,
 * getScores and clear(String) reach the same row. The database handle is static and replaced by
 * each open, so all instances share the last one opened. The aggregate queries only look at names
 * starting 'bml_exhibition_', where '_' is also the LIKE single-character wildcard.
 */
package jp.calverix.danhaku;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class SQManager {
	private static final String DB = "free_result.db";
	private static final String DROP_TABLE = "drop table mytable;";
	private static final int DB_VERSION = 1;
	private static final String CREATE_TABLE = "create table mytable ( bmlname string primary key, max int, sum long, count int, term int);";
	
	private static SQLiteDatabase mydb;
	 
	public SQManager(Context context) {
		open(context);
	}
	public void open(Context context) {
		MySQLiteOpenHelper hlpr = new MySQLiteOpenHelper(context);
		mydb = hlpr.getWritableDatabase();
	}
	/**
	 * Drops the whole table, a missing table being ignored, and creates it again empty.
	 */
	public void clear() {
		try {
			// テーブルを削除
			mydb.execSQL(DROP_TABLE);
		} catch (SQLiteException se) {
		}
		mydb.execSQL(CREATE_TABLE);
	}
	/**
	 * The name is normalized as in add so the stored row matches; an unknown name deletes nothing.
	 */
	public void clear(String bmlName) {
		mydb.delete("mytable"," bmlname = ?", new String[]{ bmlName.replaceAll("/","_") });
	}
	/**
	 * Counts exhibition stages whose best score is at least th; count() always yields one row, so
	 * the first row holds 0 when nothing matches.
	 */
	public int getClearedStageCount(int th) {
		Cursor c = mydb.rawQuery("select count(max) from mytable where bmlname LIKE 'bml_exhibition_%' and max >= " + th, null);
		c.moveToFirst();
		int count = c.getInt(0);
		c.close();
		return count;
	}
	public boolean clearShoken() {
		// True only when some exhibition stage scored 300 or more and has been played exactly
		// once.
		Cursor c = mydb.rawQuery("select count(max) from mytable where bmlname LIKE 'bml_exhibition_%' and max >= 300 and count = 1", null);
		c.moveToFirst();
		boolean shoken = c.getInt(0) > 0;
		c.close();
		return shoken;
	}
	/**
	 * 新しくデータを挿入する。
	 * 以前のデータと合計する。
	 * 最高スコアの場合、true
	 */
	public boolean add(String bmlName, int score, int term) {
		bmlName = bmlName.replaceAll("/","_");
		double[] scores = getScores(bmlName);

		// Stored max 200, sum 500, count 2 and term 3, plus a new score 250 with term 2, give
		// isHiScore true, max 250, count 3, sum 750 and term 3. A first play starts from all
		// zeros, so any positive score counts as a high score.
		boolean isHiScore = scores[1] < score;
		int maxTerm = (int) Math.max(scores[0], term);
		int maxScore = (int) Math.max(scores[1], score);
		scores[3] ++;
		scores[4] += score;
		ContentValues values = new ContentValues();
		values.put("max", maxScore);
		values.put("count", (int)scores[3]);
		values.put("term", maxTerm);
		values.put("sum", (long)scores[4]);
		values.put("bmlname", bmlName);
		// replace() returns -1 when the row cannot be written, as when the table is missing.
		if(mydb.replace("mytable" , null, values) == -1) {
			mydb.execSQL(CREATE_TABLE);
			mydb.insert( "mytable" , null, values);
		}
		
		return isHiScore;
	}
	private void debugPrintMyTable() {
		try {
			Cursor c = mydb.rawQuery("select bmlname, max, sum, count, term from mytable", null);
			c.moveToFirst();
			for (int i = 0; i < c.getCount(); i++) {
				String bn = c.getString(0);
				int bml_max = c.getInt(1);
				long bml_sum = c.getLong(2);
				int bml_cnt = c.getInt(3);
				int bml_term = c.getInt(4);
			}
		} catch(SQLiteException e) {
			mydb.execSQL(CREATE_TABLE);
		}
	}
	public double getTotalScore() {
		Cursor c = mydb.rawQuery("select SUM(max) from mytable where bmlname LIKE 'bml_exhibition_%'", null);
		c.moveToFirst();
		double total = c.getDouble(0);
		c.close();
		return total;
	}
	
	/**
	 * 指定したBML名のデータを取得して、
	 * max,average,プレイ回数,クリア階数,合計を返します
	 * @return 成功すれば、{クリア階数,max,average,プレイ回数,合計}を返す。
	 * 失敗すれば、{0,0,0,0,0}を返す。
	 */
	public double[] getScores(String bmlName) {
		bmlName = bmlName.replaceAll("/","_");
		double[] res = {0,0,0,0,0};
		try {
			Cursor c = mydb.rawQuery("select max, sum, count, term from mytable where bmlname=?", new String[]{ bmlName });
			c.moveToFirst();
			// The name is the primary key, so there is at most one row; with no row every value
			// stays zero.
			for (int i = 0; i < c.getCount(); i++) {
				int bml_max = c.getInt(0);
				long bml_sum = c.getLong(1);
				int bml_cnt = c.getInt(2);
				int bml_term = c.getInt(3);

				res[0] = bml_term;
				res[1] = bml_max;
				// Rows written by add always have a count of at least 1, so the divisor is
				// non-zero for them.
				res[2] = (double)bml_sum / (double)bml_cnt;
				res[3] = bml_cnt;
				res[4] = bml_sum;
				
				c.moveToNext();
			}
			c.close();
		} catch(SQLiteException e) {
			// DBが存在しない場合
			e.printStackTrace();
		}
		
		return res;
	}
	 
	 
	/**
	 * ＳＱＬｉｔｅＯｐｅｎｈｅｌｐｅｒを継承してＤＢ名とバージョンの指定
	 */
	private static class MySQLiteOpenHelper extends SQLiteOpenHelper { 
		public MySQLiteOpenHelper(Context c) {
			super(c, DB, null, DB_VERSION);
		}

		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_TABLE);
		}

		/**
		 * Any version change discards all stored records.
		 */
		public void onUpgrade(SQLiteDatabase db, int oldv, int newv) {
			db.execSQL(DROP_TABLE);
			onCreate(db);
		}
	}
}
