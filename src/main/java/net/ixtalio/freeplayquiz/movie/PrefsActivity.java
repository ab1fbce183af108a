/*
 * Shows the settings screen inside the app's own layout. It paints the view with the shared
 * GameRes background and settings banner, points the preference manager at the quiz_prefs file,
 * loads the preference definitions from XML, and binds the resulting preference screen to the
 * layout's own list.
 */
package net.ixtalio.freeplayquiz.movie;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

public class PrefsActivity extends PreferenceActivity 
{
	/**
	 * The keys below are read from this shared preferences file, so they must match the keys
	 * defined in setting_preference.
	 */
	public static final String PREFS_NAME = "quiz_prefs";
	public static final String PREF_YOUTUBE_LINKS = "weblinks";
	public static final String PREF_SHOW_ANSWERS = "show_answers";
    public static final String PREF_VIBRATION = "vibration";
	public static final String PREF_SOUND = "sound";
	public static final String PREF_COUNTDOWN = "countdown";

	private ListView mPreferenceListView;
    private PreferenceScreen mPreferenceScreen;
    private View mPreferenceView;
    private Resources mRes;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		mRes = getResources(); 
		mPreferenceView = 
			getLayoutInflater().inflate(R.layout.preference_view, 
                                        null);
        mPreferenceListView = 
            (ListView)mPreferenceView.findViewById(android.R.id.list);
        /* set app wide look */
        mPreferenceView.setBackgroundDrawable(new BitmapDrawable(GameRes.mBackgroundBitmap));

        ImageView mTitleBar = (ImageView)mPreferenceView.
    		    findViewById(R.id.page_banner);
        if (mTitleBar!=null) mTitleBar.setImageBitmap(GameRes.mSettingsTitleBitmap); // set background on imageview

        // set list divider
        mPreferenceListView.setDivider(mRes.getDrawable(android.R.drawable.divider_horizontal_dark));
        
        // Must run before addPreferencesFromResource so the loaded preferences read and write
        // quiz_prefs and not the default file.
        getPreferenceManager().setSharedPreferencesName(PREFS_NAME);
        addPreferencesFromResource(R.xml.setting_preference);     
        
        mPreferenceScreen = getPreferenceScreen();
        // The list comes from the custom layout, so the screen is bound to it and given the root
        // adapter explicitly before setContentView.
        mPreferenceScreen.bind(mPreferenceListView);
        mPreferenceListView.setAdapter(mPreferenceScreen.getRootAdapter());
        setContentView(mPreferenceView);
	
	}

}
