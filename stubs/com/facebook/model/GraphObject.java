/* Stand-in for the Facebook Android SDK 3's GraphObject: a Graph answer's JSON. */
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {
    JSONObject getInnerJSONObject();
}
