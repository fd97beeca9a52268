/*
 * Wraps the outcome of a network call in one immutable value whose status says whether it is
 * loading, succeeded, came back with a warning or failed. The factories parse a Gson JsonElement:
 * success reads the "status" object and normalizes "data" into a JsonObject, warn does the same
 * from "error", and error keeps only the Throwable. Callers read the public final fields directly
 * and should check status first, since the other fields may be null.
 */
package com.soldanor.hogwarts.utils;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class ApiResponse {
    public final Status status;
    public final JsonObject statusObj;
    public final JsonObject dataObj;
    public final Throwable error;

    /**
     * Private so that instances come only from the factories, which decide which fields are set
     * for each status.
     */
    private ApiResponse(Status status, JsonObject statusObj, JsonObject dataObj, Throwable error) {
        this.status = status;
        this.statusObj = statusObj;
        this.dataObj = dataObj;
        this.error = error;
    }

    public static ApiResponse loading() {
        return new ApiResponse(Status.LOADING, null, null, null);
    }

    public static ApiResponse success(JsonElement response) {
        JsonObject statusObj=null, dataObj=null;
        if (response != null && !response.isJsonNull()) {
            Log.d("ToraLog", "response = " + response.toString());
            // getAsJsonObject throws if the top-level element is an array or a primitive, so the
            // reply body must be a JSON object; the cast on "status" likewise expects an object or
            // nothing.
            JsonObject jsonObj = response.getAsJsonObject();
            statusObj = (JsonObject) jsonObj.get("status");

            if (jsonObj.get("data") instanceof JsonObject) {
                dataObj = (JsonObject) jsonObj.get("data");
            } else if (jsonObj.get("data") instanceof JsonArray) {
                JsonArray arrayData = (JsonArray) jsonObj.get("data");
                dataObj = new JsonObject();
                dataObj.add("data", arrayData);
            }else if(jsonObj.get("data") != null && !jsonObj.get("data").isJsonNull()) {
                JsonElement simpleData = jsonObj.get("data");
                dataObj = new JsonObject();
                dataObj.add("data", simpleData);
            }
            Log.d("ToraLog", "data = " + dataObj);
            return new ApiResponse(Status.SUCCESS, statusObj, dataObj, null);
        }else{
            // A null or JSON-null body becomes ERROR with no Throwable attached.
            Log.e("ToraError", "Error to receive fetch data");
            return new ApiResponse(Status.ERROR, null, null, null);
        }
    }

    public static ApiResponse warn(JsonElement response) {
        JsonObject statusObj=null, dataObj=null;
        if (!response.isJsonNull()) {
            Log.d("ToraLog", "response = " + response.toString());
            JsonObject jsonObj = response.getAsJsonObject();
            Log.d("ToraLog", "data = " + jsonObj.toString());

            statusObj = (JsonObject) jsonObj.get("status");
            // Only object or array "error" values are kept; a string or number leaves dataObj
            // null, whereas success also wraps scalars.
            if (jsonObj.get("error") instanceof JsonObject) {
                dataObj = (JsonObject) jsonObj.get("error");
            } else if (jsonObj.get("error") instanceof JsonArray) {
                JsonArray arrayData = (JsonArray) jsonObj.get("error");
                dataObj = new JsonObject();
                dataObj.add("error", arrayData);
            }
        }else{
            Log.e("ToraError", "Error to receive fetch data");
        }
        // WARN is returned even for a JSON-null body, with statusObj and dataObj both null.
        return new ApiResponse(Status.WARN, statusObj, dataObj, null);
    }
    public static ApiResponse error(Throwable error) {
        return new ApiResponse(Status.ERROR, null, null, error);
    }
}
