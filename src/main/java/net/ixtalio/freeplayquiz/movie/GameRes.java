package net.ixtalio.freeplayquiz.movie;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.util.Log;

import net.ixtalio.api.SimpleSoundManager;

/**
 * This class is used as a global static resource store/loader/persistor.
 * Mostly, it holds bitmap resources that need to be loaded, plus the sound manager.
 */
public class GameRes {
	

    // application colours
    public static final int BACKGROUND_COLOUR = 0xff33ccff;
    public static final int COUNTDOWN_BAR_COLOUR = 0xffff0000;
    
	/* sounds */
	public static SimpleSoundManager       mSoundProcessor;
    /**
     * Resource IDs of every sound the manager loads. playSound() and the other sound methods take
     * these same IDs. R.raw.silence is played right after loading, so it must stay in this list.
     */
    public static final int[]              mSoundResources = {
                R.raw.countdown, 
                R.raw.silence, 
                R.raw.correct, 
                R.raw.incorrect,
                R.raw.joker,
                R.raw.end_quiz_lose,
                R.raw.end_quiz_win,
                R.raw.start_quiz
    	};

    // this field is set to true when resources are loaded
    public static boolean resourcesLoaded = false;
    
    // title bars
	// bitmaps are composed here and explicitly set onto the custom ImageViews
    public static Bitmap mMainMenuTitleBitmap = null;          
    public static Bitmap mQuestionCountdownTitleBitmap = null;              
    public static Bitmap mSettingsTitleBitmap = null;          
    public static Bitmap mHelpTitleBitmap = null;          

    /* colour background */
    public static Bitmap mBackgroundBitmap = null; 
    
    /* progress panel */
    public static Bitmap mProgressPanelBitmap = null;
    
    // countdown bar
    public static Bitmap mCountdownBarBitmap = null;// the countdown bar shape
    /**
     * Top-left corner of the countdown bar background inside mQuestionCountdownTitleBitmap, in
     * that bitmap's pixels. It is set by loadResources() and stays 0 until then.
     */
    public static float mCountdownBarX = 0;         // bitmap x-position for onDraw()
    public static float mCountdownBarY = 0;         // bitmap y-position for onDraw()
    /**
     * Both sizes are taken from the title_bar_countdown background image, not from
     * mCountdownBarBitmap.
     */
    public static int mCountdownBarW = 0;           // width of loaded countdown bar bitmap
    public static int mCountdownBarH = 0;           // height of loaded countdown bar bitmap
    
    /**
     * Use this to purge static resources.
     */
    public static void purgeResources()
    {
      // This is cleared first so that the next loadResources() call rebuilds everything, even if
      // releasing sounds throws.
      resourcesLoaded = false;
      try {
          mCountdownBarBitmap = null;
          mQuestionCountdownTitleBitmap = null;
          mHelpTitleBitmap = null; 
          mSettingsTitleBitmap = null;
          mMainMenuTitleBitmap = null;
          // The manager is nulled so that loadResources() creates and loads a new one. Until then,
          // the sound wrappers below do nothing.
          if ( mSoundProcessor != null ) {
	          mSoundProcessor.releaseSounds();                    
	          mSoundProcessor = null;    
          }
      } catch (Exception e) {
          // nothing
      }
      System.gc();
    }
    
    /**
     * Loads image and sound resources.
     * @param parent Context used to access resources.
     */
    public static void loadResources(Context parent)
    {
      if (!resourcesLoaded)
      {
          /* Load all resources */
          Log.d("GameRes.loadResources()", "Loading resources...");
          Resources res = parent.getResources();
                          
          // don't log exceptions on loading resources, but load them again next time
          boolean loaded = true;
          try {
              Bitmap b_title = BitmapFactory.decodeResource(res, R.drawable.title_bar);
              Bitmap b_icon  = BitmapFactory.decodeResource(res, R.drawable.title_bar_icon);
              Bitmap b_title_string = BitmapFactory.decodeResource(res, R.drawable.title_bar_title);
              Bitmap b_settings = BitmapFactory.decodeResource(res, R.drawable.title_bar_settings);
              Bitmap b_help = BitmapFactory.decodeResource(res, R.drawable.title_bar_help);
              Bitmap b_countdown_title = BitmapFactory.decodeResource(res, R.drawable.title_bar_countdown);
              Bitmap b_background = BitmapFactory.decodeResource(res, R.drawable.question_background);
              Bitmap b_progress_panel = BitmapFactory.decodeResource(res, R.drawable.progress_panel);
              Bitmap b_progress_panel_dots = BitmapFactory.decodeResource(res, R.drawable.progress_panel_dots);
              Bitmap b_progress_panel_title = BitmapFactory.decodeResource(res, R.drawable.progress_panel_title);
              Bitmap b_countdown_bar = BitmapFactory.decodeResource(res, R.drawable.title_bar_countdown_bar);
              
              // offsets are defined for a title width of 480 (scaled for other widths)
              // multiply offsets by scaling factor which is the width of the b_title image / 480
              final float scalingFactor = (float)b_title.getWidth()/480;
              // Offsets are pixel values for a 480-px-wide title and scale with the real width.
              // For example, a 720-px title gives scalingFactor 1.5, iconOffsetX 18 and
              // iconOffsetY -18. The float cast stops a 240-px width from dividing to 0.
              final float iconOffsetX = 12*scalingFactor;
              final float iconOffsetY = -12*scalingFactor;   // make negative to move bitmap above the top of this title bar
              final float titleOffsetX = 18*scalingFactor;
              final float titleOffsetY = 7*scalingFactor;
              final float sectionLabelOffsetX = 18*scalingFactor;
              final float sectionLabelOffsetY = 7*scalingFactor;
              final float countdownBarOffsetX = 14*scalingFactor;
              final float countdownBarOffsetY = 7*scalingFactor;
              
              Log.d("GameRes.loadResources()","baseBitmap.getWidth()="+b_title.getWidth());
              Log.d("GameRes.loadResources()","scalingFactor="+scalingFactor);
              Log.d("GameRes.loadResources()","iconOffset="+iconOffsetX+","+iconOffsetY);
              Log.d("GameRes.loadResources()","titleOffset="+titleOffsetX+","+titleOffsetY);
              Log.d("GameRes.loadResources()","sectionLabelOffset="+sectionLabelOffsetX+","+sectionLabelOffsetY);
              Log.d("GameRes.loadResources()","countdownBarOffset="+countdownBarOffsetX+","+countdownBarOffsetY);
              Log.d("GameRes.loadResources()","backgroundBitmap="+b_background.getWidth()+"x"+b_background.getHeight());

              // create the main menu title canvas
              // we will use the base drawable and paste the app icon and banner title
              mMainMenuTitleBitmap = Bitmap.createBitmap(b_title.getWidth(),b_title.getHeight(),Bitmap.Config.ARGB_8888);
              Canvas c = new Canvas(mMainMenuTitleBitmap);
              c.drawColor(0, PorterDuff.Mode.CLEAR);               // clear canvas
              c.drawBitmap(b_title, 0, 0,null);         // draw base
              // The icon's right edge lands iconOffsetX past the canvas edge. For example, with
              // width 480, icon width 100 and offset 12, x is 392, so the icon ends at 492 and 12
              // px are cut off. A negative y also cuts off the icon's top.
              c.drawBitmap(b_icon, (c.getWidth()-b_icon.getWidth()+iconOffsetX), iconOffsetY, null);    // draw icon
              c.drawBitmap(b_title_string, titleOffsetX, titleOffsetY, null);      // draw title 
              
              // create settings title
              // settings canvas will share the main menu title canvas
              mSettingsTitleBitmap = Bitmap.createBitmap(b_title.getWidth(),b_title.getHeight(),Bitmap.Config.ARGB_8888);
              c = new Canvas(mSettingsTitleBitmap);
              c.drawColor(0, PorterDuff.Mode.CLEAR);           
              // The main menu title must be composed before this. The settings, help and countdown
              // titles all copy it as their base, so reordering these blocks would leave them
              // blank.
              c.drawBitmap(mMainMenuTitleBitmap, 0, 0,null);            // draw reference
              // The section label is anchored to the bottom edge: y = title height - label height
              // - offset.
              c.drawBitmap(b_settings,sectionLabelOffsetX, c.getHeight() - b_settings.getHeight() - sectionLabelOffsetY, null);     // draw section title 
          
              // create help title
              // share the main menu title canvas
              mHelpTitleBitmap = Bitmap.createBitmap(b_title.getWidth(),b_title.getHeight(),Bitmap.Config.ARGB_8888);
              c = new Canvas(mHelpTitleBitmap);
              c.drawColor(0, PorterDuff.Mode.CLEAR);           
              c.drawBitmap(mMainMenuTitleBitmap, 0, 0,null);            // draw reference           
              c.drawBitmap(b_help,sectionLabelOffsetX, c.getHeight() - b_help.getHeight() - sectionLabelOffsetY, null);    // draw section title 

              // create the countdown timer title bar
              // we will use the main menu title and paste the countdown bar background
              mQuestionCountdownTitleBitmap = Bitmap.createBitmap(b_title.getWidth(),b_title.getHeight(),Bitmap.Config.ARGB_8888);
              c = new Canvas(mQuestionCountdownTitleBitmap);
              c.drawColor(0, PorterDuff.Mode.CLEAR);               // clear canvas
              c.drawBitmap(mMainMenuTitleBitmap, 0, 0,null);            // draw reference

              // paste countdown bar
              // position and size are kept for drawing the foreground countdown bar
              mCountdownBarW = b_countdown_title.getWidth();
              mCountdownBarH = b_countdown_title.getHeight();
              mCountdownBarX = countdownBarOffsetX;
              // For example, a title 80 px high, a background 30 px high and an offset of 7 give y
              // = 43.
              mCountdownBarY = c.getHeight() - b_countdown_title.getHeight() - countdownBarOffsetY;  // set title bar position
              c.drawBitmap(b_countdown_title, mCountdownBarX, mCountdownBarY, null);  // draw background
              // Countdown bar with full contrast is defined here. Will use this to create foreground bar.
              mCountdownBarBitmap = Bitmap.createBitmap(b_countdown_bar.getWidth(),b_countdown_bar.getHeight(),Bitmap.Config.ARGB_8888);
              c = new Canvas(mCountdownBarBitmap);
              c.drawColor(0, PorterDuff.Mode.CLEAR);               // clear canvas
              c.drawBitmap(b_countdown_bar, 0, 0, null);          // mask
              // MULTIPLY with opaque red keeps the mask's alpha and red channel and zeroes green
              // and blue. The result is a red-tinted copy of the mask.
              c.drawColor( COUNTDOWN_BAR_COLOUR, PorterDuff.Mode.MULTIPLY);       // colours
              c = null;
              
              /* create colour background */
              mBackgroundBitmap = Bitmap.createBitmap(b_background.getWidth(),b_background.getHeight(),Bitmap.Config.ARGB_8888);
              c = new Canvas(mBackgroundBitmap);
              c.drawBitmap(b_background, 0, 0, null);             // mask
              // apply multiplier
              c.drawColor( BACKGROUND_COLOUR, PorterDuff.Mode.MULTIPLY);                  
              
              /* create progress panel */
              mProgressPanelBitmap = Bitmap.createBitmap(b_progress_panel.getWidth(),b_progress_panel.getHeight(),Bitmap.Config.ARGB_8888);
              c = new Canvas(mProgressPanelBitmap);
              c.drawBitmap(b_progress_panel, 0, 0, null);             // mask
              // apply multiplier
              c.drawColor( BACKGROUND_COLOUR, PorterDuff.Mode.MULTIPLY);                  
              // The dots and title are drawn after the multiply, so they keep their own colours
              // rather than being tinted.
              c.drawBitmap(b_progress_panel_dots, 0, 0, null);      // dot texture
              c.drawBitmap(b_progress_panel_title, 0, 0, null);     // title string
              c = null;
          } catch (Exception ex)
          {
              loaded = false;
          }
          
      
          /* load sounds */
          if (mSoundProcessor == null)
          {
              // create sound processor, load sounds and prepare
              mSoundProcessor = new SimpleSoundManager(parent, mSoundResources);
              // The manager is created only when none exists. A retry after a failed bitmap load
              // therefore does not reload sounds.
              mSoundProcessor.loadSounds();
              // play an initial silent sound once after loading
              mSoundProcessor.playSound(R.raw.silence);
          }  
      
          // This is set last, and only true if every bitmap step above completed.
          resourcesLoaded = loaded;
      }
      
    }
    
    /**
     * Plays sound with specified ID.
     * @param id Resource ID.
     * @return True if sound played.
     */
    public static boolean playSound(int id)
    {
      // The sound wrappers return false, 0 or do nothing while no manager exists, that is, before
      // loading or after purgeResources().
      boolean played = false;
      if ( mSoundProcessor!=null ) 
          played = mSoundProcessor.playSound(id);
      return (played);
    }
    
    /**
     * Plays sound from start.
     * @param id Resource ID.
     * @return True if sound played.
     */
    public static boolean playSoundFromStart(int id)
    {
      boolean played = false;
      if ( mSoundProcessor!=null ) 
          played = mSoundProcessor.playSoundFromStart(id);
      return (played);
    }
    
    
    /**
     * Plays sound from position.
     * @param id Resource ID.
     * @param msec Position to start from.
     * @return True if sound played.
     */
    public static boolean playSoundFromPosition(int id, int msec)
    {
      boolean played = false;
      if ( mSoundProcessor!=null ) 
          played = mSoundProcessor.playSoundFromPosition(id, msec);
      return (played);
    }
    
    
    /**
     * Stops sound.
     * @param id Sound with this resource ID will be stopped.
     */
    public static void stopSound(int id)
    {
      if ( mSoundProcessor!=null ) 
          mSoundProcessor.stopSound(id);
    }

    /**
     * Stops all sounds.
     */
    public static void stopSounds()
    {
      if ( mSoundProcessor!=null ) 
          mSoundProcessor.stopSounds();
    }
    
    /**
     * Pauses all sounds.
     */
    public static void pauseSounds()
    {
      if ( mSoundProcessor!=null ) 
          mSoundProcessor.pauseSounds();
    }
    
    /**
     * Gets position of specified sound.
     * @param id Resource ID.
     * @return 0 if there is no sound manager
     */
    public static int getSoundPosition(int id)
    {
      // Returns 0 when there is no sound manager, so callers cannot tell this apart from a sound
      // at its start.
      return ( (mSoundProcessor!=null) ? mSoundProcessor.getSoundPosition(id):0 );
    }
    
    
}
