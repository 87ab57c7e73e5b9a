/*
 * Holds a district's id and name as two mutable strings that start empty; each setter stores
 * whatever it gets, null included.
 */
package com.valbefen.getset;

/**
 * A district or city from the DISTRICTS request.
 */
public class DistrictGetSet {

    private String id = "";
    private String name = "";

    public DistrictGetSet() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
