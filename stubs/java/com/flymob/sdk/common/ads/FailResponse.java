package com.flymob.sdk.common.ads;

/** Stand-in for FlyMob's SDK (not served): why a native ad failed. */
public class FailResponse {
}
