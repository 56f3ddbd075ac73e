package com.obdaro.android.mln.app.injection;

import com.obdaro.android.mln.content.data.PushMessage;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Hands each push message received while the app runs to whoever listens at that time.
 */
public class PushModule {
    private final boolean supported;
    private final PublishSubject<PushMessage> messages = PublishSubject.create();

    public PushModule(boolean supported) {
        this.supported = supported;
    }

    public boolean doesAppSupportPush() {
        return supported;
    }

    public Observable<PushMessage> getNotificationObservable() {
        return messages.asObservable();
    }

    public void onMessageReceived(PushMessage message) {
        messages.onNext(message);
    }
}
