/*
 * Stand-in for MobSDK (sharing and sign-in, com.mob), which no registry serves: a plain stand-in
 * that lets the app's code run; it only takes the privacy grant the app reports.
 */
package com.mob;

public class MobSDK {

    /**
     * This stub drops both arguments; MobSDK records the grant and reports the outcome to the
     * callback.
     */
    public static void submitPolicyGrantResult(boolean granted, Object callback) {
    }
}
