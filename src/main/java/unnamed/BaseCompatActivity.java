/*
 * Abstract activity base that lets a subclass supply its own views during inflation and checks
 * request codes passed to startIntentSenderForResult.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.support.v4.app.SupportActivity;
import android.util.AttributeSet;
import android.view.View;

public abstract class BaseCompatActivity extends SupportActivity  {

	/**
	 * If set, startIntentSenderForResult skips the request code check.
	 */
	protected boolean requestCodeUnchecked;

	BaseCompatActivity() {
	}

	protected abstract View createCustomView(View parent, String name, Context context, AttributeSet attrs);

	/**
	 * Falls back to default inflation whenever createCustomView returns null, so a subclass only
	 * has to handle the view names it knows.
	 */
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		View customV = createCustomView(null, name, context, attrs);
		return (customV != null) ? customV : super.onCreateView(name, context, attrs);
	}

	protected static void checkRequestCode(int requestCode) {
		// Any bit set in the upper 16 rejects the code: 65535 passes, while 65536 and every
		// negative value throw.
		if ((requestCode & 0xffff0000) != 0) {
			throw new IllegalArgumentException("Can only use lower 16 bits for requestCode");
		}
	}

	@Override
	public void startIntentSenderForResult(IntentSender intent, int requestCode,
										   Intent fillInIntent, int flagsMask, int flagsValues,
										   int extraFlags) throws IntentSender.SendIntentException {
		if (!requestCodeUnchecked) {
			// -1 is let through unchecked because, with all its upper bits set, it would fail the
			// mask test.
			if (requestCode != -1) {
				checkRequestCode(requestCode);
			}
		}
		super.startIntentSenderForResult(intent,
				requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
	}
}
