/*
 * Stand-in for the com.trident.crypto library, which no registry serves: only the members that
 * this project calls, with the curve arithmetic handed on to BouncyCastle.
 */
package com.trident.crypto.elliptic;

import java.math.BigInteger;

// An affine point (x, y).
public class EllipticCurvePoint
{
	private final BigInteger x;
	private final BigInteger y;

	public EllipticCurvePoint(BigInteger x, BigInteger y)
	{
		this.x = x;
		this.y = y;
	}

	public BigInteger getPointX()
	{
		return x;
	}

	public BigInteger getPointY()
	{
		return y;
	}
}
