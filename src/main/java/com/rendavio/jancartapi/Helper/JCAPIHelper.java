/*
 * Loads a properties file from the classpath once, on the first getInstance call, and answers
 * lookups through getConfig, where a System property of the same key is checked first on every
 * call and the file's value is only the fallback.
 */
package com.rendavio.jancartapi.Helper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Settings of the API client. Values come from the classpath resource
 * com/rendavio/jancartapi/Helper/api.properties; a System property with the same key overrides a
 * value (that is how API_DOMAIN is pointed at another server).
 */
public class JCAPIHelper {
    private static final String CONFIG_FILE = "api.properties";

    private static JCAPIHelper instance;

    private Properties properties;

    public synchronized static JCAPIHelper getInstance() {
        if (instance == null) {
            instance = new JCAPIHelper();
        }
        return instance;
    }

    private JCAPIHelper() {
        properties = new Properties();
        // A relative name resolves against this class's package; null means the file is absent,
        // and then only System properties can answer.
        InputStream in = JCAPIHelper.class.getResourceAsStream(CONFIG_FILE);
        if (in != null) {
            try {
                properties.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the value for key, or null when neither a System property nor the settings file
     * holds it.
     */
    public String getConfig(String key) {
        String value = System.getProperty(key);
        if (value != null) {
            return value;
        }
        return properties.getProperty(key);
    }
}
