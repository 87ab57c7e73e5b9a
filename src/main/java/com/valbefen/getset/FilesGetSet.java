/*
 * Carries one file's values in mutable fields with one getter and one setter apiece, plus a nested
 * type for each album image held in listAlbum. Nothing here computes or validates: each getter
 * returns the stored reference and each setter replaces it, so an object reflects exactly the last
 * values written.
 */
package com.valbefen.getset;

import java.util.ArrayList;

/**
 * A file from the FOLDERS request. Keys the server may leave out keep their defaults ("", 0, an
 * empty album), so the adapters can read them safely.
 */
public class FilesGetSet {

    /**
     * The id is text, so two ids match only when their characters match under equals; "07" and "7"
     * count as different.
     */
    private String id = "";
    private String file_name = "";
    private String description = "";
    private String folder_name = "";
    private String file_org_name = "";
    private String file_type = "";
    /**
     * file_size and formatted_file_size are stored separately; neither setter touches the other,
     * so updating one leaves the other unchanged until it is set too.
     */
    private String file_size = "";
    private String keywords = "";
    private String created_at = "";
    private String updated_at = "";
    private String topic = "";
    private String link = "";
    private String publish_date = "";
    private String post_type = "";
    /**
     * The path fields (file_path, file_thumb_path, download_path, share_url and the two video
     * thumb fields) are independent strings; an empty one is simply the untouched default.
     */
    private String file_path = "";
    private String file_thumb_path = "";
    private String formatted_file_size = "";
    /**
     * Each formatted date pairs with a raw field above (created_at, updated_at, publish_date) only
     * by name; no code here keeps a pair in step.
     */
    private String formatted_created_at = "";
    private String formatted_updated_at = "";
    private String formatted_published_at = "";
    private String share_url = "";
    /**
     * The YouTube flag is held as text while the audio and video flags below are ints, so a test
     * on it compares strings and a test on them compares numbers.
     */
    private String is_youtube_link = "";
    private String video_thumb_path = "";
    private String video_thumb_img = "";
    private String download_path = "";
    private String spokespersons = "";
    /**
     * Both flags start at 0, so an item whose flags were never set reads as neither audio nor
     * video to a caller that tests for a non-zero value.
     */
    private int is_audio_file = 0;
    private int is_video_file = 0;
    /**
     * Each instance starts with its own empty list, so the albums of two files never share a list
     * unless setListAlbum hands the same one to both.
     */
    private ArrayList<FilesGetSet.AlbumGetSet> listAlbum = new ArrayList<>();

    public FilesGetSet() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFolder_name() {
        return folder_name;
    }

    public void setFolder_name(String folder_name) {
        this.folder_name = folder_name;
    }

    public String getFile_org_name() {
        return file_org_name;
    }

    public void setFile_org_name(String file_org_name) {
        this.file_org_name = file_org_name;
    }

    public String getFile_type() {
        return file_type;
    }

    public void setFile_type(String file_type) {
        this.file_type = file_type;
    }

    public String getFile_size() {
        return file_size;
    }

    public void setFile_size(String file_size) {
        this.file_size = file_size;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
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

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getPublish_date() {
        return publish_date;
    }

    public void setPublish_date(String publish_date) {
        this.publish_date = publish_date;
    }

    public String getPost_type() {
        return post_type;
    }

    public void setPost_type(String post_type) {
        this.post_type = post_type;
    }

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public String getFile_thumb_path() {
        return file_thumb_path;
    }

    public void setFile_thumb_path(String file_thumb_path) {
        this.file_thumb_path = file_thumb_path;
    }

    public String getFormatted_file_size() {
        return formatted_file_size;
    }

    public void setFormatted_file_size(String formatted_file_size) {
        this.formatted_file_size = formatted_file_size;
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

    public String getFormatted_published_at() {
        return formatted_published_at;
    }

    public void setFormatted_published_at(String formatted_published_at) {
        this.formatted_published_at = formatted_published_at;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public String getIs_youtube_link() {
        return is_youtube_link;
    }

    /**
     * Stores the text as given; no check limits it to particular values.
     */
    public void setIs_youtube_link(String is_youtube_link) {
        this.is_youtube_link = is_youtube_link;
    }

    public String getVideo_thumb_path() {
        return video_thumb_path;
    }

    public void setVideo_thumb_path(String video_thumb_path) {
        this.video_thumb_path = video_thumb_path;
    }

    public String getVideo_thumb_img() {
        return video_thumb_img;
    }

    public void setVideo_thumb_img(String video_thumb_img) {
        this.video_thumb_img = video_thumb_img;
    }

    public String getDownload_path() {
        return download_path;
    }

    public void setDownload_path(String download_path) {
        this.download_path = download_path;
    }

    public String getSpokespersons() {
        return spokespersons;
    }

    public void setSpokespersons(String spokespersons) {
        this.spokespersons = spokespersons;
    }

    public int getIs_audio_file() {
        return is_audio_file;
    }

    /**
     * Accepts any int; nothing here limits the flag to 0 or 1.
     */
    public void setIs_audio_file(int is_audio_file) {
        this.is_audio_file = is_audio_file;
    }

    public int getIs_video_file() {
        return is_video_file;
    }

    public void setIs_video_file(int is_video_file) {
        this.is_video_file = is_video_file;
    }

    /**
     * Returns the stored list itself, not a copy: adding to or clearing the result changes this
     * file's album.
     */
    public ArrayList<FilesGetSet.AlbumGetSet> getListAlbum() {
        return listAlbum;
    }

    /**
     * Keeps the given list by reference; passing null replaces the empty default, after which
     * getListAlbum returns null.
     */
    public void setListAlbum(ArrayList<FilesGetSet.AlbumGetSet> listAlbum) {
        this.listAlbum = listAlbum;
    }

    /**
     * One image of a creative's album.
     */
    public static class AlbumGetSet {

        /**
         * Each album image has its own id and names, separate from the enclosing file's id and
         * file_name; the nested class is static, so an image can be built without a FilesGetSet.
         */
        private String image_id = "";
        private String file_name = "";
        private String file_org_name = "";
        private String file_type = "";
        /**
         * image_path and image_org_path are two separate strings with no link kept between them
         * here; setting one leaves the other as it was.
         */
        private String image_path = "";
        private String image_org_path = "";

        public AlbumGetSet() {
        }

        public String getImage_id() {
            return image_id;
        }

        public void setImage_id(String image_id) {
            this.image_id = image_id;
        }

        public String getFile_name() {
            return file_name;
        }

        public void setFile_name(String file_name) {
            this.file_name = file_name;
        }

        public String getFile_org_name() {
            return file_org_name;
        }

        public void setFile_org_name(String file_org_name) {
            this.file_org_name = file_org_name;
        }

        public String getFile_type() {
            return file_type;
        }

        public void setFile_type(String file_type) {
            this.file_type = file_type;
        }

        public String getImage_path() {
            return image_path;
        }

        public void setImage_path(String image_path) {
            this.image_path = image_path;
        }

        public String getImage_org_path() {
            return image_org_path;
        }

        public void setImage_org_path(String image_org_path) {
            this.image_org_path = image_org_path;
        }
    }
}
