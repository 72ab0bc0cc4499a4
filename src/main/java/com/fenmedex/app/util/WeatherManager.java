/*
 * Fetches the current weather for the caller's IP location from a JSON web API and reports it
 * through WeatherListener callbacks. requestWeather first applies a throttle kept in static
 * fields, so it is shared by all instances: unless forced, it returns when the default locale is
 * unchanged and under an hour has passed since the last successful parse. It then builds the
 * timestamp and uid parameters, signs them with HMAC-SHA1, and adds location and language before
 * sending through the VolleyClient. On a response, the first "results" entry is read into a
 * WeatherInfo, and any parse failure is reported as app_json_format_error.
 */
package com.fenmedex.app.util;

import android.content.Context;

import com.blankj.utilcode.utils.EncodeUtils;
import com.blankj.utilcode.utils.EncryptUtils;
import com.log.util.Logger;
import com.fenmedex.app.callback.StringCallback;
import com.fenmedex.app.component.ApiException;
import com.fenmedex.app.component.ErrorCode;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherManager {
    /**
     * Starts at 0, so the first non-forced call always passes the time check; it is written only
     * after a successful parse.
     */
    private static long lastRequestTime = 0;
    private static Locale lastLocale = Locale.getDefault();
    private final VolleyClient httpClient;
    private final Context context;


    public WeatherManager(Context context) {
        this.context = context;
        httpClient = new VolleyClient(context);
    }

    /**
     * forceLoad skips the throttle; when the throttle skips a request no listener method is called
     * at all, not even onStart or onFinish.
     */
    public void requestWeather(boolean forceLoad, final WeatherListener listener) {
        if (!forceLoad && !shouldRefresh()) {
            Logger.info("查询天气间隔太短，已取消");
            return;
        }

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // Whole seconds: the millisecond clock divided by 1000 with the remainder dropped.
        params.put("ts", String.valueOf(System.currentTimeMillis() / 1000));
        params.put("uid", "YOUR_WEATHER_UID");


        String appSecret = "YOUR_WEATHER_SECRET";
        // Only ts and uid are in the map at this point, so sig, location and language are added
        // after signing and are not covered by the signature.
        String sig = signParams(params, appSecret);
        params.put("sig", sig);

        params.put("location", "ip");
        params.put("language", getLanguageCode());

        httpClient.sendRequest("https://api.thinkpage.cn/v3/weather/now.json", params, UiUtils.getCurrentMethodName(), new StringCallback() {
            @Override
            public void onStart() {
                listener.onStart();
            }

            @Override
            public void onFinish() {
                listener.onFinish();
            }

            @Override
            public void onMessageReceived(String response) {
                try {
                    // Only the first element of "results" is used; a missing key or an empty array
                    // throws JSONException, which is handled below.
                    JSONObject result = new JSONObject(response).getJSONArray("results").getJSONObject(0);
                    WeatherInfo weatherInfo = new WeatherInfo();
                    weatherInfo.city = result.getJSONObject("location").getString("name");
                    weatherInfo.temperature = result.getJSONObject("now").getString("temperature");
                    // The unit is set here and is not read from the response.
                    weatherInfo.unit = "℃";
                    weatherInfo.weatherText = result.getJSONObject("now").getString("text");

                    if (listener != null) {
                        listener.onWeatherLoaded(weatherInfo);
                    }
                    // The throttle state is recorded only after the listener has received the
                    // data, so failed or errored requests never start the one-hour wait.
                    lastLocale = Locale.getDefault();
                    lastRequestTime = System.currentTimeMillis();
                } catch (JSONException | IndexOutOfBoundsException e) {
                    Logger.error(response);
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(ApiException.fromErrorCode(ErrorCode.app_json_format_error));
                    }
                }
            }

            @Override
            public void onError(ApiException code) {
                listener.onError(code);
            }
        });
    }


    /**
     * Chinese with country CN gives "zh-Hans" and any other Chinese locale gives "zh-Hant";
     * English, Japanese, German and French pass their two-letter code through, e.g. Locale.JAPAN
     * gives "ja"; anything else falls back to "en", so a Spanish locale also gives "en".
     */
    private String getLanguageCode() {
        Locale locale = Locale.getDefault();
        if (locale.getLanguage().equals(Locale.CHINESE.getLanguage())) {
            return locale.getCountry().equals(Locale.CHINA.getCountry()) ? "zh-Hans" : "zh-Hant";
        } else if (locale.getLanguage().equals(Locale.ENGLISH.getLanguage())
                || locale.getLanguage().equals(Locale.JAPANESE.getLanguage())
                || locale.getLanguage().equals(Locale.GERMAN.getLanguage())
                || locale.getLanguage().equals(Locale.FRENCH.getLanguage())) {
            return locale.getLanguage();
        } else {
            return Locale.ENGLISH.getLanguage();
        }
    }

    /**
     * True if the locale changed since the last successful load or more than 3,600,000 ms (1000 *
     * 60 * 60) have passed; with lastRequestTime still 0 the elapsed time is the whole clock
     * value, so it is true.
     */
    private boolean shouldRefresh() {
        return !lastLocale.equals(Locale.getDefault()) || System.currentTimeMillis() - lastRequestTime > 1000 * 60 * 60;
    }

    public void cancel() {
        httpClient.cancelAll();
    }

    public interface WeatherListener {
        void onStart();

        void onError(ApiException apiException);

        void onWeatherLoaded(WeatherInfo weatherInfo);

        void onFinish();
    }

    /**
     * Parameters are sorted and joined before HMAC-SHA1, so the signature does not depend on
     * insertion order; the Base64 result is URL-encoded with the other values when the request is
     * built.
     */
    private String signParams(Map<String, String> params, String signKey) {
        List<Map.Entry<String, String>> entrySet = RequestSigner.sortParams(params);
        String queryString = RequestSigner.joinParams(entrySet);
        byte[] cryptBytes = EncryptUtils.encryptHmacSHA1(queryString.getBytes(), signKey.getBytes());
        return EncodeUtils.base64Encode2String(cryptBytes);
    }

    /**
     * Inner non-static class, so each instance belongs to an enclosing WeatherManager; temperature
     * stays the string from the response and is not parsed as a number.
     */
    public class WeatherInfo {
        public String city;
        public String temperature;
        public String unit;
        public String weatherText;
    }
}
