/*
 * Handles tap gestures for a PhotoViewAttacher. A double tap steps the zoom around the tap point,
 * and a confirmed single tap goes to the attacher's photo-tap or view-tap listener. Both read the
 * attacher set through the constructor or setPhotoViewAttacher and do nothing when it is null.
 */
package unnamed;

import uk.co.senab.photoview.PhotoViewAttacher;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoViewGestureListener implements GestureDetector.OnDoubleTapListener {

	private PhotoViewAttacher attacher;

	public PhotoViewGestureListener(PhotoViewAttacher attacher) {
		setPhotoViewAttacher(attacher);
	}

	@Override
	public boolean onDoubleTap(MotionEvent ev) {
		boolean handled = true;

		if (null == attacher)
			return false;

		try {
			float scale = attacher.getScale();
			float x = ev.getX();
			float y = ev.getY();

			// Cycles the zoom: with min 1, medium 1.75 and max 3, a scale of 1 goes to 1.75, 1.75
			// goes to 3, and 3 or above goes back to 1. An ArrayIndexOutOfBoundsException is
			// swallowed and the tap still counts as handled.
			if (scale < attacher.getMediumScale()) {
				attacher.setScale(attacher.getMediumScale(), x, y, true);
			} else if (scale >= attacher.getMediumScale() && scale < attacher.getMaximumScale()) {
				attacher.setScale(attacher.getMaximumScale(), x, y, true);
			} else {
				attacher.setScale(attacher.getMinimumScale(), x, y, true);
			}
		} catch (ArrayIndexOutOfBoundsException e) {
		}

		return handled;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		boolean handled = false;

		if (null != attacher) {

			ImageView imageView = attacher.getImageView();

			if (null != attacher.getOnPhotoTapListener()) {

				final RectF displayRect = attacher.getDisplayRect();

				if (null != displayRect) {

					final float x = e.getX(), y = e.getY();

					// Check to see if the user tapped on the photo
					if (displayRect.contains(x, y)) {

						// Turns the tap into a fraction of the shown image, so left 100, width 200
						// and x 150 give 0.25.
						float xResult = (x - displayRect.left)
								/ displayRect.width();
						float yResult = (y - displayRect.top)
								/ displayRect.height();

						attacher.getOnPhotoTapListener().onPhotoTap(imageView,
								xResult, yResult);
						return true;
					}
				}
			}
			// Reached only when the tap missed the image or there is no photo listener or rect. It
			// passes raw view coordinates, and the method still returns false.
			if (null != attacher.getOnViewTapListener()) {
				attacher.getOnViewTapListener().onViewTap(imageView, e.getX(),
						e.getY());
			}
		}

		return handled;
	}

	public void setPhotoViewAttacher(PhotoViewAttacher attacher) {
		this.attacher = attacher;
	}

}
