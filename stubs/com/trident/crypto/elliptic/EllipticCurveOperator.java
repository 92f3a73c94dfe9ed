/*
 * Stand-in for the com.trident.crypto library, which no registry serves: only the members that
 * this project calls, with the curve arithmetic handed on to BouncyCastle.
 */
package com.trident.crypto.elliptic;

import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;

import java.math.BigInteger;

// Point arithmetic on one curve.
public class EllipticCurveOperator
{
	private final EllipticCurve curve;
	private final ECCurve bcCurve;

	public EllipticCurveOperator(EllipticCurve curve)
	{
		this.curve = curve;
		this.bcCurve = new ECCurve.Fp(curve.getFieldArithmetics().getField().getOrderP(), curve.getA(), curve.getB(), curve.getN(), null);
	}

	public EllipticCurve getEllipticCurve()
	{
		return curve;
	}

	// k * P
	public EllipticCurvePoint mul(BigInteger k, EllipticCurvePoint P)
	{
		return fromBc(toBc(P).multiply(k));
	}

	// P + Q
	public EllipticCurvePoint add(EllipticCurvePoint P, EllipticCurvePoint Q)
	{
		return fromBc(toBc(P).add(toBc(Q)));
	}

	private ECPoint toBc(EllipticCurvePoint P)
	{
		return bcCurve.createPoint(P.getPointX(), P.getPointY());
	}

	private static EllipticCurvePoint fromBc(ECPoint P)
	{
		ECPoint affine = P.normalize();
		return new EllipticCurvePoint(affine.getAffineXCoord().toBigInteger(), affine.getAffineYCoord().toBigInteger());
	}
}
