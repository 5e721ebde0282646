/*
 * Converts a string list to one Base64 text of its Java-serialized ArrayList and back, so the
 * whole list fits in a single preference value.
 */
package com.quasaria.eggplant.messageinfo.erweimautil;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of strings kept in preferences as one serialized (Base64) string, and back.
 */
public class SharedpreferenceUtil {

	public static String ListToString(List<String> list) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		// Copying into an ArrayList makes the written object serializable whatever list type was
		// passed; a null list throws NullPointerException here.
		out.writeObject(new ArrayList<String>(list));
		out.close();
		// NO_WRAP keeps the Base64 text on one line.
		return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
	}

	@SuppressWarnings("unchecked")
	public static List<String> StringToList(String text) throws IOException, ClassNotFoundException {
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
		try {
			return (List<String>) in.readObject();
		} finally {
			in.close();
		}
	}
}
