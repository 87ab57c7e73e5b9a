/*
 * Holds a state's id and name as Strings, both "" until their setters are called.
 */
package com.valbefen.getset;

/**
 * A state from the STATES request.
 */
public class StatesGetSet {

    private String id = "";
    private String name = "";

    public StatesGetSet() {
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
