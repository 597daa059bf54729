/* Stand-in for the Facebook Android SDK 3's Response: a Graph answer or its error. */
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {
    private final GraphObject graphObject;
    private final FacebookRequestError error;

    Response(GraphObject graphObject, FacebookRequestError error) {
        this.graphObject = graphObject;
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }

    public GraphObject getGraphObject() {
        return graphObject;
    }

    @Override
    public String toString() {
        return "{Response: " + (error != null ? error : graphObject.getInnerJSONObject()) + "}";
    }
}
