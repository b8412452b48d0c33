/*
 * Converts objects to and from Base64 text using Java serialization. It also seals and unseals
 * Serializable objects with a DES cipher whose key is itself deserialized from an embedded Base64
 * string. Exceptions inside the try blocks are caught, and the method then returns null.
 */
package com.eldato.android;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.crypto.Cipher;
import javax.crypto.SealedObject;
import javax.crypto.SecretKey;

import app.codec.Base64;

public class ObjectSerializer {
	/**
	 * decrypt builds its cipher from this field, whereas encrypt names "DES" directly, so changing
	 * the field affects only decrypt.
	 */
	public static String algorithm = "DES";

	public static Object deserialize(String str) {
		Object o = null;

		// Decode the base64 encoding into a byte array
		byte[] encodedObjBytes = Base64.decode(str.toCharArray());
		ByteArrayInputStream bais = new ByteArrayInputStream(encodedObjBytes);
		ObjectInputStream ois;
		try {
			ois = new ObjectInputStream(bais);
			// Deserialize the object
			o = (Object) ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return o;
	}

	public static Object decrypt(SealedObject object){

		Object o = null;
		try{
			Cipher cipher = Cipher.getInstance(algorithm);
			cipher.init(Cipher.DECRYPT_MODE, getSecretKey());
			o = object.getObject(cipher);
		} catch (Exception e) {
			// failures yield null
		}
		return o;
	}

	public static String serialize(Object object){
		String str = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();;
		ObjectOutputStream oos;
		try {
			oos = new ObjectOutputStream(bos);
			oos.writeObject(object);
			// serialize writes Base64 of the serialized bytes, and deserialize reverses exactly
			// this encoding.
			str = new String( Base64.encode(bos.toByteArray()));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return str;
	}

	public static SealedObject encrypt(Serializable object){
		SealedObject so = null;
		try{
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.ENCRYPT_MODE, getSecretKey());

			so = new SealedObject(object, cipher);
			return so;
		}catch(Exception e){
			e.printStackTrace();
		}
		return so;
	}

	private static SecretKey getSecretKey(){
		String skds = "REPLACE_WITH_SERIALIZED_SECRET_KEY";
		// The key is rebuilt by deserializing on every encrypt and decrypt call; if that fails,
		// cipher.init receives null and the calling method returns null.
		return (SecretKey) ObjectSerializer.deserialize(skds);
	}
}
