/* Stand-in for Google Play services' Api key: names an API a client adds. */
package com.google.android.gms.common.api;

public final class Api {
    public final String name;

    public Api(String name) {
        this.name = name;
    }
}
