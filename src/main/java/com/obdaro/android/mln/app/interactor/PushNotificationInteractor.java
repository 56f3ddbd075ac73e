package com.obdaro.android.mln.app.interactor;

import com.obdaro.android.mln.content.data.PushMessage;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Gives the front page the push messages received while it listens.
 */
public interface PushNotificationInteractor {

    /**
     * Each message received after subscribing, delivered on the main thread.
     */
    Observable<PushMessage> getPushMessages();

    class Impl implements PushNotificationInteractor {
        private final Observable<PushMessage> messages;

        public Impl(Observable<PushMessage> messages) {
            this.messages = messages;
        }

        @Override
        public Observable<PushMessage> getPushMessages() {
            return messages.observeOn(AndroidSchedulers.mainThread());
        }
    }
}
