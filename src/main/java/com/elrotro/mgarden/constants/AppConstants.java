/*
 * Holds the two page addresses for the user agreement and the privacy policy.
 */
package com.elrotro.mgarden.constants;

public interface AppConstants {
    String USER_AGREEMENT_URL = "https://www.app-site.example/myhtml/change_app/CourseCenter/html/userAgreement.html";
    String USER_PRIVACY_URL = "https://www.app-site.example/myhtml/change_app/CourseCenter/html/privacyPolicy.html";
}
