/*
 * Base of server answers: a result code, which the upload jobs treat as success only when it is 1,
 * and a description they log otherwise.
 */
package com.elrotro.mgarden.bean;

public class BResponceBean {
    private int result;
    private String description;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
