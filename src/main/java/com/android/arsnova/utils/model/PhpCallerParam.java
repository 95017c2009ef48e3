package com.android.arsnova.utils.model;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The "param" form field of a backend call: which PHP facade class and method to run, the record
 * they work on, an extra record and the language. toJson gives
 * {"php_class":..,"php_method":..,"object":{..} or null,"extra":{..} or null,"lang":..}. A
 * StoreObjectImpl record appears as its attribute map, each value being the JSON text of a
 * StoreType.
 */
public class PhpCallerParam {

    private String phpClass;
    private String phpMethod;
    private PdlpModel object;
    private PdlpModel extra;
    private String lang;

    public PhpCallerParam() {
    }

    public PhpCallerParam(String phpClass, String phpMethod, PdlpModel object, PdlpModel extra, String lang) {
        this.phpClass = phpClass;
        this.phpMethod = phpMethod;
        this.object = object;
        this.extra = extra;
        this.lang = lang;
    }

    private static JsonElement modelToJson(PdlpModel model) {
        if (model == null) {
            return JsonNull.INSTANCE;
        }
        return new JsonParser().parse(model.toJSON(model.getClass()));
    }

    public String toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("php_class", phpClass);
        json.addProperty("php_method", phpMethod);
        json.add("object", modelToJson(object));
        json.add("extra", modelToJson(extra));
        json.addProperty("lang", lang);
        // Nulls are written so the server always finds the five keys.
        return new GsonBuilder().serializeNulls().create().toJson(json);
    }
}
