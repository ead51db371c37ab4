package com.chuanglan.shanyan_sdk.tool;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the Shanyan one-key login SDK's look of its authorisation page: the values set, by name. */
public class ShanYanUIConfig {
    private final Map<String, Object> values;
    private final View customView;

    private ShanYanUIConfig(Builder builder) {
        values = new HashMap<>(builder.values);
        customView = builder.customView;
    }

    public Object get(String name) {
        return values.get(name);
    }

    /** The app's own view laid over the page. */
    public View getCustomView() {
        return customView;
    }

    public static class Builder {
        private final Map<String, Object> values = new HashMap<>();
        private View customView;

        private Builder set(String name, Object value) {
            values.put(name, value);
            return this;
        }

        public Builder setAuthBGImgPath(Drawable value) {
            return set("authBGImgPath", value);
        }

        public Builder setFullScreen(boolean value) {
            return set("fullScreen", value);
        }

        public Builder setLogoImgPath(Drawable value) {
            return set("logoImgPath", value);
        }

        public Builder setStatusBarHidden(boolean value) {
            return set("statusBarHidden", value);
        }

        public Builder setAuthNavHidden(boolean value) {
            return set("authNavHidden", value);
        }

        public Builder setLogoHidden(boolean value) {
            return set("logoHidden", value);
        }

        public Builder setLogoHeight(int value) {
            return set("logoHeight", value);
        }

        public Builder setLogoWidth(int value) {
            return set("logoWidth", value);
        }

        public Builder setLogoOffsetY(int value) {
            return set("logoOffsetY", value);
        }

        public Builder setNumFieldOffsetY(int value) {
            return set("numFieldOffsetY", value);
        }

        public Builder setNumberBold(boolean value) {
            return set("numberBold", value);
        }

        public Builder setNumberSize(int value) {
            return set("numberSize", value);
        }

        public Builder setNumberColor(int value) {
            return set("numberColor", value);
        }

        public Builder setNavColor(int value) {
            return set("navColor", value);
        }

        public Builder setNavText(String value) {
            return set("navText", value);
        }

        public Builder setNavTextColor(int value) {
            return set("navTextColor", value);
        }

        public Builder setNavReturnImgPath(Drawable value) {
            return set("navReturnImgPath", value);
        }

        public Builder setNavReturnImgHidden(boolean value) {
            return set("navReturnImgHidden", value);
        }

        public Builder setDialogDimAmount(float value) {
            return set("dialogDimAmount", value);
        }

        public Builder setLogBtnText(String value) {
            return set("logBtnText", value);
        }

        public Builder setLogBtnTextColor(int value) {
            return set("logBtnTextColor", value);
        }

        public Builder setLogBtnImgPath(Drawable value) {
            return set("logBtnImgPath", value);
        }

        public Builder setLogBtnOffsetY(int value) {
            return set("logBtnOffsetY", value);
        }

        public Builder setLogBtnTextSize(int value) {
            return set("logBtnTextSize", value);
        }

        public Builder setLogBtnWidth(int value) {
            return set("logBtnWidth", value);
        }

        public Builder setLogBtnHeight(int value) {
            return set("logBtnHeight", value);
        }

        public Builder setPrivacyOffsetBottomY(int value) {
            return set("privacyOffsetBottomY", value);
        }

        public Builder setPrivacyTextSize(int value) {
            return set("privacyTextSize", value);
        }

        public Builder setPrivacyState(boolean value) {
            return set("privacyState", value);
        }

        public Builder setSloganHidden(boolean value) {
            return set("sloganHidden", value);
        }

        public Builder setSloganOffsetY(int value) {
            return set("sloganOffsetY", value);
        }

        public Builder setSloganTextColor(int value) {
            return set("sloganTextColor", value);
        }

        public Builder setSloganTextSize(int value) {
            return set("sloganTextSize", value);
        }

        public Builder setShanYanSloganTextColor(int value) {
            return set("shanYanSloganTextColor", value);
        }

        public Builder setShanYanSloganHidden(boolean value) {
            return set("shanYanSloganHidden", value);
        }

        public Builder setCheckedImgPath(Drawable value) {
            return set("checkedImgPath", value);
        }

        public Builder setUncheckedImgPath(Drawable value) {
            return set("uncheckedImgPath", value);
        }

        public Builder setAppPrivacyOne(String name, String url) {
            return set("appPrivacyOne", new String[]{name, url});
        }

        public Builder setAppPrivacyTwo(String name, String url) {
            return set("appPrivacyTwo", new String[]{name, url});
        }

        public Builder setAppPrivacyColor(int baseColor, int linkColor) {
            return set("appPrivacyColor", new int[]{baseColor, linkColor});
        }

        public Builder setPrivacyText(String before, String and1, String and2, String and3, String after) {
            return set("privacyText", new String[]{before, and1, and2, and3, after});
        }

        public Builder setCheckBoxMargin(int left, int top, int right, int bottom) {
            return set("checkBoxMargin", new int[]{left, top, right, bottom});
        }

        public Builder setRelativeCustomView(View view, boolean finish, int left, int top, int right, int bottom, Object listener) {
            customView = view;
            return this;
        }

        public ShanYanUIConfig build() {
            return new ShanYanUIConfig(this);
        }
    }
}
