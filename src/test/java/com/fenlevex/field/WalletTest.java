/*
 * Tests the cold and hot wallet programs end to end by calling their static menu methods. Before
 * each test, paths() points each program's static paths, curve and hash setting into fresh cold
 * and hot folders, because these fields outlive a single test. The generate and derive helpers
 * follow the order the programs expect: master key generation in the cold wallet, copying its
 * files to the hot wallet, then deriving public keys one ID at a time. The last tests call
 * ColdWallet and HotWallet directly, checking that secret and public session keys pair up and that
 * signatures verify only under the signer's key.
 */
package com.fenlevex.field;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenlevex.field.util.EllipticCurvePoint;
import com.fenlevex.field.util.FileUtil;
import com.fenlevex.field.util.PublicKey;
import com.fenlevex.field.util.SECP;
import com.fenlevex.field.util.SecretKey;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Drives the programs' own menu jobs with typed answers, on SECP256R1 with SHA-256 in a temporary folder.
class WalletTest
{
	/**
	 * JUnit makes a fresh folder for each test, so files one test writes never reach another.
	 */
	@TempDir
	Path dir;
	/**
	 * Each folder path ends in a slash, so file names can be appended directly.
	 */
	String cold;
	String hot;

	@BeforeEach
	void paths() throws Exception
	{
		cold = Files.createDirectory(dir.resolve("cold")) + "/";
		hot = Files.createDirectory(dir.resolve("hot")) + "/";
		// Resetting every static field here undoes whatever a settings test changed in an earlier
		// test.
		ColdWalletAPP.MasterPublicFilePath = cold + "MPK.key";
		ColdWalletAPP.MasterSecretFilePath = cold + "MSK.key";
		ColdWalletAPP.currentStateFilePath = cold + "currentState.txt";
		ColdWalletAPP.SecretKeyIDPath = cold + "SecretKeyID.key";
		ColdWalletAPP.SignaturePath = cold + "Signature.sig";
		ColdWalletAPP.Curve = SECP.SECP256R1;
		ColdWalletAPP.hashFunction = "SHA-256";
		HotWalletAPP.MasterPublicFilePath = hot + "MPK.key";
		HotWalletAPP.currentStateFilePath = hot + "currentState.txt";
		// The hot wallet is also given the cold wallet's state file, the same path as
		// ColdWalletAPP.currentStateFilePath.
		HotWalletAPP.currentStateFilePathCW = cold + "currentState.txt";
		HotWalletAPP.Curve = SECP.SECP256R1;
		HotWalletAPP.hashFunction = "SHA-256";
	}

	// Runs a job with the typed answers, handed over a line a read as a terminal does; returns
	// what it printed, after its return value.
	static String run(String typed, Callable<Boolean> job) throws Exception
	{
		// The real streams are saved so that the finally block restores them even when the job
		// throws.
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Hands out at most one line per bulk read, as a console does, so a buffering reader made
		// for one prompt cannot take in answers meant for a later one.
		System.setIn(new ByteArrayInputStream(typed.getBytes())
		{
			@Override
			public synchronized int read(byte[] b, int off, int len)
			{
				int n = 0;
				// The newline test runs before the next byte is read, so the newline itself is
				// kept and nothing after it is taken. For input "5\nab", the first call returns
				// the 2 bytes "5\n".
				for (int c = 0; n < len && c != '\n' && (c = read()) != -1; n++)
				{
					b[off + n] = (byte) c;
				}
				// Returns -1 only when a non-empty request found no byte; a zero-length request
				// gets 0, as the InputStream contract requires.
				return n == 0 && len > 0 ? -1 : n;
			}

			@Override
			public synchronized int available()
			{
				// Reporting nothing available stops readers that consult available() from reading
				// past the returned line.
				return 0;
			}
		});
		System.setOut(new PrintStream(printed, true));
		try
		{
			// The output starts with "true" or "false", which the tests check with startsWith
			// before searching the printed text.
			return job.call() + "\n" + printed;
		}
		finally
		{
			System.setIn(in);
			System.setOut(out);
		}
	}

	// Generates the master key pair and hands MPK.key and the initial state to the hot wallet.
	void generate() throws Exception
	{
		assertTrue(run("\n", ColdWalletAPP::MasterkeyGen).startsWith("true"));
		// Copying the two files gives the hot wallet the same master public key and starting state
		// as the cold wallet.
		FileUtil.copyFile(cold + "MPK.key", hot + "MPK.key");
		FileUtil.copyFile(cold + "currentState.txt", hot + "currentState.txt");
	}

	// Derives the session public keys of the given IDs in the hot wallet; returns each as "x y".
	List<String> derive(int from, int to) throws Exception
	{
		List<String> keys = new ArrayList<>();
		// The x match stops at the label "y point:", because y is not a hex digit.
		Pattern key = Pattern.compile("x point:(\\p{XDigit}+)y point:(\\p{XDigit}+)");
		for (int id = from; id <= to; id++)
		{
			Matcher m = key.matcher(run(id + "\n\n", HotWalletAPP::PublicKeyDerive));
			assertTrue(m.find());
			// The pair is stored as "x\ny" so it can be pasted as two typed answers or split back
			// apart.
			keys.add(m.group(1) + "\n" + m.group(2));
		}
		return keys;
	}

	@Test
	void oneRoundSignsWhatTheHotWalletVerifies() throws Exception
	{
		generate();
		// Since IDs 1 to 5 are derived in order, keys.get(4) is the key of ID 5, the ID that
		// ColdSign is asked to use.
		List<String> keys = derive(1, 5);
		assertTrue(run("\n", ColdWalletAPP::SecretKeyDerive).startsWith("true"));
		// The answers are the message, the ID, then an empty line.
		assertTrue(run("hello world\n5\n\n", ColdWalletAPP::ColdSign).startsWith("true"));

		// Choice 1 reads the signature from a file path; the message and the two key coordinates
		// follow.
		String valid = run("1\n" + cold + "Signature.sig\nhello world\n" + keys.get(4) + "\n\n", HotWalletAPP::SigVerify);
		assertTrue(valid.contains("Signature valid !"), valid);
		String signature = FileUtil.readLastLine(cold + "Signature.sig");
		// Choice 2 takes the signature text itself; checked against another message, it must be
		// rejected.
		String other = run("2\n" + signature + "\nbye\n" + keys.get(4) + "\n\n", HotWalletAPP::SigVerify);
		assertTrue(other.contains("Signature not valid !"), other);
	}

	@Test
	void coldSignOffersExactlyTheIdsDerivedFromTheSynchronizedStates() throws Exception
	{
		generate();
		List<String> keys = derive(1, 5);
		run("\n", ColdWalletAPP::SecretKeyDerive);
		keys.addAll(derive(6, 10));
		// ID 6 was derived after the last sync, so the job still returns true but asks for a sync
		// first.
		String unsynchronized = run("m\n6\n\n", ColdWalletAPP::ColdSign);
		assertTrue(unsynchronized.startsWith("true") && unsynchronized.contains("synchronize session secret key first"), unsynchronized);
		run("\n", ColdWalletAPP::SecretKeyDerive);
		HotWallet hw = new HotWallet(SECP.SECP256R1, "SHA-256");
		for (int id = 6; id <= 10; id++)
		{
			String signed = run("m\n" + id + "\n\n", ColdWalletAPP::ColdSign);
			// After the second sync only IDs 6 to 10 are listed, so the IDs from the first sync
			// are no longer offered.
			assertTrue(signed.startsWith("true") && signed.contains("current synchronized IDs:  6 7 8 9 10 \n"), signed);
			// keys holds IDs 1 to 10 in order, so index id - 1 is that ID's public key.
			String[] xy = keys.get(id - 1).split("\n");
			EllipticCurvePoint pk = EllipticCurvePoint.create(new BigInteger(xy[0], 16), new BigInteger(xy[1], 16));
			assertTrue(hw.Verify("m".getBytes(), pk, FileUtil.readLastLine(cold + "Signature.sig")));
		}
		// IDs 0 and 11 were never derived and ID 5 belongs to the earlier sync; each one makes the
		// job return false.
		for (String id : new String[] {"0", "5", "11"})
		{
			String refused = run("m\n" + id + "\n\n", ColdWalletAPP::ColdSign);
			assertTrue(refused.startsWith("false") && refused.contains("ID doesn't available!"), refused);
		}
	}

	@Test
	void coldWalletGoesBackToTheMenuWithoutStatesOrKeys() throws Exception
	{
		// With no keys or states on disk, both jobs still return true instead of throwing.
		assertTrue(run("\n", ColdWalletAPP::SecretKeyDerive).startsWith("true"));
		assertTrue(run("m\n\n", ColdWalletAPP::ColdSign).startsWith("true"));
	}

	@Test
	void coldSettingsTakeEffect() throws Exception
	{
		// In the answers, the empty line keeps the master public key path and the next two move
		// the secret key and state files into the hot folder.
		run("1\n\n" + hot + "MSK.key\n" + hot + "state.txt\n\n", ColdWalletAPP::setting);
		assertEquals(cold + "MPK.key", ColdWalletAPP.MasterPublicFilePath);
		// Hash option 1 maps to SHA-1; curve options follow the SECP order from 1, so option 3 is
		// SECP192R1.
		run("2\n1\n3\n\n", ColdWalletAPP::setting);
		assertEquals("SHA-1", ColdWalletAPP.hashFunction);
		assertEquals(SECP.SECP192R1, ColdWalletAPP.Curve);
		assertTrue(run("3\n9\n", ColdWalletAPP::setting).startsWith("true"));
		run("\n", ColdWalletAPP::MasterkeyGen);
		// Key generation after the change writes to the new paths, which shows the settings took
		// effect.
		assertTrue(new File(cold + "MPK.key").exists() && new File(hot + "MSK.key").exists() && new File(hot + "state.txt").exists());
	}

	@Test
	void hotSettingsTakeEffect() throws Exception
	{
		run("1\n\n" + cold + "state.txt\n\n", HotWalletAPP::setting);
		assertEquals(hot + "MPK.key", HotWalletAPP.MasterPublicFilePath);
		assertEquals(cold + "state.txt", HotWalletAPP.currentStateFilePath);
		// Hash option 5 maps to SHA-512 and curve option 7 to the last constant, SECP521R1.
		run("2\n5\n7\n\n", HotWalletAPP::setting);
		assertEquals("SHA-512", HotWalletAPP.hashFunction);
		assertEquals(SECP.SECP521R1, HotWalletAPP.Curve);
		assertTrue(run("3\n9\n", HotWalletAPP::setting).startsWith("true"));
	}

	@Test
	void sessionKeysPairAlongTheStateChain() throws Exception
	{
		ColdWallet cw = new ColdWallet(SECP.SECP256R1, "SHA-256");
		HotWallet hw = new HotWallet(SECP.SECP256R1, "SHA-256");
		BigInteger msk = new BigInteger("123456789abcdef", 16);
		EllipticCurvePoint mpk = cw.RandPK(cw.getTheG(), msk);
		byte[] state = new byte[16];
		for (int id = 1; id <= 3; id++)
		{
			SecretKey sk = cw.SKDerive(msk, Integer.toString(id), state);
			PublicKey pk = hw.PKDerive(mpk, Integer.toString(id), state);
			// The public key derived without the secret must equal the derived secret times G.
			EllipticCurvePoint fromSk = cw.RandPK(cw.getTheG(), sk.getSecretKey());
			assertEquals(pk.getPublicKey().getPointX(), fromSk.getPointX());
			assertEquals(pk.getPublicKey().getPointY(), fromSk.getPointY());
			assertEquals(16, pk.getState().length);
			// Each ID derives from the state the previous ID returned, the chain both wallets
			// walk.
			state = pk.getState();
		}
	}

	@Test
	void signatureFailsUnderAnotherPublicKey() throws Exception
	{
		ColdWallet cw = new ColdWallet(SECP.SECP256R1, "SHA-256");
		HotWallet hw = new HotWallet(SECP.SECP256R1, "SHA-256");
		BigInteger sk = BigInteger.valueOf(1234567);
		EllipticCurvePoint pk = cw.RandPK(cw.getTheG(), sk);
		// A secret one larger gives a different point, under which the signature must fail.
		EllipticCurvePoint otherPk = cw.RandPK(cw.getTheG(), sk.add(BigInteger.ONE));
		String signature = cw.Sign("m".getBytes(), sk, pk);
		assertTrue(hw.Verify("m".getBytes(), pk, signature));
		assertFalse(hw.Verify("m".getBytes(), otherPk, signature));
	}

	@Test
	void hotWalletRefusesAUsedIdAndAMissingSignatureFile() throws Exception
	{
		generate();
		derive(1, 2);
		// ID 2 was already derived, so deriving it again returns false.
		String used = run("2\n\n", HotWalletAPP::PublicKeyDerive);
		assertTrue(used.startsWith("false") && used.contains("ID has been used!"), used);
		// The hot state file holds a serialized map from ID to state.
		HashMap<Integer, byte[]> states = FileUtil.readHashMapFromFile(new File(hot + "currentState.txt"));
		assertEquals(3, states.size());
		// A signature file that does not exist makes verification return false instead of
		// throwing.
		assertTrue(run("1\n" + hot + "none.sig\n\n", HotWalletAPP::SigVerify).startsWith("false"));
	}
}
