package com.elrotro.mgarden.bean;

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
    }
}
