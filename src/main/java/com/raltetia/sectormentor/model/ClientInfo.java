/*
 * Data object that describes the client device, app and farm for Gson. The multi-word fields are
 * written under their SerializedName keys, and the other fields under their own names. The empty
 * constructor gives Gson a no-argument way to create instances.
 */
package com.raltetia.sectormentor.model;

import com.google.gson.annotations.SerializedName;

public class ClientInfo {
    private String os;
    @SerializedName("os_version")
    private String osVersion;
    private String model;
    private String app;
    @SerializedName("app_version")
    private String appVersion;
    /**
     * Boxed so that it can be null; by default Gson leaves null fields out of its output.
     */
    @SerializedName("farm_id")
    private Integer farmId;

    public ClientInfo(String os, String osVersion, String model, String app, String appVersion, Integer farmId) {
        this.os = os;
        this.osVersion = osVersion;
        this.model = model;
        this.app = app;
        this.appVersion = appVersion;
        this.farmId = farmId;
    }

    public ClientInfo() {
    }
}
