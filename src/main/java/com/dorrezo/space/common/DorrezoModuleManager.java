/*
 * Loads optional modules by class name through reflection, installs them highest priority first,
 * and registers each one that installed without throwing in a concurrent map keyed by its own
 * module name. Callers reach a module only by name through invokeModuleFun, which returns null
 * when the module is absent or the call fails, so null means not available. The map is the only
 * state and is shared through the InstanceHolder singleton.
 */
package com.dorrezo.space.common;

import android.content.Context;
import android.text.TextUtils;

import com.dorrezo.space.code.ErrorLogger;
import com.dorrezo.space.common.util.log.DevLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 加载、安装并调用可选模块
 */
public class DorrezoModuleManager {
    private static final String TAG = DorrezoModuleManager.class.getSimpleName();
    private static final String MODULE_PROTECTION = "com.cheat.blocker.core.ProtectionModule";
    /**
     * Holds only modules whose install returned normally; a later module reporting the same name
     * replaces the earlier entry.
     */
    private final Map<String, ModuleProtocol> mServiceMap = new ConcurrentHashMap<>();

    private DorrezoModuleManager() {
    }

    public static DorrezoModuleManager getInstance() {
        return DorrezoModuleManager.InstanceHolder.INSTANCE;
    }

    private ModuleProtocol getService(String modelName) {
        try {
            if (!hasModuleByName(modelName)) {
                return null;
            }

            return mServiceMap.get(modelName);
        } catch (Exception e) {
            ErrorLogger.logError(e, new StringBuilder().append(TAG).append(" get module: ")
                    .append(modelName).append(", error: "));
        }
        return null;
    }

    private List<ModuleProtocol> loadModule(List<String> moduleNameList) {
        List<ModuleProtocol> moduleProtocolList = new ArrayList<>();
        for (String name : moduleNameList) {
            try {
                // Each class needs an accessible no-argument constructor and must implement
                // ModuleProtocol; otherwise the Throwable is logged and that name is skipped.
                ModuleProtocol moduleProtocol = (ModuleProtocol) Class.forName(name).newInstance();
                moduleProtocolList.add(moduleProtocol);
                DevLog.logI(TAG + " loadModule name: " + name);
            } catch (Throwable e) {
                DevLog.logI(TAG + " loadModule name: " + name + " error \n" + e);
            }
        }
        return moduleProtocolList;
    }

    /**
     * 是否存在该模块
     */
    public boolean hasModuleByName(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }

        return mServiceMap.containsKey(name) && mServiceMap.get(name) != null;
    }

    public void install(final Context context) {
        try {

            List<String> moduleNames = new ArrayList<>();

            List<ModuleProtocol> moduleProtocols = loadModule(moduleNames);
            // 按优先级从高到低排序
            Collections.sort(moduleProtocols, new Comparator<ModuleProtocol>() {
                @Override
                public int compare(ModuleProtocol first, ModuleProtocol second) {
                    // compare(a, b) is b's priority minus a's, so with a at 3 and b at 10 the
                    // result 7 is positive and b sorts first.
                    return second.getPriority()
                            - first.getPriority();
                }
            });

            for (ModuleProtocol module : moduleProtocols) {
                try {
                    module.install(context);
                    // Registered only after install succeeds, so a module that throws is logged
                    // and stays unreachable by name.
                    mServiceMap.put(module.getModuleName(), module);
                } catch (Exception e) {
                    DevLog.logW(
                            TAG + " install module error: " + e.getMessage());
                }
            }
        } catch (Exception e) {
            ErrorLogger.logError(e, new StringBuilder().append(TAG).append(" install module service error: "));
        }
    }

    public <T> T invokeModuleFun(String modelName, String funName, Object... values) {
        try {
            ModuleProtocol service = getService(modelName);
            // The cast to T is unchecked, so a wrong type surfaces as a ClassCastException in the
            // caller, outside this catch; exceptions from the module itself are logged and turned
            // into null.
            return service == null ? null : (T) service.invokeModuleFunction(funName, values);
        } catch (Throwable e) {
            DevLog.logW(TAG + " invokeModuleFunction: " + modelName + ", error: " + e.getMessage());
        }
        return null;
    }

    public static final class InstanceHolder {
        public static final DorrezoModuleManager INSTANCE = new DorrezoModuleManager();
    }
}
