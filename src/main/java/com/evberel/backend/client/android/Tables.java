/*
 * Names the record kinds that StoreObjectImpl dispatches on; toString returns each constant's
 * lowercase name, e.g. "emm_user" for EMM_USER.
 */
package com.evberel.backend.client.android;

public enum Tables {
    INSTALLATION("installation"),
    CONFIGURATION("configuration"),
    DEVICE("device"),
    EMAIL("email"),
    USER("user"),
    EMM_USER("emm_user"),
    TINYMDM_OBJECT("tiny_mdm_object");

    private String name = "";

    Tables(String name) {
        this.name = name;
    }

    public String toString(){
        return name;
    }
}
