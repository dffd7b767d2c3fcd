/*
 * Keeps two pools of native ads, each with its own AdLoader and ad unit, and fetches only when
 * AppUtils.isPhone reports false. A pool counts as ready once its loader stops loading, whether
 * ads arrived or the load failed. The getters return a pool only while it is ready and under ten
 * minutes old; a stale pool starts a refetch and yields null in the meantime. Before each fetch,
 * the old ads are destroyed and cleared.
 */
package app.util;

import android.content.Context;

import com.briderio.videoandimageeditor.VideoEditorApplication;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;

import app.constants.EditorConstants;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NativeAdLoader {
    private AdLoader secondLoader;
    private AdLoader firstLoader;
    /**
     * Raw lists that hold NativeAd objects from the latest fetch.
     */
    private final List firstAds = new ArrayList();
    private final List secondAds = new ArrayList();
    private boolean firstReady = false;
    public boolean secondReady = false;
    /**
     * Time in ms since the epoch of the latest ad arrival; it stays 0 until one arrives.
     */
    private long firstLoadedAt = 0;
    private long secondLoadedAt = 0;

    public NativeAdLoader(){

    }

    /**
     * The loader is built once, with the first context given and the second unit id, and reused
     * for every later fetch.
     */
    private void fetchSecondAds(Context context){
        if(!AppUtils.isPhone(context)) {
            for (Object ad : secondAds) {
                ((NativeAd) ad).destroy();
            }
            secondAds.clear();
            secondReady = false;
            if(secondLoader == null){
                secondLoader = new AdLoader.Builder(context, EditorConstants.AdUnits.getSecondAdUnitId()).forNativeAd(this::onSecondAdLoaded)
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                // A failure also marks the pool ready, leaving the list empty and
                                // the load time unchanged.
                                if(VideoEditorApplication.getInstance() != null && !secondLoader.isLoading()){
                                    secondReady = true;
                                }
                            }
                        }).build();
            }
            secondLoader.loadAd(new AdRequest.Builder().build());
        }
    }

    private void onSecondAdLoaded(NativeAd nativeAd){
        secondAds.add(nativeAd);
        // Ready only once the loader has no load still running.
        if(!secondLoader.isLoading()) {
            secondReady = true;
        }
        secondLoadedAt = (new Date()).getTime();
    }

    /**
     * Works like fetchSecondAds, but for the first ad unit.
     */
    private void fetchFirstAds(Context context){
        if(!AppUtils.isPhone(context)) {
            for (Object ad : firstAds) {
                ((NativeAd) ad).destroy();
            }
            firstAds.clear();
            firstReady = false;
            if(firstLoader == null){
                firstLoader = new AdLoader.Builder(context, EditorConstants.AdUnits.getFirstAdUnitId()).forNativeAd(this::onFirstAdLoaded)
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                if(VideoEditorApplication.getInstance() != null && !firstLoader.isLoading()){
                                    firstReady = true;
                                }
                            }
                        }).build();
            }
            firstLoader.loadAd(new AdRequest.Builder().build());
        }
    }

    private void onFirstAdLoaded(NativeAd nativeAd){
        firstAds.add(nativeAd);
        if(!firstLoader.isLoading()) {
            firstReady = true;
        }
        firstLoadedAt = (new Date()).getTime();
    }

    public List getSecondAds(){
        // Ten minutes is 600000 ms. After a failed first load the load time is still 0, so the age
        // counts as stale and the next call fetches again.
        if(secondReady && ((new Date()).getTime() - secondLoadedAt) < (10 * 60 * 1000)){
            return secondAds;
        }else{
            // A pool that is still loading returns null without starting another fetch.
            if(!secondReady){
                return null;
            }
            fetchSecondAds(VideoEditorApplication.getInstance());
            return null;
        }
    }

    /**
     * Follows the same rules as getSecondAds, for the first pool.
     */
    public List getFirstAds(){
        if(firstReady && ((new Date()).getTime() - firstLoadedAt) < (10 * 60 * 1000)){
            return firstAds;
        }else{
            if(!firstReady){
                return null;
            }
            fetchFirstAds(VideoEditorApplication.getInstance());
            return null;
        }
    }

    /**
     * Starts both fetches, and neither waits for its ads.
     */
    public void preloadAds(Context context){
        fetchSecondAds(context);
        fetchFirstAds(context);
    }

    /**
     * The application instance is passed as context, but an existing loader keeps the context it
     * was built with.
     */
    public void refreshSecondAds(){
        fetchSecondAds(VideoEditorApplication.getInstance());
    }

    public void refreshFirstAds(){
        fetchFirstAds(VideoEditorApplication.getInstance());
    }
}
