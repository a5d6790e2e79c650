// Stand-in for the Facebook Android SDK 3.x Response.
package com.facebook;

public class Response {
}
