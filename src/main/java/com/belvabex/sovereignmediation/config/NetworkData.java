package com.belvabex.sovereignmediation.config;

import java.util.List;

/**
 * One advertise network of the mediation config: its place in the order, its tag and the data its
 * adapter reads.
 */
public class NetworkData {

    private int index;
    private String tag;
    private List<String> additionalData;

    public NetworkData(int index, String tag, List<String> additionalData) {
        this.index = index;
        this.tag = tag;
        this.additionalData = additionalData;
    }

    public int getIndex() {
        return index;
    }

    public String getTag() {
        return tag;
    }

    public List<String> getAdditionalData() {
        return additionalData;
    }
}
