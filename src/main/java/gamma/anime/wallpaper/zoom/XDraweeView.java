/*
 * SimpleDraweeView with only the attribute-set constructor, so it can only be built from layout
 * XML.
 */
package gamma.anime.wallpaper.zoom;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The view of the full-size image.
 */
public class XDraweeView extends SimpleDraweeView {

    public XDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
