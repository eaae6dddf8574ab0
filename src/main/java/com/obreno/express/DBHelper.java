/*
 * Stores quiz rows in a SQLite table named levels, each with a level number, six text columns and
 * an integer result. insertLevel adds one row, and isLevelExists reports whether any row has a
 * given level. getLevelData returns a level's rows in random order, repeated in a cycle until the
 * requested count is reached.
 */
package com.obreno.express;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DBHelper extends SQLiteOpenHelper {
	
	private static final String DB_NAME = "levels.db";
	private static final int DB_VERSION = 1;
	
	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(
		"CREATE TABLE IF NOT EXISTS levels (" +
		"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
		"level INTEGER, " +
		"col1 TEXT, col2 TEXT, col3 TEXT, " +
		"col4 TEXT, col5 TEXT, col6 TEXT, " +
		"result INTEGER)"
		);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any schema version change drops every stored row before the table is recreated empty.
		db.execSQL("DROP TABLE IF EXISTS levels");
		onCreate(db);
	}
	
	// دالة لإضافة Level جديد
	public void insertLevel(int level, String col1, String col2, String col3,
			String col4, String col5, String col6, int result) {
		// Inserts one row per call; the id is assigned by AUTOINCREMENT, and nothing stops
		// duplicate content.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("level", level);
		cv.put("col1", col1);
		cv.put("col2", col2);
		cv.put("col3", col3);
		cv.put("col4", col4);
		cv.put("col5", col5);
		cv.put("col6", col6);
		cv.put("result", result);
		db.insert("levels", null, cv);
	}
	
	// تقرأ الليفل وتكرر الأسئلة لحد ما توصل للـ count المطلوب
	public ArrayList<HashMap<String, Object>> getLevelData(int levelNumber, int requiredCount) {
		// Each returned map uses keys "1" to "6" for col1 to col6, plus "result" as an Integer;
		// the id and level columns are not copied.
		ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
		ArrayList<HashMap<String, Object>> result = new ArrayList<>();
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(
		"SELECT * FROM levels WHERE level = ? ORDER BY RANDOM()",
		new String[]{String.valueOf(levelNumber)}
		);
		
		// أولاً نقرأ كل الأسئلة من قاعدة البيانات
		if (cursor.moveToFirst()) {
			do {
				HashMap<String, Object> map = new HashMap<>();
				for (int i = 1; i <= 6; i++) {
					String colKey = String.valueOf(i);
					String colValue = cursor.getString(cursor.getColumnIndexOrThrow("col" + i));
					map.put(colKey, colValue);
				}
				map.put("result", cursor.getInt(cursor.getColumnIndexOrThrow("result")));
				rows.add(map);
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		// ثانياً لو الـ rows فاضية ارجع فاضي
		if (rows.isEmpty()) return result;
		
		// ثالثاً نكرر الأسئلة لحد ما نوصل للـ requiredCount
		int index = 0;
		// Cycles through the shuffled rows: with 3 rows and a requiredCount of 7, indexes 0 to 6
		// take rows 0,1,2,0,1,2,0. A requiredCount of zero or less returns an empty list.
		while (result.size() < requiredCount) {
			// بياخد من البداية تاني لو خلص
			HashMap<String, Object> original = rows.get(index % rows.size());
			// Each repeat is a separate shallow copy, so changing one returned map does not change
			// its repeats.
			result.add(new HashMap<String, Object>(original));
			index++;
		}
		
		return result;
	}
	
	// دالة تتأكد لو الليفل موجود أصلاً
	public boolean isLevelExists(int levelNumber) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(
		"SELECT 1 FROM levels WHERE level = ?",
		new String[]{String.valueOf(levelNumber)}
		);
		// True as soon as one matching row exists; SELECT 1 fetches no column data.
		boolean exists = cursor.moveToFirst();
		cursor.close();
		return exists;
	}
}
