package com.fenlevex.field.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;

// Console and file helpers of both wallet programs.
public class FileUtil
{
	//Clear the terminal screen
	public static void clrscr()
	{
		System.out.print("\033[H\033[2J");
		System.out.flush();
	}

	//Wait until the user presses ENTER, or the input ends
	public static void Enter() throws IOException
	{
		System.out.print("Press ENTER to continue...");
		int c;
		do
		{
			c = System.in.read();
		} while (c != '\n' && c != -1);
	}

	//Replace the file's content with one line
	public static void writeOneLine(String line, String path) throws IOException
	{
		try (FileWriter writer = new FileWriter(path))
		{
			writer.write(line + "\n");
		}
	}

	//Replace the file's content with two lines
	public static void writeTwoLine(String first, String second, String path) throws IOException
	{
		writeOneLine(first + "\n" + second, path);
	}

	public static String readLastLine(String path) throws IOException
	{
		String last = null;
		try (BufferedReader reader = createBufferReader(path))
		{
			for (String line = reader.readLine(); line != null; line = reader.readLine())
			{
				last = line;
			}
		}
		return last;
	}

	public static BufferedReader createBufferReader(String path) throws IOException
	{
		return new BufferedReader(new FileReader(path));
	}

	public static void copyFile(String from, String to) throws IOException
	{
		Files.copy(Paths.get(from), Paths.get(to), StandardCopyOption.REPLACE_EXISTING);
	}

	//Replace the file's content with the serialized map
	public static void writeHashMapToFile(File file, HashMap<?, ?> map) throws IOException
	{
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file)))
		{
			out.writeObject(map);
		}
	}

	@SuppressWarnings("unchecked")
	public static <K, V> HashMap<K, V> readHashMapFromFile(File file) throws IOException, ClassNotFoundException
	{
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file)))
		{
			return (HashMap<K, V>) in.readObject();
		}
	}
}
