// Stand-in for the Facebook Android SDK 3 (a sign-in service, not served by any registry): HttpMethod.
package com.facebook;

public enum HttpMethod {
	GET, POST
}
