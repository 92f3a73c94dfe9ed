package com.fenlevex.field;

import com.fenlevex.field.util.EllipticCurvePoint;
import com.fenlevex.field.util.PublicKey;
import com.fenlevex.field.util.SECP;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/*
 * 
- Hot wallet: derives session public keys and verifies signatures made with session secret keys.
 */
public class HotWallet extends RandECDSA
{	
	/**
	 * One digest instance per wallet; each digest() call resets it, so calls must not overlap
	 * across threads.
	 */
	private MessageDigest digest;
	public int hashLen;
	
	
	/*
	 * 
	- Input: ECDSA curve information and hash algorithm name.
	- Output: A hot wallet using the given curve and hash function.
	- Function: Generate corresponding hot wallet with given params. 
	 */
    public HotWallet(SECP spec, String hashAlgorithm) throws NoSuchAlgorithmException {
    	super(spec,hashAlgorithm);
		digest = MessageDigest.getInstance(hashAlgorithm);
		hashLen = digest.getDigestLength();
    }
    
    
    
    /*
	 * 
	- Input: A master public key, a customed ID and session state.
	- Output: A session public key derived from given MPK.
	- Function: Derive current state of session public key given an ID. 
	 */
    public PublicKey PKDerive(EllipticCurvePoint masterPK, String ID, byte[] state){
    	// Must hash and split exactly as ColdWallet.PKDerive and SKDerive do, or the derived
    	// public key will not pair with the cold wallet's session secret key.
    	byte[] hashValue = digest.digest(Concatenate(ID.getBytes(), state));
    	byte[] firstHalfHash = Arrays.copyOfRange(hashValue, 0, hashLen/2); // (0,...,l-1)
    	BigInteger wID = new BigInteger(1, firstHalfHash);
    	byte[] newState = Arrays.copyOfRange(hashValue, hashLen/2, hashLen);//(l,...,2l-1)
    	EllipticCurvePoint newPK = RandPK(masterPK,wID);
    	PublicKey pk = new PublicKey(newPK,newState);
    	return pk;
    }
    
    /*
	 * 
	- Input: A message to be verified, corresponding session public key pKey and received signature string.
	- Output: Boolean variable represent the result of verification.
	- Function: Prefix the message with the public key coordinates and check it with RandVerify. 
	 */
    public boolean Verify(byte[] m, EllipticCurvePoint pKey, String signature) throws UnsupportedEncodingException, NoSuchAlgorithmException{
    	// Same prefix as ColdWallet.Sign: the minimal two's-complement bytes of x, then y, then
    	// the message. Changing one side breaks verification.
    	byte[] pKeyX = pKey.getPointX().toByteArray();
    	byte[] pKeyY = pKey.getPointY().toByteArray();
    	byte[] newMessage = Concatenate(pKeyX, pKeyY, m);
    	return RandVerify(newMessage, pKey, signature);
    }
}
