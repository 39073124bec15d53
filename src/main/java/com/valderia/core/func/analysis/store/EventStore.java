package com.valderia.core.func.analysis.store;

import android.content.Context;

import com.valderia.core.func.analysis.JMData;
import com.valderia.core.func.analysis.comman.Event;
import com.valderia.core.func.analysis.storage.EventDao;
import com.valderia.core.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps an in-memory list of unsent events mirrored in EventDao. Batches are picked from this
 * list, not from the database.
 */
public class EventStore {

    public static final int MAX_BATCH_SIZE = 20;
    private EventDao eventDao;
    private List<Event> events;

    /**
     * 获取单例
     */
    public static EventStore getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 单例持有者
     */
    static class InstanceHolder {

        static EventStore instance = new EventStore();
    }

    /**
     * 初始化，从数据库查出未上报的事件
     *
     * @param context 上下文
     */
    public void init(Context context) {
        // events stays null until this runs, so every method except drainEvents and restoreEvents
        // needs init first.
        eventDao = new EventDao(context);
        events = eventDao.queryAll();
        LogUtil.d(JMData.TAG, "All Event：" + events.size() + ":");
        for (Event event : events) {
            LogUtil.d(JMData.TAG, "times:" + event.getTryTimes() + " content:" + event.getData().toString());
        }
    }

    /**
     * 上报成功，从数据库中删除
     *
     * @param event 事件
     */
    public synchronized void remove(Event event) {
        boolean success = false;
        if (eventDao != null) {
            try {
                success = eventDao.delete(event);
            } catch (Exception e) {
                LogUtil.e(JMData.TAG, "delete event error:" + e);
            }
        }
        // The event leaves memory even if the delete failed or threw, so it can come back from the
        // database on the next init.
        events.remove(event);
        LogUtil.d(JMData.TAG, "delete event success:" + success + "---event size:" + events.size());
    }

    /**
     * 批量上报成功事件，从数据库中删除
     *
     * @param events events
     */
    public synchronized void removeAll(List<Event> events) {
        boolean success = false;
        if (eventDao != null) {
            try {
                success = eventDao.deleteAll(events);
            } catch (Exception e) {
                LogUtil.e(JMData.TAG, "delete events error:" + e);
            }
        }
        // Memory is updated even when the batch delete failed.
        this.events.removeAll(events);
        LogUtil.d(JMData.TAG, "delete some events success:" + success + "---event size:" + this.events.size());
    }

    /**
     * 获取事件列表数
     *
     * @return int
     */
    public synchronized int size() {
        return events.size();
    }

    /**
     * 保存事件到数据库
     *
     * @param event 事件
     */
    public synchronized void add(Event event) {
        boolean success = false;
        if (eventDao != null) {
            try {
                success = eventDao.add(event);
            } catch (Exception e) {
                LogUtil.e(JMData.TAG, "add event error:" + e);
            }
        }
        // The event is kept in memory even if the insert failed. It is still sent this session,
        // but not after a restart.
        events.add(event);
        LogUtil.d(JMData.TAG, "add event success:" + success + "---event size:" + events.size());
    }

    /**
     * 获取需要上报的事件列表
     *
     * @return List<Event>
     */
    public synchronized List<Event> getPendingEvents() {
        // 上次尝试距今超过20s的事件才重新上报
        return getRetryableEvents(MAX_BATCH_SIZE, 20 * 1000L);
    }

    /**
     * 获取并清空event
     *
     * @return List
     */
    public synchronized List<Event> drainEvents() {
        List<Event> eventList = new ArrayList<>();
        // Hands back a copy and empties the list. Database rows are left alone.
        if (events != null && events.size() > 0) {
            eventList.addAll(events);
            events.clear();
        }
        return eventList;
    }

    /**
     * 添加event
     */
    public synchronized void restoreEvents(List<Event> events) {
        // Memory only: the rows of drained events are still in the database, so nothing is written
        // here.
        if (this.events != null) {
            this.events.addAll(events);
        }
    }

    public synchronized void addAll(List<Event> events) {
        boolean success = false;
        if (eventDao != null) {
            try {
                success = eventDao.addAll(events);
            } catch (Exception e) {
                LogUtil.e(JMData.TAG, "add events error:" + e);
            }
        }
        this.events.addAll(events);
        LogUtil.d(JMData.TAG, "add events success:" + success + "---event size:" + this.events.size());
    }

    /**
     * Scans in list order, oldest first after init, skipping nulls. An event qualifies once its
     * last try is older than retryInterval. With 20000 ms, a try 25 s ago qualifies and one 15 s
     * ago does not.
     */
    public synchronized List<Event> getRetryableEvents(int maxBatchSize, long retryInterval) {
        List<Event> availableEvents = new ArrayList<>();
        //取出最早的事件
        long curTime = System.currentTimeMillis();
        int size = events.size();
        int i = 0;
        while (i < size) {
            // 大于 batch size时，停止查询
            if (availableEvents.size() >= maxBatchSize) {
                break;
            }
            if (events.get(i) != null) {
                final long lastTime = events.get(i).getLastTryTime();
                //间隔时间
                if (lastTime + retryInterval < curTime) {
                    availableEvents.add(events.get(i));
                }
            }
            ++i;
        }
        return availableEvents;
    }

}
