package com.smaato.soma;

/** Stand-in for Smaato's SDK (not served): banner sizes. */
public enum AdDimension {
    DEFAULT
}
