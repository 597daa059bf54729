/*
 * Stand-in for Facebook's Graph service (not rebuilt): an in-memory account that a test or run
 * fills, the user's id and name and friends. It answers the Graph requests the app sends, logging
 * each under the tag "Facebook": /me, POST /me/feed (kept in posts), GET /me/apprequests, DELETE
 * of a request's path, /fql (the friends). Without an open session a request fails.
 */
package com.facebook;

import android.os.Bundle;
import android.util.Log;

import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class FacebookAccount {
    public static String userId = "";
    public static String userName = "";
    public static final JSONArray friends = new JSONArray();
    public static final List<Bundle> posts = new ArrayList<Bundle>();
    public static final List<JSONObject> appRequests = new ArrayList<JSONObject>();
    private static long nextId = 1;

    public static void addFriend(String name, String uid, boolean isAppUser) throws JSONException {
        friends.put(new JSONObject().put("name", name).put("uid", uid).put("is_app_user", isAppUser));
    }

    /** Keeps an app request sent from the requests dialog and answers its id. */
    public static String sendAppRequest(Bundle params) {
        String id = Long.toString(nextId++);
        try {
            appRequests.add(new JSONObject().put("id", id).put("message", params.getString("message", ""))
                    .put("from", new JSONObject().put("id", userId).put("name", userName)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Log.i("Facebook", "app request " + id + " " + params);
        return id;
    }

    static Response answer(Request request) {
        String path = request.graphPath.startsWith("/") ? request.graphPath.substring(1) : request.graphPath;
        Log.i("Facebook", request.httpMethod + " /" + path + " " + request.parameters);
        if (request.session == null || !request.session.isOpened()) {
            return new Response(null, new FacebookRequestError("An open session is required to make a request"));
        }
        try {
            JSONObject body = null;
            if (request.httpMethod == HttpMethod.GET && path.equals("me")) {
                body = new JSONObject().put("id", userId).put("name", userName);
            } else if (request.httpMethod == HttpMethod.POST && path.equals("me/feed")) {
                posts.add(request.parameters);
                // Post ids are the user id, an underscore and the shared counter, which also
                // numbers app requests.
                body = new JSONObject().put("id", userId + "_" + nextId++);
            } else if (request.httpMethod == HttpMethod.GET && path.equals("me/apprequests")) {
                body = new JSONObject().put("data", new JSONArray(appRequests));
            } else if (request.httpMethod == HttpMethod.GET && path.equals("fql")) {
                // The FQL query in the parameters is ignored, and the whole friends list is
                // answered. The Graph service would run the query.
                body = new JSONObject().put("data", friends);
            } else if (request.httpMethod == HttpMethod.DELETE) {
                for (JSONObject r : appRequests) {
                    if (path.equals(r.getString("id"))) {
                        appRequests.remove(r);
                        body = new JSONObject().put("success", true);
                        break;
                    }
                }
            }
            if (body == null) {
                return new Response(null, new FacebookRequestError("Unsupported " + request.httpMethod + " request for /" + path));
            }
            return new Response(new Graph(body), null);
        } catch (JSONException e) {
            return new Response(null, new FacebookRequestError(e.getMessage()));
        }
    }

    private static class Graph implements GraphUser {
        private final JSONObject json;

        Graph(JSONObject json) {
            this.json = json;
        }

        public JSONObject getInnerJSONObject() { return json; }
        public String getId() { return json.optString("id"); }
        public String getName() { return json.optString("name"); }
    }
}
