/*
 * Stores two strings per name, one for left-to-right and one for right-to-left layouts. get
 * returns the one that matches the default locale's direction, checked again on every call.
 */
package me.altedor.tools;

import androidx.core.text.TextUtilsCompat;
import androidx.core.view.ViewCompat;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocaleStrings {
private Map<String, KeyVal<String,String>> stringsMap = new ConcurrentHashMap<>();

public static boolean isLeftToRightSystem(){
boolean returnValue = true;
final int layoutDirection = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault());
switch (layoutDirection) {
case ViewCompat.LAYOUT_DIRECTION_LTR:
returnValue = true;
break;

case ViewCompat.LAYOUT_DIRECTION_RTL:
returnValue = false;
break;
}
return returnValue;
}

public void put(String name,String leftToRight,String rightToLeft){
KeyVal<String, String> val = new KeyVal<String, String>(leftToRight,rightToLeft);
stringsMap.put(name,val);
}

public String get(String name){
KeyVal<String, String> keyVal = stringsMap.get(name);
// A name that was never put leaves keyVal null, so this throws NullPointerException.
return isLeftToRightSystem() ? keyVal.key : keyVal.value;
}
}
