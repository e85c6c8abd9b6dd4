/*
 * The constructor makes a blocking HTTP request for a proxy list page, parses it into proxy
 * entries, and throws if the request fails. openOnProxy tries the entries in list order and
 * returns the first connection that connects. If none connects, or the list is empty, it throws
 * IllegalStateException.
 */
package me.altedor.tools;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import me.altedor.tools.net.Http;
import me.altedor.tools.net.Request;
import me.altedor.tools.net.TextResponse;

public final class ProxyHttp{
private List<ProxyInfo> proxies;

public ProxyHttp(){
proxies = getProxies(readProxyPage());
}

public URLConnection openOnProxy(String url){
for(ProxyInfo proxyInfo : proxies){
try{
URL url_ = new URL(url);
URLConnection
connection = url_.openConnection(new Proxy(proxyInfo.type,proxyInfo.buildSocketAddress()));
connection.connect();
return connection;
}catch(Exception e){

}
}
throw new IllegalStateException();
}

public int availableProxies(){
return proxies.size();
}

private static String readProxyPage(){
TextResponse response = Http.get(new Request("https://freevpn4you.net/free-proxy.php",0,null));
if(response.isFailed()) throw new RuntimeException();
return response.raw();
}

// table cells come in ip, port, type, ping order; the fastest proxy is kept first
private static List<ProxyInfo> getProxies(String rawHtml){
List<ProxyInfo> proxies = new ArrayList<>();
String ip = null;
String port = null;
String type = null;
int ping = 5000;
// Each piece after a cell marked with the lst class supplies the text between its first '>' and
// first '<' as the cell value.
for(String part : rawHtml.split("class=\"lst\"")){
int stIndex = part.indexOf('>');
int edIndex = part.indexOf('<');
if(stIndex >= edIndex || stIndex <= -1) continue;
stIndex++;
if(stIndex >= edIndex) continue;
// Slots fill in the order ip, port, type. A piece that fails its check is dropped, and the same
// slot waits for the next piece.
if(ip == null){
try{
ip = part.substring(stIndex,edIndex);
if(!ProxyInfo.isIpOrPort(ip)){
ip = null;
}else continue;
}catch(Exception e){
ip = null;
continue;
}
}else if(port == null){
try{
port = part.substring(stIndex,edIndex);
if(!ProxyInfo.isIpOrPort(port)){
port = null;
}else continue;
}catch(Exception e){
port = null;
continue;
}
}else if(type == null){
try{
type = part.substring(stIndex,edIndex);
if(!ProxyInfo.isProxyType(type)){
type = null;
}else continue;
}catch(Exception e){
type = null;
continue;
}
}else {
// A proxy faster than the best ping seen so far, the first one included, moves to the front.
int ping_ = getPingTimeOf(part.substring(stIndex,edIndex));
// Only the front is ordered: pings 300, 200, 250 give the order 200, 300, 250.
if(ping_ < ping){
proxies.add(0,new ProxyInfo(ip,port,type));
ping = ping_;
}else proxies.add(new ProxyInfo(ip,port,type));

ip = null;
port = null;
type = null;
}
}
return proxies;
}

private static int getPingTimeOf(String s){
s = s.replace("ms","").trim();
try{
return Integer.valueOf(s);
}catch(Exception e){
// An unparsable ping counts as slowest, so that entry is appended.
return Integer.MAX_VALUE;
}
}

private static final class ProxyInfo{
Proxy.Type type;
String ip;
String port;
ProxyInfo(String ip,String port,String type){
this.port = port;
this.ip = ip;
this.type = inspectType(type);
}

private Proxy.Type inspectType(String type){
type = type.trim();
switch(type){
case "HTTP":
case "HTTPS":
return Proxy.Type.HTTP;
case "SOCKS4":
case "SOCKS5":
return Proxy.Type.SOCKS;
}
// A type that passed isProxyType but is not one of these four exact words throws here, and the
// exception ends getProxies and the constructor.
throw new IllegalStateException();
}

public SocketAddress buildSocketAddress(){
return new InetSocketAddress(ip,Integer.valueOf(port));
}

static boolean isIpOrPort(String s){
boolean out = true;
try{
// Only the text before the first dot must parse as a non-negative integer, so "8080" and "10.abc"
// both pass.
if(Integer.valueOf(s.trim().split("\\.")[0]) <= -1){
out = false;
}
}catch(Exception e){
out = false;
}
return out;
}

static boolean isProxyType(String s){
try{
s = s.trim();
for(String proxy : new String[]{"HTTP","HTTPS","SOCKS"}){
if(s.startsWith(proxy)) return true;
}
}catch(Exception e){

}
return false;
}


@Override
public String toString(){
return ip + ":" + port + ", " + type.toString();
}
}
}
