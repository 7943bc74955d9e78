/*
 * Carries a secret and a remark together with two Integer settings, purpose and type. Purpose
 * starts at 2 and type at 1, and both keep these values unless their setters replace them. Remark
 * and secret stay null until set.
 */
package com.melnonex.smarklocking.bean.request;

public final class ValidateSecretReq {
    private Integer purpose = 2;
    private String remark;
    private String secret;
    private Integer type = 1;

    public final Integer getPurpose() {
        return this.purpose;
    }

    public final String getRemark() {
        return this.remark;
    }

    public final String getSecret() {
        return this.secret;
    }

    public final Integer getType() {
        return this.type;
    }

    public final void setPurpose(Integer purpose) {
        this.purpose = purpose;
    }

    public final void setRemark(String remark) {
        this.remark = remark;
    }

    public final void setSecret(String secret) {
        this.secret = secret;
    }

    public final void setType(Integer type) {
        this.type = type;
    }
}
