package com.android.arsnova.utils.apps;

import com.android.arsnova.utils.string.StringUtil;
import com.google.gson.Gson;

/**
 * The short form of an app in a server list: package name, displayed name and type code.
 */
public class GenericAppLightDto {

    private String package_name;
    private String displayed_name;
    private int type;

    /**
     * Reads a JSON array of such entries, with or without the server's comment wrapper. Returns
     * null when the text does not parse.
     */
    public static GenericAppLightDto[] decodeGenericAppLightDtoArrayFromJsonString(String json) {
        try {
            return new Gson().fromJson(StringUtil.removeComments(json), GenericAppLightDto[].class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getDisplayed_name() {
        return displayed_name;
    }

    public String getPackage_name() {
        return package_name;
    }

    public int getType() {
        return type;
    }
}
