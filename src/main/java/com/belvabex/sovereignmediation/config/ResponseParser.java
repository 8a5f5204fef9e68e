/*
 * Base type for turning a fetched response string into a NetworkData list.
 */
package com.belvabex.sovereignmediation.config;

import java.util.List;

public abstract class ResponseParser {

    abstract public List<NetworkData> parse(String response);

}
