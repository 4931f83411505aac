package com.tellanix.glog;

/**
 * One key and value of a record; glog.util.ToString writes Long/Integer unquoted and Boolean as 1/0.
 */
public class Kv {

    public final String key;
    public final Object value;

    public Kv(String key, Object value) {
        this.key = key;
        this.value = value;
    }
}
