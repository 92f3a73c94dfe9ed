/*
 * Stand-in for the com.trident.crypto library, which no registry serves: only the members that
 * this project calls, with the curve arithmetic handed on to BouncyCastle.
 */
package com.trident.crypto.field;

import java.math.BigInteger;

// Arithmetic in the prime field of order p.
public class FiniteFieldArithmetics
{
	private final FiniteField field;

	public FiniteFieldArithmetics(BigInteger p)
	{
		this.field = new FiniteField(p);
	}

	public FiniteField getField()
	{
		return field;
	}
}
