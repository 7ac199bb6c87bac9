/*
 * Groups a relation type's name with the relation names under it. The constructor keeps the given
 * list itself, not a copy, and getList returns that same list.
 */
package com.welreren.prison.dto.prison;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * Relation type with the relations it offers; built by RelationUtil.
 */
public class DRelation implements Serializable {

    @Expose
    private String name;
    @Expose
    private List<String> list;

    public DRelation(String name, List<String> list) {
        this.name = name;
        this.list = list;
    }

    public String getName() {
        return name;
    }

    public List<String> getList() {
        return list;
    }
}
