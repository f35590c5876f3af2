/*
 * A token type that can be built only inside its package.
 */
package com.CyleRia.Elissa;

public final class ConstructorTokenB {
	private ConstructorTokenB() {
		
	}

	/**
	 * The byte argument is unused; it only selects this package-visible constructor.
	 */
	ConstructorTokenB(byte ignored) {
		this();
	}
}
