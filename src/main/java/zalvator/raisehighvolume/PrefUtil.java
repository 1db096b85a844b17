package zalvator.raisehighvolume;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Single shared wrapper over one private preferences file named after the package. Its state is
 * static, so the first context passed in opens the file.
 */
public class PrefUtil {

    private static SharedPreferences sharedPreferences;
    private static SharedPreferences.Editor editor;
    private static PrefUtil sharePref = new PrefUtil();


    public static PrefUtil getInstance(Context context){

        // Returns null if getSharedPreferences throws IllegalStateException. The field then stays
        // null, so the next call tries again.
        if (sharedPreferences == null) {
            try {
                sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                editor = sharedPreferences.edit();

            } catch (java.lang.IllegalStateException ex) {
                return null;
            }
        }
        return sharePref;
    }


    public boolean getBoolean(String KEY_NAME,boolean Default) {
        return sharedPreferences.getBoolean(KEY_NAME, Default);
    }

    public void putBoolean(String Key, boolean Value){
        // commit writes synchronously on the calling thread, so every put, such as each slider
        // change, reaches disk before returning.
        editor.putBoolean(Key, Value);
        editor.commit();
    }

    public int getInt(String KEY_NAME,int Default) {
        return sharedPreferences.getInt(KEY_NAME, Default);
    }

    public void putInt(String Key, int Value){
        editor.putInt(Key, Value);
        editor.commit();
    }

    public String getString(String KEY_NAME,String Default) {
        return sharedPreferences.getString(KEY_NAME, Default);
    }

    public void putString(String Key, String Value){
        editor.putString(Key, Value);
        editor.commit();
    }

    public void remove(String Key){
        editor.remove(Key);
        editor.commit();
    }

    public void clear(){
        editor.clear();
        editor.commit();
    }

}
