package com.valderia.core.func.attribute;

/**
 * What the attribution page reads from the device's web view, sent as "fp" with the attribute
 * data: canvas (ca), WebGL (wg), plugins (pi), audio (ao), screen (se) and fonts (ft).
 */
public class LandReadInfo {

    private final String ca;
    private final String wg;
    private final String pi;
    private final String ao;
    private final String se;
    private final String ft;

    public LandReadInfo(String ca, String wg, String pi, String ao, String se, String ft) {
        this.ca = ca;
        this.wg = wg;
        this.pi = pi;
        this.ao = ao;
        this.se = se;
        this.ft = ft;
    }

    public String getCa() {
        return ca;
    }

    public String getWg() {
        return wg;
    }

    public String getPi() {
        return pi;
    }

    public String getAo() {
        return ao;
    }

    public String getSe() {
        return se;
    }

    public String getFt() {
        return ft;
    }
}
