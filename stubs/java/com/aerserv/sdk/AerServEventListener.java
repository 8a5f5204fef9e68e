package com.aerserv.sdk;

import java.util.List;

/** Stand-in for AerServ's SDK listener (the SDK isn't served). */
public interface AerServEventListener {
    void onAerServEvent(AerServEvent event, List<Object> args);
}
