/*
 * Wraps Android dialogs as RxJava Observables: every subscription builds and shows a new dialog,
 * and a button press emits one Boolean and completes. The showConfirm overloads only fill in
 * defaults, such as OK and Cancel labels from android.R.string or a hidden positive button, before
 * reaching the six-argument version. Unsubscribing dismisses the dialog, which ties its lifetime
 * to the subscription.
 */
package me.belrora.yoc.support.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StringRes;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

public class ConfirmDialogs {

        public static Observable<Boolean> showConfirm(final Context context, final String title, final String message,
                final String positiveText, final String negativeText) {
            // Positive button shown by default.
            return showConfirm(context, title, message, positiveText, negativeText, true);
        }

        /**
         * positiveTextVisible is a boxed Boolean and is unboxed below, so null throws.
         */
        public static Observable<Boolean> showConfirm(final Context context, final String title, final String message,
                final String positiveText, final String negativeText, final Boolean positiveTextVisible) {
            return Observable.create(new Observable.OnSubscribe<Boolean>() {
                // Runs on each subscription, so subscribe on the main thread, where Android
                // dialogs must be created and shown.
                @Override
                public void call(final Subscriber<? super Boolean> subscriber) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context)
                            .setTitle(title)
                            .setMessage(message)
                            .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(@NonNull DialogInterface dialog, int which) {
                                    // Dismisses first, then emits false and completes; the
                                    // positive button mirrors this with true.
                                    dialog.dismiss();
                                    subscriber.onNext(false);
                                    subscriber.onCompleted();
                                }
                            });
                    // When hidden, the dialog has only the negative button, so the only value it
                    // can emit is false.
                    if (positiveTextVisible) {
                        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(@NonNull DialogInterface dialog, int which) {
                                dialog.dismiss();
                                subscriber.onNext(true);
                                subscriber.onCompleted();
                            }
                        });
                    }
                    final AlertDialog dialog = builder.create();
                    // Cancelling ends the subscription without emitting anything, so the
                    // subscriber gets neither a value nor onCompleted.
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            // Skips a second unsubscribe when the subscription has already ended.
                            if (!subscriber.isUnsubscribed()) {
                                subscriber.unsubscribe();
                            }
                        }
                    });
                    // Runs when the subscriber is unsubscribed, whether by the caller or by the
                    // cancel listener above.
                    subscriber.add(new Subscription() {
                        @Override
                        public void unsubscribe() {
                            // Replaces both button listeners with null, so clicks after
                            // unsubscription do not reach this subscriber.
                            dialog.setButton(AlertDialog.BUTTON_POSITIVE, null, (DialogInterface.OnClickListener)null);
                            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, null, (DialogInterface.OnClickListener)null);
                            dialog.dismiss();
                        }

                        @Override
                        public boolean isUnsubscribed() {
                            // Always false; the cancel listener relies on the subscriber's own
                            // isUnsubscribed instead.
                            return false;
                        }
                    });
                    dialog.show();
                }
            });
        }

        /**
         * Title and message as given, with OK and Cancel labels from android.R.string.
         */
        public static Observable<Boolean> showConfirm(final Context context, final String title, final String message) {
            return showConfirm(context, title, message, context.getString(android.R.string.ok),
                    context.getString(android.R.string.cancel));
        }

        /**
         * title and message are string resource ids, resolved through getString.
         */
        public static Observable<Boolean> showConfirm(final Context context,
                final int title, final int message) {
            return showConfirm(context, context.getString(title), context.getString(message),
                    context.getString(android.R.string.ok),
                    context.getString(android.R.string.cancel));
        }

        public static Observable<Boolean> showConfirm(final Context context, final String message) {
            // Empty title and hidden positive button: only Cancel shows, so it can only emit
            // false.
            return showConfirm(context, "", message, context.getString(android.R.string.ok),
                    context.getString(android.R.string.cancel), false);
        }

        public static Observable<Boolean> showConfirm(final Context context, final String message,
                final @StringRes int positiveTextRes, final @StringRes int negativeTextRes) {
            // Button labels come from the given string resources; the title is empty and both
            // buttons show.
            return showConfirm(context, "", message, context.getString(positiveTextRes),
                    context.getString(negativeTextRes), true);
        }

        public static Observable<Boolean> showConfirm(final Context context, final String title,
                final String message, final boolean positiveTextVisible) {
            // Default OK and Cancel labels, with the caller choosing whether OK shows.
            return showConfirm(context, title, message, context.getString(android.R.string.ok),
                    context.getString(android.R.string.cancel), positiveTextVisible);
        }

        /**
         * A message with a spinner until the subscription ends, which dismisses it. Cancelling it
         * (back key or Cancel) emits false.
         */
        public static Observable<Boolean> showProgress(final Context context, final String message) {
            return Observable.create(new Observable.OnSubscribe<Boolean>() {
                @Override
                public void call(final Subscriber<? super Boolean> subscriber) {
                    final android.app.ProgressDialog dialog = new android.app.ProgressDialog(context);
                    dialog.setMessage(message);
                    dialog.setIndeterminate(true);
                    // Routes the button through cancel, so it reaches the same listener as the
                    // back key.
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            d.cancel();
                        }
                    });
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            // No other path emits, so a true value never comes from this
                            // Observable.
                            subscriber.onNext(false);
                            subscriber.onCompleted();
                        }
                    });
                    // Keeps its own flag so isUnsubscribed reports the real state; dismiss does
                    // not fire the cancel listener, so unsubscribing emits nothing.
                    subscriber.add(new Subscription() {
                        private boolean unsubscribed;

                        @Override
                        public void unsubscribe() {
                            unsubscribed = true;
                            dialog.dismiss();
                        }

                        @Override
                        public boolean isUnsubscribed() {
                            return unsubscribed;
                        }
                    });
                    dialog.show();
                }
            });
        }
    }
