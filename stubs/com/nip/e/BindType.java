// Stand-in for the maker's push token bind types (com.nip.e.BindType), which no registry serves.
package com.nip.e;

public enum BindType {
    UPDATE
}
