package lib.app.core.ui.callback;

/**
 * The host that a thumbnails adapter reports to. It has no members, since nothing calls one.
 */
public interface PagingHost {
}
