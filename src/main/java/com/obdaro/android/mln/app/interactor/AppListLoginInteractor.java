/*
 * Defines the tester login contract and the listing it returns. Impl posts the user and password
 * as a form to the backend's tester/apps endpoint and maps the JSON reply into listings. Each call
 * to login builds a new request observable, and nothing is cached.
 */
package com.obdaro.android.mln.app.interactor;

import com.obdaro.android.mln.BuildConfig;
import com.obdaro.android.tools.data.DataUtils;
import com.obdaro.mlndata.network.OkNetwork;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

/**
 * Logs a tester in to the backend and lists the apps they may switch to.
 */
public interface AppListLoginInteractor {

    /**
     * Runs on the subscribing thread; a refused login (HTTP 401) or a network failure ends in
     * onError.
     */
    Observable<List<AppListing>> login(String user, String password);

    /**
     * Gson fills id and name from the JSON fields with those names.
     */
    class AppListing {
        private String id;
        private String name;

        public AppListing(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    class Impl implements AppListLoginInteractor {
        /**
         * The TypeToken keeps the generic type, so Gson builds AppListing objects rather than a
         * list of maps.
         */
        private static final Type LISTING_LIST = new TypeToken<List<AppListing>>() {}.getType();

        private final OkNetwork network;

        public Impl(OkNetwork network) {
            this.network = network;
        }

        @Override
        public Observable<List<AppListing>> login(String user, String password) {
            // The path is appended directly to BACKEND_URL, so that value must end with a slash.
            return network.postForm(BuildConfig.BACKEND_URL + "tester/apps",
                                    ImmutableMap.of("user", user, "password", password))
                    .map(new Func1<String, List<AppListing>>() {
                        @Override
                        public List<AppListing> call(String json) {
                            List<AppListing> apps = DataUtils.gson().fromJson(json, LISTING_LIST);
                            // A reply that parses to null, such as "null", becomes an empty list,
                            // so callers can iterate it without a null check.
                            return apps == null ? ImmutableList.<AppListing>of() : apps;
                        }
                    });
        }
    }
}
