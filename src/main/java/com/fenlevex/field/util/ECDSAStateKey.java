package com.fenlevex.field.util;

import java.math.BigInteger;

// A master key pair with the wallet's initial state.
public class ECDSAStateKey extends ECDSAKey
{
	private final byte[] state;

	public ECDSAStateKey(BigInteger keySec, EllipticCurvePoint keyPub, byte[] state)
	{
		super(keySec, keyPub);
		this.state = state;
	}

	public byte[] getState()
	{
		return state;
	}
}
