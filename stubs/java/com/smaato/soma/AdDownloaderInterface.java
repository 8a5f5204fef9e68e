package com.smaato.soma;

/** Stand-in for Smaato's SDK (not served): what delivered a banner. */
public interface AdDownloaderInterface {
}
