/*
 * Stand-in for the com.trident.crypto library, which no registry serves: only the members that
 * this project calls, with the curve arithmetic handed on to BouncyCastle.
 */
package com.trident.crypto.algo;

import com.trident.crypto.elliptic.EllipticCurveOperator;

public class ECDSA
{
	private final EllipticCurveOperator operator;

	public ECDSA(EllipticCurveOperator operator)
	{
		this.operator = operator;
	}
}
