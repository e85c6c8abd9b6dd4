/*
 * String-only wrapper over SharedPreferences in which every write uses commit, so it blocks until
 * saved and returns whether saving succeeded.
 */
package me.altedor.tools;

import android.content.SharedPreferences;

import java.util.Objects;

public class PropertiesSheet{
protected SharedPreferences mPrefs;

public PropertiesSheet(SharedPreferences prefs){
mPrefs = prefs;
}

public String get(String key){
return get(key,null);
}

public String getIfNotNull(String key){
// Throws NullPointerException when the key is absent.
return Objects.requireNonNull(get(key));
}

public String get(String key,String failedVal){
return mPrefs.getString(key,failedVal);
}

public boolean put(String key,String value){
return mPrefs.edit()
.putString(key,value)
.commit();
}

public boolean clear(){
return mPrefs.edit()
.clear()
.commit();
}

public boolean remove(String key){
return mPrefs.edit()
.remove(key)
.commit();
}
}
