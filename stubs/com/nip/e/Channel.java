// Stand-in for the maker's push channel names (com.nip.e.Channel), which no registry serves.
package com.nip.e;

public enum Channel {
    FCM
}
