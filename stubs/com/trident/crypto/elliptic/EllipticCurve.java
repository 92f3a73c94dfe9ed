/*
 * Stand-in for the com.trident.crypto library, which no registry serves: only the members that
 * this project calls, with the curve arithmetic handed on to BouncyCastle.
 */
package com.trident.crypto.elliptic;

import com.trident.crypto.field.FiniteFieldArithmetics;

import java.math.BigInteger;

// The curve y^2 = x^3 + a x + b over the prime field of order p, with base point G of order n.
public class EllipticCurve
{
	private final FiniteFieldArithmetics fieldArithmetics;
	private final BigInteger a;
	private final BigInteger b;
	private final EllipticCurvePoint g;
	private final BigInteger n;

	public EllipticCurve(BigInteger p, BigInteger a, BigInteger b, EllipticCurvePoint g, BigInteger n)
	{
		this.fieldArithmetics = new FiniteFieldArithmetics(p);
		this.a = a;
		this.b = b;
		this.g = g;
		this.n = n;
	}

	public FiniteFieldArithmetics getFieldArithmetics()
	{
		return fieldArithmetics;
	}

	public BigInteger getA()
	{
		return a;
	}

	public BigInteger getB()
	{
		return b;
	}

	public EllipticCurvePoint getG()
	{
		return g;
	}

	public BigInteger getN()
	{
		return n;
	}
}
