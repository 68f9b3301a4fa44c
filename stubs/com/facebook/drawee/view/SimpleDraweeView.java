/*
 * Stand-in for the image library's image view: shows the image that its controller asks for, a
 * resource at once or an http(s) URL loaded off the main thread.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class SimpleDraweeView extends ImageView {
	private DraweeController controller;

	public SimpleDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DraweeController getController() {
		return controller;
	}

	/** Shows the controller's image; a controller that is already shown keeps its image. */
	public void setController(final DraweeController controller) {
		if (controller == this.controller) {
			return;
		}
		this.controller = controller;
		if ("res".equals(controller.uri.getScheme())) {
			show(controller, null);
			return;
		}
		// Fresco loads through its cached image pipeline, but this stub starts a plain thread per
		// request, with no cache, and only logs failures.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try (InputStream in = new URL(controller.uri.toString()).openStream()) {
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					post(new Runnable() {
						@Override
						public void run() {
							show(controller, bitmap);
						}
					});
				} catch (IOException ex) {
					Log.w("SimpleDraweeView", "Image not loaded: " + controller.uri, ex);
				}
			}
		}).start();
	}

	private void show(DraweeController shown, Bitmap bitmap) {
		if (shown != controller) {
			return;
		}
		if ("res".equals(shown.uri.getScheme())) {
			setImageResource(Integer.parseInt(shown.uri.getLastPathSegment()));
		} else if (bitmap != null) {
			setImageBitmap(bitmap);
		} else {
			return;
		}
		if (shown.fadeIn) {
			setAlpha(0f);
			animate().alpha(1f);
		}
	}
}
