/*
 * A single statistics record holding a type, a target host type, a session id, a JSON payload and
 * a serial number. The session id is process-wide static state: startSession makes a new one only
 * when no session is marked started, and endSession just clears that mark so the next startSession
 * creates a fresh id. Each Event copies the current id when constructed, so events built before
 * any startSession carry an empty id. Equality and hashing use only session id and serial number.
 */
package com.belvalin.event2;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.utils.DeviceUtils;
import com.simple.imagebrowser.utils.ImageKeyHasher;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class Event {

    /** 数据库中的记录id */
    public int id;

    /** 记录一次程序会话的id */
    public static String currentSession = "";
    private static boolean sessionStarted = false;

    /** 事件的类型 */
    public String type = "";

    /** 事件的上报目标类型 */
    public int hostType = 1;

    /** 使用原子级递增标识每一个生成的一条数据 */
    private static final AtomicInteger counter = new AtomicInteger(0);

    /**
     * Captured at construction; a later startSession does not change events already built.
     */
    public String sessionId = currentSession;
    public JSONObject data = new JSONObject();
    /** {@code serialNum}精确标识该条数据的id */
    public String serialNum = String.valueOf(System.currentTimeMillis() + counter.incrementAndGet());

    public Event() {
        this("");
    }

    public Event(String type) {
        this.type = type;
    }

    public Event(String type, int hostType) {
        this(type);
        this.hostType = hostType;
    }

    public static void startSession() {
        if (!sessionStarted) {
            // The id hashes the value from DeviceUtils.getGoogleAdId followed by the current
            // millis; the flag keeps repeated calls from replacing it until endSession.
            currentSession = ImageKeyHasher.hash(DeviceUtils.getGoogleAdId(BelvaLinApp.getInstance()) + System.currentTimeMillis());
            sessionStarted = true;
        }
    }

    public static void endSession() {
        sessionStarted = false;
    }

    /**
     * JSONObject.put errors, such as a null key or a NaN or infinite number, are printed and the
     * key is skipped.
     */
    public void put(String key, Object value) {
        try {
            data.put(key, value);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * A null value makes org.json remove the key instead of storing null.
     */
    public void put(String key, String value) {
        try {
            data.put(key, value);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    public JSONObject getData() {
        return data;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Event event = (Event) o;

        if (sessionId != null ? !sessionId.equals(event.sessionId) : event.sessionId != null)
            return false;
        return serialNum != null ? serialNum.equals(event.serialNum) : event.serialNum == null;

    }

    @Override
    public int hashCode() {
        int result = sessionId != null ? sessionId.hashCode() : 0;
        result = 31 * result + (serialNum != null ? serialNum.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Event{" +
            "serialNum='" + serialNum + '\'' +
            ", mData=" + data +
            ", id=" + id +
            ", type='" + type + '\'' +
            '}';
    }
}
