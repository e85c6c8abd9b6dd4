/*
 * Static logging helpers that send messages to logcat under one tag. Once a Context is set, they
 * can also append to text files in the app's files directory or at the root of external storage.
 * Without a context every store method does nothing and isLoggingState reports false. Write
 * failures are rethrown as RuntimeException without the cause.
 */
package me.altedor.tools;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.List;
import java.util.concurrent.Callable;

public final class Logger{
public static final String TAG = "Logger.d";
private static Context context;

public static void d(String s){
Log.d(TAG,s);
}

public static void d(String s,Exception e){
Log.d(TAG,s,e);
}

public static void setContext(Context context_){
context = context_;
}

public static void store(String log){
if(context != null){
// Opens in append mode, and each entry starts with a line break, so the file begins with an empty
// line.
try(BufferedWriter writer = new BufferedWriter(new FileWriter(new File(context.getFilesDir(),"log.txt"),true))){
writer.newLine();
writer.write(log,0,log.length());
}catch(Exception e){
throw new RuntimeException();
}
}
}

public static void storeAll(List<String> logs){
if(context != null){
try(BufferedWriter writer = new BufferedWriter(new FileWriter(new File(context.getFilesDir(),"log.txt"),true))){
for(String s : logs){
writer.newLine();
writer.write(s,0,s.length());
}
}catch(Exception e){
throw new RuntimeException();
}
}
}
public static void store2(String log){
if(context != null){
try(BufferedWriter writer = new BufferedWriter(new FileWriter(new File(context.getFilesDir(),"log2.txt"),true))){
writer.newLine();
writer.write(log,0,log.length());
}catch(Exception e){
throw new RuntimeException();
}
}
}

/**
 * Any exception from the callable becomes an IllegalStateException without the original as its
 * cause.
 */
public static final Object tryFunc(Callable callable){
try {
return callable.call();
}catch(Exception e){
throw new IllegalStateException();
}
}

public static final void d(List list){
for(Object s : list){
d(s.toString());
}
}

public static void publicStore(String log){
if(context != null){
// The path does not use the context, but the write still happens only when one is set.
try(BufferedWriter writer = new BufferedWriter(new FileWriter(new File(Environment.getExternalStorageDirectory(),"log.txt"),true))){
writer.newLine();
writer.write(log,0,log.length());
}catch(Exception e){
throw new RuntimeException();
}
}
}

public static boolean isLoggingState(){
return context != null;
}

public static String getTestingUrl(){
return TestingUrl.get();
}
}
