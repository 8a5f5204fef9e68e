package com.smaato.soma.exception;

/** Stand-in for Smaato's SDK (not served). */
public class ClosingLandingPageFailed extends Exception {
}
