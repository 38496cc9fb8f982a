package app.launcher;

import android.app.Activity;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A message overlay added to a parent view. It is dismissed through the current callback after
 * duration milliseconds (2000).
 */
class InfoAlert {
	private Activity			activity;
	private ViewGroup			parentView;
	private ViewGroup			alertView;
	private TextView			messageView;
	private int					duration 	= 2000;
	/**
	 * Posts to the looper of the thread that creates the alert.
	 */
	private Handler 			handler		= new Handler();
	private Callback 			callback;

	private Runnable 			hideRunnable = new Runnable() {
		@Override
		public void run() {
			// Reads the callback field when it runs, so the callback from the latest showMessage
			// call applies.
			callback.onDismiss(parentView, alertView);
		}
	};

	/**
	 * Callback interface used for when the alert is dismissed, e.g. when the timer expires.
	 */
	interface Callback {
		void onDismiss(ViewGroup parentView, ViewGroup alertView);
	}

	/**
	 * Creates a new alert to be used.
	 *
	 * @param activity {@link Activity} - The activity context that's being used.
	 * @param parentView {@link ViewGroup} - The parent view that the alert should be added to.
	 * @param alertView {@link ViewGroup} - The inflated view to be used as the alert.
	 */
	InfoAlert(Activity activity, RelativeLayout parentView, ViewGroup alertView) {
		// Detaches the view from any earlier parent so it can be added to parentView. A view with
		// no parent throws here, and that is ignored.
		try {
			((ViewGroup) alertView.getParent()).removeView(alertView);
		} catch (Exception ignore) {}
		this.activity 								= activity;
		this.parentView 							= parentView;
		this.alertView 								= alertView;
		this.messageView 							= (TextView) this.alertView.findViewById(R.id.info_alert_msg);
	}

	/**
	 * Hides the alert with an animation and removes the alert from the parent view.
	 */
	private void hide() {
		// Nothing is touched once the activity is finishing.
		if (activity.isFinishing()) return;
		Animation fadeOutAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.fade_out);
		this.alertView.startAnimation(fadeOutAnimation);
		this.parentView.removeView(this.alertView);
	}

	/**
	 * Sets the message, shows the alert with an animation if it is not shown yet and schedules its dismissal.
	 */
	private void showInternal(String message) {
		this.messageView.setText(message);
		// The view is added only once. Repeated messages just replace the text and restart the
		// timer.
		if (this.alertView.getParent() == null) {
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);

			this.parentView.addView(this.alertView, layoutParams);
			Animation fadeInAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.fade_in);
			this.alertView.startAnimation(fadeInAnimation);
		}
		// postDelayed returns false when the looper is exiting, and the alert is then dismissed at
		// once.
		if (!this.handler.postDelayed(hideRunnable, this.duration))
			callback.onDismiss(this.parentView, this.alertView);
	}

	/**
	 * Shows the message and hides the alert when the timer expires.
	 *
	 * @param message {@link String} - The message to show in the alert.
	 */
	void showMessage(String message) {
		showMessage(message, null);
	}

	/**
	 * Shows the message and calls the callback when the alert is dismissed.
	 * Without a callback the alert is simply hidden.
	 *
	 * @param message {@link String} - The message to show in the alert.
	 * @param callback {@link Callback} - Called on dismissal, may be null.
	 */
	void showMessage(String message, Callback callback) {
		// Cancels the pending hide so each message gets the full duration.
		this.handler.removeCallbacks(hideRunnable);
		if (callback == null) {
			callback = new Callback() {
				@Override
				public void onDismiss(ViewGroup parentView, ViewGroup alertView) {
					try {
						hide();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
		}
		this.callback = callback;
		try {
			showInternal(message);
		} catch (Exception ignored) {
			// If showing fails, dismissal still runs and the message falls back to a toast.
			this.callback.onDismiss(this.parentView, this.alertView);
			Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
		}
	}

}
