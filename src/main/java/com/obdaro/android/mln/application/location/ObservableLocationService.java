/*
 * Wraps the platform location manager in an Observable. Each subscription checks the fine location
 * permission and looks for a cached fix among the enabled providers. Without one, it asks one
 * non-passive provider for a single update on the main looper. The outcome is either one location
 * followed by completion or an error. The listener is tied to the subscription, and the whole
 * sequence is bounded by a timeout.
 */
package com.obdaro.android.mln.application.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

import timber.log.Timber;

/**
 * The device's location from the platform {@link LocationManager}, as one item.
 */
public class ObservableLocationService {

    /**
     * Holds the application context, so a service created from an activity does not keep that
     * activity alive.
     */
    private final Context context;

    public ObservableLocationService(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Emits the last known location of an enabled provider, else waits for one update. Ends in
     * onError at once without the fine location permission or an enabled provider, and after the
     * timeout when no update came. Unsubscribing stops listening.
     */
    public Observable<Location> getLocation(long timeout, TimeUnit unit) {
        return Observable.create(new Observable.OnSubscribe<Location>() {
            @Override
            public void call(final Subscriber<? super Location> subscriber) {
                if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    subscriber.onError(new SecurityException("Location permission not granted"));
                    return;
                }
                final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                // getProviders(true) lists only enabled providers, and a missing manager is
                // handled like an empty list.
                List<String> providers = manager == null ? null : manager.getProviders(true);
                if (providers == null || providers.isEmpty()) {
                    subscriber.onError(new IllegalStateException("No location provider is enabled"));
                    return;
                }
                String updateProvider = null;
                // Providers are tried in list order and the first one with a cached fix wins at
                // once. For example, with [gps, network] and only network cached, network's fix is
                // emitted. Meanwhile the first non-passive provider is remembered for an update.
                for (String provider : providers) {
                    Location last = manager.getLastKnownLocation(provider);
                    if (last != null) {
                        subscriber.onNext(last);
                        subscriber.onCompleted();
                        return;
                    }
                    // The passive provider is never requested, since it only relays fixes that
                    // other requests produce.
                    if (updateProvider == null && !LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                        updateProvider = provider;
                    }
                }
                if (updateProvider == null) {
                    subscriber.onError(new IllegalStateException("Only the passive location provider is enabled"));
                    return;
                }
                final String requested = updateProvider;
                final LocationListener listener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        // This guard stops emission once the subscriber has gone, for example when
                        // a fix arrives after unsubscribing.
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(location);
                            subscriber.onCompleted();
                        }
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                        // Only disabling the requested provider fails the request; other providers
                        // may change freely.
                        if (requested.equals(provider) && !subscriber.isUnsubscribed()) {
                            subscriber.onError(new IllegalStateException("Location provider " + provider + " was disabled"));
                        }
                    }
                };
                // The listener is registered before the request, so unsubscribing, including when
                // the timeout fires, removes it.
                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        manager.removeUpdates(listener);
                    }
                }));
                Timber.d("Requesting one location update from %s", requested);
                // Callbacks run on the main looper, so an update is emitted on the main thread,
                // while a cached fix is emitted on the subscribing thread.
                manager.requestSingleUpdate(requested, listener, Looper.getMainLooper());
            }
        }).timeout(timeout, unit);
    }
}
