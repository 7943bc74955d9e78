/*
 * Mutable container that groups response objects: lists of grades, questions and subjects, one
 * lock configuration and one question record. Setters store the given references as they are, and
 * getters return those same references. A caller that changes a returned list therefore changes
 * the list held here.
 */
package com.melnonex.smarklocking.bean.web;

import com.melnonex.smarklocking.bean.response.GradeInfoResp;
import com.melnonex.smarklocking.bean.response.LockConfigResp;
import com.melnonex.smarklocking.bean.response.QuestionRecordDetail;
import com.melnonex.smarklocking.bean.response.QuestionResp;
import com.melnonex.smarklocking.bean.response.SubjectsInfoResp;

import java.util.List;

public final class CallbackResultBean {

    /**
     * A field that was never set reads as null, not as an empty list, so callers must check before
     * iterating.
     */
    private List<GradeInfoResp> gradeList;

    private LockConfigResp lockConfig;

    private List<QuestionResp> questionList;

    private QuestionRecordDetail record;

    private List<SubjectsInfoResp> subjectList;

    public final List<GradeInfoResp> getGradeList() {
        return this.gradeList;
    }

    public final LockConfigResp getLockConfig() {
        return this.lockConfig;
    }

    public final List<QuestionResp> getQuestionList() {
        return this.questionList;
    }

    public final QuestionRecordDetail getRecord() {
        return this.record;
    }

    public final List<SubjectsInfoResp> getSubjectList() {
        return this.subjectList;
    }

    /**
     * Stores the list reference itself, with no copy and no null check.
     */
    public final void setGradeList(List<GradeInfoResp> gradeList) {
        this.gradeList = gradeList;
    }

    public final void setLockConfig(LockConfigResp lockConfig) {
        this.lockConfig = lockConfig;
    }

    public final void setQuestionList(List<QuestionResp> questionList) {
        this.questionList = questionList;
    }

    public final void setRecord(QuestionRecordDetail record) {
        this.record = record;
    }

    public final void setSubjectList(List<SubjectsInfoResp> subjectList) {
        this.subjectList = subjectList;
    }
}
