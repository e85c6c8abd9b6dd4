/*
 * Supplies one fixed URL string, the same on every call.
 */
package me.altedor.tools;

public class TestingUrl
{
  public static String get() { return "https://youtu.be/WytSPGVXf-k"; }
}
