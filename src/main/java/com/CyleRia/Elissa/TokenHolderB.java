/*
 * Holds one shared ConstructorTokenB, built once through its byte constructor when the class is
 * first loaded.
 */
package com.CyleRia.Elissa;

final class TokenHolderB {
	public static final ConstructorTokenB instance = new ConstructorTokenB((byte) 0);
}
