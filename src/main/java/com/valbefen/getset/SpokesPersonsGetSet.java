/*
 * Holds one spokesperson as six String fields plus a selected flag, each with a plain getter and
 * setter.
 */
package com.valbefen.getset;

/**
 * A spokesperson from the SPOKES_PERSONS request; selected marks it in the search filter.
 */
public class SpokesPersonsGetSet {

    private String id = "";
    private String name = "";
    /**
     * is_active is kept as the String it was given, not as a boolean, so any check on it compares
     * text.
     */
    private String is_active = "";
    private String created_at = "";
    /**
     * deleted_at is an ordinary String that defaults to "". The class does nothing different when
     * it holds a value.
     */
    private String deleted_at = "";
    private String formatted_created_at = "";
    /**
     * selected starts false in every new instance and changes only through setSelected; no other
     * field affects it.
     */
    private boolean selected = false;

    public SpokesPersonsGetSet() {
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

    public String getIs_active() {
        return is_active;
    }

    public void setIs_active(String is_active) {
        this.is_active = is_active;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getDeleted_at() {
        return deleted_at;
    }

    public void setDeleted_at(String deleted_at) {
        this.deleted_at = deleted_at;
    }

    public String getFormatted_created_at() {
        return formatted_created_at;
    }

    public void setFormatted_created_at(String formatted_created_at) {
        this.formatted_created_at = formatted_created_at;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
