/*
 * Creates a single ConstructorTokenA through its package-visible byte constructor, once, when the
 * class loads.
 */
package com.CyleRia.Elissa;

final class TokenHolderA {
	public static final ConstructorTokenA instance = new ConstructorTokenA((byte) 0);
}
