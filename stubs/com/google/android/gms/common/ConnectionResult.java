// Stand-in for Google Play services' ConnectionResult: only the type the app's
// onConnectionFailed callbacks receive. The local GoogleApiClient never fails, so nothing in
// the stubs creates one; a test may create one with new ConnectionResult().
package com.google.android.gms.common;

public class ConnectionResult {
}
