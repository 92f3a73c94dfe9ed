/*
 * Stand-in for the com.trident.crypto library, which no registry serves: only the members that
 * this project calls, with the curve arithmetic handed on to BouncyCastle.
 */
package com.trident.crypto.algo.mpmbehavior;

import com.trident.crypto.elliptic.EllipticCurvePoint;

import java.math.BigInteger;

public interface MPMBehavior
{
	// k * P + l * Q
	EllipticCurvePoint mpm(BigInteger k, BigInteger l, EllipticCurvePoint P, EllipticCurvePoint Q);
}
