/*
 * Sends log entries to the server through LogApi as LogRequest objects tagged with a level. Each
 * public method builds one request and passes it to sendLog. sendLog queues the call
 * asynchronously and returns at once. A non-success response only prints its status code, and a
 * transport failure only prints its stack trace. Nothing is retried, and callers never learn the
 * outcome.
 */
package com.selnenia.goodmanagement.classes.tools;

import com.selnenia.goodmanagement.api.LogApi;
import com.selnenia.goodmanagement.api.enums.LogEventLevel;
import com.selnenia.goodmanagement.api.requests.logging.LogRequest;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LogManager {
    private static boolean local = false;
    public static void error(String message, String exception) {
          LogRequest request = LogRequest.Builder()
                .withLevel(LogEventLevel.Error)
                .withMessage(message)
                .withException(exception)
                .build();
          sendLog(request);
    }

    public static void error(Throwable exception){
        // When local is set, errors passed as a Throwable go to the standard error stream instead
        // of the server. The string and warning variants are sent either way.
        if(local) {
            exception.printStackTrace();
            return;
        }
        // The message is the exception's localized message, which may be null. The full stack
        // trace is sent separately as text.
        LogRequest request = LogRequest.Builder()
            .withLevel(LogEventLevel.Error)
            .withMessage(exception.getLocalizedMessage())
            .withException(exceptionToString(exception))
            .build();

        sendLog(request);
    }

    public static void warning(String message) {
        LogRequest request = LogRequest.Builder()
            .withLevel(LogEventLevel.Warning)
            .withMessage(message)
            .build();

        sendLog(request);
    }

    private static void sendLog(LogRequest request){
        Call<Void> call = LogApi.getInstance().getService().sendLog(request);

        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(@NotNull Call<Void> call, @NotNull Response<Void> response) {
                if (!response.isSuccessful()) {
                    System.out.printf("Log response code: %d%n", response.code());
                }
            }

            @Override
            public void onFailure(@NotNull Call<Void> call, @NotNull Throwable t) {
                t.printStackTrace();
            }
        });
    }

    private static String exceptionToString(Throwable exception){
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter( sw );
        // Printing into a StringWriter captures the whole trace, including causes, as one string.
        exception.printStackTrace(pw);
        pw.close();
        return sw.toString();
    }

}
