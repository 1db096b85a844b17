/*
 * Wraps one private SharedPreferences file, named after the package, for the whole process.
 * getInstance must run with a Context before any getter or setter, because it lazily fills the
 * static preferences and editor fields that every method uses. All instances share those static
 * fields. Each write commits at once.
 */
package zalvator.raisehighvolume;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtil {

    private static SharedPreferences sharedPreferences;
    private static SharedPreferences.Editor editor;
    /**
     * Created eagerly; all of its state lives in the static fields, so it needs no constructor
     * arguments.
     */
    private static PrefUtil instance = new PrefUtil();


    public static PrefUtil getInstance(Context context){

        // Only the first successful call uses the context; later calls ignore it.
        if (sharedPreferences == null) {
            try {
                sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                editor = sharedPreferences.edit();

            } catch (IllegalStateException ex) {
                // On failure the fields stay null, so the next call tries again.
                return null;
            }
        }
        return instance;
    }


    public boolean getBoolean(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value){
        editor.putBoolean(key, value);
        // commit writes to disk synchronously, blocking the caller until the write finishes.
        editor.commit();
    }

    public int getInt(String key, int defaultValue) {
        return sharedPreferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value){
        editor.putInt(key, value);
        editor.commit();
    }

    public String getString(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    public void putString(String key, String value){
        editor.putString(key, value);
        editor.commit();
    }

    public void remove(String key){
        editor.remove(key);
        editor.commit();
    }

    public void clear(){
        editor.clear();
        editor.commit();
    }

}
