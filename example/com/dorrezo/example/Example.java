package com.dorrezo.example;

import adserver.AdServer;

import com.dorrezo.space.unity.Bridge;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays Unity's part: reads a calls file, one JSON array a line, and calls Bridge's static method
 * of that name as Unity's CallStatic does. ["page", id, {json}] hands the JSON to a page's sdk
 * interface, ["back"] presses back. Run: mvn -q test -Dtest=Example -Dcalls=example/calls.txt
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        Host host = new Host(AdServer.DEFAULT_DATA, true);
        host.startUnityActivity();
        host.settle();
        // Without -Dcalls the file is example/calls.txt, resolved against the working directory.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")))) {
            // Blank lines and lines starting with # are skipped. They are not echoed.
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            JSONArray call = new JSONArray(line);
            String name = call.getString(0);
            if (name.equals("page")) {
                host.callPage(call.getString(1), call.get(2).toString());
            } else if (name.equals("back")) {
                host.back();
            } else {
                callBridge(name, call);
            }
            // Settling after every call launches the activities that call started before the next
            // line runs.
            host.settle();
        }
        host.server.stop();
    }

    /**
     * Calls the first public static Bridge method with this name that takes as many parameters as
     * the array has after the name. The order of getMethods is unspecified, so same-count
     * overloads are ambiguous.
     */
    private static void callBridge(String name, JSONArray call) throws Exception {
        for (Method method : Bridge.class.getMethods()) {
            if (method.getName().equals(name) && Modifier.isStatic(method.getModifiers()) && method.getParameterCount() == call.length() - 1) {
                Class<?>[] types = method.getParameterTypes();
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    Object value = call.get(i + 1);
                    if (types[i] == boolean.class) {
                        args[i] = call.getBoolean(i + 1);
                    } else if (types[i] == float.class) {
                        // JSON numbers are read as double and narrowed to float.
                        args[i] = (float) call.getDouble(i + 1);
                    } else if (types[i] == String[].class) {
                        JSONArray array = call.getJSONArray(i + 1);
                        String[] strings = new String[array.length()];
                        for (int j = 0; j < strings.length; j++) {
                            strings[j] = array.get(j).toString();
                        }
                        args[i] = strings;
                    } else {
                        // JSON null becomes Java null. Any other value, a number included, is
                        // passed as its text.
                        args[i] = value == org.json.JSONObject.NULL ? null : value.toString();
                    }
                }
                Object result = method.invoke(null, args);
                if (method.getReturnType() != void.class) {
                    System.out.println(name + " -> " + result);
                }
                return;
            }
        }
        // A missing method is printed rather than thrown, so the remaining lines still run.
        System.out.println("no Bridge method " + name + " with " + (call.length() - 1) + " arguments");
    }
}
