/*
 * Base bean giving each server entity an int id, which stays 0 until Gson or setId assigns one.
 */
package cn.weldaren.app.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 实体基类. Gson fills the id from the "id" key of a response; the id is not exposed, so
 * requests built with excludeFieldsWithoutExposeAnnotation carry it in the path instead.
 */
public class Entity extends Base {

    @SerializedName("id")
    protected int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
