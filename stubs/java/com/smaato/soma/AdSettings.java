package com.smaato.soma;

/** Stand-in for Smaato's SDK (not served): which publisher and ad space a banner is for. */
public class AdSettings {

    AdDimension adDimension;
    long publisherId;
    long adspaceId;

    public void setAdDimension(AdDimension adDimension) {
        this.adDimension = adDimension;
    }

    public void setPublisherId(long publisherId) {
        this.publisherId = publisherId;
    }

    public void setAdspaceId(long adspaceId) {
        this.adspaceId = adspaceId;
    }
}
