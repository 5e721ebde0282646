// Stand-in for Google Play services' com.google.android.gms.common.api.Api: names an API a client can use.
package com.google.android.gms.common.api;

public class Api {
}
