/*
 * Stand-in for the com.trident.crypto library, which no registry serves: only the members that
 * this project calls, with the curve arithmetic handed on to BouncyCastle.
 */
package com.trident.crypto.field.element;

import java.math.BigInteger;

// Makes field elements; an element is used as its BigInteger value.
public class FiniteFieldElementFactory
{
	public BigInteger createFrom(BigInteger value)
	{
		return value;
	}
}
