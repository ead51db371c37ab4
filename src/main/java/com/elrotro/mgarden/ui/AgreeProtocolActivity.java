package com.elrotro.mgarden.ui;

/**
 * Shows the user agreement or privacy page, started through the inherited launcher.
 */
public class AgreeProtocolActivity extends CourseCenterActivity {
}
