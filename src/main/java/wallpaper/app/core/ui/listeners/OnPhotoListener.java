package wallpaper.app.core.ui.listeners;

import lib.app.core.ui.callback.PagingHost;

/**
 * The listener that a thumbnails page hands its adapter.
 */
public interface OnPhotoListener extends PagingHost {
}
