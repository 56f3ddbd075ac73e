/*
 * Wraps OkHttp calls in RxJava Observables that run only when subscribed. Each request goes
 * through execute, which turns a non-2xx status into an IOException; getString and postForm then
 * map the response to its body text with BODY_AS_STRING.
 */
package com.obdaro.mlndata.network;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.functions.Func1;

/**
 * Runs requests on the subscribing thread. A response that is not 2xx ends in onError.
 */
public class OkNetwork {
    /**
     * Func1 can't throw checked exceptions, so a read failure is wrapped in a RuntimeException,
     * which reaches the subscriber's onError.
     */
    private static final Func1<Response, String> BODY_AS_STRING = new Func1<Response, String>() {
        @Override
        public String call(Response response) {
            try {
                // string() reads the whole body into memory and closes it.
                return response.body().string();
            } catch (IOException e) {
                throw new RuntimeException("Unable to read " + response.request().url(), e);
            }
        }
    };

    private final OkHttpClient client;

    public OkNetwork(OkHttpClient client) {
        this.client = client;
    }

    /**
     * The caller reads, and so closes, the response body.
     */
    public Observable<Response> getUrl(String url) {
        // A GET; the request is only built here, and nothing is sent until subscription.
        return execute(new Request.Builder().url(url).build());
    }

    public Observable<String> getString(String url) {
        return getUrl(url).map(BODY_AS_STRING);
    }

    public Observable<String> postForm(String url, Map<String, String> form) {
        // Fields are added in the map's iteration order and form-url-encoded, so {a=1, b=2} in
        // that order gives the body a=1&b=2.
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            body.add(entry.getKey(), entry.getValue());
        }
        return execute(new Request.Builder().url(url).post(body.build()).build()).map(BODY_AS_STRING);
    }

    private Observable<Response> execute(final Request request) {
        // fromCallable defers the call, and each subscription makes a new call through newCall, so
        // subscribing twice sends the request twice.
        return Observable.fromCallable(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                // A blocking call, so it runs on whatever thread subscribes.
                Response response = client.newCall(request).execute();
                // isSuccessful means a code from 200 to 299; a 404 or a 301 left unfollowed ends
                // here.
                if (!response.isSuccessful()) {
                    // The body won't be read after this throw, so it is closed here to release the
                    // connection.
                    response.close();
                    throw new IOException("HTTP " + response.code() + " for " + request.url());
                }
                return response;
            }
        });
    }
}
