/*
 * Holds one notification as ten String fields, six int flags and a list of album entries, each
 * with a plain getter and setter and no other logic. The class checks and converts nothing: a
 * value stored through a setter comes back unchanged from the matching getter.
 */
package com.valbefen.getset;

import java.util.ArrayList;

/**
 * A notification, from a push message or the NOTIFICATION list. Strings default to "" and
 * flags to 0, because a push message carries only some of the keys.
 */
public class PushNotificationGetSet {

    private String title = "";
    private String content_id = "";
    private String message = "";
    private String operation = "";
    private String image = "";
    /**
     * created_at and formatted_timestamp are separate strings, and neither is computed from the
     * other here. Setting one leaves the other unchanged.
     */
    private String created_at = "";
    private String formatted_timestamp = "";
    private String link = "";
    private String file_path = "";
    private String post_type = "";
    /**
     * The flags are ints rather than booleans, so the setters accept any value; nothing here
     * limits them to 0 and 1.
     */
    private int is_read = 0;
    private int is_audio_file = 0;
    private int is_video_file = 0;
    private int is_img_file = 0;
    private int is_news_link = 0;
    private int is_creatives = 0;
    /**
     * The list is created empty for each instance, so getListAlbum returns an empty list, not
     * null, until setListAlbum stores something else.
     */
    private ArrayList<FilesGetSet.AlbumGetSet> listAlbum = new ArrayList<>();

    public PushNotificationGetSet() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent_id() {
        return content_id;
    }

    public void setContent_id(String content_id) {
        this.content_id = content_id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getFormatted_timestamp() {
        return formatted_timestamp;
    }

    public void setFormatted_timestamp(String formatted_timestamp) {
        this.formatted_timestamp = formatted_timestamp;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public String getPost_type() {
        return post_type;
    }

    public void setPost_type(String post_type) {
        this.post_type = post_type;
    }

    public int getIs_read() {
        return is_read;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }

    public int getIs_audio_file() {
        return is_audio_file;
    }

    public void setIs_audio_file(int is_audio_file) {
        this.is_audio_file = is_audio_file;
    }

    public int getIs_video_file() {
        return is_video_file;
    }

    public void setIs_video_file(int is_video_file) {
        this.is_video_file = is_video_file;
    }

    public int getIs_img_file() {
        return is_img_file;
    }

    public void setIs_img_file(int is_img_file) {
        this.is_img_file = is_img_file;
    }

    public int getIs_news_link() {
        return is_news_link;
    }

    public void setIs_news_link(int is_news_link) {
        this.is_news_link = is_news_link;
    }

    public int getIs_creatives() {
        return is_creatives;
    }

    public void setIs_creatives(int is_creatives) {
        this.is_creatives = is_creatives;
    }

    /**
     * Returns the field itself rather than a copy, so adding to or clearing the returned list
     * changes this notification's albums.
     */
    public ArrayList<FilesGetSet.AlbumGetSet> getListAlbum() {
        return listAlbum;
    }

    /**
     * Stores the given reference without copying it. Later changes to the caller's list show
     * through this object, and passing null makes getListAlbum return null.
     */
    public void setListAlbum(ArrayList<FilesGetSet.AlbumGetSet> listAlbum) {
        this.listAlbum = listAlbum;
    }
}
