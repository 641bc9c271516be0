/*
 * start queues the enabled network banners in pending, and loadNext works through that queue. It
 * empties bannerLayout, adds the head view and loads it, and each network's failure callback calls
 * loadNext again. When pending is empty, loadNext falls back to showSelfBanner, which adds one
 * store-link view. release destroys whichever network views start created.
 */
package wallpaper.app.core.media.thumbs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import config.AppConfig;

import gamma.anime.wallpaper.MyNetTool;
import gamma.anime.wallpaper.R;
import gamma.anime.wallpaper.element.EleSelfBn;
import gamma.anime.wallpaper.element.EleSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The banner of a thumbnails page: the AdMob and Facebook banners that the settings turn on, in
 * the order that profitBnOrder gives (0: AdMob first), each tried when the one before fails; the
 * self banner, one entry of selfAdList, when none is on or all of them fail.
 */
public class ThumbHelper {
    public final Context context;
    public final ViewGroup bannerLayout;
    public AdView admobView;
    public com.facebook.ads.AdView facebookView;
    /**
     * Network views not tried yet, head first. loadNext removes each one as it tries it, so every
     * view is tried at most once per start.
     */
    public final List<View> pending = new ArrayList<>();

    public ThumbHelper(Context context, View rootView, int mode) {
        this.context = context;
        // rootView must contain the thumb_banner id; every banner is added there.
        this.bannerLayout = rootView.findViewById(R.id.thumb_banner);
    }

    public void start() {
        EleSettings settings = AppConfig.settings;
        // A flag counts as on only when above zero.
        if (settings.profitBnAdmobOn > 0) {
            admobView = new AdView(context);
            admobView.setAdSize(AdSize.BANNER);
            admobView.setAdUnitId(settings.profitBnAdmob);
            // Only failure moves on to the next banner; a loaded AdMob banner stays in place.
            admobView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    loadNext();
                }
            });
            pending.add(admobView);
        }
        if (settings.profitBnFbOn > 0) {
            facebookView = new com.facebook.ads.AdView(context, settings.profitBnFb,
                    com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            // Order 0 appends Facebook after AdMob; any other value puts it at index 0. Example:
            // both on with order 1 gives [facebook, admob]. With AdMob off the index is 0 either
            // way.
            pending.add(settings.profitBnOrder == 0 ? pending.size() : 0, facebookView);
        }
        // With no network on, this goes straight to the self banner.
        loadNext();
    }

    /**
     * Shows and loads the next banner that is on, or the self banner when none is left.
     */
    public void loadNext() {
        // The failed view is taken out before the next is added, so the layout holds at most one
        // banner after each call.
        bannerLayout.removeAllViews();
        if (pending.isEmpty()) {
            showSelfBanner();
            return;
        }
        View adView = pending.remove(0);
        bannerLayout.addView(adView);
        // Compared by identity; pending holds only admobView and facebookView, so anything else is
        // the Facebook view.
        if (adView == admobView) {
            admobView.loadAd(new AdRequest.Builder().build());
        } else {
            // A new Facebook listener is attached on each load. Only onError moves on; the other
            // callbacks do nothing.
            facebookView.loadAd(facebookView.buildLoadAdConfig().withAdListener(new com.facebook.ads.AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    loadNext();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            }).build());
        }
    }

    public void showSelfBanner() {
        List<EleSelfBn> selfAdList = AppConfig.settings.selfAdList;
        // Without its own flag and a non-empty list, the layout stays empty once the networks are
        // used up.
        if (AppConfig.settings.profitBnSelfOn <= 0 || selfAdList == null || selfAdList.isEmpty()) {
            return;
        }
        // Uniform pick: with 3 entries, nextInt(3) gives 0, 1 or 2, so the entry can differ from
        // one start to the next.
        final EleSelfBn selfBn = selfAdList.get(new Random().nextInt(selfAdList.size()));
        View view = LayoutInflater.from(context).inflate(R.layout.self_banner, bannerLayout, false);
        // The icon is looked up by the entry's package name.
        MyNetTool.getInstance().downloadSelfBnIcon(context, view.findViewById(R.id.self_bn_icon), selfBn.pkg);
        ((TextView) view.findViewById(R.id.self_bn_title)).setText(selfBn.title);
        ((TextView) view.findViewById(R.id.self_bn_content)).setText(selfBn.content);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + selfBn.pkg)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        bannerLayout.addView(view);
    }

    /**
     * Only the network views are destroyed; the self banner needs no teardown.
     */
    public void release() {
        if (admobView != null) {
            admobView.destroy();
        }
        if (facebookView != null) {
            facebookView.destroy();
        }
    }
}
