package com.fenlevex.field.util;

// The SEC 2 prime curves the wallets can use.
public enum SECP
{
	SECP112R1, SECP128R1, SECP192R1, SECP224R1, SECP256R1, SECP384R1, SECP521R1
}
