/*
 * Wraps the library's affine point so that project code builds points only through create, since
 * the constructor is private.
 */
package com.fenlevex.field.util;

import java.math.BigInteger;

// The project's affine point (x, y).
public class EllipticCurvePoint extends com.trident.crypto.elliptic.EllipticCurvePoint
{
	private EllipticCurvePoint(BigInteger x, BigInteger y)
	{
		super(x, y);
	}

	public static EllipticCurvePoint create(BigInteger x, BigInteger y)
	{
		return new EllipticCurvePoint(x, y);
	}
}
