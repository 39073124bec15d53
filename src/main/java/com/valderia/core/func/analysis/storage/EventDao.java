/*
 * Stores analytics events in the tb_event table of EventDbHelper's database as a uuid plus
 * serialized content. It supports single and batch insert, update and delete by uuid, and reads
 * all stored events in insertion order. Every method is synchronized on the instance and opens the
 * database, runs one statement and closes it, so calls on one EventDao never overlap. Write
 * methods return false for null or empty input or an unopened database, and let SQLite exceptions
 * propagate; queryAll catches any exception.
 */
package com.valderia.core.func.analysis.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.text.TextUtils;

import com.valderia.core.func.analysis.JMData;
import com.valderia.core.func.analysis.comman.Event;
import com.valderia.core.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 事件存取对象类
 */
public class EventDao {

    volatile EventDbHelper dbHelper;

    public EventDao(Context context) {
        dbHelper = new EventDbHelper(context);
    }

    /**
     * 添加事件记录
     *
     * @param event 事件
     * @return 是否添加成功
     */
    public synchronized boolean add(Event event) throws SQLiteException {
        if (event == null) {
            LogUtil.d(JMData.TAG, "EventDAO add event null");
            return false;
        }
        boolean result = false;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            String save_sql = "insert into tb_event(uuid,content) values(?,?)";
            // The content column holds event.getData().toString(). queryAll rebuilds events from
            // that text alone, not from the uuid column.
            Object[] objArr = new Object[]{event.getUuid(), event.getData().toString()};
            db.execSQL(save_sql, objArr);
            result = true;
            db.close();
        }
        return result;

    }

    /**
     * 删除事件记录
     *
     * @param event 事件
     * @return 是否删除成功
     */
    public synchronized boolean delete(Event event) throws SQLiteException {
        if (event == null) {
            LogUtil.d(JMData.TAG, "EventDAO delete event null");
            return false;
        }
        boolean result = false;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String update_sql = "delete from tb_event where uuid=?";
        if (db.isOpen()) {
            // Deletes every row with this uuid, so a uuid added twice loses both rows. A uuid with
            // no matching row still returns true.
            db.execSQL(update_sql, new Object[]{event.getUuid()});
            db.close();
            result = true;
        }
        return result;
    }

    /**
     * 更新事件记录
     *
     * @param event 事件
     * @return 是否更新成功
     */
    public synchronized boolean update(Event event) throws SQLiteFullException {
        if (event == null) {
            LogUtil.d(JMData.TAG, "EventDAO update event null");
            return false;
        }
        boolean result = false;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String update_sql = "update tb_event set content=? where uuid=?";
        if (db.isOpen()) {
            Object[] objArr = new Object[]{event.getData().toString(), event.getUuid()};
            // Only content changes. A uuid with no matching row still returns true.
            db.execSQL(update_sql, objArr);
            result = true;
            db.close();
        }
        return result;
    }

    /**
     * 批量添加事件记录
     *
     * @param eventList 事件列表
     * @return 是否添加成功
     */
    public synchronized boolean addAll(List<Event> eventList) throws SQLiteException {
        if (eventList == null || eventList.size() == 0) {
            LogUtil.d(JMData.TAG, "EventDAO add events null");
            return false;
        } else {
            boolean result = false;
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            // Builds one INSERT ... SELECT joined by UNION ALL, so the whole batch is a single
            // statement. For example, three events give "select ?,? union all select ?,? union all
            // select ?,?" with six values bound in the order uuid1, content1, uuid2 and so on.
            StringBuilder insert_batch_sql = new StringBuilder("insert into tb_event(uuid,content) select ?,? ");
            // 每个事件绑定 uuid 和 content 两个参数
            Object[] objArr = new Object[eventList.size() * 2];
            int i = 0, j = 0;
            while (j < eventList.size()) {
                Event event = eventList.get(j);
                if (j > 0) {
                    insert_batch_sql.append("union all select ?,? ");
                }
                objArr[i] = event.getUuid();
                i++;
                objArr[i] = event.getData().toString();
                i++;
                j++;
            }
            if (db.isOpen()) {
                db.execSQL(insert_batch_sql.toString(), objArr);
                result = true;
                db.close();
            }

            return result;
        }
    }

    /**
     * 批量删除事件记录
     *
     * @param eventList 事件列表
     * @return 是否删除成功
     */
    public synchronized boolean deleteAll(List<Event> eventList) throws SQLiteException {
        if (eventList == null || eventList.size() == 0) {
            LogUtil.d(JMData.TAG, "EventDAO delete events null");
            return false;
        }
        boolean result = false;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        StringBuilder delete_batch_sql = new StringBuilder("delete from tb_event where uuid in(");
        int size = eventList.size();
        for (int i = 0; i < size; i++) {
            Event event = eventList.get(i);
            if (0 != i) {
                delete_batch_sql.append(",");
            }
            // Uuids are quoted with sqlEscapeString and written into the SQL rather than bound.
            // For example, uuids a and b give "delete from tb_event where uuid in('a','b');".
            delete_batch_sql.append(DatabaseUtils.sqlEscapeString(String.valueOf(event.getUuid())));
        }
        delete_batch_sql.append(");");
        LogUtil.d(JMData.TAG, "delete sql:" + delete_batch_sql.toString());
        if (db.isOpen()) {
            db.execSQL(delete_batch_sql.toString());
            result = true;
            db.close();
        }
        return result;
    }

    /**
     * 查询所有事件记录
     *
     * @return events
     */
    public synchronized List<Event> queryAll() {
        List<Event> eventList = new ArrayList<>();
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db.isOpen()) {
                // Rows come back in _id order, which is insertion order because _id
                // autoincrements.
                String query_sql = "select * from tb_event order by _id asc";
                Cursor cursor = db.rawQuery(query_sql, new String[]{});
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        int contentIndex = -1;
                        while (!cursor.isAfterLast()) {
                            // The content column index is looked up once and reused. content is
                            // the third column in the schema, so a positive index means it was
                            // found.
                            if (contentIndex < 0) {
                                contentIndex = cursor.getColumnIndex("content");
                            }

                            if (contentIndex > 0) {
                                String cStr = cursor.getString(contentIndex);
                                if (!TextUtils.isEmpty(cStr)) {
                                    Event event = new Event(cStr);
                                    // Rows whose text is empty or does not give a valid Event are
                                    // skipped and left in the table.
                                    if (event.isValidate()) {
                                        eventList.add(event);
                                    }
                                }
                            }
                            cursor.moveToNext();
                        }
                    }
                }
                cursor.close();
                db.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return eventList;
    }
}
