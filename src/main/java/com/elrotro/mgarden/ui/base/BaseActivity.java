/*
 * Common base for the app's activities; it adds nothing to AppCompatActivity.
 */
package com.elrotro.mgarden.ui.base;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
