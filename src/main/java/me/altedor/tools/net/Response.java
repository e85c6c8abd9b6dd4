/*
 * Package-filled result whose status, request method and failure flag callers read through
 * accessors.
 */
package me.altedor.tools.net;

public class Response<T>
{
  T text;
  Response() {}
  boolean failed = false;
  String status;
  String method;
  public String status() { return this.status; }
  public String method() { return this.method; }
  public boolean isFailed() { return this.failed; }
}
