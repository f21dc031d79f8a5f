package com.jaltatia.security.iam.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * General helpers of the IAM code.
 */
public class IAMUtil {

    /**
     * Copies every property, defaults included, into a new map of names to values.
     */
    public static Map<String, String> convertPropertiesToMap(Properties props) {
        Map<String, String> map = new HashMap<String, String>();
        for (String name : props.stringPropertyNames()) {
            map.put(name, props.getProperty(name));
        }
        return map;
    }
}
