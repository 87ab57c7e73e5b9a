/*
 * Holds one user's profile as eight String fields, each with a plain getter and setter and no
 * other logic. Every field starts as "" and changes only through its setter.
 */
package com.valbefen.getset;

/**
 * The user returned by LOGIN and UPDATE_PROFILE. Every value is "" until set, so a LOGIN success
 * without a user saves blank values.
 */
public class LoginResponse {

    /**
     * The id is kept as a String, so comparing it with a number needs parsing first.
     */
    private String id = "";
    private String full_name = "";
    private String email = "";
    private String phone = "";
    /**
     * user_type and account_type are separate fields, and the class never derives one from the
     * other.
     */
    private String user_type = "";
    private String profile_pic = "";
    private String position = "";
    private String account_type = "";

    public LoginResponse() {
    }

    public String getId() {
        return id;
    }

    /**
     * Each setter stores its argument as given, with no check. Passing null replaces the ""
     * default, and the matching getter then returns null.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUser_type() {
        return user_type;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    public String getProfile_pic() {
        return profile_pic;
    }

    public void setProfile_pic(String profile_pic) {
        this.profile_pic = profile_pic;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getAccount_type() {
        return account_type;
    }

    public void setAccount_type(String account_type) {
        this.account_type = account_type;
    }
}
