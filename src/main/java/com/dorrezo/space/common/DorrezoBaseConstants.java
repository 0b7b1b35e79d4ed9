/*
 * Shared constant names for the SDK: shared-preference file and key names, the default server
 * host, a broadcast action and a permission string, the charset, and database, table, provider
 * method and matcher values.
 */
package com.dorrezo.space.common;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public interface DorrezoBaseConstants {
    String SP_NAME = "Dorrezo";
    String INFO_SP_NAME = "DorrezoInfo";
    String SP_CACHE_NAME = "DorrezoCacheTime";
    /**
     * These two keys hold the user ID and okid that DorrezoConfiguration writes and reads.
     */
    String SP_KEY_CDID = "cdid";
    String SP_KEY_OKID = "okid";
    String SP_ORGANIC = "organic";

    String HOST = "https://s.playhost.example";
    String SDK_VERSION_NAME = "3.0.4";

    String ANDROID_NET_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    String PERMISSION_USAGE = "android.permission.PACKAGE_USAGE_STATS";
    Charset UTF_8 = StandardCharsets.UTF_8;

    String URI_AUTHORITY = ".ow.database.AUTHORITY";

    String DB_NAME = "dorrezo";
    int DB_VERSION = 1;
    String TABLE_NAME = "dorrezo";
    String METHOD_EXEC_SQLS = "execSQLS";
    String METHOD_EXEC = "execSQL";
    String METHOD_INSERT_OR_UPDATE = "insertOrUpdate";
    String METHOD_INSERT_OR_UPDATE_MULTIPLE = "insertOrUpdateMultiple";

    String SQL_CONDITION = "sqlCondition";
    int MATCHER_CODE = 1050001;

}
