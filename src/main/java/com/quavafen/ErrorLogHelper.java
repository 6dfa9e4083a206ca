/*
 * Reports an error to the server as a form post to ERROR_LOG_URL, with a fixed source, the
 * location, and the message and exception text when they are not null. Any failure while doing so
 * is swallowed, so callers can use it inside their own catch blocks without risking a second
 * exception.
 */
package com.quavafen;

public class ErrorLogHelper {

    public static void log(String location, String message, Throwable error) {
        try {
            UrlQueryBuilder builder = new UrlQueryBuilder();
            builder.addParameter("source", "AndroidAppError").addParameter("location", location);
            if (message != null) {
                builder.addParameter("message", message);
            }
            if (error!= null) {
                builder.addParameter("details", error.toString());
            }
            RequestHelper.post(Constants.ERROR_LOG_URL, builder.build());
        } catch (Throwable e) {
            // errors while logging are ignored
        }
    }
}
