/*
 * Runs ECDSA with randomized keys and randomized signatures over a curve from the trident-crypto
 * library. RandSK multiplies a secret key by rho mod n and RandPK multiplies a public point by the
 * same rho, so the two results still form a matching pair. RandSign puts random bytes phi before
 * the message, hashes the result and signs it with textbook ECDSA. The output is hex phi followed
 * by fixed-width hex r and s. RandVerify splits that string at the same widths, rebuilds the
 * hashed message and checks r with the multi-point multiplication behaviour.
 */
package com.fenlevex.field;

import com.fenlevex.field.util.ECDSAKey;
import com.fenlevex.field.util.EllipticCurveArithmetics;
import com.fenlevex.field.util.SECP;
import com.trident.crypto.algo.ECDSA;
import com.trident.crypto.algo.mpmbehavior.MPMBehavior;
import com.trident.crypto.algo.mpmbehavior.MPMStandardBehavior;
import com.trident.crypto.elliptic.EllipticCurveOperator;
import com.trident.crypto.elliptic.EllipticCurvePoint;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

public class RandECDSA extends ECDSA
{
	private final String hashAlgorithm;
	/**
	 * Set only by RandSK, to the latest randomized secret key, with oldsk holding the key it was
	 * derived from.
	 */
	private BigInteger sk;
	private BigInteger oldsk;
	
	private final EllipticCurveOperator operator;
	private final Random random;
	private MPMBehavior mpmBehavior;
	
	
	
	public RandECDSA(EllipticCurveOperator operator, MPMBehavior behavior, String hashAlgorithm)
	{
		super(operator);
		this.operator=operator;
		this.random=new SecureRandom();
		this.mpmBehavior = behavior;
		this.hashAlgorithm = hashAlgorithm;
	}
	
	public RandECDSA(SECP secp, String hashAlgorithm)
	{
		// Builds two separate arithmetic objects from the same SECP parameters: one for the
		// operator and one for the MPM behaviour.
		this(EllipticCurveArithmetics.createFrom(secp), new MPMStandardBehavior(EllipticCurveArithmetics.createFrom(secp)), hashAlgorithm); 
	}
	
	public EllipticCurveOperator getOperator() 
	{
		return this.operator;
	}
	
//Generate the key pair (sk, pk)
	public ECDSAKey RandGenerateKeyPair() 
	{
		BigInteger sKey;
		EllipticCurvePoint temppKey;
		com.fenlevex.field.util.EllipticCurvePoint pKey;

		
		// Draws uniformly from 0 to 2^b − 1, where b is the bit length of n. For a 521-bit n that
		// is any value below 2^521.
		sKey=new BigInteger(this.getOperator().getEllipticCurve().getN().bitLength(),this.random);
		temppKey=this.getOperator().mul(sKey, this.getOperator().getEllipticCurve().getG());
		pKey = com.fenlevex.field.util.EllipticCurvePoint.create(temppKey.getPointX(), temppKey.getPointY());
		return new ECDSAKey(sKey,pKey);
	}
	
	//Randomize a secret key with rho: rho * sKey (mod n)
	public BigInteger RandSK(BigInteger sKey, BigInteger rho)
	{
		// A zero rho returns the key unchanged and leaves sk and oldsk as they were.
		if(rho.equals(BigInteger.ZERO))
			return sKey;
		
		BigInteger newSK;
		
		BigInteger N=this.getTheN();
		// Example with a toy n = 7: sKey 5 and rho 3 give 15 mod 7 = 1.
		newSK=rho.multiply(sKey).mod(N);
		oldsk = sKey;
		sk = newSK;
		return newSK;
	}
	
	//Randomize a public key with rho: rho * pKey
	public com.fenlevex.field.util.EllipticCurvePoint RandPK(com.fenlevex.field.util.EllipticCurvePoint pKey, BigInteger rho)
	{
		if(rho.equals(BigInteger.ZERO))
			return pKey;
		
		com.fenlevex.field.util.EllipticCurvePoint newPK;
		
		// Because G has order n, rho·(sk·G) equals (rho·sk mod n)·G, so this point matches
		// RandSK's output for the same rho.
		newPK = com.fenlevex.field.util.EllipticCurvePoint.create(this.getOperator().mul(rho,pKey).getPointX(),this.getOperator().mul(rho,pKey).getPointY());
		
		return newPK;
	}

//Generate a signature sigma on message 

	public String RandSign(BigInteger sKey, byte[] m) throws NoSuchAlgorithmException, UnsupportedEncodingException, Exception
	{
		if(m==null){
			throw new Exception("message can't be null! please correct your input!");
		}
			
		BigInteger n=this.getOperator().getEllipticCurve().getN();
		MessageDigest digest = MessageDigest.getInstance(this.hashAlgorithm);
		
		
		// phi is n.bitLength()/8 bytes, rounded down. A 521-bit n gives 65 bytes, or 130 hex
		// characters. A 256-bit n gives 32 bytes, or 64 hex characters.
		byte[] phi = new byte[n.bitLength() / 8];
		random.nextBytes(phi);
		byte[] newMessage = Concatenate(phi, m);
		byte[] hashNewMessage = digest.digest(newMessage);
		String signature = signfun(hashNewMessage, sKey);
		// Layout is hex(phi) then r then s. For a 256-bit n that is 64 + 64 + 64 = 192 characters,
		// which RandVerify splits by position.
		String newSign = this.encodeHex(phi) + signature;
        
		return newSign;
	}

	public boolean RandVerify(byte[] m, com.fenlevex.field.util.EllipticCurvePoint pKey, String newSign) throws NoSuchAlgorithmException
	{
		BigInteger n=this.getOperator().getEllipticCurve().getN();
		MessageDigest digest = MessageDigest.getInstance(this.hashAlgorithm);
		
		// Must match RandSign's phi length, because phi is found only by its fixed width at the
		// front.
		int phiStrLen = (n.bitLength() / 8);
		phiStrLen = phiStrLen *2;
		if(newSign.length() < phiStrLen + 2*len16(n)) return false; // too short to hold phi, r and s
    	String phiStr = newSign.substring(0, phiStrLen);
    	byte[] phi = decodeHex(phiStr);
    	if(phi == null) return false; // phi is not hex
    	// verifyfun reads only the first 2·len16(n) characters of this rest, so any trailing
    	// characters have no effect.
    	String signature = newSign.substring(phiStrLen, newSign.length());
    	byte[] newMessage = Concatenate(phi, m);
		byte[] hashNewMessage = digest.digest(newMessage);
    	
    	return this.verifyfun(hashNewMessage, pKey, signature);
	}
	
	private String signfun(byte[] mHash, BigInteger sKey)
	{
		BigInteger r, s, k, e, alpha; 
		com.fenlevex.field.util.EllipticCurvePoint C;
		BigInteger n=this.getOperator().getEllipticCurve().getN();
		com.fenlevex.field.util.EllipticCurvePoint G = this.getTheG();
		
		// The hash is read as signed two's complement, so a leading bit of 1 gives a negative
		// number. mod n then brings it into [0, n−1].
		alpha = new BigInteger(mHash);
		e = alpha.mod(n);
		
		if(e.equals(BigInteger.ZERO)){//if e = 0, e = 1;
			e = BigInteger.ONE;
        }

		while(true)
		{
			// Each pass draws a fresh k, and a zero r or s leads to another draw.
			k = new BigInteger(n.bitLength(),random);
			if(k.compareTo(BigInteger.ZERO)==-1||k.compareTo(n)>0){//if k <0 or k > n, we choose a new k
				continue;
			}
			C = com.fenlevex.field.util.EllipticCurvePoint.create(this.getOperator().mul(k,G).getPointX(),this.getOperator().mul(k,G).getPointY());
			// r <- C.x (mod n)
			r = C.getPointX().mod(n);
			// s <- k^-1 (r * sKey + e) (mod n)
			s = k.modInverse(n).multiply((r.multiply(sKey)).add(e)).mod(n);
			
			if (r.equals(BigInteger.ZERO) || s.equals(BigInteger.ZERO))
			{
				continue;
			}
			else
			{
				// Each value is left-padded to len16(n) hex digits so the verifier can cut r and s
				// at fixed offsets. For a 521-bit n, r = 0x1a becomes 129 zeros followed by "1a".
				return padding(r.toString(16), len16(n)) + padding(s.toString(16), len16(n));
			}
		}
	}
		
	private boolean verifyfun(byte[] mHash, com.fenlevex.field.util.EllipticCurvePoint pKey, String signature)
	{	
		boolean signatureCorrect;
		
		BigInteger r, s, alpha, e, w, z1, z2; 
		BigInteger p=this.getOperator().getEllipticCurve().getFieldArithmetics().getField().getOrderP();
		BigInteger n=this.getOperator().getEllipticCurve().getN();
		EllipticCurvePoint Gtemp = this.getOperator().getEllipticCurve().getG();
		com.fenlevex.field.util.EllipticCurvePoint G = com.fenlevex.field.util.EllipticCurvePoint.create(Gtemp.getPointX(),Gtemp.getPointY());

        
        try {
            // RandVerify's length check ensures at least 2·len16(n) characters, so these
            // substrings stay in range.
            r = new BigInteger(signature.substring(0, len16(n)), 16);
            s = new BigInteger(signature.substring(len16(n), 2*len16(n)), 16);
        } catch (NumberFormatException ex) { // r or s is not hex
            return false;
        }
			
        // 5. if r not in [1, n-1]... reject
        if (r.compareTo(BigInteger.ZERO) <= 0 || r.compareTo(n) >= 0)
        {
			return false;
		}
        //6. if s not in [1, n-1]... reject
		else if(s.compareTo(BigInteger.ZERO) <= 0 || s.compareTo(n) >= 0)
		{
			   return false;
		}

		alpha = new BigInteger(mHash);
		e = alpha.mod(n);
		
		if (e.equals(BigInteger.ZERO))
		{
			e = BigInteger.ONE;
		}

		// s is already known to lie in [1, n−1], and the SECP group orders are prime, so the
		// inverse exists.
		w = s.modInverse(n);
		z1 = w.multiply(e).mod(n);
		z2 = w.multiply(r).mod(n);		
		// Combines z1 with G and z2 with the public key into the point whose x coordinate is
		// compared with r.
		EllipticCurvePoint Ctemp = mpmBehavior.mpm(z1, z2, G, pKey);
		com.fenlevex.field.util.EllipticCurvePoint C = com.fenlevex.field.util.EllipticCurvePoint.create(Ctemp.getPointX(),Ctemp.getPointY());

		
		// The signature holds only when this x coordinate mod n equals r.
		BigInteger R = C.getPointX().mod(n);
		BigInteger x = C.getPointX();
		BigInteger y = C.getPointY();
		BigInteger a = this.getOperator().getEllipticCurve().getA();
		BigInteger b = this.getOperator().getEllipticCurve().getB();

		// on-curve comparison; its result is not used
		y.pow(2).mod(p).compareTo((x.pow(3).add(x.multiply(a).add(b))).mod(p));
		
		if (R.equals(r))
		{
			signatureCorrect = true;
		}
		else
		{
			signatureCorrect = false;
		}
		return signatureCorrect;
	}
	
	public byte[] Concatenate(byte[] first, byte[]... rest)
	{
		int totalLength = first.length;
		for (byte[] array : rest)
		{
			totalLength += array.length;
		}
		// copyOf returns an array of the full length with first already at the start. The loop
		// then fills the rest in order, so lengths 3 and 4 give 7 bytes.
		byte[] result = Arrays.copyOf(first, totalLength);
		int offset = first.length;
		for (byte[] array : rest)
		{
			System.arraycopy(array, 0, result, offset, array.length);
			offset += array.length;
		}
		return result;
	}
	
	public BigInteger getTheN(){
		return this.getOperator().getEllipticCurve().getN();
	}
	
	public com.fenlevex.field.util.EllipticCurvePoint getTheG(){
		return com.fenlevex.field.util.EllipticCurvePoint.create(this.getOperator().getEllipticCurve().getG().getPointX(),this.getOperator().getEllipticCurve().getG().getPointY());
	}
	
	public String encodeHex (byte[] bytes) {
		return Hex.encodeHexString(bytes);
	}
	
	public byte[] decodeHex (String hexString) {
		try {
			// Uppercase input is accepted the same way. Odd length or a non-hex character makes
			// this print the trace and return null, which RandVerify treats as a failed signature.
			return Hex.decodeHex(hexString.toUpperCase().toCharArray());
		} catch (DecoderException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	private int len16(BigInteger n)
	{		
		// Hex digits needed for n's bit length, rounded up: 256 bits give 64, 521 bits give 131.
		if(n.bitLength()%4 == 0)
			return n.bitLength()/4;
		else
			return n.bitLength()/4+1;
	}
	
	// left-pad the hex string with zeros up to byteSize characters
	private String padding(String hexString, int byteSize)
	{
		// Throws when the value is wider than the field. Otherwise reversing, appending '0's and
		// reversing again left-pads, so "1a" at width 4 becomes "001a".
		if(byteSize < hexString.length())
		{
			throw new RuntimeException("input string length is bigger than required");
		}
		if(byteSize == hexString.length())
		{
			return hexString;
		}
		StringBuilder sb = new StringBuilder(hexString).reverse();
		while(sb.length() < byteSize)
		{
			sb.append("0");
		}
		return sb.reverse().toString();
	}
}
