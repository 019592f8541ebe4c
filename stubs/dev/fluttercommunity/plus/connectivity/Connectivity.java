// Stand-in for the connectivity_plus plugin's Connectivity (a Flutter plugin class, not served): the
// system connectivity service it reads.
package dev.fluttercommunity.plus.connectivity;

import android.net.ConnectivityManager;

public class Connectivity {
    public final ConnectivityManager b;

    public Connectivity(ConnectivityManager connectivityManager) {
        this.b = connectivityManager;
    }
}
