/*
 * Holds the provider authority, table names and integer codes that LogContentProvider registers
 * with its UriMatcher and switches on. As interface fields they are implicitly public static
 * final, which lets them serve as case labels and be brought in by static import.
 */
package com.elrotro.mgarden.provider;

public interface ProviderConstants {
    String AUTHORITY = "com.elrotro.pinyin.provider";
    String BABY_INFO_TABLE = "baby_info";
    String REC_CLASS_TABLE = "rec_class";
    String REC_CH_TABLE = "rec_ch";
    String UPDATE_CLASS_TABLE = "update_class";
    String UPDATE_CH_TABLE = "update_ch";
    String LEARN_LOG_TABLE = "learn_log";
    String COIN_LARGE_TABLE = "coin_large";
    String REC_WRONG_TABLE = "rec_wrong";
    String CH_COIN_TABLE = "ch_coin";
    String ANALYZE_DATA_TABLE = "analyze_data";
    String PROP_CONFIG_TABLE = "prop_config";
    String PROP_LOG_TABLE = "prop_log";
    String REVIEW_LOG_TABLE = "review_log";
    String WRITING_RECORD_TABLE = "writing_record";
    /**
     * Codes must stay distinct: two equal values in one switch would fail to compile, and the
     * matcher could not tell the URIs apart.
     */
    int BABY_INFO_CODE = 8;
    int TYPE_CHECK_CODE = 301;
    int REC_CLASS_CODE = 12;
    int REC_CH_CODE = 13;
    int UPDATE_CLASS_CODE = 10;
    int UPDATE_CH_CODE = 11;
    int CH_COIN_CODE = 20;
    int REC_WRONG_CODE = 21;
    int UPDATE_CLASS_INIT_CODE = 100;
    int UPDATE_CH_INIT_CODE = 110;
    int ANALYZE_DATA_CODE = 14;
    int PROP_CONFIG_CODE = 273;
    int PROP_LOG_CODE = 272;
    int PROP_LOG_INIT_CODE = 274;
    int REVIEW_LOG_INIT_CODE = 547;
    int REVIEW_LOG_CODE = 546;
    int WRITING_RECORD_INIT_CODE = 549;
    int WRITING_RECORD_CODE = 548;
}
