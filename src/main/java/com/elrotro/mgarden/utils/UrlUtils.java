package com.elrotro.mgarden.utils;

public class UrlUtils {

    /**
     * The file name a URL ends with, less its extension, query and fragment.
     */
    public static String urlToName(String url) {
        String path = url.split("[?#]")[0];
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // E.g. "x/pic.v2.png?a=1" gives "pic.v2"; a leading-dot name stays whole.
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
