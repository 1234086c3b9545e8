/*
 * Carries the same seven final values as a LogRecord and is built either directly or through
 * fromRecord. fromRecord copies the fields one by one, and the content map is shared with the
 * record rather than duplicated.
 */
package com.ew.commonlogsdk.bean;

import java.util.Map;

/**
 * 待上报的一条数据，字段与 {@link LogRecord} 相同。
 */
public class UploadItem {

    private final long id;
    private final int sdkType;
    private final int event;
    private final int state;
    /**
     * When built by fromRecord, this is the same map object the source record holds.
     */
    private final Map<String, Object> content;
    private final long timestamp;
    private final String rawData;

    public UploadItem(long id, int sdkType, int event, int state, Map<String, Object> content,
                      long timestamp, String rawData) {
        this.id = id;
        this.sdkType = sdkType;
        this.event = event;
        this.state = state;
        this.content = content;
        this.timestamp = timestamp;
        this.rawData = rawData;
    }

    /**
     * A null record gives null.
     */
    public static UploadItem fromRecord(LogRecord record) {
        if (record == null) {
            return null;
        }
        // Arguments follow the constructor order id, sdkType, event, state, content, timestamp,
        // rawData. Because the three int codes sit side by side, swapping any two of them would
        // still compile.
        return new UploadItem(record.getId(), record.getSdkType(), record.getEvent(),
                record.getState(), record.getContent(), record.getTimestamp(), record.getRawData());
    }

    public long getId() {
        return id;
    }

    public int getSdkType() {
        return sdkType;
    }

    public int getEvent() {
        return event;
    }

    public int getState() {
        return state;
    }

    public Map<String, Object> getContent() {
        return content;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getRawData() {
        return rawData;
    }
}
