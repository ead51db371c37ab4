package com.elrotro.mgarden.bean;

/**
 * A prize shown by PrizeDialog: its image, the page it opens and how (0 or 2 in the app, else
 * outside it).
 */
public class PrizeBean {
    private String imgUrl;
    private String url;
    /**
     * Defaults to 0, which opens in the app, when the answer carries no openMode.
     */
    private int openMode;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getOpenMode() {
        return openMode;
    }

    public void setOpenMode(int openMode) {
        this.openMode = openMode;
    }
}
