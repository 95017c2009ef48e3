package com.evberel.backend.client.android;

import java.util.Date;

/**
 * One typed attribute value of a StoreObjectImpl. Gson writes it as
 * {"type":"String"|"Integer"|"Boolean","value":"<text>"}, the form the backend sends and receives.
 * A Date is kept as a "String" in GMT form ("5 Mar 2024 14:02:11 GMT"), which new Date(String)
 * reads back.
 */
public class StoreType {

    private String type;
    private String value;

    public StoreType(Integer value) {
        this.type = "Integer";
        this.value = value != null ? value.toString() : null;
    }

    public StoreType(String value) {
        this.type = "String";
        this.value = value;
    }

    public StoreType(Boolean value) {
        this.type = "Boolean";
        this.value = value != null ? value.toString() : null;
    }

    @SuppressWarnings("deprecation")
    public StoreType(Date value) {
        this.type = "String";
        this.value = value != null ? value.toGMTString() : null;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
