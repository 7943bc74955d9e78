/*
 * Carries one report about a question as mutable fields with plain getters and setters.
 */
package com.melnonex.smarklocking.bean.response;

public final class ReqErrorQuestion {
    private String description;
    /**
     * questionId is a String while the other two ids are Long, so ids taken from the String-typed
     * response classes need parsing before use here.
     */
    private String questionId;
    /**
     * questionPlatform, terminalId and userId are boxed, so each starts null, and unboxing an
     * unset one throws NullPointerException.
     */
    private Integer questionPlatform;
    private Long terminalId;
    private Long userId;

    public final String getDescription() {
        return this.description;
    }

    public final String getQuestionId() {
        return this.questionId;
    }

    public final Integer getQuestionPlatform() {
        return this.questionPlatform;
    }

    public final Long getTerminalId() {
        return this.terminalId;
    }

    public final Long getUserId() {
        return this.userId;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public final void setQuestionPlatform(Integer questionPlatform) {
        this.questionPlatform = questionPlatform;
    }

    public final void setTerminalId(Long terminalId) {
        this.terminalId = terminalId;
    }

    public final void setUserId(Long userId) {
        this.userId = userId;
    }
}
