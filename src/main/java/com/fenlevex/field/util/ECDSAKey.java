package com.fenlevex.field.util;

import java.math.BigInteger;

// A key pair: secret key and public key.
public class ECDSAKey
{
	private final BigInteger keySec;
	private final EllipticCurvePoint keyPub;

	public ECDSAKey(BigInteger keySec, EllipticCurvePoint keyPub)
	{
		this.keySec = keySec;
		this.keyPub = keyPub;
	}

	public BigInteger getKeySec()
	{
		return keySec;
	}

	public EllipticCurvePoint getKeyPub()
	{
		return keyPub;
	}
}
