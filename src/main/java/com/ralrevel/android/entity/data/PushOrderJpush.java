/*
 * Keeps jsonObject as a raw string behind a getter and setter, unlike the typed field in
 * PushOrder.
 */
package com.ralrevel.android.entity.data;

public class PushOrderJpush {
    private String jsonObject;

    public String getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(String jsonObject) {
        this.jsonObject = jsonObject;
    }
}
