/*
 * Models one photo to print: its local original and edited paths, its server URLs, its upload
 * state and key, its border style and its number of copies. getPhotoPath chooses between the two
 * local paths using the modified flag. The fields marked @Expose (num, key, border) are those
 * written when Gson is built to require @Expose.
 */
package cn.weldaren.app.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Photo extends Entity {

    /**
     * Hold the same numbers as Product's PHOTO_BORDER_TYPE constants.
     */
    static final int BORDER_NONE = 0;
    static final int BORDER_SMALL = 1;
    static final int BORDER_MIDDLE = 2;
    static final int BORDER_LARGE = 3;
    static final int BORDER_LOMO = 4;
    private String url;
    private String miniurl;
    private String smallurl;
    private boolean isModified = false;
    private boolean isUploaded = false;

    private String originalPath;
    private String modifiedPath;
    /**
     * Defaults to 1, so every newly created photo counts as one copy in PhotoList.getCount and
     * OrderItem.getPrintNum.
     */
    @Expose
    @SerializedName("num")
    private int printNum = 1;
    @Expose
    @SerializedName("key")
    private String uploadKey;
    @Expose
    private int border;
    
    public Photo() {

    }

    public Photo(String path) {
        this();
        originalPath = path;
    }

    /**
     * Setting modifiedPath has no effect here until setModified(true) is called.
     */
    public String getPhotoPath() {
        return isModified() ? modifiedPath : originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getModifiedPath() {
        return modifiedPath;
    }

    public void setModifiedPath(String modifiedPath) {
        this.modifiedPath = modifiedPath;
    }

    public String getUploadKey() {
        return uploadKey;
    }

    public void setUploadKey(String uploadKey) {
        this.uploadKey = uploadKey;
    }

    public boolean isModified() {
        return isModified;
    }

    public void setModified(boolean modified) {
        isModified = modified;
    }

    public boolean isUploaded() {
        return isUploaded;
    }

    public void setUploaded(boolean uploaded) {
        isUploaded = uploaded;
    }

    public int getBorder() {
        return border;
    }

    public void setBorder(int border) {
        this.border = border;
    }

    public String getUrl() {
        return url;
    }

    public String getMiniurl() {
        return miniurl;
    }

    public String getSmallurl() {
        return smallurl;
    }

    public int getPrintNum() {
        return printNum;
    }

    public void incPrintNum(){
        printNum++;
    }

    /**
     * No floor is checked, so the sums in PhotoList.getCount and OrderItem.getPrintNum use
     * whatever value this leaves.
     */
    public void decPrintNum(){
        printNum--;
    }
}
