/*
 * Holds a terminal configuration as a JSON object and reads three values from it on demand: the
 * default currency, the country code of the first kernel and the autorun flag. Each read walks the
 * JSON anew on every call and wraps any failure in IllegalStateException. ConfigBuilder starts
 * from a built-in default and can replace it with caller-supplied JSON text, and build hands the
 * result to the private constructor.
 */
package io.weldaria.spin;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpinEMVConfig {
    private JSONObject configObject;

    /**
     * Runs each reader only for its exceptions. The first missing or mistyped value aborts with
     * IllegalStateException, and nothing is returned.
     */
    public static void validateJsonConfig(JSONObject configJson) {
        getDefaultCurrencyCode(configJson);
        getCountryCode(configJson);
        isAutoRun(configJson);
    }

    public String getConfigObject() {
        return this.configObject.toString();
    }

    public int getCountryCode() {
        return getCountryCode(this.configObject);
    }

    public int getDefaultCurrencyCode() {
        return getDefaultCurrencyCode(this.configObject);
    }

    public boolean isAutoRun() {
        return isAutoRun(this.configObject);
    }

    private static int getDefaultCurrencyCode(JSONObject configJson) {
        try {
            JSONObject  application = configJson.getJSONObject("application");
            Log.d("ReaderSDK", " getDefaultCurrencyCode "+ application + " ");
            return application.getInt("default_currency");
        } catch (Throwable e) {
            throw new IllegalStateException("Invalid json config, couldn't get country code", e);
        }
    }

    private static int getCountryCode(JSONObject configJson) {
        try {
            // An empty kernels array is turned into a JSONException inside the try, so it surfaces
            // as the same IllegalStateException as a missing key.
            JSONArray kernels = configJson.getJSONArray("kernels");
            if (kernels.length() == 0)
                throw new JSONException("expected kernels array to have at least one entry");
            return kernels.getJSONObject(0).getInt("terminal_country_code");
        } catch (Throwable e) {
            throw new IllegalStateException("Invalid json config, couldn't get country code", e);
        }
    }

    public static boolean isAutoRun(JSONObject configJson) {
        try {
            JSONObject application = configJson.getJSONObject("application");
            return application.getBoolean("autorun");
        } catch (Throwable e) {
            throw new IllegalStateException("Invalid json config, couldn't get autorun flag", e);
        }
    }

    public void setTerminalConfigJson(JSONObject object) {
        // Validation runs before assignment, so an object that fails leaves the previous
        // configuration in place.
        validateJsonConfig(object);
        this.configObject = object;
    }

    public String getTerminalConfigJson() {
        try {
            // Serializes with an indent factor of 0; this string is what SpinEMVFactory passes to
            // the native constructor.
            return this.configObject.toString(0);
        } catch (Throwable e) {
            throw new RuntimeException(e.getCause());
        }
    }

    private SpinEMVConfig(JSONObject jsonObject) {
        if (jsonObject == null)
            throw new RuntimeException("Null argument passed");
        this.configObject = jsonObject;
    }

    public static ConfigBuilder Builder() {
        return ConfigBuilder.create();
    }

    public static class ConfigBuilder {
        /**
         * The default has no autorun key and an empty kernels array. A config built without
         * setTerminalJsonConfig therefore returns 840 from getDefaultCurrencyCode but throws from
         * getCountryCode and isAutoRun.
         */
        private static final String EMPTY_CONFIG = "    {\n        \"application\": {\n          \"default_currency\": 840\n        },\n        \"kernels\": [        ]      }";

        private JSONObject jsonConfig;

        private ConfigBuilder() {
            try {
                this.jsonConfig = new JSONObject(EMPTY_CONFIG);
            } catch (Throwable e) {

                throw new RuntimeException(e);
            }
        }

        private static ConfigBuilder create() {
            return new ConfigBuilder();
        }

        public ConfigBuilder setTerminalJsonConfig(String jsonConfig) {
            try {
                // Only parsing is checked here. The constructor call rejects null alone, so
                // missing keys pass and surface later from the readers. On a parse error the
                // builder keeps its previous JSON.
                JSONObject object = new JSONObject(jsonConfig);
                new SpinEMVConfig(object);
                this.jsonConfig = object;
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            return this;
        }

        public SpinEMVConfig build() {
            return new SpinEMVConfig(this.jsonConfig);
        }
    }
}
