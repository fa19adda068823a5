/*
 * Plays a video bundled in the app's assets full screen in landscape, with the video area fitted
 * to a fixed aspect ratio, and reports how playback ended through the activity result and a shared
 * static status string. onCreate sizes a SurfaceView and registers this activity as its surface
 * callback. Playback is only set up in surfaceCreated, which builds a new MediaPlayer from the
 * asset path passed in the launching intent. onResume and onPause hold and release a screen wake
 * lock and keep a paused flag that stops a completion during pause from closing the activity. The
 * Back key, a completed video or a setup failure each end the activity.
 */
package jp.co.obraria.appli.android.qks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class VideoPlayerActivity extends Activity implements  SurfaceHolder.Callback  {
	public static final String KEY_VIDEO_FILEPATH        = "videofilepath";
	public static final String KEY_RESULT                = "result";
	public static final String VALUE_FAILED_PATH_IS_NULL = "path is null";
	public static final String VALUE_FAILED_PUSH_BACKBUTTON = "push backbutton";
	public static final String VALUE_FAILED_VIDEO_UNSUPPORTED = "video unsupported";
	public static final String VALUE_COMPLETE            = "complete";
	/**
	 * Width divided by height that the video area is fitted to in onCreate.
	 */
	public static float VIDEO_ASPECT_RATIO = 1.775f;

	/**
	 * Last outcome text, written by setResult and the player listeners; static, so it outlives
	 * this activity instance.
	 */
	public static String PLAYER_STATUS = "";
	/**
	 * Set in onPause and cleared in onResume; the completion listener checks it.
	 */
	public static boolean ON_PAUSED = false;
	public static SurfaceHolder mHolder;

	private String mVideoPath;
    public static SurfaceView mSurfaceView;
    public static MediaPlayer  mMediaPlayer = null;
    /**
     * Means the surface callback has been registered, not that the player is prepared; onPause
     * clears it so onResume registers again.
     */
    public boolean  mediaPlayerPrepared = false;
    public Activity mActivity;

    PowerManager.WakeLock mWakeLock;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // 画面をLandscapeに固定
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        mActivity = this;

		// フルスクリーン
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        final Display disp = wm.getDefaultDisplay();
        Point size = new Point();
        // Display.getSize needs API 13 or later, which is what "greater than HONEYCOMB_MR1"
        // selects; older devices use the width and height getters.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
        	disp.getSize(size);
        } else {
        	size.x = disp.getWidth();
        	size.y = disp.getHeight();
        }

        // The float cast avoids integer division, which would turn 1280/800 into 1 instead of 1.6.
        float displayAspect = size.x / (float)size.y;

        // 動画のアスペクト比に合わせて上下または左右に余白を取る
        int surfaceTop  = 0;
        int surfaceLeft = 0;
        // A display narrower than the video gets top and bottom space, otherwise left and right:
        // 1280x800 (1.6) gives surfaceTop (800 - 721.1) / 2 = 39, and 2400x1080 (2.22) gives
        // surfaceLeft (2400 - 1917) / 2 = 241.
        if (displayAspect < VIDEO_ASPECT_RATIO) {
        	surfaceTop  = (int)((size.y - (size.x / VIDEO_ASPECT_RATIO)) / 2f);
        } else {
        	surfaceLeft = (int)((size.x - (size.y * VIDEO_ASPECT_RATIO)) / 2f);
        }

        RelativeLayout rl = new RelativeLayout(this);
        mSurfaceView = new SurfaceView(this);
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(size.x, size.y);
        // Only one pair of margins is non-zero; the same value goes on both opposite sides.
        layoutParam.setMargins(surfaceLeft, surfaceTop, surfaceLeft, surfaceTop);

        rl.addView(mSurfaceView, layoutParam);
		setContentView(rl);

		// 動画プレイヤー初期化
        mVideoPath = getIntent().getStringExtra(KEY_VIDEO_FILEPATH);

        // パスが未指定なら終了
        if(mVideoPath == null || mVideoPath.equals(""))
        {
        	setResult(RESULT_CANCELED, KEY_RESULT, VALUE_FAILED_PATH_IS_NULL);
        	finish();
        }

        // Only registers the surface callback; the player is created later in surfaceCreated.
        prepareMediaPlayer();
        mediaPlayerPrepared = true;

        PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
        // The lock is acquired in onResume and released in onPause, so it must exist before the
        // first onResume.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "");
    }

    @Override
    public void onResume() {
    	Log.d("VideoActivity", "onResume called!!");

    	ON_PAUSED = false;
    	super.onResume();
    	mWakeLock.acquire();

        if(!this.mediaPlayerPrepared)
        {
        	prepareMediaPlayer();
        	this.mediaPlayerPrepared = true;
        }
    }

    public void prepareMediaPlayer(){
    	// Push buffers were required for video surfaces on old Android versions; newer versions
    	// set this type themselves.
    	mHolder = mSurfaceView.getHolder();
    	mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    	mHolder.addCallback(this);
    }

    @Override
    public void onPause() {
    	Log.d("VideoActivity", "onPause called");

    	ON_PAUSED = true;
    	super.onPause();
    	mWakeLock.release();
    	this.mediaPlayerPrepared = false;
    }

    @Override
    public void onDestroy() {
    	if(mSurfaceView != null)
    		mSurfaceView = null;
    	// The player is static, so it is released and cleared here.
    	if(mMediaPlayer != null) {
    		mMediaPlayer.release();
    		mMediaPlayer = null;
    	}
    	this.mediaPlayerPrepared = false;
    	System.gc();
    	super.onDestroy();
    }

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = true;

		// トラップするキーを定義
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
		{
			setResult(RESULT_CANCELED, KEY_RESULT, VALUE_FAILED_PUSH_BACKBUTTON);
			finish();
		}
		else
		{
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}

	/**
	 * Stores the outcome in PLAYER_STATUS, marks AppActivity.IS_PLAYING_VIDEO, and returns the
	 * value to the caller under the given key.
	 */
	private void setResult(int resultCode, String key, String value) {
		// The game hears of this result too: AppActivity reports PLAYER_STATUS through videoFinished.
		PLAYER_STATUS = value;
		AppActivity.IS_PLAYING_VIDEO = true;
    	Intent intent = new Intent();
    	intent.putExtra(key, value);
    	setResult(resultCode, intent);
	}

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format,
                    int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

            mHolder = holder;

            // surfaceCreated can fire again after the surface is recreated, so any earlier player
            // is released and playback restarts from the beginning.
            if(mMediaPlayer != null)
            	mMediaPlayer.release();
            mMediaPlayer = new MediaPlayer();
            try {
            	// The path is relative to the assets folder; openFd works only on assets stored
            	// uncompressed in the package.
            	AssetFileDescriptor afd = getAssets().openFd(mVideoPath);
            	// The offset and length are needed because the descriptor points into the whole
            	// package file, not only the video.
            	mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            	afd.close();

            	mMediaPlayer.setDisplay(mHolder);

            	mMediaPlayer.prepare();
    			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
			        	AppActivity.IS_PLAYING_VIDEO = true;
						if(mMediaPlayer==null) {
							PLAYER_STATUS = "error:mMediaPlayer is Null";
				        	finish();
				        	return;
						}
						mMediaPlayer.start();
					}
                });

    			mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {

                        // Returning false makes MediaPlayer also call the completion listener
                        // after the error.
                        if(AppActivity.IS_PLAYING_VIDEO == false)
                        {
                        	PLAYER_STATUS = "error:what:" + String.valueOf(what) + "extra:" + String.valueOf(extra);

                    		VideoPlayerActivity.this.finish();
                        }
                		return false;
                    }
                });
    			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {

                    	// A completion while paused is ignored, so the activity stays open.
                    	if(ON_PAUSED == false) {
                    		PLAYER_STATUS = "success";
                    		VideoPlayerActivity.this.finish();
                    	}
                    }
                });
            } catch (Exception e) {
                    e.printStackTrace();
                    // Any setup failure, such as a missing asset or an unsupported format, ends
                    // the activity with RESULT_CANCELED.
                    setResult(RESULT_CANCELED, KEY_RESULT, VALUE_FAILED_VIDEO_UNSUPPORTED);
                    finish();
            }
    }

    /**
     * The player is not touched here; surfaceCreated releases it when the next surface arrives,
     * and onDestroy releases the last one.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
