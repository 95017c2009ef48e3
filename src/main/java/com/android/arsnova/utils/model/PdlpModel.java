package com.android.arsnova.utils.model;

import com.google.gson.GsonBuilder;

/**
 * Base of the Gson models. Only fields marked @Expose are read and written, as in
 * ArsNovaDatabase.save.
 */
public class PdlpModel {

    public PdlpModel() {
    }

    /**
     * Returns a new object of the given class built from the JSON text; this object is left as it
     * is.
     */
    public Object fromJSON(String json, Class<?> aClass) {
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(json, aClass);
    }

    public String toJSON(Class<?> aClass) {
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(this, aClass);
    }
}
