package com.galmera.google.utils;

/**
 * Sink for log lines. Implementations decide where lines are written and which priorities pass.
 */
public interface LogAdapter {
    void setLevel(int level);

    /**
     * 在这个函数调用写本地或远端日志
     *
     * @param priority 日志优先级
     * @param tag      日志标签
     * @param message  内容
     */
    void log(int priority, String tag, String message);
}
