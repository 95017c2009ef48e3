package com.android.arsnova.utils.thirdparty;

import com.google.gson.annotations.Expose;

import java.util.HashMap;

/**
 * The <extra> pairs of an Entry, each value under its name.
 */
public class Extra {

    @Expose
    public HashMap<Object, Object> dataMap = new HashMap<>();
}
