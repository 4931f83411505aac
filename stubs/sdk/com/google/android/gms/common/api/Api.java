// Stand-in for Google Play services' com.google.android.gms.common.api.Api: names an API a
// GoogleApiClient can be built with, O being the type of its options.
package com.google.android.gms.common.api;

public final class Api<O> {
}
