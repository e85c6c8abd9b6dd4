/*
 * Queues downloads through Android's DownloadManager into a subfolder of the public Downloads
 * directory, after turning the requested name into a file-system-friendly one. An instance holds a
 * context, a relative folder and an optional notification description. Each download call builds
 * one request and enqueues it. The DownloadManager is cached in a static field that every instance
 * shares.
 */
package me.altedor.tools;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class DownloadFile {
public static String TAG = "Main.MeteorD";
private String relativeDownloadPath;
private String description;

private Context context;
/**
 * Fetched from the first instance's context that calls download, then reused by all instances.
 */
private static DownloadManager manager;

public static void log(String s){
Log.d(TAG,s);
}


public DownloadFile(Context context,String relativePath){
this.context = context;
relativeDownloadPath = relativePath;
}

public void setDescription(String d){
description = d;
}



/**
 * Any failure, such as a malformed URL or missing storage, is rethrown, so callers learn that
 * nothing was queued.
 */
public void download(String name,String urlString){
try{
if(manager == null) {
manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
}

DownloadManager.Request request = new DownloadManager.Request(Uri.parse(urlString));
String refinedName = refineNameFromUnAcceptables(name);
// Example: relative path "music" and name "a b.mp3" give "music/a_b.mp3" under Downloads.
String downloadFileName = relativeDownloadPath + "/" + refinedName;
request = request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,downloadFileName);

request.allowScanningByMediaScanner();
request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
request.setTitle(name);
request.setDescription(description == null ? "" : description);

// The id that enqueue returns is discarded, so this class cannot later query or cancel the
// download.
manager.enqueue(request);
}catch(Exception e){
throw new IllegalStateException(e);
}

}
/**
 * Replaces separator and special characters, then percent-encodes the rest. If either step throws,
 * it falls back to plain replacement of the same characters, without "#", and skips the encoding.
 */
private static String refineNameFromUnAcceptables(String name){
try{
name = partialNameRefine(name);
name = Uri.encode(name);
}catch(Exception e){
for(String s : new String[]{"\\","/","|","&","?","*","-"," ",":",";"}){
name = name.replace(s,"_");
}
}
return name;
}

private static String partialNameRefine(String name){
for(String s : new String[]{"\\","/","|","&","?","*","-"," ",":",";","#"}){
name = name.replace(s,"_");
}
// Only names longer than 64 characters are shortened, and the result is at most 64 characters plus
// a re-added extension.
if(name.length() > 64){
String extension = Strings.pickExtensionOfUri(name);
// long extensions are dropped instead of being kept after the cut
boolean output = extension.length() <= 8;
name = name.substring(0, output ? 64 - extension.length() : 64) + (output ? "." + extension : "");
}
return name;
}

// appends "_<n+1>" before the extension when the file already exists
private static String newFileIfExist(String downloadFileName){
File f = new File(downloadFileName);
if(f.exists()){
int fileNameLength = downloadFileName.lastIndexOf(".");
String leftPart = null;
leftPart = fileNameLength > 0 ? downloadFileName.substring(0,fileNameLength) : downloadFileName;

int lastUnder = leftPart.lastIndexOf("_");
long end = 0;
if(lastUnder + 1 > 0){
try{
String get = leftPart.substring(lastUnder + 1).trim();
if(!get.isEmpty()){
end = Long.valueOf(get);
}
}catch(Exception e){

}
}
// The counter is appended rather than substituted: "song_3.mp3" becomes "song_3_4.mp3", while
// "song.mp3" or "my_song.mp3", whose suffix is absent or not a number, gets "_1".
end++;

leftPart += "_" + end;
String rightPart = fileNameLength > 0 ? downloadFileName.substring(fileNameLength) : "";
return leftPart + rightPart;
}else return downloadFileName;
}

}
