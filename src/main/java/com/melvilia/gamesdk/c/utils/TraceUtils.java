/*
 * Turns a throwable's stack trace into a string, either one line per frame or as the standard
 * printed trace.
 */
package com.melvilia.gamesdk.c.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class TraceUtils {
    public static String getTraceInfo(Throwable throwable) {
        // Each frame line holds the class, the method and the line number, followed directly by
        // throwable.toString() with no separator; an empty trace gives "".
        StringBuffer sb = new StringBuffer();
        try {
            StackTraceElement[] stackTraceElements = throwable.getStackTrace();
            if (stackTraceElements == null) return "";
            for (int i = 0; i < stackTraceElements.length; i++) {
                sb.append("class: ");
                sb.append(stackTraceElements[i].getClassName());
                sb.append("; method: ");
                sb.append(stackTraceElements[i].getMethodName());
                sb.append("; number: ");
                sb.append(stackTraceElements[i].getLineNumber());
                sb.append(throwable.toString());
                sb.append("\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    public static String getPrintStackTrace(Throwable throwable) {
        StringBuffer sb = new StringBuffer();
        try {
            StringWriter errors = new StringWriter();
            PrintWriter pw = new PrintWriter(errors);
            // The full printed trace comes first, then, when a cause exists, the cause's own
            // printed trace; any error while writing returns whatever was collected.
            throwable.printStackTrace(pw);


            Throwable cause = throwable.getCause();
            if (null != cause) {
                cause.printStackTrace(pw);
            }
            pw.close();
            sb.append(errors.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }


}
