package com.fenlevex.field.util;

import java.math.BigInteger;

// A session secret key with the state that derives the next ID's key.
public class SecretKey
{
	private final BigInteger secretKey;
	private final byte[] state;

	public SecretKey(BigInteger secretKey, byte[] state)
	{
		this.secretKey = secretKey;
		this.state = state;
	}

	public BigInteger getSecretKey()
	{
		return secretKey;
	}
}
