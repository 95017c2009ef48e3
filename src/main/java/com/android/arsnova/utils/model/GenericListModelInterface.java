package com.android.arsnova.utils.model;

import android.content.Context;

import java.util.List;

/**
 * A list of models that loads from and saves to local storage.
 */
public interface GenericListModelInterface<E> {
    void add(E element);
    E get(int position);
    List<E> getList();
    void load(Context c);
    boolean save(Context c);
    int size();
}
