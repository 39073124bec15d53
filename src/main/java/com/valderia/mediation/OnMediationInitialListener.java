package com.valderia.mediation;

/**
 * Told when a mediation SDK has started, so the ad managers can load.
 */
public interface OnMediationInitialListener {

    void onFinished();
}
