// Stand-in for the maker's ad-quality statistics library (com.gardavio.metis): the state message that a platform's
// load carries; armada only passes it on.
package com.gardavio.metis.quality.model;

public class AdRequestStateMessage {
}
