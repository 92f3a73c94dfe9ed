package com.fenlevex.field;

import com.fenlevex.field.util.ECDSAStateKey;
import com.fenlevex.field.util.EllipticCurvePoint;
import com.fenlevex.field.util.FileUtil;
import com.fenlevex.field.util.PublicKey;
import com.fenlevex.field.util.SECP;
import com.fenlevex.field.util.SecretKey;
import com.trident.crypto.field.element.FiniteFieldElementFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Scanner;

/*
 * The ColdWalletAPP:
      Including a main function and four sub functons, also some variables： EC Curve, hash function, file path stored keys.
MainFun: To utilise the coldwallet functions, categories are different functions like Master key generation, derive key, etc.

 */
public class ColdWalletAPP {
    /**
     * Static configuration set in main and changed by setting(). Every operation reads it when it
     * runs, so changes apply to the next operation.
     */
    static String MasterPublicFilePath;
    static String MasterSecretFilePath;
    static String currentStateFilePath;
    static String SignaturePath;
    static String SecretKeyIDPath;
    static String PublicKeyIDPath;
    static String hashFunction;
    static SECP Curve;

    /*
	 * 
	- Input: None.
	- Output: true only when quitting.
	- Function: Implement A choose bar for utilising different functions. 
    */
    public static boolean MainFun() throws Exception {
        FileUtil.clrscr();
        System.out.println("=====================================COLD WALLET V1.0====================================");
        System.out.println("               --------------------------main menu--------------------------             ");
        System.out.println("1. start generate a master key pair.");
        System.out.println("2. synchronize session secret key");
        System.out.println("3. sign(*)");
        System.out.println("4. setting");
        System.out.println("5. quit");
        System.out.print("\nPlease input your choice:");
        Scanner input = new Scanner(System.in);
        switch (input.next()) {
            case "1":
                // Both outcomes return false, so the menu is drawn again. Only option 5 leaves, by
                // exiting the JVM.
                // MSK.key was locked by an earlier run, so access is restored before it is written.
                openPermission(MasterSecretFilePath);
                if (MasterkeyGen()) {
                    return false;
                }
                return false;
            case "2":
                // Repeats the operation until it returns true. The permission changes are applied
                // again on each pass.
                while (true) {
                    // Earlier runs leave these files with no access at all, so access is restored
                    // before they are read.
                    openPermission(MasterSecretFilePath);
                    openPermission(SecretKeyIDPath);
                    if (SecretKeyDerive()) {
                        return false;
                    }
                }
            case "3":
                while (true) {
                    openPermission(SecretKeyIDPath);
                    if (ColdSign()) {
                        return false;
                    }
                }
            case "4":
                while (true) {
                    if (setting()) {
                        return false;
                    }
                }
            case "5":
                System.exit(0);
                return true;
            default:
                break;
        }
        System.out.println("Input Wrong!");
        return false;
    }

    /*
	 * 
	- Input: Null.
	- Output: Boolean information indicates whether process successed or not.
	- Function: Implement Masterkey gneration scheme of cold wallet. 
    */
    public static boolean MasterkeyGen() throws Exception {
        FileUtil.clrscr();
        System.out.println("=====================================COLD WALLET V1.0====================================");
        System.out.println("               --------------1. start generate a master key pair.-----------             ");
        // A new wallet is built here so that the curve and hash chosen in setting() take effect.
        ColdWallet cw = new ColdWallet(Curve, hashFunction);
        ECDSAStateKey key = cw.MasterGen();
        byte[] state = key.getState();
        HashMap<Integer, byte[]> hashMap = new HashMap<>();
        // The initial state is stored under ID 0. ID 0 never names a session key, and ColdSign
        // rejects it.
        hashMap.put(0, state);
        File file = new File(currentStateFilePath);
        FileUtil.writeHashMapToFile(file, hashMap);
        // The secret key is written as hex and locked straight after writing. SecretKeyDerive
        // reads the last line back.
        FileUtil.writeOneLine(key.getKeySec().toString(16), MasterSecretFilePath);
        closePermission(MasterSecretFilePath);
        FileUtil.writeTwoLine(key.getKeyPub().getPointX().toString(16), key.getKeyPub().getPointY().toString(16), MasterPublicFilePath);
        System.out.println("Processing...");
        System.out.print("Write master secret key to " + MasterSecretFilePath + "\n");
        System.out.print("Write master public key to " + MasterPublicFilePath + "\n");
        System.out.print("Write InitialState to File to" + currentStateFilePath + "\n");
        System.out.println("Operation successful! \n");
        FileUtil.Enter();
        return true;
    }

    /*
	 * 
	- Input: Null.
	- Output: Boolean information indicates whether process successed or not.
	- Function: Implement synchronize session secret key scheme of cold wallet, which is SK derivation. 
    */
    public static boolean SecretKeyDerive() throws Exception {
        FileUtil.clrscr();
        System.out.println("=====================================COLD WALLET V1.0====================================");
        System.out.println("               ----------------2. synchronize session secret key----------------         ");
        ColdWallet cw = new ColdWallet(Curve, hashFunction);
        File stateFile = new File(currentStateFilePath);
        // Derivation needs at least the state map. Without it the user is sent back to the menu.
        if (!stateFile.exists() || stateFile.length() == 0L) {
            FileUtil.clrscr();
            System.out.println("Please synchronize 5 states from hot wallet first!! ");
            FileUtil.Enter();
            return true;
        }
        String MasterSecKeyTemp = FileUtil.readLastLine(MasterSecretFilePath);
        // Parsed as base 16 because MasterkeyGen writes it in hex.
        BigInteger MasterSecKey = new BigInteger(MasterSecKeyTemp, 16);
        File keyFile = new File(SecretKeyIDPath);
        HashMap<String, BigInteger> keyHashMap;
        // Existing session keys are kept; a derived key replaces any earlier entry with the same
        // ID.
        if (!keyFile.exists() || keyFile.length() == 0L) {
            keyHashMap = new HashMap<>();
        } else {
            keyHashMap = FileUtil.readHashMapFromFile(keyFile);
        }
        HashMap<Integer, byte[]> stateHash = FileUtil.readHashMapFromFile(stateFile);
        Integer newID = 0;
        // the state stored under ID i derives the key for ID i+1
        for (Integer key : stateHash.keySet()) {
            newID = key + 1;
            // The ID is passed as its decimal string, for example "3" with the state under 2.
            // ColdSign must repeat this pairing for the public key to match.
            SecretKey sk = cw.SKDerive(MasterSecKey, newID.toString(), stateHash.get(key));
            BigInteger SecKeyID = sk.getSecretKey();
            keyHashMap.put(newID.toString(), SecKeyID);
        }
        // The whole map is rewritten, then both secret files are locked again.
        FileUtil.writeHashMapToFile(keyFile, keyHashMap);
        closePermission(SecretKeyIDPath);
        closePermission(MasterSecretFilePath);
        System.out.print("your session secret key has been successfully writen to " + SecretKeyIDPath + "\n");
        System.out.println("Operation successful!\n");
        FileUtil.Enter();
        return true;
    }

    /*
	 * 
	- Input: Null.
	- Output: Boolean information indicates whether process successed or not.
	- Function: Implement sign scheme of cold wallet. 
    */
    public static boolean ColdSign() throws Exception {
        FileUtil.clrscr();
        System.out.println("=====================================COLD WALLET V1.0====================================");
        System.out.println("               ----------------------------3. sign(*)-------------------------           ");
        ColdWallet cw = new ColdWallet(Curve, hashFunction);
        FiniteFieldElementFactory factory = new FiniteFieldElementFactory();
        File keyFile = new File(SecretKeyIDPath);
        File stateFile = new File(currentStateFilePath);
        System.out.print("\nPlease input the message: ");
        Scanner input = new Scanner(System.in);
        // The message is the whole line, so it may contain spaces.
        String message = input.nextLine();
        // The message is read before this check, so it is discarded when no session keys exist
        // yet.
        if (!keyFile.exists() || keyFile.length() == 0L) {
            FileUtil.clrscr();
            System.out.println("Please synchronize 5 states from hot wallet first!! ");
            FileUtil.Enter();
            return true;
        }
        HashMap<Integer, byte[]> stateHash = FileUtil.readHashMapFromFile(stateFile);
        HashMap<String, BigInteger> keyHashMap = FileUtil.readHashMapFromFile(keyFile);
        System.out.print("current synchronized IDs:  ");
        // Lists the IDs SecretKeyDerive derived: the state under i derives the key of ID i+1.
        for (Integer key : stateHash.keySet()) {
            System.out.print((key + 1) + " ");
        }
        System.out.print("\n");
        System.out.print("\nPlease input the ID for the secret key: ");
        String ID = input.next();
        // Integer.parseInt throws NumberFormatException on non-numeric input, and the exception
        // propagates out of the menu.
        if (!stateHash.containsKey(Integer.parseInt(ID) - 1) || Integer.parseInt(ID) == 0) {
            System.out.println("ID doesn't available! please try again ");
            FileUtil.Enter();
            return false;
        }
        // Session keys are stored under decimal-string IDs, so the lookup uses the text exactly as
        // typed.
        BigInteger SecKeyID = keyHashMap.get(ID);
        // The state is there but its session key has not been derived yet.
        if (SecKeyID == null) {
            System.out.println("Please synchronize session secret key first!! ");
            closePermission(SecretKeyIDPath);
            FileUtil.Enter();
            return true;
        }
        BufferedReader mpkReader = FileUtil.createBufferReader(MasterPublicFilePath);
        // The master public key file holds x, then y, each in hex on its own line, as MasterkeyGen
        // writes it.
        BigInteger XPoint = new BigInteger(mpkReader.readLine(), 16);
        BigInteger YPoint = new BigInteger(mpkReader.readLine(), 16);
        mpkReader.close();
        EllipticCurvePoint masterPublicKey = EllipticCurvePoint.create(factory.createFrom(XPoint), factory.createFrom(YPoint));
        // Uses the state under ID-1, the same pairing SecretKeyDerive used, so this public key
        // matches the session secret key.
        PublicKey pk = cw.PKDerive(masterPublicKey, ID, stateHash.get(Integer.parseInt(ID) - 1));
        EllipticCurvePoint PubKeyID = pk.getPublicKey();
        String signature = cw.Sign(message.getBytes(), SecKeyID, PubKeyID);
        FileUtil.writeOneLine(signature, SignaturePath);
        System.out.print("sign to :  " + SignaturePath + "   \n");
        System.out.println("Operation successful! \n");
        closePermission(SecretKeyIDPath);
        FileUtil.Enter();
        return true;
    }

    /*
	 * 
	- Input: None.
	- Output: true when the settings menu should be left.
	- Function: Implement setting scheme of cold wallet, which involes output file paths, elliptic curves and hash functions. 
    */
    public static boolean setting() throws Exception {
        FileUtil.clrscr();
        System.out.println("=====================================COLD WALLET V1.0====================================");
        System.out.println("               --------------------------4. setting---------------------------           ");
        System.out.println("1. output file path");
        System.out.println("2. elliptic curve and hash function");
        System.out.println("3. back");
        System.out.print("\nPlease input your choice: ");
        Scanner input = new Scanner(System.in);
        // nextInt throws InputMismatchException on non-numeric input.
        switch (input.nextInt()) {
            case 1:
                // Each path is read as a whole line, after the rest of the choice's line, so an
                // empty answer keeps the current path.
                input.nextLine();
                System.out.print("\nwhere do you want to save your master public key(press ENTER to use default setting): ");
                String masterPublicPath = input.nextLine();
                if (masterPublicPath.length() != 0) {
                    MasterPublicFilePath = masterPublicPath;
                }
                System.out.print("\nwhere do you want to save your master private key(press ENTER to use default setting): ");
                String masterSecretPath = input.nextLine();
                if (masterSecretPath.length() != 0) {
                    MasterSecretFilePath = masterSecretPath;
                }
                System.out.print("\nwhere do you want to save your current state(press ENTER to use default setting): ");
                String statePath = input.nextLine();
                if (statePath.length() != 0) {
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
                // 0 keeps the current hash. Any other unlisted number returns at once, skipping
                // the curve prompt.
                switch (input.nextInt()) {
                    case 1:
                        hashFunction = "SHA-1";
                        System.out.println("operation successful!");
                        break;
                    case 2:
                        hashFunction = "SHA-224";
                        System.out.println("operation successful!");
                        break;
                    case 3:
                        hashFunction = "SHA-256";
                        System.out.println("operation successful!");
                        break;
                    case 4:
                        hashFunction = "SHA-384";
                        System.out.println("operation successful!");
                        break;
                    case 5:
                        hashFunction = "SHA-512";
                        System.out.println("operation successful!");
                        break;
                    case 0:
                        break;
                    default:
                        return true;
                }

                System.out.print("Please choose the curve:");
                // 0 keeps the current curve. An unlisted number returns without waiting for Enter.
                switch (input.nextInt()) {
                    case 1:
                        Curve = SECP.SECP112R1;
                        System.out.println("operation successful!");
                        break;
                    case 2:
                        Curve = SECP.SECP128R1;
                        System.out.println("operation successful!");
                        break;
                    case 3:
                        Curve = SECP.SECP192R1;
                        System.out.println("operation successful!");
                        break;
                    case 4:
                        Curve = SECP.SECP224R1;
                        System.out.println("operation successful!");
                        break;
                    case 5:
                        Curve = SECP.SECP256R1;
                        System.out.println("operation successful!");
                        break;
                    case 6:
                        Curve = SECP.SECP384R1;
                        System.out.println("operation successful!");
                        break;
                    case 7:
                        Curve = SECP.SECP521R1;
                        System.out.println("operation successful!");
                        break;
                    case 0:
                        break;
                    default:
                        return true;
                }

                FileUtil.Enter();
                break;
            case 3:
                MainFun();
                return true;
            default:
                System.out.println("Input Wrong!");
                FileUtil.Enter();
                return false;
        }
        return false;
    }
    
    /*
	 * 
	- Input: Path of file.
	- Output: None.
	- Function: To close the permission of sensitive information related files, like master SK and session secret keys. 
    */
    private static void closePermission(String filepath) throws IOException, InterruptedException{
    	// The command is waited for, so the change has landed when this returns; its exit status
    	// is not checked.
    	String command = null;
    	if(System.getProperty("os.name").contains("Windows")){
    		File file = new File(filepath);
    		command = "cmd /c echo y|cacls " + file.getAbsolutePath()+" /t /p everyone:n";
    		Runtime.getRuntime().exec(command).waitFor();
    	}else{
    		// Mode 000 also locks out the owner, so openPermission must run before the file is
    		// read or written again.
    		Runtime.getRuntime().exec("chmod 000 " + filepath).waitFor();
    	}
    }
    
    /*
	 * 
	- Input: Path of file.
	- Output: None.
	- Function: To open the permission of files.
    */
    private static void openPermission(String filepath) throws IOException, InterruptedException{
    	String command = null;
    	if(System.getProperty("os.name").contains("Windows")){
    		File file = new File(filepath);
    		command = "cmd /c echo y|cacls " + file.getAbsolutePath()+" /t /p everyone:F";
    		Runtime.getRuntime().exec(command).waitFor();
    	}else{
    		// Mode 600 gives the owner read and write only.
    		Runtime.getRuntime().exec("chmod 600 " + filepath).waitFor();
    	}
    }
    
    /*
	 * 
	- Input: None
	- Output: None
	- Function: Sets the default paths, curve and hash function, then runs the main menu until quit. 
    */
    public static void main(String[] args) throws Exception {
    	// These relative paths resolve against the working directory at launch.
    	MasterPublicFilePath = "../../src/main/ColdWalletData/MPK.key";
    	MasterSecretFilePath = "../../src/main/ColdWalletData/MSK.key";
    	currentStateFilePath = "../../src/main/ColdWalletData/currentState.txt";
    	SecretKeyIDPath = "../../src/main/ColdWalletData/SecretKeyID.key";
    	SignaturePath = "../../src/main/ColdWalletData/Signature.sig";
    	// Defaults: SECP521R1 with SHA-512, which gives a 64-byte digest and 32-byte states.
    	Curve = SECP.SECP521R1;
    	hashFunction = "SHA-512";
        while (true) {
            if (MainFun()) {
                return;
            }
        }
    }
}
