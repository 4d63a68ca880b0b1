package com.bralazo.send.entity;

import java.io.Serializable;

/**
 * A serializable ad holding a link and a title; only the link can be read back.
 */
public class AdEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String url;
    private String title;

    public AdEntity(String url, String title) {
        this.url = url;
        this.title = title;
    }

    public String getUrl() {
        return url;
    }
}
