package com.evberel.android.app.model;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RemoteUser {
    /**
     * Fixed colour that User returns instead of its random one.
     */
    protected static final String COLOR_RED_300 = "#E57373";
    private static final String[] colorsMaterial200 = {"#EF9A9A", "#F48FB1", "#CE93D8", "#B39DDB", "#9FA8DA", "#90CAF9", "#81D4FA", "#80DEEA", "#80CBC4", "#A5D6A7", "#C5E1A5", "#E6EE9C", "#FFF59D", "#FFE082", "#FFCC80", "#FFAB91", "#BCAAA4", "#B0BEC5"};
    private static final String[] colorsMaterial300 = {"#F06292", "#BA68C8", "#9575CD", "#7986CB", "#64B5F6", "#4FC3F7", "#4DD0E1", "#4DB6AC", "#81C784", "#AED581", "#DCE775", "#FFF176", "#FFD54F", "#FFB74D", "#FF8A65", "#A1887F", "#90A4AE"};
    private static final String[] colorsMaterial500 = {"#D81B60", "#8E24AA", "#5E35B1", "#3949AB", "#1E88E5", "#039BE5", "#00ACC1", "#00897B", "#43A047", "#7CB342", "#C0CA33", "#FDD835", "#FFB300", "#FB8C00", "#F4511E", "#6D4C41", "#757575"};
    /**
     * The palette getRandomColor picks from, with 17 entries.
     */
    private static final String colorsMaterial[] = colorsMaterial500;
    /**
     * These keys are the format shared by toJson, saveListToJson and loadListFromJson.
     */
    @SerializedName("id")
    private final String userId;
    @SerializedName("name")
    private String name;
    @SerializedName("avatar")
    private String pictureUrl;
    @SerializedName("color")
    private final String color;

    /**
     * Retrieve RemoteUser object from string representation
     *
     * @param cSOString A valid string
     * @return The RemoteUser representation
     */
    @NonNull
    public static RemoteUser fromJson(String cSOString) {
        return new Gson().fromJson(cSOString, RemoteUser.class);
    }

    /**
     * Retrieve a remote user from the list of already paired children
     *
     * @param name             The id of the user to retrieve
     * @param alreadyMatched   The list of paired children
     * @return The child if it was already paired, null otherwise
     */
    public static RemoteUser getChild(List<RemoteUser> alreadyMatched, @NonNull final String name) {
        // The name argument is compared against getId(), not getName(). A null or empty list
        // returns null.
        if (alreadyMatched == null || name == null || alreadyMatched.isEmpty()) {
            return null;
        }

        // The first match wins. Null entries and entries without an id are skipped.
        for (RemoteUser eachInfant : alreadyMatched) {
            if (eachInfant != null && eachInfant.getId() != null && eachInfant.getId().equals(name)) {
                return eachInfant;
            }
        }
        return null;
    }

    /**
     * Check if a RemoteUser is already paired
     *
     * @param name             The id of the user to check
     * @param alreadyMatched   The list of paired children
     * @return true if the RemoteUser is already paired
     */
    public static boolean isAlreadyPaired(List<RemoteUser> alreadyMatched, @NonNull final String name) {
        return getChild(alreadyMatched, name) != null;
    }

    /**
     * Retrieve list of remote users from string representation
     * @param remoteUsers A valid string
     * @return Corresponding list of remote users
     */
    public static List<RemoteUser> loadListFromJson(@NonNull final String remoteUsers) {
        Type collectionType = new TypeToken<List<RemoteUser>>() {
        }.getType();
        return new Gson().fromJson(remoteUsers, collectionType);
    }

    /**
     * Remove duplicated entries from given list
     *
     * @param children List of objects
     * @return List without any duplicates
     */
    public static List<RemoteUser> removeDuplicates(List<RemoteUser> children) {
        // Null or empty input is returned as the same instance. Otherwise a new list keeps the
        // first occurrence of each id, in order, and drops null or id-less entries. Example: ids
        // [a, b, a] give [a, b].
        if (children == null || children.isEmpty()) {
            return children;
        }
        List<RemoteUser> users = new ArrayList<>();
        for (RemoteUser child : children) {
            if (child != null && child.getId() != null && !isAlreadyPaired(users, child.getId())) {
                users.add(child);
            }
        }
        return users;
    }

    /**
     * Add a Child only if it not already in the list
     *
     * @param children List of objects
     * @param child    Object to add
     * @return New list of objects
     */
    public static List<RemoteUser> safeAdd(List<RemoteUser> children, RemoteUser child) {
        // Mutates and returns the given list. Only a null list is replaced by a new one, so
        // callers must use the return value. A duplicate id is ignored, not updated.
        if (child == null || child.getId() == null) {
            return children;
        }
        if (children == null) {
            children = new ArrayList<>();
        }
        if (!isAlreadyPaired(children, child.getId())) {
            children.add(child);
        }
        return children;
    }

    /**
     * Save and update a RemoteUser
     *
     * @param oldChildren List of objects
     * @param newChild    Object to add or update
     * @return New list of objects
     */
    public static List<RemoteUser> save(List<RemoteUser> oldChildren, RemoteUser newChild) {
        // Replaces rather than merges. The result is a new list with newChild first, then old
        // entries with other ids; null and id-less old entries are dropped. Example: old [a1, b]
        // with new a2 gives [a2, b]. A null or id-less newChild returns oldChildren as is.
        if (newChild == null || newChild.getId() == null) {
            return oldChildren;
        }
        List<RemoteUser> children = new ArrayList<>();
        children.add(newChild);

        if (oldChildren != null) {
            if (!oldChildren.isEmpty()) {
                for (RemoteUser child : oldChildren) {
                    if (child != null && child.getId() != null && !child.getId().equals(newChild.getId())) {
                        children.add(child);
                    }
                }
            }
        }
        return children;
    }

    /**
     * Get the string representation of the remote users
     * @param children The remote users
     * @return The string representation
     */
    public static String saveListToJson(List<RemoteUser> children) {
        return new Gson().toJson(children);
    }

    /**
     * Get the string representation of a RemoteUser
     * @param info The user to convert
     * @return The string representation
     */
    public static String toJson(RemoteUser info) {
        return new Gson().toJson(info);
    }

    public RemoteUser(@NonNull final String id, @NonNull final String name, final String picture, @NonNull List<RemoteUser> alreadyMatched) {
        userId = id;
        this.name = name;
        pictureUrl = picture;
        // The colour is chosen once, at construction, avoiding colours already held in
        // alreadyMatched.
        this.color = getRandomColor(alreadyMatched);
    }


    public RemoteUser(@NonNull final String id, @NonNull final String name, @NonNull List<RemoteUser> alreadyMatched) {
        this(id, name, null, alreadyMatched);
    }

    @Override
    public boolean equals(Object obj) {
        // Equality is by id only. Name, avatar and colour are ignored, and a null id on either
        // side means not equal.
        if (obj == null || !(obj instanceof RemoteUser)) {
            return false;
        }

        RemoteUser other;
        boolean out = false;
        try {
            other = (RemoteUser) obj;
        } catch (ClassCastException ignored) {
            return out;
        }
        if (other.userId != null && userId != null) {
            if (userId.equals(other.userId) ) {
                out = true;
            }
        }
        return out;
    }

    @NonNull
    public String getAvatarLocalLink() {
        return pictureUrl;
    }

    public String getColor() {
        return color;
    }

    @NonNull
    public String getId() {
        return userId;
    }

    @NonNull
    public String getName() {
        return name;
    }

    @SuppressWarnings("unchecked")
    public String getRandomColor(List<RemoteUser> alreadyMatched) {
        Random generator = new Random();
        String newColor = colorsMaterial[generator.nextInt(colorsMaterial.length)];
        boolean findNew = hasFreeColor(alreadyMatched);

        while (findNew) {
            findNew = false;
            if (alreadyMatched != null) {
                for (RemoteUser infant : alreadyMatched) {
                    if (infant.getColor() != null && infant.getColor().equals(newColor)) {
                        findNew = true;
                        break;
                    }
                }
            }
            if (findNew) {
                newColor = colorsMaterial[generator.nextInt(colorsMaterial.length)];
            }

        }
        return newColor;
    }

    private static boolean hasFreeColor(List<RemoteUser> alreadyMatched) {
        if (alreadyMatched == null) {
            return true;
        }
        for (String candidate : colorsMaterial) {
            boolean used = false;
            for (RemoteUser infant : alreadyMatched) {
                if (infant.getColor() != null && infant.getColor().equals(candidate)) {
                    used = true;
                    break;
                }
            }
            if (!used) {
                return true;
            }
        }
        return false;
    }

    public void setAvatar(String avatarLink) {
        this.pictureUrl = avatarLink;
    }

    public void setName(@NonNull final String name) {
        this.name = name;
    }
}
