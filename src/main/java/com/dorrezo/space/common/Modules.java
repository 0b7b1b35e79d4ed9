package com.dorrezo.space.common;

/**
 * Names used to look up modules and their callable functions in DorrezoModuleManager.
 */
public interface Modules {


    interface AutoTrack {

        /**
         * 模块名
         */
        String MODULE_NAME = "module_autotrack";
    }

    interface Protection {

        /**
         * 模块名
         */
        String MODULE_NAME = "module_protection";
        /**
         * 构建防控request body方法名
         */
        String METHOD_BUILD_FRAUD_BODY = "buildFraudRequestBody";
    }

    interface Mow {

        /**
         * 模块名
         */
        String MODULE_NAME = "module_mow";
        /**
         * Sdk 初始化成功方法名
         */
        String METHOD_SDK_INIT_SUCCESS = "onSdkInitSuccess";
        String METHOD_BASE_REQUEST_FIELDS = "baseMowRequestFields";

    }
}
