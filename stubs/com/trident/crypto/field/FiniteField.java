/*
 * Stand-in for the com.trident.crypto library, which no registry serves: only the members that
 * this project calls, with the curve arithmetic handed on to BouncyCastle.
 */
package com.trident.crypto.field;

import java.math.BigInteger;

// The prime field of order p.
public class FiniteField
{
	private final BigInteger p;

	public FiniteField(BigInteger p)
	{
		this.p = p;
	}

	public BigInteger getOrderP()
	{
		return p;
	}
}
