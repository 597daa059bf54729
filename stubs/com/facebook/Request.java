/*
 * Stand-in for the Facebook Android SDK 3's Graph Request: requests are answered asynchronously on
 * the main thread by FacebookAccount, the in-memory Graph service beside this file.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {
    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    final Session session;
    final String graphPath;
    final Bundle parameters;
    final HttpMethod httpMethod;
    private final Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public static void executeMeRequestAsync(Session session, final GraphUserCallback callback) {
        executeBatchAsync(new Request(session, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(Response response) {
                callback.onCompleted(response.getError() == null ? (GraphUser) response.getGraphObject() : null, response);
            }
        }));
    }

    public static void executeBatchAsync(final Request... requests) {
        // Every request is answered in one main-thread post, with no network. The SDK's
        // executeBatchAsync also returns a RequestAsyncTask, and this one returns nothing.
        new Handler(Looper.getMainLooper()).post(() -> {
            for (Request request : requests) {
                Response response = FacebookAccount.answer(request);
                if (request.callback != null) {
                    request.callback.onCompleted(response);
                }
            }
        });
    }
}
