/*
 * Holds the SpatialAwareness domain this query is registered to; null before registration and
 * after revocation.
 */
package dali.spatial;

abstract class SpatialQuery {

	private SpatialAwareness domain;

	SpatialQuery() {
		domain = null;
	}

	void registeredTo(SpatialAwareness domain) {
		this.domain = domain;
	}

	void revokedFrom(SpatialAwareness domain) {
		this.domain = null;
	}

	SpatialAwareness getDomain() {
		return domain;
	}

}
