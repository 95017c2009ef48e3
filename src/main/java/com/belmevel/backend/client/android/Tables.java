package com.belmevel.backend.client.android;

/**
 * The records of the BelmeVel backend; the names are those of the evberel client's Tables.
 */
public enum Tables {
    INSTALLATION("installation"),
    CONFIGURATION("configuration"),
    DEVICE("device");

    private String name = "";

    Tables(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
