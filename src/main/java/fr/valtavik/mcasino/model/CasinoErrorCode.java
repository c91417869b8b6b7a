/*
 * Jackson maps the capitalised keys ErrorCode and ErrorMessage through the annotated getters.
 */
package fr.valtavik.mcasino.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Error carried in the body of a successful answer. An absent code reads as 0 (no error); -1 marks
 * a failed answer.
 */
public class CasinoErrorCode {

    private int ErrorCode;
    /**
     * Null when the answer has no message.
     */
    private String ErrorMessage;

    @JsonProperty("ErrorCode")
    public int getErrorCode() {
        return ErrorCode;
    }

    public void setErrorCode(int errorCode) {
        this.ErrorCode = errorCode;
    }

    @JsonProperty("ErrorMessage")
    public String getErrorMessage() {
        return ErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.ErrorMessage = errorMessage;
    }
}
