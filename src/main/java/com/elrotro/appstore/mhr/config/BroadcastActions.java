/*
 * Declares one shared action string constant, named for synced class progress.
 */
package com.elrotro.appstore.mhr.config;

public interface BroadcastActions {
    String CLASS_PROGRESS_SYNCED = "com.elrotro.pinyin.CLASS_PROGRESS_SYNCED";
}
