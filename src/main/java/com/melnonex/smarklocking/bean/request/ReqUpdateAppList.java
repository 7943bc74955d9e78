/*
 * Pairs a list of app entries to add, each a ReqUploadAppList, with a list of strings to delete.
 * Both lists start empty rather than null, so callers can add to them right after construction.
 */
package com.melnonex.smarklocking.bean.request;

import java.util.ArrayList;
import java.util.List;

public final class ReqUpdateAppList {
    private List<ReqUploadAppList> addList = new ArrayList<>();
    private List<String> deleteList = new ArrayList<>();

    public final List<ReqUploadAppList> getAddList() {
        return this.addList;
    }

    public final List<String> getDeleteList() {
        return this.deleteList;
    }

    /**
     * Replaces the list reference itself, so passing null leaves the field null.
     */
    public final void setAddList(List<ReqUploadAppList> addList) {
        this.addList = addList;
    }

    public final void setDeleteList(List<String> deleteList) {
        this.deleteList = deleteList;
    }
}
