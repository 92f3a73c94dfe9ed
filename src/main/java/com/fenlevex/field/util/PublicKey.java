package com.fenlevex.field.util;

// A session public key with the state that derives the next ID's key.
public class PublicKey
{
	private final EllipticCurvePoint publicKey;
	private final byte[] state;

	public PublicKey(EllipticCurvePoint publicKey, byte[] state)
	{
		this.publicKey = publicKey;
		this.state = state;
	}

	public EllipticCurvePoint getPublicKey()
	{
		return publicKey;
	}

	public byte[] getState()
	{
		return state;
	}
}
