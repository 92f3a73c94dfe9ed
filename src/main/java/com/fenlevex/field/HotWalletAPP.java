/*
 * Runs a console menu for a hot wallet that derives session public keys and checks signatures,
 * keeping its settings in static fields. main fills those fields with default paths, curve and
 * hash, then calls MainFun until it returns true, and each menu entry is retried while it returns
 * false. Key derivation reads the state map and the master public key from files, calls
 * HotWallet.PKDerive with the chosen ID and the latest state, and writes the returned state back.
 * After five states it copies the state file to the cold-wallet path and restarts the map. Changes
 * made in the settings menu apply to every later HotWallet built here.
 */
package com.fenlevex.field;

import com.fenlevex.field.util.EllipticCurvePoint;
import com.fenlevex.field.util.FileUtil;
import com.fenlevex.field.util.PublicKey;
import com.fenlevex.field.util.SECP;
import com.trident.crypto.field.element.FiniteFieldElementFactory;

import java.io.BufferedReader;
import java.io.File;
import java.math.BigInteger;
import java.util.Collections;
import java.util.HashMap;
import java.util.Scanner;

public class HotWalletAPP
{
	/**
	 * Path of the master public key file, read as two hex lines (x, then y).
	 */
	public static String MasterPublicFilePath;
	public static String PublicKeyIDPath;
	public static String hashFunction;
	public static String currentStateFilePath;
	public static String currentStateFilePathCW;
	public static String PublicKeyIDPathCW;
	/**
	 * Curve and hash name are passed to each new HotWallet, so a change in setting() applies from
	 * the next derive or verify.
	 */
	public static SECP Curve;
	
	public static boolean MainFun() throws Exception
	{
		FileUtil.clrscr();
		System.out.println("=====================================HOT WALLET V1.0====================================");
		System.out.println("               --------------------------main menu--------------------------             ");
		System.out.println("1. derive a session public key");
		System.out.println("2. verify(*)");
		System.out.println("3. setting");
		System.out.println("4. quit");

		System.out.print("\nPlease input your choice:");
		Scanner input =new Scanner(System.in);
		// A non-numeric entry makes nextInt throw InputMismatchException, which nothing in this
		// class catches.
		switch (input.nextInt()) 
		{
			case 1: while(!PublicKeyDerive()){} break;
			case 2: while(!SigVerify()){} break;
			case 3: while(!setting()){} break;
			// System.exit ends the JVM, so the return after it only satisfies the compiler.
			case 4: System.exit(0);
				return true;
				
			default:
				System.out.println("Input Wrong!");
				break;
		}
		return false;
	}

	
	public static boolean PublicKeyDerive() throws Exception //1.derive a public key
	{
		FileUtil.clrscr();
		System.out.println("=====================================HOT WALLET V1.0====================================");
		System.out.println("               ----------------1. derive a session public key----------------            ");
		HotWallet hw = new HotWallet(Curve, hashFunction);
		FiniteFieldElementFactory factory =  new FiniteFieldElementFactory();
		
		File stateFile = new File(currentStateFilePath);
		// A missing or empty state file returns true, so the retry loop in MainFun stops and
		// control goes back to the main menu.
		if(stateFile.exists() && stateFile.length() != 0){}
		else
		{
			FileUtil.clrscr();
			System.out.println("Please generate the intial state first!! ");
			FileUtil.Enter();
			return true;
		}
		
		HashMap<Integer, byte[]> stateHashMap = FileUtil.readHashMapFromFile(stateFile);
		
		// input the ID number
		Integer ID = Collections.max(stateHashMap.keySet());
		// The entry with the highest ID holds the newest state. For example, keys {3, 4, 7} give
		// ID 7 and its state.
		byte[] IState = stateHashMap.get(ID);
        System.out.print("\ncurrent ID is " + ID.toString());
		System.out.print("\nPlease input the ID number: ");
		Scanner input =new Scanner(System.in);
		String nextID = input.next();
		
		// The new ID must be strictly greater than the highest stored one. With ID 7, only 8 or
		// more passes. A non-numeric entry throws NumberFormatException out of this method.
		if(Integer.parseInt(nextID) > ID)
		{}
		else
		{
			FileUtil.clrscr();
			System.out.println("ID has been used! please try again!");
			FileUtil.Enter();
			// Returning false makes MainFun call this method again, so the user is asked for a new
			// ID.
			return false;
		}
		
		// load the master public key
	    BufferedReader mpkReader = FileUtil.createBufferReader(MasterPublicFilePath);
	    // The file holds x on its first line and y on its second, both in hexadecimal.
	    BigInteger XPoint = new BigInteger(mpkReader.readLine(), 16);  
	    BigInteger YPoint = new BigInteger(mpkReader.readLine(), 16);
	    mpkReader.close();
	    
	    EllipticCurvePoint masterPublicKey = EllipticCurvePoint.create(factory.createFrom(XPoint),factory.createFrom(YPoint));
	    // The ID goes in as the raw string typed, and the state is the one stored under the
	    // highest ID.
	    PublicKey pk = hw.PKDerive(masterPublicKey, nextID, IState);
	    EllipticCurvePoint PubKeyID = pk.getPublicKey();
	    
	    // get new State
	    byte[] newState = pk.getState();
	    
	    // "5" is number of sessions per 1 synchronization
	    // if there are 5 states, copy the state file to currentStateFilePathCW and
	    // start a new hashmap holding only the new state.
	    
	    if(stateHashMap.size() == 5)
		{	
	    	// The size is checked before the new state is added, so five stored entries mean this
	    	// would be the sixth. For example, with IDs 1..5 stored and 6 entered, the cold-wallet
	    	// copy gets 1..5 and the hot file keeps only {6}. The copy must happen before the file
	    	// is overwritten.
	    	FileUtil.copyFile(currentStateFilePath, currentStateFilePathCW);
	    	HashMap<Integer, byte[]> newStateHashMap = new HashMap<Integer, byte[]>();
	    	newStateHashMap.put(Integer.parseInt(nextID), newState);
	    	FileUtil.writeHashMapToFile(stateFile, newStateHashMap);
	    	System.out.println("There is 5 new states, now synchronize to cold wallet... \n");
	    	System.out.println("State updated and synchronized!");
		}
		else
		{
			// Fewer than five entries: the new state is added next to the old ones and the whole
			// map is rewritten.
			stateHashMap.put(Integer.parseInt(nextID), newState);
			FileUtil.writeHashMapToFile(stateFile, stateHashMap);
			System.out.println("State updated!");
		}
	    
        System.out.print("your session public key:");
        // The coordinates are printed in hex, the same format the master key file and SigVerify's
        // prompts use.
        System.out.print("x point:" + PubKeyID.getPointX().toString(16)); // set to hexdecimal format
        System.out.print("y point:" + PubKeyID.getPointY().toString(16));
        
        System.out.print("state updated!");
        System.out.println("Operation successful!\n");
        FileUtil.Enter();
        
        return true;
	}
	
	public static boolean SigVerify() throws Exception //2.verify a signature
	{
		FileUtil.clrscr();
		System.out.println("=====================================HOT WALLET V1.0====================================");
		System.out.println("               --------------------------2. verify(*)-------------------------           ");
		FiniteFieldElementFactory factory =  new FiniteFieldElementFactory();
		Scanner input =new Scanner(System.in);
		
		HotWallet hw = new HotWallet(Curve, hashFunction);		
		
		System.out.print("\nHow do you want to input the signature(1.file path 2.string):");
		String signature;
		// Only 1 selects a file. Any other number falls through to typing the signature directly.
		int sigSource = input.nextInt();
		if(sigSource == 1)
		{
			System.out.print("please input the file path:");
			String filePath = input.next();
			File sigFile = new File(filePath);
			// A missing or empty file returns false, so MainFun calls this method again.
			if(sigFile.exists() && sigFile.length() != 0){}
			else
			{
				FileUtil.clrscr();
				System.out.println("File is not invalid, please try it again!");
				FileUtil.Enter();	
				return false;
			}
			
			BufferedReader bSign = FileUtil.createBufferReader(filePath);
			// Only the file's first line is taken as the signature string.
			signature = bSign.readLine();
			bSign.close();
		}
		else
		{
			System.out.print("please input the signature:");
			// next() reads a single whitespace-free token, so the signature must be typed without
			// spaces.
			signature = input.next();
		}
		
		input.nextLine(); // the rest of the signature's line; the message is a whole line
		System.out.print("\nPlease input the message : ");
	    String Msg = input.nextLine();
	
	    System.out.print("\nPlease input the public key(x point): ");
	    String XPoint = input.next();
	    
	    System.out.print("\nPlease input the public key(y point): ");
	    String YPoint = input.next();
	    
	    EllipticCurvePoint PubKeyID = EllipticCurvePoint.create(factory.createFrom(new BigInteger(XPoint, 16)),factory.createFrom(new BigInteger(YPoint, 16)));
	    
	    // getBytes() encodes with the platform default charset, so the bytes verified depend on
	    // that charset.
	    boolean result = hw.Verify(Msg.getBytes(), PubKeyID, signature);
	    if(result)
	    {
	    	FileUtil.clrscr();
	    	System.out.println("Signature valid !");
	    	FileUtil.Enter();
	    	return true;
	    }
	    else
	    {	
	    	FileUtil.clrscr();
	    	System.out.println("Signature not valid !");
	    	FileUtil.Enter();
	    	// Both outcomes return true, so after the result the user goes back to the main menu
	    	// and is not prompted again.
	    	return true;
	    }      
	}

	public static boolean setting() throws Exception //3.setting
	{
		FileUtil.clrscr();
		System.out.println("=====================================HOT WALLET V1.0====================================");
		System.out.println("               --------------------------3. setting---------------------------           ");
		System.out.println("1. output file path");
		System.out.println("2. elliptic curve and hash function");
		System.out.println("3. back");
		System.out.print("\nPlease input your choice: ");
		
		Scanner input =new Scanner(System.in);
		
		switch (input.nextInt()) 
		{
			case 1:
				input.nextLine(); // the rest of the choice's line; each path is a whole line
				System.out.print("\nwhere do you want to save your master public key(press ENTER to use default setting): ");
				String masterPublicPath = input.nextLine();
				// An empty line keeps the current path. Only the master key path and the hot state
				// path can be changed here, and the cold-wallet path keeps its value from main.
				if(masterPublicPath.length() != 0)
				{
					MasterPublicFilePath = masterPublicPath;
				}
				
				System.out.print("\nwhere do you want to save current state: ");
				String statePath = input.nextLine();
				if(statePath.length() != 0)
				{
					currentStateFilePath = statePath;
				}
				
				
				System.out.println("Operation successful! \n");
				FileUtil.Enter();
				return true;
				
			case 2: 
				System.out.println("\n*Availiable hash:       1. SHA-1       2. SHA-224     3. SHA-256     4. SHA-384");
				System.out.println("                        5. SHA-512   0. default");
				System.out.println("\n*Availiable curves:     1. SECP112R1   2. SECP128R1   3. SECP192R1   4. SECP224R1");
				System.out.println("                        5. SECP256R1   6. SECP384R1   7. SECP512R1    0. default\n");
				
				System.out.print("Please choose the hash function:");
				// 0 keeps the current hash. Any number outside 0–5 returns true at once, leaving
				// the curve prompt unasked and the curve unchanged.
				switch (input.nextInt()) 
				{
					case 0: break;
					case 1: hashFunction = "SHA-1"; System.out.println("operation successful!"); break;
					case 2: hashFunction = "SHA-224"; System.out.println("operation successful!"); break;
					case 3: hashFunction = "SHA-256"; System.out.println("operation successful!"); break;
					case 4: hashFunction = "SHA-384"; System.out.println("operation successful!"); break;
					case 5: hashFunction = "SHA-512"; System.out.println("operation successful!"); break;
					default: return true;
				} 
			
				System.out.print("Please choose the curve:");
				// 0 keeps the current curve, and any number outside 0–7 returns true without
				// pausing.
				switch (input.nextInt()) 
				{
				case 0: break;
				case 1: Curve = SECP.SECP112R1; System.out.println("operation successful!"); break;
				case 2: Curve = SECP.SECP128R1; System.out.println("operation successful!"); break;
				case 3: Curve = SECP.SECP192R1; System.out.println("operation successful!"); break;
				case 4: Curve = SECP.SECP224R1; System.out.println("operation successful!"); break;
				case 5: Curve = SECP.SECP256R1; System.out.println("operation successful!"); break;
				case 6: Curve = SECP.SECP384R1; System.out.println("operation successful!"); break;
				case 7: Curve = SECP.SECP521R1; System.out.println("operation successful!"); break;
				default: return true;
				}
				
				FileUtil.Enter(); 
				// Returning false makes MainFun call setting() again, so the settings menu is
				// shown once more.
				return false;
				
			// Shows the main menu once from inside settings, then returns true so the settings
			// retry loop ends.
			case 3: MainFun(); return true;
				
			default:
				System.out.println("Input Wrong!");
				FileUtil.Enter();
				return false;
		}
	}
	
	

	public static void main(String[] args) throws Exception
	{
		// Relative paths resolve against the JVM's working directory. The hot and cold state files
		// share a file name in different folders.
		MasterPublicFilePath = "../../src/main/HotWalletData/MPK.key";
		currentStateFilePath = "../../src/main/HotWalletData/currentState.txt";
		currentStateFilePathCW = "../../src/main/ColdWalletData/currentState.txt";
		Curve = SECP.SECP521R1;
		hashFunction = "SHA-512";
		while(!MainFun()){}
	}
}
