/*
 * Owns one SQLite table of queued log events, with columns for id, SDK type, event, state, JSON
 * content and timestamp. It provides batch insert, status update and delete by id, plus filtered
 * reads and counts. Callers pass in the open SQLiteDatabase, because opening and closing are
 * managed by ReportDbManager. The insert and status-update batches each run in one transaction.
 * Rows are read back oldest timestamp first and turned into LogRecord objects through
 * ContentCodec.
 */
package com.ew.commonlogsdk.report;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.ew.commonlogsdk.bean.LogRecord;
import com.ew.commonlogsdk.util.CollectionUtils;
import com.ew.commonlogsdk.util.ContentCodec;
import com.ew.commonlogsdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 事件上报数据库辅助类
 */
class ReportDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "ew_rpt.db";
    private static final int DATABASE_VERSION = 1;

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_SDK_TYPE = "sdk_type";
    public static final String COLUMN_EVENT = "event";
    public static final String COLUMN_STAT = "stat";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_TS = "ts";

    private static final String TAG = Logger.makeTag("DBHelper");

    /**
     * Also serves as the database file name passed to the superclass, so each table name gets its
     * own database file.
     */
    private String tableName;

    public ReportDbHelper(Context context, String tableName) {
        // 数据库文件名与表名相同
        super(context, tableName, null, DATABASE_VERSION);
        this.tableName = tableName;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "create table" + tableName);
        // The event column defaults to -1 and stat to 0, so a row inserted without them gets those
        // values.
        String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + tableName
                + "(" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_SDK_TYPE + " TINYINT(2), "
                + COLUMN_EVENT + " INTEGER DEFAULT '-1', "
                + COLUMN_STAT + " TINYINT(2) DEFAULT '0', "
                + COLUMN_CONTENT + " TEXT, "
                + COLUMN_TS + " INTEGER)";
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, losing every queued row, and then recreates it
        // empty.
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
        onCreate(db);
    }

    /**
     * Returns the row ids of the inserts that succeeded. The whole batch commits together, and a
     * row whose insert returns -1 is left out of the list without stopping the others. An empty or
     * null list returns an empty list without opening a transaction.
     */
    public List<Long> insertLogs(SQLiteDatabase db, List<LogRecord> logs) {
        List<Long> successIds = new ArrayList<>();
        if (CollectionUtils.isEmpty(logs)) {
            return successIds;
        }
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            for (LogRecord log : logs) {
                cv.put(COLUMN_CONTENT, log.getRawData().toString());
                cv.put(COLUMN_SDK_TYPE, log.getSdkType());
                cv.put(COLUMN_EVENT, log.getEvent());
                cv.put(COLUMN_STAT, log.getState());
                cv.put(COLUMN_CONTENT, ContentCodec.toJson(log.getContent()).toString());
                cv.put(COLUMN_TS, log.getTimestamp());
                long id = db.insert(tableName, null, cv);
                if (id != -1) {
                    successIds.add(id);
                }
                // The ContentValues object is reused, so it is cleared to keep one record's values
                // from leaking into the next.
                cv.clear();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return successIds;
    }

    /**
     * Updates one row at a time by id inside one transaction and returns how many rows changed.
     * Null ids are skipped, and ids that match no row add 0 to the count.
     */
    public int updateStatus(SQLiteDatabase db, List<Long> recordIds, int newStatus) {
        if (CollectionUtils.isEmpty(recordIds)) {
            return 0;
        }
        int cnt = 0;
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            for (Long id : recordIds) {
                if (id == null) {
                    continue;
                }
                cv.put(COLUMN_STAT, newStatus);
                cnt += db.update(tableName, cv, COLUMN_ID + " = ?", new String[]{
                        String.valueOf(id)});
                cv.clear();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return cnt;
    }

    /**
     * Uses the table name passed in, not the field. The ids are written into the SQL as quoted
     * literals, so [3, 7] becomes "id IN ('3','7')". No selection arguments are needed, and the
     * delete returns the number of rows removed.
     */
    public int deleteByIds(String tableName, SQLiteDatabase db, List<Long> recordIds) {
        if (CollectionUtils.isEmpty(recordIds)) {
            return 0;
        }
        List<String> idsStr = new ArrayList<>();
        for (Long id : recordIds) {
            idsStr.add("'" + id + "'");
        }
        String whereClause = COLUMN_ID + " IN (" + TextUtils.join(",", idsStr) + ")";
        return db.delete(tableName, whereClause, null);
    }

    /**
     * Each filter is added only when its argument is non-null. For example, stat=0, ts=null and
     * limit=10 builds "SELECT * FROM t WHERE stat = 0 ORDER BY ts ASC LIMIT 10". With stat=null
     * and ts=500 it builds "WHERE ts < 500", which is strictly older than the given time.
     */
    public List<LogRecord> queryLogs(SQLiteDatabase db, Integer stat, Long ts, Integer limit) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM ").append(tableName);
        boolean hasConditions = false;
        if (stat != null) {
            sql.append(" WHERE ").append(COLUMN_STAT).append(" = ").append(stat);
            hasConditions = true;
        }
        if (ts != null) {
            if (hasConditions) {
                sql.append(" AND ");
            } else {
                sql.append(" WHERE ");
                hasConditions = true;
            }
            sql.append(COLUMN_TS).append(" < ").append(ts);
        }
        sql.append(" ORDER BY ").append(COLUMN_TS).append(" ASC");
        if (limit != null) {
            sql.append(" LIMIT ").append(limit);
        }
        Cursor cursor = db.rawQuery(sql.toString(), null);
        // The cursor is fully read before it is closed, and any error from close is ignored.
        List<LogRecord> logs = parseCursor(cursor);
        try {
            cursor.close();
        } catch (Exception e) {
        }
        return logs;
    }

    /**
     * A null status leaves the WHERE clause empty, so every row in the named table is counted.
     */
    public long countByStatus(String tableName, SQLiteDatabase db, Integer stat) {
        String where = stat == null ? null : COLUMN_STAT + " = ?";
        String[] args = TextUtils.isEmpty(where) ? null : new String[]{String.valueOf(stat)};
        return DatabaseUtils.queryNumEntries(db, tableName, where, args);
    }

    private List<LogRecord> parseCursor(Cursor cursor) {
        List<LogRecord> logs = new ArrayList<>();
        if (cursor == null) return logs;
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex(ReportDbHelper.COLUMN_ID));
                int sdkType = cursor.getInt(cursor.getColumnIndex(ReportDbHelper.COLUMN_SDK_TYPE));
                int event = cursor.getInt(cursor.getColumnIndex(ReportDbHelper.COLUMN_EVENT));
                int stat = cursor.getInt(cursor.getColumnIndex(ReportDbHelper.COLUMN_STAT));
                String content = cursor.getString(cursor.getColumnIndex(ReportDbHelper.COLUMN_CONTENT));
                long ts = cursor.getLong(cursor.getColumnIndex(ReportDbHelper.COLUMN_TS));
                // Rows whose id is not positive are skipped. Raw data is not stored in a column,
                // so it comes back as null.
                if (id > 0) {
                    logs.add(new LogRecord(id, sdkType, event, stat, ContentCodec.fromJson(content), ts, null));
                }
            }
        }
        return logs;
    }

}
