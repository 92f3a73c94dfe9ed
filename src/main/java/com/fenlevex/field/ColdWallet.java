package com.fenlevex.field;

import com.fenlevex.field.util.ECDSAKey;
import com.fenlevex.field.util.ECDSAStateKey;
import com.fenlevex.field.util.EllipticCurvePoint;
import com.fenlevex.field.util.PublicKey;
import com.fenlevex.field.util.SECP;
import com.fenlevex.field.util.SecretKey;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

//The cold wallet holds a message digest for the chosen hash function and its hash length.
public class ColdWallet extends RandECDSA
{	
	/**
	 * One digest instance serves every derivation on this wallet, and each digest() call resets
	 * it, so calls must not overlap across threads.
	 */
	private MessageDigest digest;
	/**
	 * Digest length in bytes; for example SHA-512 gives 64, so the derived scalar and the next
	 * state are 32 bytes each.
	 */
	public int hashLen;

	/*
	 * 
	- Input:   a Secp curve parma, hash function algothrim
	- Output:  None
	- Function: Constructor with cause NoSuchAlgorithnException. 
	 */
    public ColdWallet(SECP spec, String hashAlgorithm) throws NoSuchAlgorithmException {
    	super(spec,hashAlgorithm);
		digest = MessageDigest.getInstance(hashAlgorithm);
		hashLen = digest.getDigestLength();
    }
	
    /*
	 * 
	- Input: Null
	- Output: an ECDSAStateKey which involves master secret key, master public key and current state of cold wallet.
	- Function: Implement the initilizing process of ECDSA algorithm using randKey derivation. 
	 */
    public ECDSAStateKey MasterGen(){    	
    	SecureRandom rd = new SecureRandom();
    	// The initial state is half a hash long, the same size as every state produced by SKDerive
    	// and PKDerive. With SHA-512 that is 32 bytes.
    	byte[] state = new byte[hashLen/2];
    	rd.nextBytes(state);
    	ECDSAKey tempKey = RandGenerateKeyPair();
    	BigInteger msk = tempKey.getKeySec();
    	EllipticCurvePoint mpk = tempKey.getKeyPub();
    	ECDSAStateKey key = new ECDSAStateKey(msk,mpk,state);
    	return key;
    }
    
    /*
	 * 
	- Input: An masterSK, and ID of the paticipant and corresponding current state of cold wallet.
	- Output: An secret key of conording ID.
	- Function: Implement secret key derivation process. 
	 */
    public SecretKey SKDerive(BigInteger masterSK, String ID, byte[] state){
    	// PKDerive here and in HotWallet hash the same bytes and split them the same way, which
    	// keeps secret and public keys paired. ID.getBytes() uses the platform default charset, so
    	// both sides need the same one for non-ASCII IDs.
    	byte[] hashValue = digest.digest(Concatenate(ID.getBytes(), state));
    	byte[] firstHalfHash = Arrays.copyOfRange(hashValue, 0, hashLen/2); // (0,...,l-1)
    	// Signum 1 keeps the scalar non-negative even when the first byte has its top bit set.
    	BigInteger wID = new BigInteger(1, firstHalfHash);
    	// The second half becomes the state that derives the next ID's key. For SHA-1 (20 bytes)
    	// each half is 10 bytes.
    	byte[] newState = Arrays.copyOfRange(hashValue, hashLen/2, hashLen);//(l,...,2l-1)
    	BigInteger newSK = RandSK(masterSK,wID);
    	SecretKey sk = new SecretKey(newSK,newState);
    	return sk;
    }
    
    /*
	 * 
	- Input: An masterPK, and ID of the paticipant and corresponding current state of cold wallet.
	- Output: An session public key of conording ID.
	- Function: Implement session public key derivation process. 
	 */
    public PublicKey PKDerive(EllipticCurvePoint masterPK, String ID, byte[] state){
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
	- Input: Message to be signed and conording session private and public keys.
	- Output: A signature string.
	- Function: Prefix the message with the session public key coordinates and sign it through RandSign.
	 */
    public String Sign(byte[] m, BigInteger sKey, EllipticCurvePoint pKey) throws Exception{
    	// toByteArray gives minimal two's-complement bytes, sometimes with a leading zero, so the
    	// prefix length varies. HotWallet.Verify must build exactly the same bytes or verification
    	// fails.
    	byte[] pKeyX = pKey.getPointX().toByteArray();
    	byte[] pKeyY = pKey.getPointY().toByteArray();
    	byte[] newMessage = Concatenate(pKeyX, pKeyY, m);
    	return RandSign(sKey,newMessage);
    }
	
	/*
	Cold Wallet Generate Master Key：
	        1) Call RandGenerateKeyPair to generate MSK and MPK
	        2) generate a random initial state k
	        
	Derive Private Key：
	        1) ID(i) is the ith party‘s ID(s) ,k is the state
	        2) (w_i,k_(i+1)) = Hash(ID(i)|k )
	        3) sk_i = RandSK(MSK,w_i)

	Derive Public Key：
	        1) ID(i) is the ith party‘s ID(s) ,k is the state
	        2) (w_i,k_(i+1)) = Hash(ID(i)|k )
	        3) pk_i = RandPK(MPK,w_i)
	        
	Sign：
	        1) RandSign over (pk_i.x | pk_i.y | m)
	        
	 */

}
