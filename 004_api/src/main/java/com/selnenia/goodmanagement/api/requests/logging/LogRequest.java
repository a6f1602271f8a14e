/*
 * Holds a log entry with message, level and exception text, serialized under the short JSON keys
 * "@m", "@l" and "@x" rather than the field names. Instances come either from the no-argument
 * constructor plus setters or from the nested builder.
 */
package com.selnenia.goodmanagement.api.requests.logging;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.enums.LogEventLevel;

public class LogRequest {
    @SerializedName("@m")
    private String message;

    @SerializedName("@l")
    private LogEventLevel level;

    @SerializedName("@x")
    private String exception;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public LogEventLevel getLevel() {
        return level;
    }

    public void setLevel(LogEventLevel level) {
        this.level = level;
    }

    public String getException() {
        return exception;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    public LogRequest() {
    }

    /**
     * Copies the builder's three fields as they are, so any withX call that was skipped leaves
     * that field null.
     */
    public LogRequest(Builder builder) {
        message = builder.message;
        exception = builder.exception;
        level = builder.level;
    }

    /**
     * Static factory named like the class it creates. It is the only way to get a Builder from
     * outside, because the Builder constructor is private.
     */
    public static Builder Builder(){
        return new Builder();
    }

    public static class Builder{
        private String message;

        private LogEventLevel level;

        private String exception;

        private Builder(){
        }

        public Builder withMessage(String message){
            this.message = message;
            return this;
        }

        public Builder withLevel(LogEventLevel level){
            this.level = level;
            return this;
        }

        public Builder withException(String exception){
            this.exception = exception;
            return this;
        }

        public LogRequest build(){
            return new LogRequest(this);
        }
    }
}
