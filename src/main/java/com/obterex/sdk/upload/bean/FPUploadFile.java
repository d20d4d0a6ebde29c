package com.obterex.sdk.upload.bean;

/**
 * One uploaded file as the upload server answers it: its name, type and CDN url.
 */
public class FPUploadFile {
    private final String name;
    private final String type;
    private final String url;

    /**
     * Fields are fixed at construction; url is where the uploaded file can be fetched.
     */
    public FPUploadFile(String name, String type, String url) {
        this.name = name;
        this.type = type;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
