/*
 * Builds the point arithmetic for one named SEC 2 curve, copying BouncyCastle's field prime,
 * coefficients a and b, base point and group order into an EllipticCurve.
 */
package com.fenlevex.field.util;

import com.trident.crypto.elliptic.EllipticCurve;
import com.trident.crypto.elliptic.EllipticCurveOperator;

import org.bouncycastle.asn1.sec.SECNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;

public class EllipticCurveArithmetics
{
	//The point arithmetic of a SEC 2 curve, with the parameters that BouncyCastle names
	public static EllipticCurveOperator createFrom(SECP secp)
	{
		// The constant is lowercased (SECP256R1 becomes secp256r1) because that is the name
		// BouncyCastle's table is searched with.
		X9ECParameters params = SECNamedCurves.getByName(secp.name().toLowerCase());
		ECCurve curve = params.getCurve();
		// Normalizing first gives the affine coordinates that the next line reads.
		ECPoint G = params.getG().normalize();
		EllipticCurvePoint g = EllipticCurvePoint.create(G.getAffineXCoord().toBigInteger(), G.getAffineYCoord().toBigInteger());
		return new EllipticCurveOperator(new EllipticCurve(curve.getField().getCharacteristic(), curve.getA().toBigInteger(), curve.getB().toBigInteger(), g, params.getN()));
	}
}
