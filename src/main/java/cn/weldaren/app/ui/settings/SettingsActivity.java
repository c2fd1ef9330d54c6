/*
 * Settings screen that shows the preference hierarchy from R.xml.preferences in a
 * PreferenceFragment placed over the activity content, with an up arrow on the support action bar.
 * The fragment fills an app-version entry from AppContext and a cache entry that shows the current
 * cache size and clears the cache when tapped; the up arrow finishes the activity.
 */
package cn.weldaren.app.ui.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.Toast;

import cn.weldaren.app.R;
import cn.weldaren.app.application.AppContext;

public class SettingsActivity extends AppCompatPreferenceActivity {


    public static final String defaultPhotoBorderTypeKey = "default_photo_border_type";
    public static final String onlyWifiUploadPhotoKey = "only_wifi_upload_photo";
    public static final String filterLowResolutionPhotoKey = "filter_low_resolution_photo";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Does nothing when there is no support action bar.
        setupActionBar();

        // Display the fragment as the main content.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new MyPreferences())
                .commit();

    }


    private void setupActionBar() {
        // The up arrow this enables sends android.R.id.home, which
        // MyPreferences.onOptionsItemSelected handles.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }



    // ===========================================================
    // Inner Classes
    // ===========================================================

    public static class MyPreferences extends PreferenceFragment {


        @Override
        public void onCreate(Bundle savedInstanceState) {
            // Builds the preference list and fills in the version and cache entries when the
            // fragment is created.
            super.onCreate(savedInstanceState);

            // Load the preferences from an XML resource
            addPreferencesFromResource(R.xml.preferences);
            // Needed so that menu clicks, including the up arrow, reach this fragment's
            // onOptionsItemSelected.
            setHasOptionsMenu(true);
            // findPreference returns null when the resource has no entry with this key, and the
            // next line would then throw, so app_version and CLEAR_CACHE must exist in
            // R.xml.preferences.
            final Preference appVersion = getPreferenceScreen().findPreference("app_version");
            appVersion.setTitle(AppContext.getInstance().getAppName(getActivity()));
            // The summary is a fixed label followed by "v" and the package's versionName.
            appVersion.setSummary("版本：v"+AppContext.getInstance().getPackageInfo().versionName);
            final Preference clearCachePreference = getPreferenceScreen().findPreference("CLEAR_CACHE");
            // Shows the cache size as AppContext reports it; after clearing, the summary is set to
            // a literal 0M instead of being measured again.
            clearCachePreference.setSummary("当前缓存"+AppContext.getInstance().getCacheSize());
            clearCachePreference
                    .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            AppContext.getInstance().clearCache();
                            clearCachePreference.setSummary("当前缓存"+"0M");
                            Toast.makeText(getActivity(), "已清空缓存!", Toast.LENGTH_SHORT).show();
                            // Returning false leaves the click unconsumed, so the preference's
                            // default click handling still runs.
                            return false;
                        }
                    });
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // Only the up arrow is handled here, by finishing the host activity; other items go to
            // the default handling.
            switch (item.getItemId()) {
                case android.R.id.home:
                    getActivity().finish();
                    return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

}
