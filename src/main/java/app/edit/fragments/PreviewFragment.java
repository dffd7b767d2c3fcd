/*
 * Shows a processed preview of the frame currently displayed by the editing activity's player
 * view. Each render runs a PreviewTask on a BackgroundRunner: it captures the player frame, crops
 * one half according to rotation and flip, writes it as a PNG to the garbage directory, runs a hue
 * and eq filter command with the four gains from EnhanceSettings, decodes and rotates the result
 * and puts it in the preview ImageView with a mirroring scale. The rendering and pendingRefresh
 * flags keep one task at a time, folding requests that arrive meanwhile into a single follow-up
 * run.
 */
package app.edit.fragments;

import app.brarovio.PendingRunnableFragment;
import app.constants.NoOpCallback;
import app.project.model.EnhanceSettings;
import app.util.AppUtils;
import app.util.BackgroundRunner;
import app.util.MediaMetadataReader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.briderio.videoandimageeditor.activities.EditMediaActivity;
import com.devbrackets.android.exomedia.ui.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import res.LayoutIds;
import res.ViewIds;

public class PreviewFragment extends PendingRunnableFragment {
    View rootView;
    private BackgroundRunner executor;
    /**
     * Degrees; the task treats 0 and 180 as side-by-side halves, 90 as the top half and any other
     * value as the bottom half.
     */
    public  int rotation = 0;
    public int mode = 0;
    public boolean flipped = false;
    /**
     * PreviewTask.call renders nothing while this is false; the rotation and flip setters and
     * onTick set it true.
     */
    private boolean dirty = true;
    /**
     * rendering is set by the PreviewTask constructor and cleared in onPreviewReady;
     * pendingRefresh records that another render was asked for meanwhile.
     */
    private  boolean  rendering,pendingRefresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(rootView == null) {
            rootView = inflater.inflate(LayoutIds.fragmentPreview, container, false);
        }
        // Reread from the arguments on each view creation; getArguments() is not checked, so the
        // fragment must come from newInstance.
        settings =
                (EnhanceSettings)getArguments().getSerializable("IntentData_Video_salon");
        setupViews(rootView);
        return rootView;
    }
    private  EnhanceSettings settings;

    /**
     * Created on the first render request and reused for later ones.
     */
    private BackgroundRunner getExecutor(){
        if (this.executor == null){
            this.executor = new BackgroundRunner();
        }
        return  this.executor;
    }
    /**
     * Only the settings go into the argument bundle; mode, rotation and flipped are set as plain
     * fields.
     */
    public static PreviewFragment newInstance(EnhanceSettings settings , int rotation , boolean flipped , int mode) {
        PreviewFragment mapFragment = new PreviewFragment();
        Bundle args = new Bundle();
        args.putSerializable("IntentData_Video_salon", settings);
        mapFragment.mode = mode;
         mapFragment.rotation = rotation;
        mapFragment.flipped = flipped;
        mapFragment.setArguments(args);
        return mapFragment;
    }
    private void setupViews(View rootView) {

    }
    /**
     * Acts only on a real change: clears the shown image so the old orientation is not left on
     * screen, then renders or queues a render.
     */
    public void setFlipped(boolean flipped){
        if(this.flipped !=flipped){
            this.flipped = flipped;
            dirty = true;
            if(getView() != null) {
                final ImageView mChromaView = (ImageView) getView().findViewById(ViewIds.previewImage);
                mChromaView.setImageDrawable(null);
            }
            // While a task runs, only the request is recorded; onPreviewReady starts a single
            // follow-up.
            if(!rendering) {
                getExecutor().execute(new PreviewTask(this , settings));
            }else{
                pendingRefresh = true;
            }

        }
    }
    private void setProgressVisible(boolean visible){
        if(getView() != null) {
            if (visible) {
                getView().findViewById(ViewIds.previewOverlay).setVisibility(View.VISIBLE);
            } else {
                getView().findViewById(ViewIds.previewOverlay).setVisibility(View.GONE);
            }
        }
    }
    /**
     * Hands the overlay toggle to the base class's runWhenAttached instead of touching the view
     * directly.
     */
    public void postProgressVisible(final boolean visible){
        this.runWhenAttached(new Runnable() {
            public void run() {
                setProgressVisible(visible);
            }
        });
    }
    /**
     * Passes this fragment's settings as the target of other.copyTo, then re-renders; unlike the
     * other triggers it does not set dirty.
     */
    public void copySettingsTo(EnhanceSettings other){
        if(settings != null){
            other.copyTo(settings);
        }
        if(!rendering) {
            getExecutor().execute(new PreviewTask(this , settings));
        }else{
            pendingRefresh = true;
        }
    }
    /**
     * Same change check, image clearing and scheduling as setFlipped.
     */
    public void setRotation(int degrees){
        if(this.rotation !=degrees){
            this.rotation = degrees;
            dirty = true;
            if(getView() != null) {
                final ImageView mChromaView = (ImageView) getView().findViewById(ViewIds.previewImage);
                mChromaView.setImageDrawable(null);
            }
            if(!rendering) {
                getExecutor().execute(new PreviewTask(this , settings));
            }else{
                pendingRefresh = true;
            }

        }
    }
    public void refreshViews(){
        if (getView() != null){
            setupViews(getView());

        }
    }
    /**
     * The seconds value is not used; each tick marks the preview dirty and renders or queues a
     * render.
     */
    public void onTick(long seconds) {
        dirty = true;
        if(!rendering) {
            getExecutor().execute(new PreviewTask(this , settings));
        }else{
            pendingRefresh = true;
        }
    }
    /**
     * Removes the two temporary PNGs that PreviewTask.call writes, checking each exists first.
     */
    public void deleteTempImages(){
        if( new File(AppUtils.getGarbageDirectory(),
                "enhance_able.png")
                .exists()){
            new File(AppUtils.getGarbageDirectory(),
                    "enhance_able.png")
                    .delete();
        }

        if( new File(AppUtils.getGarbageDirectory(),
                "enhanced.png")
                .exists()){
            new File(AppUtils.getGarbageDirectory(),
                    "enhanced.png")
                    .delete();
        }
    }
    /**
     * Holds the fragment only through a WeakReference, so the task returns null or stops once the
     * fragment has been collected.
     */
    private static class PreviewTask extends NoOpCallback {
        private final EnhanceSettings settings;
        private final WeakReference activityRef;
        private Bitmap previewBitmap;
        /**
         * Builds the argument list input, a filter chain
         * "[v]hue=b=<brightness>:s=<saturation>,eq=contrast=<contrast>:gamma=<gamma>" and output,
         * and passes it to MediaMetadataReader.execute; floats are concatenated as text, e.g.
         * redGain 0.0 becomes "b=0.0".
         */
        private void applyHueContrast( String inputFile ,  String outputFile , float contrast  , float brightness,float saturation , float gamma){
            ArrayList<String> cmds = new ArrayList<>();
            cmds.add("-y");
            cmds.add("-i");
            cmds.add(inputFile);
            cmds.add("-vf");
            cmds.add("[v]" + "hue=b="+brightness+":s="+saturation + ","+ "eq=contrast="+contrast+":gamma="+gamma);
            cmds.add(outputFile);
            MediaMetadataReader.execute(cmds,null);

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Captures the frame from the host's player view, which requires an EditMediaActivity
            // host: VideoView.getBitmap or the ImageView's BitmapDrawable. Other exceptions are
            // swallowed and leave previewBitmap null, which makes call return null.
            try{
                if(activityRef.get() != null) {
                    View view = ((EditMediaActivity)((PreviewFragment)activityRef.get()).getActivity()).getPlayerView();
                    try {
                        if(view instanceof VideoView) {
                            this.previewBitmap = ((VideoView) view).getBitmap();
                        }else if(view instanceof ImageView){
                            this.previewBitmap =((BitmapDrawable)((ImageView)view).getDrawable()).getBitmap();
                        }
                    } catch (OutOfMemoryError ex) {
                        AppUtils.showToast("Low Memory, Can not generate preview", Toast.LENGTH_LONG);
                    }

                }
                }catch (Exception ex ){
            }

        }

        @Override
        public void onResult (Object result ){
            // The result is cast to Bitmap and may be null.
            this.onPreviewReady((Bitmap) result);
        }
        @Override
        public Bitmap call(){
                PreviewFragment frag;
                Bitmap nBmp;
                try {
                    // Returns null with no render when the fragment is gone, not dirty, or no
                    // frame was captured.
                    if(this.activityRef.get() == null){
                        return  null;
                    }
                    frag = (PreviewFragment)activityRef.get();
                    if(!frag.dirty){
                        return  null;
                    }
                    if(this.previewBitmap == null){
                        return null;
                    }
                    int degrees = frag.rotation;
                    boolean flipped = frag.flipped;
                    // For a 1080x1920 frame at rotation 0, unflipped takes the right half (x 540,
                    // width 540) and flipped the left half; 180 swaps the two.
                    if((degrees == 0) || (degrees == 180) ) {
                        if(degrees == 0){
                             nBmp = Bitmap.createBitmap(this.previewBitmap,
                                    flipped ? 0 :  this.previewBitmap.getWidth() / 2, 0,
                                    this.previewBitmap.getWidth() / 2, this.previewBitmap.getHeight());

                        }else{
                             nBmp = Bitmap.createBitmap(this.previewBitmap,
                                    flipped ?  this.previewBitmap.getWidth() / 2 : 0, 0,
                                    this.previewBitmap.getWidth() / 2, this.previewBitmap.getHeight());

                        }

                    }else if(degrees == 90){
                        // At 90 a 1920x1080 frame yields its top 1920x540; any other rotation
                        // takes the bottom half from y = height/2.
                        nBmp = Bitmap.createBitmap(this.previewBitmap, 0,0,
                                this.previewBitmap.getWidth(),   this.previewBitmap.getHeight() / 2);

                    }else{
                        nBmp = Bitmap.createBitmap(this.previewBitmap, 0,   this.previewBitmap.getHeight() / 2,
                                this.previewBitmap.getWidth(),   this.previewBitmap.getHeight() /2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return  null;
                }
                Bitmap enhanced = null;
                try {
                    FileOutputStream fos = new FileOutputStream(new File(AppUtils.getGarbageDirectory(), "enhance_able.png"));
                    nBmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    // The crop is recycled once written, since only the file is used from here on.
                    nBmp.recycle();
                    String src = new File(AppUtils.getGarbageDirectory(), "enhance_able.png").getAbsolutePath();
                    fos.close();
                            String out = new File(AppUtils.getGarbageDirectory(), "enhanced.png").getAbsolutePath();
                            // Argument order maps blueGain to contrast, redGain to brightness,
                            // greenGain to saturation and alphaGain to gamma.
                            applyHueContrast(
                                    src,
                                    out,
                                    this.settings.blueGain,
                                    this.settings.redGain,
                                    this.settings.greenGain,
                                    this.settings.alphaGain
                                    );
                            BitmapFactory.Options options2 = new BitmapFactory.Options();
                            options2.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            // decodeFile returns null when the output cannot be decoded.
                            enhanced = BitmapFactory.decodeFile(out, options2);
                            if(frag.rotation != 0){
                                Matrix mtx = new Matrix();
                                // Rotates about the centre by the fragment's current rotation; at
                                // 90 the width and height of the result swap.
                                mtx.postRotate(frag.rotation, (float)(enhanced.getWidth() / 2.0), (float)(enhanced.getHeight() / 2.0));
                                enhanced =Bitmap.createBitmap(enhanced, 0, 0, enhanced.getWidth(), enhanced.getHeight(), mtx, true);
                            }
                } catch (Exception e) {
                    // failures here are ignored; whatever was decoded so far is returned
                }
                // Exceptions in the block above are swallowed, so this returns whatever enhanced
                // held at that point, possibly null.
                return  enhanced;

        }

        /**
         * A null bitmap is allowed and clears the image. If the fragment was collected, nothing
         * runs, and if only its view is gone, rendering is cleared without starting a follow-up.
         */
        public void onPreviewReady(Bitmap b){
            if(this.activityRef == null || this.activityRef.get() == null){
              return;
            }
            final  PreviewFragment frag = (PreviewFragment)activityRef.get();
            final View rootView = ((PreviewFragment)this.activityRef.get()).getView();
            if(rootView == null){
                frag.rendering = false;
                return;
            }
            final ImageView mChromaView = (ImageView) rootView.findViewById(ViewIds.previewImage);
                // Flip is shown by mirroring the view, not the pixels: at 0 or 180 horizontally,
                // otherwise vertically; unflipped resets both scales to 1.
                if ( frag.flipped) {
                    if((frag.rotation==0) || (frag.rotation==180) ) {
                        mChromaView.setScaleX(-1.0f);
                        mChromaView.setScaleY(1.0f);

                    }else{
                        mChromaView.setScaleX( 1.0f);
                        mChromaView.setScaleY(-1.0f);
                    }
                }else{
                    mChromaView.setScaleX(1.0f);
                    mChromaView.setScaleY(1.0f);
                }
                mChromaView.setImageBitmap(b);
                frag.rendering = false;
                if(frag.pendingRefresh){
                    frag.pendingRefresh = false;
                    // The follow-up reuses this task's settings object; its constructor sets
                    // rendering true again.
                    frag.getExecutor().execute(new PreviewTask(frag ,this.settings));
                }

        }
        PreviewTask(PreviewFragment pCapture ,EnhanceSettings settings ){
            this.activityRef = new WeakReference(pCapture);
            // The fragment is marked busy at construction, before execute, so requests made
            // meanwhile are queued.
            pCapture.rendering = true;
            this.settings = settings;
        }
    }
}
