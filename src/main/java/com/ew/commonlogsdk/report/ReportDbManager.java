/*
 * Gives each app key its own ReportDbManager, backed by a ReportDbHelper whose table and database
 * file are named after that key. Each public operation opens the database, calls one helper method
 * and closes it again. A reference count shares a single writable connection between overlapping
 * callers and closes it only when the last one finishes. The manager also converts between
 * UploadItem, the form callers use, and LogRecord, the form stored in the table.
 */
package com.ew.commonlogsdk.report;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ew.commonlogsdk.bean.AppInfo;
import com.ew.commonlogsdk.bean.LogRecord;
import com.ew.commonlogsdk.bean.UploadItem;
import com.ew.commonlogsdk.util.CollectionUtils;
import com.ew.commonlogsdk.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 上报表的读写管理，按 appkey 名称存储，每个 appkey 对应一个实例。
 */
public class ReportDbManager {

    /**
     * Maps an app key to its manager. The map is created on first use and is only accessed from
     * inside the synchronized getInstance.
     */
    private static Map<String, ReportDbManager> instances;

    private static volatile ReportDbManager instance;
    // 引用计数，用于管理数据库连接的打开与关闭
    private final AtomicInteger refCount = new AtomicInteger();
    private ReportDbHelper helper;
    private SQLiteDatabase database;

    private static final String TAG = Logger.makeTag("DBManager");

    private ReportDbManager(Context context, String tableName) {
        helper = new ReportDbHelper(context, tableName);
    }

    /**
     * Repeated calls with the same app key return the same manager. The context is used only when
     * that key's manager is first created.
     */
    public static synchronized ReportDbManager getInstance(Context context, AppInfo appInfo) {
        String tableName = appInfo.getAppkey();
        if (instances == null) {
            instances = new HashMap<>();
        }
        if (instances.get(tableName) == null) {
            ReportDbManager manager = new ReportDbManager(context, tableName);
            instances.put(tableName, manager);
        }
        return instances.get(tableName);
    }

    /**
     * 获取可写入的数据库实例（引用计数）
     */
    public synchronized SQLiteDatabase openDatabase() {
        // Only the first opener, moving the count from 0 to 1, fetches the connection. Later
        // openers reuse it until the count falls back to 0.
        if (refCount.incrementAndGet() == 1) {
            database = helper.getWritableDatabase();
        }
        return database;
    }

    /**
     * 减少引用计数，计数归零时关闭数据库
     */
    public synchronized void closeDatabase() {
        // Each openDatabase must be matched by exactly one closeDatabase. An extra close makes the
        // count negative, and the connection would then not close at zero.
        if (refCount.decrementAndGet() == 0) {
            database.close();
        }
    }

    /**
     * Works in two steps: it reads every row older than ts from the helper's own table, then
     * deletes those ids from the table named in the argument. The count returned is the number of
     * rows deleted.
     */
    public int deleteBefore(String tableName, long ts) {
        SQLiteDatabase db = openDatabase();
        List<LogRecord> records = helper.queryLogs(db, null, ts, null);
        closeDatabase();
        List<Long> ids = extractIds(records);
        return deleteByIds(tableName, ids);
    }

    public int deleteByIds(String tableName, List<Long> ids) {
        if (CollectionUtils.isEmpty(ids)) {
            return 0;
        }
        SQLiteDatabase db = openDatabase();
        int count = helper.deleteByIds(tableName, db, ids);
        closeDatabase();
        return count;
    }

    public List<UploadItem> loadPending(Integer status) {
        SQLiteDatabase db = openDatabase();
        // Reads at most 10 rows, oldest timestamp first. A null status means rows in any state are
        // returned.
        List<LogRecord> logs = helper.queryLogs(db, status, null, 10);
        closeDatabase();
        return toUploadItems(logs);
    }

    public long countByStatus(String table, Integer status) {
        SQLiteDatabase db = openDatabase();
        long count = helper.countByStatus(table, db, status);
        closeDatabase();
        return count;
    }

    public List<Long> insertRecords(List<UploadItem> records) {
        if (CollectionUtils.isEmpty(records)) {
            return new ArrayList<>();
        }
        SQLiteDatabase db = openDatabase();
        // The returned ids come only from rows that were inserted successfully, so the list can be
        // shorter than the input.
        List<Long> ids = helper.insertLogs(db, toLogRecords(records));
        closeDatabase();
        return ids;
    }

    public int markPending(List<Long> ids) {
        // Sets status 0, which is also the value toLogRecords gives new rows.
        return updateStatus(ids, 0);
    }

    public int updateStatus(List<Long> logIds, Integer stat) {
        if (CollectionUtils.isEmpty(logIds)) {
            return 0;
        }
        List<Long> cleanedIds = new ArrayList<>();
        for (Long id : logIds) {
            // Drops null ids and ids below 1 before the database is opened. If none remain, the
            // helper returns 0 without changing anything.
            if (id != null && id >= 1) {
                cleanedIds.add(id);
            }
        }
        SQLiteDatabase db = openDatabase();
        int count = helper.updateStatus(db, cleanedIds, stat);
        closeDatabase();
        return count;
    }

    private List<UploadItem> toUploadItems(List<LogRecord> logs) {
        List<UploadItem> items = new ArrayList<>();
        if (logs == null) return items;
        for (LogRecord log : logs) {
            // Records that UploadItem.fromRecord turns into null are left out, so the result can
            // be shorter than the rows read.
            UploadItem item = UploadItem.fromRecord(log);
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    private List<Long> extractIds(List<LogRecord> records) {
        List<Long> ids = new ArrayList<>();
        if (records == null) return ids;
        for (LogRecord record : records) {
            if (record != null && record.getId() > 0) {
                ids.add(record.getId());
            }
        }
        return ids;
    }

    private List<LogRecord> toLogRecords(List<UploadItem> records) {
        List<LogRecord> logs = new ArrayList<>();
        if (CollectionUtils.isEmpty(records)) {
            return logs;
        }
        for (UploadItem record : records) {
            // Every converted record is stored with status 0, whatever state the UploadItem had.
            logs.add(new LogRecord(record.getId(), record.getSdkType(),
                    record.getEvent(), 0, record.getContent(),
                    record.getTimestamp(), record.getRawData()));
        }
        return logs;
    }

}
