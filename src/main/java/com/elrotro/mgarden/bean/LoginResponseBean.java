/*
 * Maps a login answer: the inherited result code and description, plus an Info payload with the
 * uid, the token, an int needComplementInfo flag, and two lists of chapter and class records. Each
 * record is a map from column name to string value. Only getters and setters are declared, and
 * these fields are filled from the parsed answer.
 */
package com.elrotro.mgarden.bean;

import java.util.ArrayList;
import java.util.HashMap;

public class LoginResponseBean extends BResponceBean {
    private Info info;

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    public static class Info {
        private String uid;
        private String token;
        private int needComplementInfo;
        /** The user's progress kept on the server, as rows of update_ch and update_class. */
        private ArrayList<HashMap<String, String>> chapterRecords;
        /**
         * Rows of the same string map shape as chapterRecords.
         */
        private ArrayList<HashMap<String, String>> classRecords;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public int getNeedComplementInfo() {
            return needComplementInfo;
        }

        public void setNeedComplementInfo(int needComplementInfo) {
            this.needComplementInfo = needComplementInfo;
        }

        public ArrayList<HashMap<String, String>> getChapterRecords() {
            return chapterRecords;
        }

        public void setChapterRecords(ArrayList<HashMap<String, String>> chapterRecords) {
            this.chapterRecords = chapterRecords;
        }

        public ArrayList<HashMap<String, String>> getClassRecords() {
            return classRecords;
        }

        public void setClassRecords(ArrayList<HashMap<String, String>> classRecords) {
            this.classRecords = classRecords;
        }
    }
}
