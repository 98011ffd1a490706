package com.evlevio.app.player.advertisement;

import android.content.ContentValues;
import android.net.Uri;

/**
 * Exposes an id, a target content Uri and its ContentValues form.
 */
public interface Operable {
	long getId();
	Uri getTargetContentUri();
	ContentValues toContentValues();
}
