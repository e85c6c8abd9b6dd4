/*
 * Looks up the name and size of a remote file over HTTP. It opens a connection with a "Range:
 * bytes=0-" header and follows any Location header by hand until a response has none. The name
 * comes from Content-Disposition, or else from the last path segment of the final URL. info pairs
 * that name with Content-Length, and asyncInfo does the same for a list of URLs in a task, passing
 * a map to a consumer. Most failures surface as RuntimeException without the cause.
 */
package me.altedor.tools;

import android.net.Uri;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RemoteFileTools {
public static final String TAG = "Main.Net";

public static void log(String s){
Log.d(TAG,s);
}

public static String filenameOfUrl(String urlString){
URLConnection connection = openNoRedirectConnection(urlString);
// The name comes from the final URL, after any redirect.
return filenameOfConnection(connection,connection.getURL().toString());
}

public static String filenameOfConnection(URLConnection connection,String url){
try{
String headerName = getHeaderFieldOf(connection,"Content-Disposition");
String name = getNameFromContentDisposition(headerName);
if(name == null) return getFromUrl(url);
return name;
}catch(Exception e){
throw new RuntimeException();
}
}

/**
 * Example: "attachment; filename="a b.pdf"" yields "a b.pdf". A "filename*=" part is skipped
 * because its '*' comes before '='.
 */
private static String getNameFromContentDisposition(String header){
if(header == null) return null;
if(header.contains("filename")){
String name = null;
String[] parts = header.split(";");
for(int i = 0; i < parts.length; i++){
String part = parts[i].trim();
if(part.startsWith("filename")){
int indexOfFirstEq = part.indexOf("=");
int iOfS = part.indexOf("*");
if(iOfS < 0 || iOfS > indexOfFirstEq){
if(indexOfFirstEq + 1 < part.length()){
name = part.substring(indexOfFirstEq + 1).replace("\"","").trim();
return name;
}
}
}
}
return null;
}else return null;
}

private static String getFromUrl(String url){
try{
String[] parts = url.split("/");
if(parts.length > 0){
// Example: "my%20doc.pdf?dl=1" decodes to "my doc.pdf?dl=1" and is cut to "my doc.pdf". Without a
// '?' after index 0, the raw, still-encoded segment is used instead.
String name = Uri.decode(parts[parts.length - 1]);
int indexOfQ = name.indexOf("?");
if(indexOfQ > 0){
name = name.substring(0,indexOfQ);
}else name = parts[parts.length - 1];
name = name.trim();
if(!name.isEmpty()) return name;
}
}catch(Exception e){

}
return null;
}

private static URLConnection openNoRedirectConnection(String urlString){
try{
// Sets the process-wide default for every HttpURLConnection created afterwards, not only for
// these.
HttpURLConnection.setFollowRedirects(true);
}catch(Exception e){

}
try{
// Each Location value replaces urlString and opens a new connection, until a response has no
// Location header.
while(true){
URLConnection connection = openNewConnection(urlString);
String location = connection.getHeaderField("Location");
if(location == null){
location = connection.getHeaderField("location");
}
if(location == null){
return connection;
}else urlString = location;
// The hop's connection is not read again.
if(connection instanceof HttpURLConnection) ((HttpURLConnection) connection).disconnect();
}
}catch(Exception e){
throw new RuntimeException();
}
}

private static URLConnection openNewConnection(String urlString){
try{
URL url = new URL(urlString);
URLConnection connection = url.openConnection();
connection.setRequestProperty("Range","bytes=0-");
connection.connect();
return connection;
}catch(Exception e){
throw new RuntimeException();
}
}

private static String getHeaderFieldOf(URLConnection connection,String key){
String value = connection.getHeaderField(key);
String key2 = key.toLowerCase();
if(value == null){
value = connection.getHeaderField(key2);
}
return value;
}

public static class RemoteFileInfo{
public String url;
public String name;
public long length;
public RemoteFileInfo(String url,String name,long length){
this.url = url;
this.name = name;
this.length = length;
}
}

public static RemoteFileInfo info(String urlString){
try{
urlString = refineUrlToUsableOne(urlString);
URLConnection connection = openNoRedirectConnection(urlString);
String name = filenameOfConnection(connection,connection.getURL().toString());
String lengthString = lengthOfFile(connection);
// A missing or unparsable Content-Length leaves length at -1.
long length = -1;
try{
length = Long.valueOf(lengthString);
}catch(Exception e){

}
// Stores the unwrapped request URL, not the URL reached after redirects.
return new RemoteFileInfo(urlString,name,length);
}catch(Exception e){
throw new RuntimeException();
}
}

public static Async asyncInfo(List<String> urls,
ObjectConsumer<Map<String,RemoteFileInfo>> infoConsumer){
return new Async(() ->{
Map<String,RemoteFileInfo> info = new ConcurrentHashMap<>();
// Null URLs and URLs whose lookup throws are left out, so the consumer may get fewer entries than
// URLs, or an empty map. A duplicate URL yields a single entry.
for(int i = 0,max = urls.size(); i < max; i++){
String url = urls.get(i);
if(url == null) continue;
try{
RemoteFileInfo fileInfo = info(url);
info.put(url,fileInfo);
}catch(Exception e){

}
}
infoConsumer.accept(info);
});
}

public static AsyncUrlsInfoGetHandler buildAsyncUrlsInfoGet(List<String> urls,ObjectConsumer<AsyncUrlsInfoGetHandler> consumer){
return new AsyncUrlsInfoGetHandler(urls,consumer);
}

// unwraps Google redirect links of the form https://www.google.*/url?...&url=<target>
private static String refineUrlToUsableOne(String url){
if(url != null && url.startsWith("https://www.google.")){
String urlSegment = "/url";
int questionMarkIndex = url.indexOf("?");
if(questionMarkIndex > 0){
String beforeQM = url.substring(0,questionMarkIndex).trim();
if(beforeQM.endsWith(urlSegment)){
if(questionMarkIndex + 1 < url.length()){
String[] keyVals = url.substring(questionMarkIndex + 1).split("&");
for(String keyVal : keyVals){
keyVal = keyVal.trim();
// Example: the query "q=x&url=<target>&sa=D" returns <target> exactly as written, still
// percent-encoded. Without a url= parameter the input is returned unchanged.
if(keyVal.startsWith("url=")){
return keyVal.replaceFirst("url=","");
}
}
return url;
}else return url;
}else return url;
}else return url;
}else return url;
}

public static final class AsyncUrlsInfoGetHandler{
private Map<String,RemoteFileInfo> urlsInfoMap;
private Async asyncTask;
/**
 * The task starts inside the constructor. getUrlsInfo returns null until the task stores the map
 * and hands this handler to the consumer.
 */
private AsyncUrlsInfoGetHandler(List<String> urls,ObjectConsumer<AsyncUrlsInfoGetHandler> consumer){
asyncTask = asyncInfo(urls,urlsInfo ->{
synchronized(this){
this.urlsInfoMap = urlsInfo;
}
consumer.accept(this);
});
asyncTask.start();
}

public Map<String,RemoteFileInfo> getUrlsInfo(){
synchronized(this){
return urlsInfoMap;
}
}

public void cancelInfoGet(){
synchronized(this){
asyncTask.cancel();
}
}
}

private static String lengthOfFile(URLConnection connection){
String length = getHeaderFieldOf(connection,"Content-Length");
if(length == null) length = "-1";
return length;
}
}
