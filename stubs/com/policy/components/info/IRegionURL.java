// Stand-in for the maker's policy component type com.policy.components.info.IRegionURL, which no registry serves:
// a web address that depends on the server region.
package com.policy.components.info;

public interface IRegionURL {
}
