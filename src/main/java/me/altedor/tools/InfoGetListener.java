/*
 * Callback that receives one piece of information of type T.
 */
package me.altedor.tools;

public interface InfoGetListener<T>{
void onGet(T info);
}
