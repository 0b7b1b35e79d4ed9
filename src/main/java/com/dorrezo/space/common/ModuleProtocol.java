/*
 * Contract DorrezoModuleManager relies on: modules are installed by descending getPriority and
 * looked up by getModuleName.
 */
package com.dorrezo.space.common;

import android.content.Context;

public interface ModuleProtocol {

    /**
     * 模块名
     */
    String getModuleName();
    /**
     * 优先级
     */
    int getPriority();
    /**
     *安装module
     */
    void install(Context context);
    /**
     * 执行module 的function
     */
    <T> T invokeModuleFunction(String funName, Object... values);
}
