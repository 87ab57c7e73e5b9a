/*
 * Holds one sub folder as ten String fields and a Drawable, each with a plain getter and setter.
 * The class computes nothing: the formatted dates, the file count and the icon are all stored as
 * given.
 */
package com.valbefen.getset;

import android.graphics.drawable.Drawable;

/**
 * A sub folder from the SUB_FOLDERS request, with the icon picked for its name (null when none
 * matches).
 */
public class SubFolderGetSet {

    private String id = "";
    private String parent_id = "";
    private String folder_org_name = "";
    /**
     * folder_org_name and folder_name are independent fields; setting one leaves the other as it
     * was.
     */
    private String folder_name = "";
    /**
     * total_file is a String, so a count must be parsed before any arithmetic, and its "" default
     * is not a number.
     */
    private String total_file = "";
    private String created_at = "";
    private String updated_at = "";
    private String deleted_at = "";
    /**
     * The formatted dates sit beside the raw created_at and updated_at, but the class never
     * derives them. Each pair can disagree if only one side is set.
     */
    private String formatted_created_at = "";
    private String formatted_updated_at = "";
    /**
     * Unlike the String fields, this field has no initializer, so getDrawable returns null on a
     * new instance until setDrawable is called.
     */
    private Drawable drawable;

    public SubFolderGetSet() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getFolder_org_name() {
        return folder_org_name;
    }

    public void setFolder_org_name(String folder_org_name) {
        this.folder_org_name = folder_org_name;
    }

    public String getFolder_name() {
        return folder_name;
    }

    public void setFolder_name(String folder_name) {
        this.folder_name = folder_name;
    }

    public String getTotal_file() {
        return total_file;
    }

    public void setTotal_file(String total_file) {
        this.total_file = total_file;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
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

    public String getFormatted_updated_at() {
        return formatted_updated_at;
    }

    public void setFormatted_updated_at(String formatted_updated_at) {
        this.formatted_updated_at = formatted_updated_at;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }
}
