/*
 * Reads one IPv4 lookup result from a JSON object into string fields: the address, the country in
 * two forms plus its code, the region, the city and the provider.
 */
package com.branelin.core.info;

import com.IPublic;

import org.json.JSONObject;

public class BranelinSDKIPv4Info implements IPublic {

    /**
     * Every field is final and assigned once in the constructor, so an instance never changes
     * after it is built.
     */
    private final String ip;
    private final String country;
    private final String countryCode;
    private final String countryChinese;
    private final String region;
    private final String city;
    private final String isp;

    /**
     * The data object must be non-null. optString yields an empty string for any missing key, so
     * absent values read as "" rather than null.
     */
    public BranelinSDKIPv4Info(JSONObject data) {
        ip = data.optString("ip");
        country = data.optString("country");
        countryCode = data.optString("countryCode");
        countryChinese = data.optString("countryChinese");
        region = data.optString("region");
        city = data.optString("city");
        isp = data.optString("isp");
    }

    public String getIp() {
        return ip;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryChinese() {
        return countryChinese;
    }

    public String getRegion() {
        return region;
    }

    public String getCity() {
        return city;
    }

    public String getIsp() {
        return isp;
    }

    @Override
    public String toString() {
        return "BranelinSDKIPv4Info{" +
                "ip='" + ip + '\'' +
                ", country='" + country + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", countryChinese='" + countryChinese + '\'' +
                ", region='" + region + '\'' +
                ", city='" + city + '\'' +
                ", isp='" + isp + '\'' +
                '}';
    }
}
