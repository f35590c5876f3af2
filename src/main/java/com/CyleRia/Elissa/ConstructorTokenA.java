/*
 * A token type that can be built only inside its package.
 */
package com.CyleRia.Elissa;

public final class ConstructorTokenA {
	private ConstructorTokenA() {
		
	}

	/**
	 * The byte argument is unused; it only makes this constructor differ from the private one.
	 */
	ConstructorTokenA(byte ignored) {
		this();
	}
}
