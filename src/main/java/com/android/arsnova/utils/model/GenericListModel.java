/*
 * Keeps a list that ArsNovaDatabase stores under this object's tag and Type. save passes the whole
 * object, while load fetches a stored object and adopts only its element list.
 */
package com.android.arsnova.utils.model;

import android.content.Context;

import com.android.arsnova.utils.storage.ArsNovaDatabase;
import com.google.gson.annotations.Expose;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GenericListModel<E> implements GenericListModelInterface<E> {

    @Expose
    protected List<E> elements;

    @Expose
    protected String tag;
    protected Type type;

    public GenericListModel() {
        this.elements = new ArrayList<>();
        // Type stays null here; only the two-argument constructor sets the tag and Type that load
        // and save pass on.
        this.tag      = "none";
    }

    public GenericListModel(String tag, Type type) {
        this.elements = new ArrayList<>();
        this.tag      = tag;
        this.type     = type;
    }

    public void add(E element) {
        this.elements.add(element);
    }

    public E get(int position) {
        return this.elements.get(position);
    }

    public List<E> getList() {
        return this.elements;
    }

    public void load(Context c) {
        GenericListModel<E> listLoad =  new GenericListModel<>();
        GenericListModel<E> obj = (GenericListModel<E>) ArsNovaDatabase.load(this.tag, this.type, c);

        // When nothing is stored, the list becomes empty, never null.
        if(obj == null){
            obj = listLoad;
        }

        this.elements = obj.getList();
    }

    public boolean save(Context c) {
        return ArsNovaDatabase.save(this.tag, this, this.type, c);
    }

    public int size() {
        return this.elements.size();
    }
}
