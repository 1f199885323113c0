/*
 * Gson model for one item of the list that gt_rgn returns. Each field is a String filled from the
 * key named in its @SerializedName, and it stays null if that key is missing.
 */
package com.valmera.krember_optom.Asosiy;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class gt_rgn {

    /**
     * The key Id is matched with exact case. It is a separate value from region_id, and both are
     * read from the same object.
     */
    @Expose
    @SerializedName("Id")
    private String Id;

    @Expose
    @SerializedName("region_id")
    private String region_id;

    @Expose
    @SerializedName("region_nomi")
    private String region_nomi;

    /**
     * success and message sit beside the data fields. Asosiy_oynaPresenter never reads them.
     */
    @Expose
    @SerializedName("success")
    private String success;

    @Expose
    @SerializedName("message")
    private String message;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getRegion_id() {
        return region_id;
    }

    public void setRegion_id(String region_id) {
        this.region_id = region_id;
    }

    public String getRegion_nomi() {
        return region_nomi;
    }

    public void setRegion_nomi(String region_nomi) {
        this.region_nomi = region_nomi;
    }

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
