/*
 * Serialises lists of Kv pairs into compact text for logging, and also renders throwables and
 * plain string lists. Three methods build a JSON-like object by walking the list once with a
 * separator that starts as "{" and becomes "," after the first pair. Null or empty lists become
 * "{}". ofGLogString keeps only the values and joins them with "|" inside a single "body" field.
 */
package com.tellanix.glog.util;

import com.tellanix.glog.Kv;
import com.tellanix.glog.Kvable;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

public class ToString {

    /**
     * Example: pairs a=1, b=true, c=null, d="x" give {"a":1,"b":1,"c":"","d":"x"}; keys and string
     * values are written as they are, without escaping.
     */
    public static String of(List<Kv> kvList) {
        if (kvList == null || kvList.size() == 0) {
            return "{}";
        }
        StringBuilder sb = new StringBuilder();
        String split = "{";
        for (Kv kv : kvList) {
            sb.append(split);
            sb.append("\"");
            sb.append(kv.key);
            sb.append("\"");
            sb.append(":");
            // A null value becomes an empty quoted string rather than the word null.
            if (kv.value == null) {
                sb.append("\"\"");
            } else if ((kv.value instanceof Long) || (kv.value instanceof Integer)) {
                sb.append("" + kv.value);
            } else if ((kv.value instanceof Boolean)) {
                // Booleans are written as the digits 1 or 0, not as true or false.
                sb.append(((Boolean) kv.value).booleanValue() ? 1 : 0);
            } else {
                sb.append("\"");
                sb.append(kv.value);
                sb.append("\"");
            }

            split = ",";
        }
        sb.append("}");
        return sb.toString();
    }

    /**
     * Builds the same text as of(List) but returns the builder, so callers can append without an
     * extra copy; an empty or null list yields a new builder holding "{}".
     */
    public static StringBuilder toStringBuilder(List<Kv> kvList) {
        if (kvList == null || kvList.size() == 0) {
            return new StringBuilder("{}");
        }
        StringBuilder sb = new StringBuilder();
        String split = "{";
        for (Kv kv : kvList) {
            sb.append(split);
            sb.append("\"");
            sb.append(kv.key);
            sb.append("\"");
            sb.append(":");
            if (kv.value == null) {
                sb.append("\"\"");
            } else if ((kv.value instanceof Long) || (kv.value instanceof Integer)) {
                sb.append("" + kv.value);
            } else if ((kv.value instanceof Boolean)) {
                sb.append(((Boolean) kv.value).booleanValue() ? 1 : 0);
            } else {
                sb.append("\"");
                sb.append(kv.value);
                sb.append("\"");
            }
            split = ",";
        }
        sb.append("}");
        return sb;
    }

    public static String of(Kvable k) {
        return of(k.toKvList());
    }

    /**
     * Appends more onto kvList and serialises kvList, so the caller's list kvList is left holding
     * both lists afterwards.
     */
    public static String of(List<Kv> kvList, List<Kv> more) {
        // kvList must be non-null and accept addAll, or the call throws before anything is built.
        StringBuilder sb = new StringBuilder();
        kvList.addAll(more);
        sb.append(toStringBuilder(kvList));
        return sb.toString();
    }

    /**
     * Writes t's stack trace, then walks the getCause chain and writes each cause's trace in turn
     * until getCause returns null. Returns null if any Exception is raised while writing.
     */
    public static String of(Throwable t) {
        String ret = null;
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            t.printStackTrace(pw);
            Throwable cause = t;
            while ((cause = cause.getCause()) != null) {
                cause.printStackTrace(pw);
            }
            ret = sw.toString();
            pw.close();
            sw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Joins with commas and no brackets; an empty list gives "". The separator is keyed on builder
     * length, so ["", "a"] gives "a".
     */
    public static String ofStrings(List<String> strs) {
        StringBuilder sb = new StringBuilder();
        for (String s : strs) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(s);
        }
        return sb.toString();
    }

    /**
     * Drops keys and joins values with "|" inside one quoted body field; nulls leave an empty
     * slot, so 5, true, null, "x" give {"body":"5|1||x"}.
     */
    public static StringBuilder ofGLogString(List<Kv> kvList) {
        if (kvList == null || kvList.size() == 0) {
            return new StringBuilder("{}");
        }
        StringBuilder sb = new StringBuilder();
        String split = "{\"body\":\"";
        for (Kv kv : kvList) {
            sb.append(split);
            if(kv.value == null){
                //nothing
            }else if ((kv.value instanceof Long) || (kv.value instanceof Integer)) {
                sb.append(kv.value);
            } else if ((kv.value instanceof Boolean)) {
                sb.append(((Boolean) kv.value).booleanValue() ? 1 : 0);
            } else {
                sb.append(kv.value);
            }
            split = "|";
        }
        sb.append("\"}");
        return sb;

    }

}
