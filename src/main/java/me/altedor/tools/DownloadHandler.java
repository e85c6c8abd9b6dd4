/*
 * Wraps DownloadFile so a download can either use a given name or first resolve the name from the
 * URL on a new thread. The threaded path asks RemoteFileTools for the name and uses "Unknown" if
 * it finds none. It then queues the download and reports the name to the listener, or null if
 * anything threw.
 */
package me.altedor.tools;

import android.content.Context;

public class DownloadHandler {
private Context context;
private DownloadFile downloader;
private String relativePath;
public DownloadHandler(Context context,String relativePath){
this.context = context;
this.relativePath = relativePath;
downloader = new DownloadFile(context,relativePath);
}
public DownloadHandler(Context context,String relativePath,String description){
this.context = context;
this.relativePath = relativePath;
downloader = new DownloadFile(context,relativePath);
downloader.setDescription(description);
}

public void download(String url,OnGettingNameListener listener){
new DownloadTh(url,listener).start();
}

public void download(String name,String url){
downloader.download(name,url);
}

private final class DownloadTh extends Thread{
private String url;
private OnGettingNameListener listener;
private DownloadTh(String url,OnGettingNameListener listener){
this.url = url;
this.listener = listener;
}

/**
 * The listener is called on this worker thread, not on the caller's.
 */
public void run(){
try{
String name = RemoteFileTools.filenameOfUrl(url);
if(name == null){
name = "Unknown";
}
download(name,url);
listener.onGetName(name);
}catch(Exception e){
listener.onGetName(null);
}
}
}

public interface OnGettingNameListener{
void onGetName(String name);
}
}
