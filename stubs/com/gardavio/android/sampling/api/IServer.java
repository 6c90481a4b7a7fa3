// Stand-in for the maker's creative-sampling library (com.gardavio.android.sampling), which no registry serves.
package com.gardavio.android.sampling.api;

public interface IServer {
    String getServerAddress();

    String getAuthToken();
}
