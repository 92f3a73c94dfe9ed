/*
 * Stand-in for the com.trident.crypto library, which no registry serves: only the members that
 * this project calls, with the curve arithmetic handed on to BouncyCastle.
 */
package com.trident.crypto.algo.mpmbehavior;

import com.trident.crypto.elliptic.EllipticCurveOperator;
import com.trident.crypto.elliptic.EllipticCurvePoint;

import java.math.BigInteger;

public class MPMStandardBehavior implements MPMBehavior
{
	private final EllipticCurveOperator operator;

	public MPMStandardBehavior(EllipticCurveOperator operator)
	{
		this.operator = operator;
	}

	@Override
	public EllipticCurvePoint mpm(BigInteger k, BigInteger l, EllipticCurvePoint P, EllipticCurvePoint Q)
	{
		return operator.add(operator.mul(k, P), operator.mul(l, Q));
	}
}
